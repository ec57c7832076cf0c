/*
 * Turns a Locu venue search result into the adapter's data: each menu with a non-empty name
 * becomes a group whose children are its section names, each followed by its subsections'
 * contents. Results may come before or after the view exists: before, the list is filled first and
 * the adapter built in onCreateView reads it; after, the adapter is given the list and notified.
 * When there is exactly one menu it is expanded on resume and after new results.
 */
package com.opentable.activities.restaurant.menu;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.opentable.R;
import com.opentable.dataservices.locu.model.LocuVenueSearchResult;
import com.opentable.dataservices.locu.model.Menu;
import com.opentable.dataservices.locu.model.Section;
import com.opentable.dataservices.locu.model.Subsection;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class LocuMenuFragment extends Fragment {

    ExpandableListView listView;
    /**
     * The same list instance is handed to the adapter; preProcessData appends to it and never
     * clears it.
     */
    private List<AbstractMap.SimpleEntry<String, List<Object>>> menuElements = new ArrayList<AbstractMap.SimpleEntry<String, List<Object>>>();
    private LocuListAdapter locuListAdapter;
    private LocuVenueSearchResult locuVenueSearchResult;
    private String currencySymbol;

    public static LocuMenuFragment newInstance() {
        LocuMenuFragment fragment = new LocuMenuFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.locu_menu_fragment, container, false);

        // Header and footer are added before setAdapter, which older platform versions require.
        View listHeader = inflater.inflate(R.layout.locu_menu_header, null, false);
        View listBottom = inflater.inflate(R.layout.locu_menu_bottom, null, false);

        listView = (ExpandableListView) result.findViewById(android.R.id.list);
        listView.addHeaderView(listHeader);
        listView.addFooterView(listBottom);
        
        locuListAdapter = new LocuListAdapter(
                getActivity(), menuElements,currencySymbol);

        listView.setAdapter(locuListAdapter);
        
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            
            @Override
            public void onGroupExpand(int groupPosition) {
                // Scrolls so the newly expanded group is at the top.
                listView.setSelectedGroup(groupPosition);
            }
        });
        
        return result;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Covers results that arrived before the list view existed.
        initializeListView();
    }

    public void setLocuResults(LocuVenueSearchResult result) {
        this.locuVenueSearchResult = result;
        
        preProcessData();
        
        // The adapter is null when results arrive before onCreateView, in which case onCreateView
        // picks up the already-filled list.
        if (locuListAdapter != null) {
            locuListAdapter.setMenuElements(menuElements, currencySymbol);
            locuListAdapter.notifyDataSetChanged();
        }
        
        initializeListView();
    }
    
    private void initializeListView() {
        // Only a single menu is auto-expanded; listView is null before the view is created.
        if (menuElements.size() == 1 && listView != null) {
            listView.expandGroup(0, true);
        }
    }
    
    private void preProcessData() {
        List<Menu> menus = locuVenueSearchResult.getVenue().getMenus();
        for (Menu menu : menus) {
            // The first non-null currency symbol is kept, so later menus cannot change it.
            if (currencySymbol == null) {
                currencySymbol = menu.getCurrencySymbol();
            }
            String menuName = menu.getMenuName();
            // Menus with an empty name are skipped along with all their sections.
            if (!TextUtils.isEmpty(menuName)) {
                List<Object> sectionElements = new ArrayList<Object>();
                List<Section> sections = menu.getSections();
                for (Section section : sections) {
                    // Example: section "Mains" with subsections [a, b] and [c] adds "Mains", a, b,
                    // c; a section with an empty name adds only its contents.
                    if (!TextUtils.isEmpty(section.sectionName)) {
                        sectionElements.add(section.sectionName);
                    }
                    for (Subsection subSection : section.subsections) {
                        sectionElements.addAll(subSection.contents);
                    }
                }
                menuElements.add(new AbstractMap.SimpleEntry<String, List<Object>>(menuName, sectionElements));
            }
        }
    }
}
