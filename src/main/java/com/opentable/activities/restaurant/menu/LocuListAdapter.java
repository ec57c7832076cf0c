/*
 * Feeds an ExpandableListView with restaurant menus: each group is a menu name, and its children
 * form a flat list that mixes String section names with MenuItem objects. A child's class decides
 * its view type, SECTION or MENU_ITEM, and the type is stored in the view's tag so a recycled view
 * is reused only for the same type. Menu items show a name, a price whose numbers are rewritten
 * with the currency symbol, and a description joined with option text. The last child of each
 * group carries an attribution footer. setMenuElements swaps the data, and the caller must notify
 * the list afterwards.
 */
package com.opentable.activities.restaurant.menu;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.opentable.R;
import com.opentable.dataservices.locu.model.MenuItem;
import com.opentable.dataservices.locu.model.Option;
import com.opentable.dataservices.locu.model.OptionGroup;
import com.opentable.helpers.ResourceHelper;

import java.text.DecimalFormat;
import java.util.AbstractMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Adapter class for the ExpandableListView to display the menu content
 */
public final class LocuListAdapter extends BaseExpandableListAdapter {

    /**
     * Child view type codes; the list needs them in 0 to getChildTypeCount() - 1, here 0 and 1.
     */
    private static final int SECTION = 0;
    private static final int MENU_ITEM = 1;
    private final LayoutInflater inflater;
    /**
     * Each entry pairs a menu name (the group) with its ordered children.
     */
    private List<AbstractMap.SimpleEntry<String, List<Object>>> menuElements;
    private final Context context;
    /**
     * Static, so it is read from resources once per process; it takes an option name and a
     * formatted price.
     */
    private static String optionChooseFormat = ResourceHelper.getString(R.string.locu_menu_option_choose_format);
    private String currencySymbol;

    /**
     * Initializes with the menu data and currency symbol.
     *
     * @param context         Context.
     * @param menuElements    Menu data.
     * @param currencySymbol  Currency symbol.
     */
    public LocuListAdapter(Context context, List<AbstractMap.SimpleEntry<String, List<Object>>> menuElements, String currencySymbol) {
        this.context = context;
        this.menuElements = menuElements;
        this.currencySymbol = currencySymbol;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Updates the Menu elements
     *
     * @param menuElements    Menu data.
     * @param currencySymbol  Currency symbol.
     */
    public void setMenuElements(List<AbstractMap.SimpleEntry<String, List<Object>>> menuElements, String currencySymbol) {
        this.menuElements = menuElements;
        this.currencySymbol = currencySymbol;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are display-only and never selectable.
        return false;
    }

    /**
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount() {
        return menuElements != null ? menuElements.size() : 0;
    }

    /**
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list or an out-of-range group gives 0 children instead of throwing.
        return menuElements != null && menuElements.size() > groupPosition ? menuElements.get(groupPosition).getValue().size() : 0;
    }

    /**
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public String getGroup(int groupPosition) {
        return menuElements != null && menuElements.size() > groupPosition ? menuElements.get(groupPosition).getKey() : null;
    }

    /**
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only the group index is checked; childPosition must lie within that group's list.
        return menuElements != null && menuElements.size() > groupPosition ? menuElements.get(groupPosition).getValue()
                .get(childPosition) : null;
    }

    /**
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child id is 0, which is consistent with hasStableIds returning false.
        return 0;
    }

    /**
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * This method is needed by the ExpandableListView to identify the type of
     * the object returned by {@link #getChild} method: section names are
     * Strings, everything else is a menu item.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Example: children ["Starters", item] give SECTION for index 0 and MENU_ITEM for index 1;
        // missing data also returns 0, the SECTION code.
        return menuElements != null && menuElements.size() > groupPosition ? menuElements.get(groupPosition).getValue().get(childPosition) instanceof String ? SECTION : MENU_ITEM : 0;
    }

    /**
     * The types available are: {@link #SECTION} and {@link #MENU_ITEM}
     */
    @Override
    public int getChildTypeCount() {
        // Two types: 1 + 1.
        return MENU_ITEM + 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean,
     *      android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View currentView;
        if (convertView == null) {
            LayoutInflater menuItemInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            currentView = menuItemInflater.inflate(R.layout.locu_menu_layout, null);
        } else {
            currentView = convertView;
        }
        // set the name of the menu
        final TextView menuName = (TextView) currentView.findViewById(R.id.menu_name);
        menuName.setText(getGroup(groupPosition));

        // set the correct arrow icon
        final View arrowUp = currentView.findViewById(R.id.arrow_up);
        final View arrowDown = currentView.findViewById(R.id.arrow_down);
        arrowUp.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        arrowDown.setVisibility(isExpanded ? View.GONE : View.VISIBLE);

        // set the menu divider
        final View menuDivider = currentView.findViewById(R.id.menu_divider);
        // The first group has no divider above it; every later group shows one.
        if (groupPosition == 0) {
            menuDivider.setVisibility(View.GONE);
        } else {
            menuDivider.setVisibility(View.VISIBLE);
        }

        return currentView;
    }

    /**
     * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
     *      android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View menuElementView, ViewGroup parent) {

        // Get the type for this view. The type is used to inflate the correct
        // layout and bind the respective model.
        final int elementLayoutType = getChildType(groupPosition, childPosition);

        // Initialize the child view. Reuse if possible.
        View currentView;
        // The tag set below holds the view's type, so a recycled view built for the other type is
        // thrown away and a fresh layout is inflated.
        if (menuElementView == null || ((Integer) menuElementView.getTag()) != elementLayoutType) {
            if (menuElementView != null && parent != null) {
                parent.removeView(menuElementView);
            }

            final int menuItemLayoutId = getMenuItemViewLayout(elementLayoutType);
            currentView = inflater.inflate(menuItemLayoutId, null);
        } else {
            currentView = menuElementView;
        }
        currentView.setTag(elementLayoutType);
        // Starts hidden; the map methods make the row visible only when they find content, so an
        // empty section name or a nameless item stays GONE.
        currentView.setVisibility(View.GONE);

        // Inflate the content based on the layout element type.
        if (elementLayoutType == SECTION) {
            mapSectionHeader(currentView, groupPosition, childPosition);
        } else if (elementLayoutType == MENU_ITEM) {
            mapMenuItem(currentView, groupPosition, childPosition);
        }

        // The footer goes only on a group's last child and is removed from a recycled view that is
        // no longer last; checking for it first avoids adding it twice.
        final View locuAttributionView = currentView.findViewById(R.id.locu_footer);
        if (isLastChild && locuAttributionView == null) {
            addLocuAttribution((ViewGroup) currentView);
        } else if (!isLastChild && locuAttributionView != null) {
            ((ViewGroup) currentView).removeView(locuAttributionView);
        }

        return currentView;
    }


    private void addLocuAttribution(ViewGroup currentView) {
        // Inflating against the row gives the footer its layout params, while attachToRoot false
        // leaves the adding to addView.
        FrameLayout locuFooter = (FrameLayout) inflater.inflate(R.layout.locu_menu_footer, currentView, false);
        currentView.addView(locuFooter);
    }

    private int getMenuItemViewLayout(int elementLayoutType) {
        int menuItemLayoutId;
        switch (elementLayoutType) {
            case SECTION: {
                menuItemLayoutId = R.layout.locu_section_header;
                break;
            }
            case MENU_ITEM: {
                menuItemLayoutId = R.layout.locu_menu_item;
                break;
            }
            default:
                // getChildType only returns 0 or 1, so this branch is not reached from
                // getChildView.
                menuItemLayoutId = -1;
        }
        return menuItemLayoutId;
    }

    private void mapMenuItem(View currentView, int groupPosition, int childPosition) {
        // Children typed MENU_ITEM must be MenuItem instances for this cast.
        final MenuItem menuItem = (MenuItem) getChild(groupPosition, childPosition);

        final View normalMenuLayout = currentView.findViewById(R.id.normal_menu_item_layout);
        final TextView sectionTextView = (TextView) currentView.findViewById(R.id.menu_item_section_text);

        // In Locu menu, if is_section_text is true, then we should display the
        // text of the menu item
        if (menuItem.isSectionText() && !TextUtils.isEmpty(menuItem.text)) {
            sectionTextView.setText(menuItem.text);
            sectionTextView.setVisibility(View.VISIBLE);
            normalMenuLayout.setVisibility(View.GONE);
            currentView.setVisibility(View.VISIBLE);
        } else {
            // mapMenuItemElements makes the row visible only when the item has a name.
            mapMenuItemElements(currentView, menuItem);
            sectionTextView.setVisibility(View.GONE);
            normalMenuLayout.setVisibility(View.VISIBLE);
        }
    }

    private void mapMenuItemElements(View currentView, MenuItem value) {
        final TextView itemName = (TextView) currentView.findViewById(R.id.menu_item_name);
        final TextView itemPrice = (TextView) currentView.findViewById(R.id.menu_item_price);
        final TextView itemDescription = (TextView) currentView.findViewById(R.id.menu_item_description);

        if (!TextUtils.isEmpty(value.name)) {
            itemName.setText(value.name);
            // item price
            if (!TextUtils.isEmpty(value.price)) {
                // The price text goes through formattedPrice, so each number in it gets the
                // currency format.
                itemPrice.setText(formattedPrice(value.price, currencySymbol));
                itemPrice.setVisibility(View.VISIBLE);
            } else {
                itemPrice.setVisibility(View.GONE);
            }

            // item description and options group
            final StringBuilder descriptionString = new StringBuilder();
            if (!TextUtils.isEmpty(value.description)) {
                descriptionString.append(value.description);
            }
            if (value.optionGroups != null && value.optionGroups.size() > 0) {
                String optionsString = getOptionGroupText(value.optionGroups);
                // The newline goes in only when both description and option text are non-empty, so
                // neither one starts with a blank line.
                if (descriptionString.length() > 0 && optionsString.length() > 0) {
                    descriptionString.append("\n");
                }
                descriptionString.append(optionsString);
            }
            if (!TextUtils.isEmpty(descriptionString)) {
                itemDescription.setText(descriptionString);
                itemDescription.setVisibility(View.VISIBLE);
            } else {
                itemDescription.setVisibility(View.GONE);
            }

            currentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Initializes the section item view.
     */
    private void mapSectionHeader(View view, int groupPosition, int childPosition) {
        // SECTION children are Strings, which is what getChildType tested for.
        String sectionName = (String) getChild(groupPosition, childPosition);
        if (!TextUtils.isEmpty(sectionName)) {
            // Since the layout file can be shared, ensure it contains this view
            // first.
            TextView sectionText = (TextView) view.findViewById(R.id.section_text);
            if (sectionText != null) {
                sectionText.setText(sectionName);
            }
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds each number (digits with an optional one or two decimals), reformats it with "#.##" in
     * the default locale and puts it into the price format with the currency symbol. Example:
     * "12.50 or 20" with "$" turns "12.50" into "12.5" and "20" into "20", each replaced by the
     * formatted string. The backslash before the symbol is there because appendReplacement treats
     * "$" and "\" as special, so "\$" comes out as a literal "$".
     */
    private String formattedPrice(String price, String currencySymbol) {
        String optionPriceFormat = ResourceHelper
                .getString(R.string.locu_menu_option_price_format);
        DecimalFormat optionPriceDecimalFormat = new DecimalFormat(
                "#.##");
        if (!TextUtils.isEmpty(price)) {
            StringBuffer sb = new StringBuffer();
            Matcher m = Pattern
                    .compile("[\\d]+(\\.\\d\\d?)?")
                    .matcher(price);
            while (m.find()) {
                try {
                    String numberValue = optionPriceDecimalFormat
                            .format(Float.parseFloat(m.group()));
                    String currencyValue = String.format(optionPriceFormat,
                            "\\" + currencySymbol, numberValue);
                    // When parsing or formatting throws, appendReplacement is skipped, and the
                    // matched text is copied through unchanged by the next append.
                    m.appendReplacement(sb, currencyValue);
                } catch (Exception e) {
                    // leave the unparsable number as it is
                }
            }
            // Copies whatever follows the last number.
            m.appendTail(sb);

            price = sb.toString();
        }
        return price;
    }

    private String getOptionGroupText(List<OptionGroup> optionGroups) {
        // Each option becomes its name alone when it has no price, or the choose format with its
        // name and formatted price; every one is followed by a space, so the result has a trailing
        // space.
        StringBuilder optionGroupTextBuilder = new StringBuilder();
        for (OptionGroup optionGroup : optionGroups) {
            for (Option option : optionGroup.options) {
                if (TextUtils.isEmpty(option.price)) {
                    optionGroupTextBuilder.append(option.name).append(" ");
                } else {
                    optionGroupTextBuilder.append(
                            String.format(optionChooseFormat, option.name, formattedPrice(option.price, currencySymbol))).append(
                            " ");
                }

            }
        }
        return optionGroupTextBuilder.toString();
    }
}
