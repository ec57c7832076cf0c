/*
 * Builds the rows of the search dropdown from mixed item objects, choosing title, subtitle and
 * icon by each item's runtime type. Integer items become section headers, and restaurants,
 * regions, manual locations, other locations and the "more" marker become list rows. Strings and
 * tinted icons are loaded once in the constructor and shared by every row.
 */
package com.opentable.activities.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.opentable.R;
import com.opentable.dataservices.mobilerest.viewmapper.ViewMapper;
import com.opentable.helpers.ResourceHelper;
import com.opentable.models.ManualLocation;
import com.opentable.models.Region;
import com.opentable.models.Restaurant;
import com.opentable.ui.view.IconDrawable;
import com.opentable.ui.view.IconUtils;

public class SearchPlacesViewMapper implements ViewMapper<Object> {
	
	private static final int headerLayoutId = R.layout.search_dropdown_header_item;
	private static final int rowLayoutId = R.layout.search_dropdown_item;
	
	private final LayoutInflater inflater;
	private final String section0Header;
	private final String section1Header;
	private final String nearMe;
	private final IconDrawable restaurantIcon;
	private final IconDrawable locationIcon;
	private final IconDrawable nearMeIcon;
	private final int primaryColor;
	
	/**
	 * Location and restaurant icons take the primary color, while the near-me icon uses the
	 * current-location text color, all at the dimension's text size.
	 */
	public SearchPlacesViewMapper(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		section0Header = context.getString(R.string.locations);
		section1Header = context.getString(R.string.restaurants);
		nearMe = context.getString(R.string.near_me);
		Resources resources = context.getResources();
		int iconTextSize = resources.getDimensionPixelSize(R.dimen.search_dropdown_icon_textsize);
		primaryColor = resources.getColor(R.color.primary_color);
		locationIcon = IconDrawable.inflate(resources, R.xml.ic_location);
		locationIcon.setTextColor(primaryColor);
		locationIcon.setTextSize(iconTextSize);
		restaurantIcon = IconDrawable.inflate(resources, R.xml.ic_knife_and_fork);
		restaurantIcon.setTextColor(primaryColor);
		restaurantIcon.setTextSize(iconTextSize);
		nearMeIcon = IconDrawable.inflate(resources, R.xml.ic_current_location);
		nearMeIcon.setTextColor(resources.getColor(R.color.current_location_text));
		nearMeIcon.setTextSize(iconTextSize);
	}

	@Override
	public View mapDataToView(Object data, View convertView, ViewGroup parent) {
		View view;
		// text, subtext, icon
		if (data instanceof Integer) {
			view = mapHeaderToView((Integer) data, convertView, parent);
		} else {
			// A recycled view is reused only if it has a text2 field; otherwise a fresh row layout
			// is inflated.
			if (convertView == null || convertView.findViewById(android.R.id.text2) == null) {
				convertView = inflater.inflate(rowLayoutId, parent, false);
			}
			CharSequence title = null;
			String subtitle = null;
			Drawable icon = null;
			
			if (data instanceof Restaurant) {
				Restaurant r = (Restaurant) data;
				title = r.getName();
				subtitle = r.getCity();
				// An empty city becomes null so the subtitle view is hidden instead of left blank.
				if (TextUtils.isEmpty(subtitle)) {
					subtitle = null;
				}
				icon = restaurantIcon;
			} else if (data instanceof Region) {
				Region r = (Region) data;
				title = r.getName();
			} else if (data instanceof ManualLocation) {
				ManualLocation l = (ManualLocation) data;
				title = l.getDescription();
				icon = locationIcon;
			} else if (data instanceof Location) {
				title = nearMe;
				icon = nearMeIcon;
			} else if (data instanceof SearchPlacesAdapter.MoreResults) {
				SearchPlacesAdapter.MoreResults moreResults = (SearchPlacesAdapter.MoreResults) data;
				int qty = moreResults.quantity;
				// For quantity 3, this is the plural resource text for 3, followed by the next
				// icon, tinted with the primary color and scaled to 95%.
				CharSequence text = ResourceHelper.getQuantityString(R.plurals.more_location_results, qty, qty);
				SpannableString s = IconUtils.appendIcon(convertView.getContext(), R.string.icon_next, text);
				s.setSpan(new ForegroundColorSpan(primaryColor), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				s.setSpan(new RelativeSizeSpan(0.95F), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				title = s;
			}
			
			ImageView img = (ImageView) convertView.findViewById(android.R.id.icon1);
			TextView titleView = (TextView) convertView.findViewById(android.R.id.text1);
			TextView subtitleView = (TextView) convertView.findViewById(android.R.id.text2);
			
			titleView.setText(title);
			subtitleView.setText(subtitle);
			subtitleView.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
			img.setImageDrawable(icon);
			// INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned when a row
			// has no icon.
			img.setVisibility(icon == null ? View.INVISIBLE : View.VISIBLE);
			view = convertView;
		}
		return view;
	}
	
	private View mapHeaderToView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(headerLayoutId, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(android.R.id.icon1);
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		if (position == 0) {
			tv.setText(section0Header);
			img.setImageDrawable(locationIcon);
		} else {
			tv.setText(section1Header);
			img.setImageDrawable(restaurantIcon);
		}
		return convertView;
	}
	
}
