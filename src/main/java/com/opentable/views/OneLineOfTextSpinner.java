/*
 * Spinner that always shows a single line of caller-set text with a calendar icon instead of a
 * list of choices. Its private adapter reports one item holding that text, and setText pushes new
 * text through it. Touch events are dropped, and lightStyle and drawablePadding shape each row
 * view as getView builds it.
 */
package com.opentable.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.appcompat.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.opentable.R;
import com.opentable.ui.view.IconDrawable;

public class OneLineOfTextSpinner extends AppCompatSpinner
{
    private boolean lightStyle = false;
    private int drawablePadding = 0;

    final private Adapter adapter = new Adapter();

    public OneLineOfTextSpinner(Context context)
    {
        this(context, null);
    }

    public OneLineOfTextSpinner(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.spinnerStyle);
    }

    public OneLineOfTextSpinner(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setAdapter(adapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning false without calling super means taps never reach the spinner's own handling,
        // so no dropdown opens from touch.
        return false;
    }

    public void setText(String text)
    {
        adapter.setText(text);
    }

    public void setLightStyle(boolean val)
    {
        lightStyle = val;
        // Tints the background white for the light style and clears the tint otherwise; lightStyle
        // only takes effect the next time views are built in getView.
        ViewCompat.setBackgroundTintList(this, val ? ColorStateList.valueOf(0xFFFFFFFF) : null);
    }

    public void setDrawablePadding(int pad)
    {
        drawablePadding = pad;
    }

    public CharSequence getText()
    {
        return adapter.getItem(0);
    }

    private class Adapter extends BaseAdapter
    {
        private String mText;

        public void setText(String text)
        {
            mText = text;
            // Notifying the data change makes the spinner rebuild its shown view with the new
            // text.
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            // There is only ever one item, at position 0, and getText reads it back.
            return 1;
        }

        @Override
        public String getItem(int position)
        {
            return mText;
        }

        @Override
        public long getItemId(int position)
        {
            return 1;
        }

        @Override
        public TextView getView(int position, View convertView, ViewGroup parent)
        {
            TextView view;
            if (convertView == null)
            {
                final int textViewLayoutLight = R.layout.dtp_dropdown_text;
                // The layout is chosen only when no view is recycled, so a recycled view keeps the
                // layout it was first built with.
                view = (TextView) LayoutInflater.from(getContext()).inflate(lightStyle ? R.layout.dtp_dropdown_text_actionbar : textViewLayoutLight, null);
            }
            else
            {
                view = (TextView) convertView;
            }

            view.setText(mText);

            // A padding of 0 leaves the layout's own compound drawable padding unchanged.
            if (drawablePadding != 0)
            {
                view.setCompoundDrawablePadding(drawablePadding);
            }

            // A fresh icon is inflated on every call, and its color follows the current
            // lightStyle.
            IconDrawable icon = IconDrawable.inflate(getResources(), R.xml.ic_calendar_blank);
            icon.setTextColor(lightStyle ? Color.WHITE : ContextCompat.getColor(getContext(), R.color.primary_color));
            // The icon is sized at 90% of the text, so 20 px text gives an 18 px icon.
            icon.setTextSize(view.getTextSize() * 0.9f);

            view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

            return view;
        }
    }
}
