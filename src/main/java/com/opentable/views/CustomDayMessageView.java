/*
 * Shows the custom messages whose date range contains a search date, under a heading built from
 * that date. setCustomMessages filters the list through getMessageText, which joins matching
 * messages as HTML with blank lines between them, and hides the view when the list, date or
 * resulting text is empty. The constructor picks one of two layouts from a styled boolean
 * attribute before inflating it.
 */
package com.opentable.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.opentable.Constants;
import com.opentable.helpers.ResourceHelper;
import com.opentable.models.CustomDayMessage;
import com.opentable.utils.DateTimeUtils;
import com.stripe.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CustomDayMessageView extends LinearLayout {
    public CustomDayMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, com.opentable.R.styleable.CustomDayMessageView, 0, 0);
        // first styleable attribute selects the profile layout variant
        int layout = arr.getBoolean(0, false) ? 2131558570 : 2131558569;
        // Returns the TypedArray to the framework once the single attribute has been read.
        arr.recycle();
        ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(layout, this, true);
    }

    /**
     * Reports edit mode from a debug constant instead of the framework's own check.
     */
    public boolean isInEditMode() {
        return Constants.DEBUG;
    }

    public void setCustomMessages(List<CustomDayMessage> customDayMessages, Date searchDateTime) {
        setCustomMessages(customDayMessages, searchDateTime, false);
    }

    public void setCustomMessages(List<CustomDayMessage> customDayMessages, Date searchDateTime, boolean forProfile) {
        // 8 is View.GONE, so with nothing to show the view takes no space.
        if (customDayMessages == null || customDayMessages.isEmpty() || searchDateTime == null) {
            setVisibility(8);
            return;
        }
        Spanned customMessage = getMessageText(customDayMessages, searchDateTime);
        if (customMessage == null || customMessage.length() <= 0) {
            setVisibility(8);
            return;
        }
        TextView dates = (TextView) findViewById(R.id.list_header_title);
        TextView message = (TextView) findViewById(R.id.message);
        Calendar searchCalendar = Calendar.getInstance();
        searchCalendar.setTime(searchDateTime);
        // Profile mode uses a different heading string and passes true to formatDayMessage; both
        // insert the formatted search date into the heading.
        dates.setText(forProfile ? String.format(ResourceHelper.getString(2131886483), new Object[]{DateTimeUtils.formatDayMessage(searchDateTime.getTime(), searchCalendar, getContext(), true)}) : String.format(ResourceHelper.getString(2131886482), new Object[]{DateTimeUtils.formatDayMessage(searchDateTime.getTime(), searchCalendar, getContext())}));
        message.setText(customMessage);
        setVisibility(0);
    }

    public final Spanned getMessageText(List<CustomDayMessage> customDayMessages, Date searchDateTime) {
        List<String> messages = new ArrayList<>();
        for (CustomDayMessage item : customDayMessages) {
            // Both bounds are exclusive: an item starting or ending exactly at the search time is
            // skipped.
            if (item.getStartDate().before(searchDateTime) && item.getEndDate().after(searchDateTime)) {
                String customMessage = item.getCustomMessage();
                if (customMessage != null && customMessage.length() > 0) {
                    messages.add(item.getCustomMessage());
                }
            }
        }
        // An empty list joins to an empty string, which setCustomMessages then treats as nothing
        // to show.
        return Html.fromHtml(TextUtils.join("<br><br>", messages));
    }
}
