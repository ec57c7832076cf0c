/*
 * Static helpers for an activity's framework action bar. They enable home-as-up, finish the
 * activity on the home item, toggle indeterminate progress, grey a menu item's icon when it likely
 * falls past the visible slots on narrow screens, and recolor tab text. Tab recoloring finds the
 * action bar container through a platform resource id. It then walks that container with
 * ViewUtils.map and applies a function to each TextView whose text equals a tab label.
 */
package com.opentable.utils;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.opentable.OpenTableApplication;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ActionBarUtility {

    public static void setUpActionBar(Activity activity) {
        setUpActionBar(activity, null);
    }

    /**
     * menu is ignored, so both overloads only turn on home-as-up. Throws if the activity has no
     * action bar.
     */
    public static void setUpActionBar(Activity activity, Menu menu) {
        activity.getActionBar().setHomeButtonEnabled(true);
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Returns true only for android.R.id.home, which finishes the activity; the caller handles
     * every other item.
     */
    public static boolean handleBasicMenuChoices(Activity activity, MenuItem item) {
        boolean result = true;

        if (item.getItemId() == android.R.id.home) {
            activity.finish();
        } else {
            result = false;
        }
        return result;
    }

    public static void setActionBarProgress(Activity a, boolean set) {
        // Skips a null or finishing activity, or one without a window.
        if (a != null && !a.isFinishing()) {

            if (a.getWindow() != null) {

                if (a instanceof android.app.Activity) {
                    a.setProgressBarIndeterminateVisibility(set);
                } else if (a instanceof android.app.ListActivity) {
                    a.setProgressBarIndeterminateVisibility(set);
                } else if (a instanceof android.app.ExpandableListActivity) {
                    a.setProgressBarIndeterminateVisibility(set);
                } else if (a instanceof androidx.fragment.app.FragmentActivity) {
                    a.setProgressBarIndeterminateVisibility(set);
                }
            }
        }
    }

    /**
     * roomPos becomes the zero-based rank of the target among visible items. For example, with
     * items A visible, B hidden, C visible and then the target visible, roomPos is 2. A hidden
     * target takes the rank of the last visible item before it.
     */
    public static void recolorIfRoomMenuItem(Menu menu, int menuItemId) {
        int roomPos = -1;
        int count = menu.size();
        for (int i = 0; i < count; i++) {
            MenuItem mi = menu.getItem(i);
            if (mi.isVisible()) {
                roomPos++;
            }
            if (mi.getItemId() == menuItemId) {
                break;
            }
        }
        // roomPos is -1 only when no visible item was seen. menuItemId must exist in the menu and
        // have an icon, or the lookups below throw.
        if ((roomPos >= 0) && (roomPos < count)) {
            DisplayMetrics metrics = OpenTableApplication.getContext().getResources().getDisplayMetrics();
            // Screen width in dp; for example, 720 px at density 2.0 gives 360 dp, which counts as
            // wide and keeps the icon bright.
            int widthDP = (int) (metrics.widthPixels / metrics.density);
            // On narrow screens, items past the second visible one are assumed to be hidden
            boolean fontIsBright = (widthDP > 320) || (roomPos < 2);
            MenuItem roomItem = menu.findItem(menuItemId);
            Drawable d = roomItem.getIcon();

            if (fontIsBright) {
                // Clears any earlier dimming.
                d.setColorFilter(null);
            } else {
                // Mutating first keeps the grey filter from changing the drawable state shared
                // with other users of the same resource.
                d.mutate();
                d.setColorFilter(0xFFAAAAAA, PorterDuff.Mode.SRC_ATOP);
            }
            roomItem.setIcon(d);
        }
    }

    public static void setTabTextColor(Activity activity, final int color) {
        // Change text color of the action bar's tabs
        ActionBar ab = activity.getActionBar();
        if (ab != null) {
            View abView = getActionBarView(activity);
            int numTabs = ab.getTabCount();
            String[] tabTextValues = new String[numTabs];
            for (int i = 0; i < numTabs; i++)
                tabTextValues[i] = TextUtils.isEmpty(ab.getTabAt(i).getText()) ? null : ab.getTabAt(i).getText().toString();
            ViewUtils.Function<View> colorTabText = makeTabTextChanger(new ViewUtils.Function<View>() {
                @Override
                public void apply(View view) {
                    if (view instanceof TextView) {
                        TextView tv = (TextView) view;
                        tv.setTextColor(color);
                    }
                }
            }, tabTextValues);
            ViewUtils.map(abView, colorTabText);
            abView.invalidate(); // force a redraw
        }
    }

    /**
     * Wraps action so it runs only on TextViews with non-empty text equal to one of textValues. If
     * a label appears twice in textValues, the action runs once per matching entry.
     */
    public static ViewUtils.Function<View> makeTabTextChanger(final ViewUtils.Function<View> action, final String... textValues) {
        return new ViewUtils.Function<View>() {
            @Override
            public void apply(View view) {
                if (view instanceof TextView) {
                    TextView tv = (TextView) view;
                    // Styled text is compared by its plain string content.
                    String viewText = tv.getText().toString();
                    if (!TextUtils.isEmpty(viewText)) {
                        for (String text : textValues) {
                            if (TextUtils.equals(text, viewText))
                                action.apply(view);
                        }
                    }
                }
            }
        };
    }

    public static View getActionBarView(Activity activity) {
        final Window window = activity.getWindow();
        final View v = window.getDecorView();
        // Looks up the platform's own action_bar_container id at runtime; getIdentifier returns 0
        // when no such id exists.
        int resId = activity.getResources().getIdentifier("action_bar_container", "id", "android");
        return v.findViewById(resId);
    }
}
