/*
 * Fills a restaurant row or the profile header from one RestaurantAvailability. It shows the name,
 * a details line of neighborhood and price band, and the bookable times. Setters set the display
 * mode before mapping. In header mode with price band colors set, the band is padded to four signs
 * and colored in two parts. Otherwise it is plain text. Times are formatted in a zone worked out
 * from the restaurant's coordinates, not the device's zone. They are hidden in the header.
 */
package com.opentable.viewmapper;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.opentable.R;
import com.opentable.dataservices.mobilerest.model.TimeSlot;
import com.opentable.dataservices.mobilerest.model.restaurant.RestaurantAvailability;
import com.opentable.dataservices.mobilerest.viewmapper.ViewMapper;
import com.opentable.utils.timezone.TimeZoneManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fills a restaurant's row (search results, saved restaurants, premium access) or the profile's
 * header: its name, neighborhood and price band, and its free times in the restaurant's own time
 * zone. In the header the name is left to the toolbar and the price band takes the header colors.
 */
public class SearchResultViewMapper implements ViewMapper<RestaurantAvailability> {
    /** Price bands run from 1 to 4; the header shows all four, the bands that do not apply dimmed. */
    private static final int PRICE_BANDS = 4;
    private final Context context;
    private boolean inHeader;
    private boolean showName = true;
    /**
     * Boxed so that null can mean colors were never set. Header coloring and padding only apply
     * once setPriceBandColors has run.
     */
    private Integer priceBandColor;
    private Integer inactivePriceBandColor;
    private Date searchTime;
    private double searchLat;
    private double searchLng;
    private boolean filteringPromotedResults;
    public boolean showMatchRelevance;

    public SearchResultViewMapper(Context context) {
        this.context = context;
    }

    public void setInHeader(boolean inHeader) {
        this.inHeader = inHeader;
    }

    /** The price band's color: the active one (the bands that apply) and the inactive one. */
    public void setPriceBandColors(int activeColor, int inactiveColor) {
        this.priceBandColor = activeColor;
        this.inactivePriceBandColor = inactiveColor;
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }

    public void setSearchTime(Date searchTime) {
        this.searchTime = searchTime;
    }

    public void setSearchLocation(double lat, double lng) {
        this.searchLat = lat;
        this.searchLng = lng;
    }

    public void setFilteringPromotedResults(boolean filteringPromotedResults) {
        this.filteringPromotedResults = filteringPromotedResults;
    }

    public boolean getShowMatchRelevance() {
        return showMatchRelevance;
    }

    public void setShowMatchRelevance(boolean showMatchRelevance) {
        this.showMatchRelevance = showMatchRelevance;
    }

    /** A new, empty row. */
    public View getView(View convertView, ViewGroup parent) {
        if (convertView != null) {
            return convertView;
        }
        // Inflating with the parent's context keeps the parent's theme. Without a parent, the
        // context given to the constructor is used.
        return LayoutInflater.from(parent != null ? parent.getContext() : context).inflate(R.layout.search_result_row, parent, false);
    }

    @Override
    public View mapDataToView(RestaurantAvailability data, View convertView, ViewGroup parent) {
        // The list adapter path passes false for both promoted inventory and distance.
        return mapDataToView(data, convertView, parent, false, false);
    }

    public View mapDataToView(RestaurantAvailability data, View convertView, ViewGroup parent, boolean promotedInventory, boolean showDistance) {
        View view = getView(convertView, parent);
        configureView(view, data, promotedInventory, showDistance);
        return view;
    }

    /** Fills the row's views that the given view holds. */
    public void configureView(View view, RestaurantAvailability data, boolean promotedInventory, boolean showDistance) {
        // Rows with no view or no data are left exactly as they were.
        if (view == null || data == null) {
            return;
        }
        // Each view is looked up and may be missing. The same method serves layouts that hold only
        // some of these views.
        TextView name = view.findViewById(R.id.search_result_name);
        if (name != null) {
            name.setText(data.getName());
            // The name is set even when it is hidden, so turning showName back on needs no new
            // mapping.
            name.setVisibility(showName ? View.VISIBLE : View.GONE);
        }
        TextView details = view.findViewById(R.id.search_result_details);
        if (details != null) {
            List<String> parts = new ArrayList<>();
            if (!TextUtils.isEmpty(data.getNeighborhoodName())) {
                parts.add(data.getNeighborhoodName());
            }
            String bands = null;
            if (data.getPriceBand() != null) {
                // One dollar sign per unit of the band id. For example, id 2 gives "$$".
                bands = TextUtils.join("", java.util.Collections.nCopies(data.getPriceBand().getId(), "$"));
                // In a colored header the band is padded to four signs. For example, "$$" becomes
                // "$$$$", and the last two signs are later dimmed.
                parts.add(inHeader && priceBandColor != null
                        ? bands + TextUtils.join("", java.util.Collections.nCopies(Math.max(0, PRICE_BANDS - bands.length()), "$"))
                        : bands);
            }
            String text = TextUtils.join(" · ", parts);
            if (inHeader && priceBandColor != null) {
                SpannableString styled = new SpannableString(text);
                if (bands != null) {
                    // The band is always the last part of the text. For example, "SoMa · $$$$" has
                    // 11 characters, so start is 11 - 4 = 7. Active color covers 7 to 9 for band
                    // 2, and inactive covers 9 to 11. A band over four gets no padding, so its own
                    // length is used instead.
                    int start = text.length() - Math.max(PRICE_BANDS, bands.length());
                    styled.setSpan(new ForegroundColorSpan(priceBandColor), start, start + bands.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styled.setSpan(new ForegroundColorSpan(inactivePriceBandColor), start + bands.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                details.setText(styled);
            } else {
                details.setText(text);
            }
        }
        TextView times = view.findViewById(R.id.search_result_times);
        if (times != null) {
            java.text.DateFormat format = DateFormat.getTimeFormat(context);
            // The zone comes from longitude only. For example, a longitude of -122 rounds to -8
            // and gives GMT-08:00.
            format.setTimeZone(TimeZoneManager.get().getTimeZone(data.getLatitude(), data.getLongitude()));
            List<String> slots = new ArrayList<>();
            // Each level of the availability data may be null. Any null gives an empty list of
            // times.
            if (data.getAvailability() != null && data.getAvailability().getAvailability() != null
                    && data.getAvailability().getAvailability().getTimeSlots() != null) {
                for (TimeSlot slot : data.getAvailability().getAvailability().getTimeSlots()) {
                    // Slots without a time are skipped rather than shown as blank.
                    if (slot.getDateTime() != null) {
                        slots.add(format.format(slot.getDateTime()));
                    }
                }
            }
            times.setText(TextUtils.join("  ", slots));
            // The header never shows times. A row with no times drops the line instead of leaving
            // a blank gap.
            times.setVisibility(inHeader || slots.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
