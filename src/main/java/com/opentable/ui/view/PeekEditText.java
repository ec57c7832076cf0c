/*
 * Password field that shows its text only while the user holds a finger on the trailing icon. The
 * constructor reads colors, sizes and icon resources from XML attributes, builds both icons, then
 * starts masked. onTouchEvent calls show on a press inside the icon and hide on release or cancel,
 * and each of those swaps the input type and the right compound drawable together.
 */
package com.opentable.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import com.opentable.R;

public class PeekEditText extends AppCompatEditText {

    private final int iconColor;
    private final int pressedIconColor;
    private final int iconSize;
    private final int pressedIconSize;
    private final int iconXmlId;
    private final int pressedIconXmlId;
    private final Resources resources;
    private IconDrawable icon;
    private IconDrawable pressedIcon;

    public PeekEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();

        //Get Attrs from xml
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PeekEditText, 0, 0);
        // Attributes are read by index within the PeekEditText styleable: 0 and 1 are colors, 2
        // and 3 are sizes, and 4 and 5 are icon resources, each falling back to an app resource.
        iconColor = a.getColor(0, resources.getColor(R.color.accent_color));
        pressedIconColor = a.getColor(1, resources.getColor(R.color.darkened_accent_color));
        iconSize = a.getDimensionPixelSize(2, resources.getDimensionPixelSize(R.dimen.standard_micro_icon_font));
        pressedIconSize = a.getDimensionPixelSize(3, resources.getDimensionPixelSize(R.dimen.standard_micro_icon_font));
        iconXmlId = a.getResourceId(4, R.xml.ic_visibility);
        pressedIconXmlId = a.getResourceId(5, R.xml.ic_visibility_off);
        a.recycle();

        // createIcons must run before hide, because hide installs icon as the right drawable.
        createIcons();
        hide();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        super.onTouchEvent(event);
        // The right drawable's width comes from the bounds set in createIcons, which are twice the
        // icon size; with a 300 px wide view and a 24 px icon, the reveal zone starts at 300 - 48
        // = 252.
        final int leftEdgeOfDrawable = getWidth() - getCompoundDrawables()[2].getBounds().width();

        // The touch X and the drawable edge are both relative to this view, so the hit test
        // holds wherever the parent sits. An empty field never reveals.
        if (event.getAction() == MotionEvent.ACTION_DOWN &&
                event.getX() >= leftEdgeOfDrawable && length() > 0) {
            show();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            hide();
        }

        // Every event is consumed after the EditText's own handling, so parents never receive
        // these touches.
        return true;
    }

    private void hide() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setCompoundDrawables(null, null, icon, null);
    }

    private void show() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        setCompoundDrawables(null, null, pressedIcon, null);
    }

    private void createIcons() {
        icon = IconDrawable.inflate(resources, iconXmlId);
        icon.setTextSize(iconSize);
        icon.setTextColor(iconColor);
        icon.setBounds(0, 0, iconSize * 2, iconSize * 2);
        icon.setGravity(Gravity.CENTER);

        pressedIcon = IconDrawable.inflate(resources, pressedIconXmlId);
        pressedIcon.setTextSize(pressedIconSize);
        pressedIcon.setTextColor(pressedIconColor);
        pressedIcon.setBounds(0, 0, pressedIconSize * 2, pressedIconSize * 2);
        pressedIcon.setGravity(Gravity.CENTER);
    }
}
