/*
 * Builds the About screen as a list of five items: rate the app, privacy policy, terms of use,
 * build version and a device key. Each AboutListItem holds a title, a subtitle and an optional
 * click action. A row click calls the item's onClick, which does nothing for items without a
 * listener, namely the version and key rows. The custom adapter renders rows from the same list,
 * so the list order fixes both row position and the index that onCreate uses to open the terms
 * directly. Debug builds add a QA shortcuts menu entry.
 */
package com.opentable.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.opentable.Constants;
import com.opentable.OpenTableApplication;
import com.opentable.R;
import com.opentable.activities.qa.QAShortcuts;
import com.opentable.helpers.DeviceHelper;
import com.opentable.helpers.DomainHelper;
import com.opentable.helpers.ManifestHelper;
import com.opentable.helpers.ResourceHelper;
import com.opentable.utils.ActionBarUtility;

import java.util.ArrayList;
import java.util.List;

public class About extends NavDrawerActivity {

    /** The page that a caller asks for: TERMS opens the terms of use. */
    public enum PageType { TERMS }

    /**
     * Intent extra key carrying the requested PageType as a Serializable.
     */
    private static final String EXTRA_PAGE_TYPE = "page_type";

    /**
     * Order matters: index 2 must stay the terms item for the PageType.TERMS shortcut in onCreate.
     */
    private ArrayList<AboutListItem> aboutListItems = new ArrayList<AboutListItem>();

    public static Intent start(Context context, PageType pageType) {
        return new Intent(context, About.class).putExtra(EXTRA_PAGE_TYPE, pageType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        getActionBar().setTitle(R.string.header_about);
        ActionBarUtility.setUpActionBar(this);
        initList();
        setMainContentView(findViewById(R.id.about_list_view));
        // Skipped when the activity is recreated from saved state, so the terms page is not
        // reopened after a rotation. It relies on initList having filled the list, with terms at
        // index 2.
        if (savedInstanceState == null && getIntent().getSerializableExtra(EXTRA_PAGE_TYPE) == PageType.TERMS) {
            aboutListItems.get(2).onClick();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The QA entry is added only in debug builds; its intent opens the shortcuts screen when
        // tapped.
        if (Constants.DEBUG) {
            menu.add(R.string.qa_home_menu_text).setShowAsActionFlags(
                    MenuItem.SHOW_AS_ACTION_ALWAYS).setIntent(QAShortcuts.start(this));
        }
        // Returns true even with no items, so the menu is still displayed.
        return true;
    }

    private void initList() {
        initListItems();

        ListView listView = (ListView) findViewById(R.id.about_list_view);
        // The adapter shares this list rather than a copy, so positions match the click handler's
        // lookups.
        listView.setAdapter(new AboutListItemArrayAdapter(this, R.layout.about_list_item, aboutListItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AboutListItem item = aboutListItems.get(position);
                item.onClick();
            }
        });
    }

    private void initListItems() {
        // The subtitle is formatted with the APP_STORE value from the manifest meta-data.
        AboutListItem rateThisAppItem = new AboutListItem(getString(R.string.rate_us_text), getString(R.string.rate_us_subtitle,
                ManifestHelper.getMetaDataString("APP_STORE")));
        rateThisAppItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ResourceHelper
                        .getMarketAppUrl()));
                List<ResolveInfo> intentApps = getPackageManager().queryIntentActivities(intent, 0);
                // If no installed app handles the market URL, for example when no store app is
                // present and zero activities match, the web URL is opened instead.
                if (intentApps == null || intentApps.size() == 0) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ResourceHelper
                            .getMarketAppUrlHttp()));
                }
                startActivity(intent);
            }

        });
        aboutListItems.add(rateThisAppItem);

        AboutListItem privacyPolicyItem = new AboutListItem(getString(R.string.privacy_policy_text), getString(R.string.privacy_policy_subtitle));
        privacyPolicyItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DomainHelper
                        .getPrivacyPolicyLink()));
                startActivity(intent);
            }

        });
        aboutListItems.add(privacyPolicyItem);

        AboutListItem termsOfUseItem = new AboutListItem(getString(R.string.terms_of_use_text), getString(R.string.terms_of_use_subtitle));
        termsOfUseItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DomainHelper
                        .getTermsOfUseLink()));
                startActivity(intent);
            }

        });
        aboutListItems.add(termsOfUseItem);
        // The version and key items get no click listener, so tapping them does nothing.
        AboutListItem version = new AboutListItem(getString(R.string.build_version), OpenTableApplication.versionName);
        aboutListItems.add(version);

        AboutListItem debugIdentifier = new AboutListItem(getString(R.string.opentable_key), DeviceHelper.getDeviceGuidHash());
        // Makes the hashed device id copyable from its row.
        debugIdentifier.setSubtitleIsSelectable(true);
        aboutListItems.add(debugIdentifier);
    }

    /**
     * One row's data; the title and subtitle may be any CharSequence.
     */
    private class AboutListItem {
        CharSequence title;
        CharSequence subTitle;
        OnClickListener clickListener;
        boolean subtitleIsSelectable=false;

        public AboutListItem(CharSequence title, CharSequence subTitle) {
            setTitle(title);
            setSubTitle(subTitle);
        }
        public boolean getSubtitleIsSelectable(){
            return subtitleIsSelectable;
        }
        public void setSubtitleIsSelectable(boolean subtitleIsSelectable){
            this.subtitleIsSelectable=subtitleIsSelectable;
        }

        public void setOnClickListener(OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void onClick() {
            // A null listener makes the click a no-op.
            if (clickListener != null)
                clickListener.onClick();
        }

        public CharSequence getTitle() {
            return title;
        }

        public void setTitle(CharSequence title) {
            this.title = title;
        }

        public CharSequence getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(CharSequence subtitle) {
            subTitle = subtitle;
        }

    }

    /**
     * Click action with no arguments, detached from any view, so items can be triggered from code
     * as well as from the list.
     */
    interface OnClickListener {
        public void onClick();
    }

    public class AboutListItemArrayAdapter extends ArrayAdapter<AboutListItem> {

        private ArrayList<AboutListItem> aboutListItems;

        public AboutListItemArrayAdapter(Context context, int textViewResourceId,
                ArrayList<AboutListItem> aboutListItems) {
            super(context, textViewResourceId, aboutListItems);
            this.aboutListItems = aboutListItems;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list supplies one, and inflates a new row only when
            // none is given.
            View aboutListItemView = convertView;

            if (aboutListItemView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                aboutListItemView = vi.inflate(R.layout.about_list_item, null);
            }

            AboutListItem aboutListItem = aboutListItems.get(position);
            if (aboutListItem != null) {

                initTitle(aboutListItemView, aboutListItem);
                initSubTitle(aboutListItemView, aboutListItem);
            }
            return aboutListItemView;
        }

        private void initSubTitle(View aboutListItemView, AboutListItem aboutListItem) {
            TextView subTitleView = (TextView) aboutListItemView.findViewById(R.id.about_item_subtitle);
            if (subTitleView != null) {
                CharSequence subTitle = aboutListItem.getSubTitle();
                // A null subtitle hides its view instead of showing empty text.
                if (subTitle != null) {
                    subTitleView.setText(subTitle);
                } else {
                    subTitleView.setVisibility(View.GONE);
                }
                // Selectability is only ever turned on, for items that ask for it.
                if (aboutListItem.getSubtitleIsSelectable()){
                    subTitleView.setTextIsSelectable(true);
                }
            }
        }

        private void initTitle(View aboutListItemView, AboutListItem aboutListItem) {
            TextView titleView = (TextView) aboutListItemView.findViewById(R.id.about_item_title);
            if (titleView != null) {
                titleView.setText(aboutListItem.getTitle());
            }
        }
    }

}
