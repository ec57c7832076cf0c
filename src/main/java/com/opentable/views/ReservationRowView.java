/*
 * List row that shows one reservation on top of the shared fields inherited from ReservationView.
 * The constructor tints the party size and clock icons already in the layout, builds the calendar
 * and diamond icons, and finds the review and payment sections. setReservation fills each field,
 * toggles visibility, and then chooses between the restaurant image and the date block.
 * setDateTime gives upcoming reservations the inherited formatting with a clock, and past ones a
 * full date with a calendar.
 */
package com.opentable.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import com.opentable.R;
import com.opentable.dataservices.DataService;
import com.opentable.helpers.CountryHelper;
import com.opentable.helpers.OtDateFormatter;
import com.opentable.helpers.PhotoHelper;
import com.opentable.helpers.ResourceHelper;
import com.opentable.models.Reservation;
import com.opentable.models.Restaurant;
import com.opentable.ui.view.IconDrawable;
import com.opentable.ui.view.NetworkImageView;
import com.opentable.utils.FeatureConfigManager;

import java.util.Calendar;
import java.util.Date;

public class ReservationRowView extends ReservationView
{

	final private IconDrawable clockIcon;
	final private IconDrawable calendarIcon;
	final private IconDrawable diamondIcon;
	final private View writeReviewSection;
	final private View paymentCorner;

	public ReservationRowView(Context context)
	{
		super(context, R.layout.reservation_summary_list_item);

		// Turning off clipping lets child views draw beyond this row's bounds and padding.
		setClipChildren(false);
		setClipToPadding(false);

		int pad = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
		setPadding(pad, 0, pad, 0);

		// Get icons for left side
		final int iconColor = ResourceHelper.getColor(R.color.primary_color);
		Drawable[] icons = partySize.getCompoundDrawables();
		// These casts require the layout to give partySize and time an IconDrawable as their left
		// drawable.
		IconDrawable icon = (IconDrawable) icons[0];
		icon.setTextColor(iconColor);
		icons = time.getCompoundDrawables();
		clockIcon = (IconDrawable) icons[0];
		clockIcon.setTextColor(iconColor);
		final Resources res = getResources();
		calendarIcon = IconDrawable.inflate(res, R.xml.ic_calendar_blank);
		calendarIcon.setTextColor(iconColor);
		// 10 sp is converted to pixels for the current display, so both new icons scale with the
		// font size setting.
		float iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, res.getDisplayMetrics());
		calendarIcon.setTextSize(iconSize);
		diamondIcon = IconDrawable.inflate(res, R.xml.ic_diamond);
		diamondIcon.setTextSize(iconSize);
		diamondIcon.setTextColor(iconColor);

		// Setup Diamond
		points.setCompoundDrawablesWithIntrinsicBounds(diamondIcon, null, null, null);

		writeReviewSection = findViewById(R.id.write_review_section);
		paymentCorner = findViewById(R.id.payment_corner);
	}

	@Override
	public void setReservation(Reservation reso)
	{
		setDateTime(reso);

		// Set Up title
		restaurantName.setText(reso.getRestaurantName());

		// Set up party size
		partySize.setText(ResourceHelper.getQuantityString(R.plurals.format_table_for_party_size, reso.getPartySize(), reso.getPartySize()));

		// Hide/Show Points
		if (CountryHelper.getInstance().hasPoints() && reso.getDisplayedPoints() != 0)
		{
			// Points appear only when CountryHelper reports points and the count is nonzero, so a
			// negative count still shows.
			points.setText(getResources().getString(R.string.points_abbreviation, reso.getDisplayedPoints()));
			points.setVisibility(View.VISIBLE);
		}
		else
		{
			points.setVisibility(View.GONE);
		}

		// The review prompt is offered only for past reservations that are flagged to show it.
		if (reso.isShouldShowReview() && !reso.isUpcoming())
		{
			writeReviewSection.setVisibility(View.VISIBLE);
		}
		else
		{
			writeReviewSection.setVisibility(View.GONE);
		}

		//hide payment corner if any payment-related features are not enabled;
		if (!reso.getPaymentEnabled() || !FeatureConfigManager.get().isPaymentsFeatureEnabled())
		{
			paymentCorner.setVisibility(View.GONE);
		}
		else
		{
			paymentCorner.setVisibility(View.VISIBLE);
		}

		// Only past reservations get the restaurant image; upcoming ones keep the date block.
		showRestaurantImage(reso, !reso.isUpcoming());
	}

	@Override
	public void setDateTime(Reservation reso)
	{
		if (reso.isUpcoming())
		{
			super.setDateTime(reso);
			time.setCompoundDrawablesWithIntrinsicBounds(clockIcon, null, null, null);
		}
		else
		{
			Date resoTime = reso.getTime();

			if (resoTime != null)
			{
				Calendar now = Calendar.getInstance();
				Calendar then = Calendar.getInstance();
				then.setTime(resoTime);
				// The year is included only when the reservation's calendar year differs from the
				// current one.
				String dateAndTime = OtDateFormatter.getReservationDateWithTimeFormat(resoTime, now.get(Calendar.YEAR) != then.get(Calendar.YEAR));
				time.setText(dateAndTime);
			}
			else
			{
				// A missing time clears the text, so a reused row shows nothing left over from
				// before.
				time.setText("");
			}

			time.setCompoundDrawablesWithIntrinsicBounds(calendarIcon, null, null, null);
		}
	}

	public void showRestaurantImage(Reservation reservation, boolean show)
	{
		NetworkImageView image = (NetworkImageView) findViewById(R.id.image);
		// Nothing to do if not set up the image or reservation is null
		if (image == null || reservation == null)
		{
			return;
		}
		image.setDefaultImageResId(R.drawable.restaurant_placeholder);
		Restaurant restaurant = reservation.getRestaurant();
		if (!show || restaurant == null)
		{
			// Without a restaurant, the row falls back to the date block even for a past
			// reservation.
			image.setVisibility(View.GONE);
			dateLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			String url = PhotoHelper.getRestaurantThumbnailUrl(restaurant.getProfilePhoto(), restaurant.getId());
			image.setImageUrl(url, DataService.getInstance().getImageLoader());
			image.setVisibility(View.VISIBLE);
			dateLayout.setVisibility(View.GONE);

		}
	}

	public void setIsLastRow(boolean lastRow)
	{
		// Padding is read before the background is swapped and restored after, because setting a
		// background resource can replace the view's padding with the drawable's own.
		final View v = findViewById(R.id.list_item_content);
		int toppad = v.getPaddingTop();
		int botpad = v.getPaddingBottom();
		int leftpad = v.getPaddingLeft();
		int rightpad = v.getPaddingRight();
		if (lastRow)
		{
			v.setBackgroundResource(R.drawable.reso_summary_list_item_last_background);
		}
		else
		{
			v.setBackgroundResource(R.drawable.reso_summary_list_item_background);
		}
		v.setPadding(leftpad, toppad, rightpad, botpad);
	}
	public View getWriteReviewSection()
	{
		return writeReviewSection;
	}
}
