/*
 * Fills one row of the search drop-down from a single autocomplete result. A restaurant result
 * gives a title, a subtitle and the knife-and-fork icon. A place result gives a title and the
 * location icon only. Any other object leaves every field empty. The two icons are built once in
 * the constructor and handed to every row this mapper fills.
 */
package com.opentable.viewmapper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.LocationAutocomplete;
import com.opentable.dataservices.mobilerest.model.RestaurantAutocomplete;
import com.opentable.dataservices.mobilerest.viewmapper.ViewMapper;
import com.opentable.ui.view.IconDrawable;

/**
 * Fills a row of the search box's drop-down from what the autocomplete found: a restaurant (its
 * name, and its neighborhood or city) or a place (its name), each with the icon of its kind.
 */
public class AutocompleteViewMapper implements ViewMapper<Object> {
    /**
     * Builds new rows when no recycled view is passed in.
     */
    private final LayoutInflater inflater;
    /**
     * Built once, tinted and sized in the constructor, then set on each restaurant row.
     */
    private final IconDrawable restaurantIcon;
    private final IconDrawable locationIcon;

    /**
     * Both icons get the same primary color and the same text size, so the two kinds of rows
     * match.
     */
    public AutocompleteViewMapper(Context context) {
        inflater = LayoutInflater.from(context);
        Resources resources = context.getResources();
        int iconTextSize = resources.getDimensionPixelSize(R.dimen.search_dropdown_icon_textsize);
        int iconColor = resources.getColor(R.color.primary_color);
        restaurantIcon = IconDrawable.inflate(resources, R.xml.ic_knife_and_fork);
        restaurantIcon.setTextColor(iconColor);
        restaurantIcon.setTextSize(iconTextSize);
        locationIcon = IconDrawable.inflate(resources, R.xml.ic_location);
        locationIcon.setTextColor(iconColor);
        locationIcon.setTextSize(iconTextSize);
    }

    @Override
    public View mapDataToView(Object data, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Every field below is set again, so nothing from its
        // last result stays.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.search_dropdown_item, parent, false);
        // These stay null for data of another type, so the row shows no title, no subtitle and no
        // icon.
        String title = null;
        String subtitle = null;
        Drawable icon = null;
        if (data instanceof RestaurantAutocomplete) {
            RestaurantAutocomplete restaurant = (RestaurantAutocomplete) data;
            title = restaurant.getName();
            // The neighborhood comes first and the city is the fallback. An empty neighborhood
            // name counts as missing, just like null.
            subtitle = TextUtils.isEmpty(restaurant.getNeighborhoodName()) ? restaurant.getCityName() : restaurant.getNeighborhoodName();
            icon = restaurantIcon;
        } else if (data instanceof LocationAutocomplete) {
            title = ((LocationAutocomplete) data).getName();
            icon = locationIcon;
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(title);
        TextView subtitleView = view.findViewById(android.R.id.text2);
        subtitleView.setText(subtitle);
        // Place rows never set a subtitle, so their second line is removed and the title sits
        // alone.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        ImageView iconView = view.findViewById(android.R.id.icon1);
        iconView.setImageDrawable(icon);
        // INVISIBLE rather than GONE keeps the icon's space, so titles stay lined up even when a
        // row has no icon.
        iconView.setVisibility(icon == null ? View.INVISIBLE : View.VISIBLE);
        return view;
    }
}
