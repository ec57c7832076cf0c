/*
 * Drop-down adapter that shows Google Places autocomplete predictions. setInput sends a query
 * biased by the current location and radius, and the two listeners store either the parsed
 * predictions or the error, then refresh the list. Its own resultList takes the place of
 * ArrayAdapter's storage, so getCount, getItem and clear are overridden to use it. Each row shows
 * the first term as its title, the remaining terms joined by a comma separator underneath, and a
 * location icon.
 */
package com.opentable.googleplaces;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.opentable.R;
import com.opentable.models.googleplaces.AutoCompleteResponse;
import com.opentable.models.googleplaces.Prediction;
import com.opentable.ui.view.IconDrawable;

import java.util.ArrayList;

public class PlacesAutoCompleteAdapter extends ArrayAdapter<Prediction> implements Filterable {
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * Null until the first successful response and again after an error; getCount treats null as
     * an empty list.
     */
    private ArrayList<Prediction> resultList;
    private final LayoutInflater layoutInflater;
    private Location locationBias;
    private Long radiusBias;
    private final int iconColor;
    private final IconDrawable locationIcon;
    private final String commaSeparator;
    
    /**
     * Holds the most recent request failure for getError; a successful response resets it to null.
     */
    private VolleyError error;

    private final static int layoutId = R.layout.search_dropdown_item;
    private final static int footerLayoutId = R.layout.search_dropdown_item_footer;

    public PlacesAutoCompleteAdapter(Context context, Location locationBias, long radiusBias) {
        super(context, layoutId);
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.locationBias = locationBias;
        this.radiusBias = radiusBias;

        Resources resources = context.getResources();
        int iconTextSize = resources.getDimensionPixelSize(R.dimen.search_dropdown_icon_textsize);
        iconColor = resources.getColor(R.color.primary_color);
        locationIcon = IconDrawable.inflate(resources, R.xml.ic_location);
        locationIcon.setTextColor(iconColor);
        locationIcon.setTextSize(iconTextSize);
        
        commaSeparator = resources.getString(R.string.comma_separator);
    }

    public void setLocationBias(Location locationBias, long radiusBias) {
        this.locationBias = locationBias;
        this.radiusBias = radiusBias;
    }

    @Override
    public int getCount() {
        return resultList != null ? resultList.size() : 0;
    }

    @Override
    public Prediction getItem(int index) {
        // An index at or past the end gives null rather than throwing, and getView skips drawing
        // for a null item.
        return resultList != null && index < resultList.size() ? resultList.get(index) : null;
    }

    public Request setInput(String s) {
        // Results arrive later through successListener or errorListener; the returned Request is
        // handed back to the caller.
        return GooglePlaces.autocomplete(s, locationBias, radiusBias, successListener, errorListener);
    }

    private final Response.Listener<AutoCompleteResponse> successListener = new Response.Listener<AutoCompleteResponse>() {
        @Override
        public void onResponse(AutoCompleteResponse response) {
            error = null;
            updateResponse(GooglePlaces.parse(response));
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                Log.d("DataService", error.getMessage());
            }
            PlacesAutoCompleteAdapter.this.error = error;
            // An error drops the shown predictions, so the drop-down becomes empty.
            resultList = null;
            notifyDataSetChanged();
        }
    };
    
    private void updateResponse(ArrayList<Prediction> response) {
        // Skipping the refresh when nothing changed avoids redrawing the list for a repeated
        // identical response.
        if (resultsChanged(response)) {
            resultList = response;
            notifyDataSetChanged();
        }
    }
    
    private boolean resultsChanged(ArrayList<Prediction> newResults) {
        // Null on either side counts as a change, so a null parse result replaces the list with
        // null and triggers a refresh.
        if (resultList == null || newResults == null) return true;
        if (resultList.size() != newResults.size()) return true;
        for (int i = 0; i < newResults.size(); i++) {
            // Comparison uses equals element by element in order, so the same predictions in a
            // different order count as changed.
            if (!resultList.get(i).equals(newResults.get(i))) {
                return true;
            }
        }
        return false;
    }
    
    public VolleyError getError() {
        return error;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutId, parent, false);
            // The icon is made visible only when a row is first inflated; recycled rows keep it
            // visible.
            convertView.findViewById(android.R.id.icon1).setVisibility(View.VISIBLE);
        }

        Prediction prediction = getItem(position);
        if (prediction != null) {
            Prediction.Terms[] terms = prediction.getTerms();
            // A prediction with no terms leaves the row's texts and icon as inflated or recycled.
            if (terms != null && terms.length != 0) {

                TextView text = (TextView) convertView.findViewById(android.R.id.text1);
                text.setText(terms[0].getValue());
                // The detail line appends terms 1 onward through their toString, while the title
                // uses getValue of term 0; for three terms it holds term 1, the separator, then
                // term 2.
                StringBuilder sb = new StringBuilder();
                int i = 0;
                int len = terms.length;
                boolean firstTime = true;
                for (i = 1; i < len; i++) {
                    // firstTime makes the separator go only between terms, never before the first
                    // one appended.
                    if (firstTime) {
                        firstTime = false;
                    } else {
                        sb.append(commaSeparator);
                    }
                    sb.append(terms[i]);
                }
                TextView detailText = (TextView) convertView.findViewById(android.R.id.text2);
                // With a single term the builder stays empty, so the detail line is hidden.
                detailText.setVisibility(TextUtils.isEmpty(sb) ? View.GONE : View.VISIBLE);
                detailText.setText(sb);
                ImageView img = (ImageView) convertView.findViewById(android.R.id.icon1);
                // always default to a generic location icon
                img.setImageDrawable(locationIcon);
            }
        }
        return convertView;
    }
    
    @Override
    public void clear() {
        // Only the adapter's own list is emptied, in place; when it is already null nothing is
        // refreshed.
        if (resultList != null) {
            resultList.clear();
            notifyDataSetChanged();
        }
    }
}
