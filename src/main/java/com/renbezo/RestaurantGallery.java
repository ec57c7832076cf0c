/*
 * A paged photo gallery for one restaurant that expands and collapses in height when a page is
 * tapped. Setting a restaurant id, or attaching to the window with one set, starts a
 * Renbezo.loadPhotos task unless photos, the default image or a pending task already cover it. The
 * setData callback either feeds the sightings to PhotoAdapter or switches to a single desaturated
 * default image, supplied as a bitmap or a URL. PhotoAdapter inflates or reuses page views, fills
 * in the photo and attribution text, and remembers the current page so its attribution panel
 * animates with the gallery. Detaching releases the adapter's views and attaching restores them.
 */
package com.renbezo;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.opentable.R;
import com.opentable.dataservices.DataService;
import com.opentable.ui.view.ProgressUtilities;
import com.opentable.utils.ImageProcessing;
import com.opentable.utils.Log;
import com.opentable.utils.ViewUtils;
import com.opentable.views.ProgressNetworkImageView;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class RestaurantGallery extends FrameLayout implements View.OnClickListener, Renbezo.ApiResponseListener {

    static final String TAG = "RestGallery";

    private static final int DEFAULT_ITEM_LAYOUT = R.layout.renbezo_photo;

    /**
     * In milliseconds, as Animation.setDuration expects.
     */
    private static final int EXPANDCOLLAPSE_ANIM_DURATION = 300;

    //Layout used to display both user and default photos
    private int itemLayoutId;

    // Layout used to display the destination pager
    private ViewPager pager;

    // Data for the pager.
    private PhotoAdapter adapter;

    /**
     * Format string that receives the creator name as its only argument.
     */
    private String attribTemplate;

    // true if it displays the collapsed view
    private boolean collapsed;
    /**
     * One instance serves both directions; onClick resets its start and end sizes before each run.
     */
    private LayoutHeightAnimation expandPagerAnimation;

    //api response processing
    private int restaurantId;
    /**
     * Non-null while a fetch is outstanding; needToFetch reads it to avoid a second request, and
     * setData clears it.
     */
    private Renbezo.PhotosApiLoadingTask fsPhotoTask;

    public RestaurantGallery(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RestaurantGallery, 0, 0);
        // Index 0 of the styleable is the item layout; when the attribute is absent,
        // DEFAULT_ITEM_LAYOUT is used.
        int t = a.getResourceId(0, DEFAULT_ITEM_LAYOUT);
        if (t == 0) {
            throw new IllegalArgumentException("The itemLayout attribute is required and must refer to a valid layout.");
        }
        itemLayoutId = t;

        final LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        pager = new ViewPager(context);

        // Don't set data adapter if in edit mode, otherwise editor asks for images which it doesn't support.
        if (!isInEditMode()) {
            // In edit mode adapter stays null, which is why later adapter use sits behind
            // isInEditMode or a null check.
            adapter = new PhotoAdapter(layoutInflater);
            pager.setAdapter(adapter);
        }

        attribTemplate = context.getString(R.string.renbezo_attribution);

        restaurantId = 0;
        // While collapsed, configurePage gives each page's attribution panel a height of 0.
        collapsed = true;
        // onClick starts expandPagerAnimation, so it must exist before the first click.
        createAnimations();

        addView(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // A TypedArray must be recycled once its values are read.
        a.recycle();
    }

    public RestaurantGallery(Context context) {
        this(context, null);
    }

    /**
     * When added to the window network activity occurs to update the view.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Re-hook the adapter that onDetachedFromWindow released.
        if (!isInEditMode() && pager.getAdapter() == null) {
            // instantiateItem and destroyItem use the recycle list directly, so it has to be
            // recreated before the adapter is set again.
            if (adapter.recycledViews == null) {
                adapter.recycledViews = new LinkedList<View>();
            }
            pager.setAdapter(adapter);
        }

        //loading Renbezo photos
        if (!isInEditMode() && restaurantId != 0 && needToFetch()) {
            // Only starts when there is no data, no default image and no pending task.
            fsPhotoTask = Renbezo.loadPhotos(restaurantId, this);
            //todo: show spinner if animations are enabled, and we run through 1st animation already
            if (fsPhotoTask != null) {
            }
        }

        //if a ScrollView is a container have the ViewPager handle touch events
        ScrollView sv = findScrollParent(this);
        // The two listeners work as a pair: touching the pager tells its ancestors to stop
        // intercepting, so horizontal swipes reach the ViewPager, while touching the ScrollView
        // re-enables interception so it can scroll. Both return false, so normal dispatch
        // continues.
        if (sv != null) {
            sv.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    pager.getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            });

            pager.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }
    }

    /**
     * Clearing the adapter first lets the pager destroy its pages through destroyItem while
     * recycledViews still exists; releaseViews then discards them.
     */
    @Override
    protected void onDetachedFromWindow() {
        pager.setAdapter(null);
        ViewUtils.unbindReferences(pager);
        pager.removeAllViews();
        // releaseViews() sets the recycle list to null, so instantiateItem or destroyItem on this
        // adapter after detach would fail until onAttachedToWindow restores it.
        adapter.releaseViews();
        // After this, a null result in setData can only fall back to defaultBitmapUrl.
        defaultBitmap = null;

        super.onDetachedFromWindow();
    }

    /**
     * Finds the first ScrollView parent of the specified view.
     */
    private static ScrollView findScrollParent(View v) {
        // Walks up the parent chain; a parent that is not a View, such as the window root, ends
        // the walk with null.
        if (v == null) {
            return null;
        }
        ViewParent parent = v.getParent();
        if (parent instanceof ScrollView) {
            return (ScrollView) parent;
        } else if (parent instanceof View) {
            return findScrollParent((View)parent);
        } else {
            return null;
        }
    }

    /**
     * The same id keeps what is shown. A new id clears the adapter and the default flag, so
     * needToFetch can report true. Example: setRestaurantId(0) from 1420 clears the pages, sets
     * useDefaultBitmap, and starts no fetch.
     */
    public void setRestaurantId(int restId) {
        if (restId != restaurantId) {
            // A different restaurant: drop what was shown so its photos are fetched.
            useDefaultBitmap = false;
            if (adapter != null) {
                adapter.setData(null);
            }
        }
        restaurantId = restId;

        // no network activity for edit mode
        if (!isInEditMode()) {
            // without a restaurant, fall back to the default image
            if (restaurantId != 0) {
                // if we need to fetch data, do so
                if (needToFetch()) {
                    fsPhotoTask = Renbezo.loadPhotos(restaurantId, this);
                    if (fsPhotoTask != null) {
                        //todo: show spinner under layout animation
                    }
                }
            } else {
                // With the flag set, a later setDefaultImage or setDefaultImageUrl processes its
                // image at once instead of only storing it.
                useDefaultBitmap = true;
            }
        }
    }

    /**
     * True when the single default image is shown instead of fetched photos; it also blocks
     * fetching and expand/collapse.
     */
    private boolean useDefaultBitmap = false;
    private Bitmap defaultBitmap;
    /**
     * configurePage compares pages against this instance by reference to apply the desaturation.
     */
    private Sighting defaultBitmapSighting;
    private String defaultBitmapUrl;

    /**
     * In default mode the URL is downloaded now; otherwise it is kept for setData to use if the
     * fetch yields nothing.
     */
    public void setDefaultImageUrl(final String url) {
        if (useDefaultBitmap && !TextUtils.isEmpty(url)) {
            downloadDefaultBitmap(url);
        } else {
            defaultBitmapUrl = url;
        }
    }

    private void downloadDefaultBitmap(String url) {
        if (!TextUtils.isEmpty(url)) {
            // ImageLoader may call onResponse at once with isImmediate true and a null bitmap
            // before the real download completes, which is why the listener checks for null.
            DataService.getInstance().getImageLoader().get(url, defaultBitmapRequestListener);
        }
    }

    private final ImageLoader.ImageListener defaultBitmapRequestListener = new ImageLoader.ImageListener() {
        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            if (response.getBitmap() != null) {
                // post defers the adapter change to the view's message queue.
                final Bitmap blurred = ImageProcessing.stackBlur(response.getBitmap(), 3);
                if (blurred != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onDefaultBitmapProcessed(blurred);
                        }
                    });
                }
            }
        }
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d(error);
        }
    };

    /**
     * In default mode the bitmap is blurred on a background thread before display; otherwise it is
     * stored unblurred for setData to use later.
     */
    public void setDefaultImage(final Bitmap bitmap) {
        if (useDefaultBitmap && bitmap != null) {
            final AsyncTask<Bitmap, Void, Bitmap> task = new AsyncTask<Bitmap, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Bitmap... params) {
                    Bitmap bitmap = params != null ? params[0] : null;
                    if (bitmap != null) {
                        bitmap = ImageProcessing.stackBlur(bitmap, 3);
                    }
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null) {
                        onDefaultBitmapProcessed(bitmap);
                    }
                }
            };
            task.execute(bitmap);

        } else {
            defaultBitmap = bitmap;
        }
    }

    /**
     * Rechecks the flag because setRestaurantId may have cleared it while the blur or download was
     * running. The bitmap is wrapped in a Sighting whose getPhoto returns it, so the adapter shows
     * it as a single page.
     */
    private void onDefaultBitmapProcessed(final Bitmap bitmap) {
        if (useDefaultBitmap) {
            defaultBitmapSighting = new Sighting() {
                @Override
                public Bitmap getPhoto() {
                    return bitmap;
                }
            };
            adapter.setData(Collections.singletonList(defaultBitmapSighting));
        }
    }

    private class PhotoAdapter extends PagerAdapter {
        private final LayoutInflater layoutInflater;
        /**
         * Chosen once from the screen size when the adapter is built.
         */
        private final Sighting.Size imageSize;

        /**
         * null means zero pages.
         */
        private List<Sighting> data = null;
        /**
         * Set by setPrimaryItem; onExpandStart and onCollapseStart animate only this page's
         * attribution.
         */
        private View currentPage;
        /** recycle invisible views */
        private LinkedList<View> recycledViews = new LinkedList<View>();

        /** Animation for showing and hiding attribution */
        private LayoutHeightAnimation showAttributionAnimation;
        /**
         * When the attribution animation ends, every attached page gets its final attribution
         * height from collapsed, which onClick has already flipped, so pages not animated match
         * the current page.
         */
        private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                int count = pager.getChildCount();
                for (int i = 0; i < count; i++) {
                    View page = pager.getChildAt(i);
                    ViewGroup viewGroup = (ViewGroup) page.findViewById(R.id.photo_attribution);
                    if (viewGroup != null) {
                        viewGroup.clearAnimation();
                        ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
                        params.height = collapsed ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
                        viewGroup.setLayoutParams(params);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        };

        public PhotoAdapter(LayoutInflater li) {
            layoutInflater = li;
            // decide to use medium or large photos based on the smaller screen dimension
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // In pixels. Example: a 320x480 screen gives 320, so MEDIUM; 720x1280 gives 720, so
            // LARGE.
            int smallestDimen = Math.min(metrics.widthPixels, metrics.heightPixels);
            imageSize = smallestDimen <= 320 ? Sighting.Size.MEDIUM : Sighting.Size.LARGE;

            // Its view is null until onExpandStart or onCollapseStart sets one;
            // applyTransformation does nothing without a view.
            showAttributionAnimation = new LayoutHeightAnimation(null, 0, 1);
            showAttributionAnimation.setDuration(300);
            showAttributionAnimation.setAnimationListener(animationListener);
        }

        public void setData(java.util.List<Sighting> list) {
            data = list;

            // notifyDataSetChanged makes the pager call getItemPosition for each live page.
            notifyDataSetChanged();
        }

        public void releaseViews() {
            currentPage = null;
            if (recycledViews != null) {
                recycledViews.clear();
                recycledViews = null;
            }
        }

        public void onExpandStart() {
            if (currentPage != null) {
                ViewGroup viewGroup = (ViewGroup) currentPage.findViewById(R.id.photo_attribution);
                if (viewGroup != null) {
                    showAttributionAnimation.setView(viewGroup);
                    TextView v = (TextView) viewGroup.findViewById(R.id.subtitle);
                    // Target height is 2.5 subtitle line heights plus top padding. Example: line
                    // height 20 gives round(50.0) = 50, plus padding 8 = 58. The height is set to
                    // 0 first so the panel grows from nothing.
                    int height = Math.round(2.5f * v.getLineHeight());
                    height += viewGroup.getPaddingTop();
                    showAttributionAnimation.setParameters(0, height);
                    showAttributionAnimation.updateLayoutParam(0);
                    viewGroup.startAnimation(showAttributionAnimation);
                }
            }
        }

        public void onCollapseStart() {
            if (currentPage != null) {
                ViewGroup viewGroup = (ViewGroup) currentPage.findViewById(R.id.photo_attribution);
                if (viewGroup != null) {
                    showAttributionAnimation.setView(viewGroup);
                    // Shrinks from the panel's current height to 0.
                    showAttributionAnimation.setParameters(viewGroup.getHeight(), 0);
                    showAttributionAnimation.setFillAfter(true);
                    viewGroup.startAnimation(showAttributionAnimation);
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key object.
            return view == o;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, which makes the pager drop the page. Sighting does
            // not override equals, so indexOf matches by identity; after setData with a new list
            // of new objects, every old page returns -2 and is rebuilt.
            int index = -2;
            if (data != null) {
                View v = (View) object;
                Object tag = v.getTag();
                if (tag instanceof Sighting) {
                    Sighting p = (Sighting) tag;
                    index = data.indexOf(p);
                    if (index < 0) {
                        index = -2;
                    }
                }
            }
            return index;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object view) {
            View v = (View) view;
            currentPage = v;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            // Reuses a page released by destroyItem before inflating a new one.
            if (recycledViews.size() > 0) {
                view = recycledViews.removeFirst();
            } else {
                view = layoutInflater.inflate(itemLayoutId, container, false);
            }

            // The tag lets getItemPosition find this page's sighting later; a position outside the
            // data leaves the view unconfigured.
            if (data != null && position < data.size()) {
                Sighting sighting = data.get(position);
                view.setTag(sighting);
                configurePage(view, sighting);
            }

            container.addView(view);
            return view;
        }

        void configurePage(View view, Sighting p) {
            // photo
            ProgressNetworkImageView img = (ProgressNetworkImageView) view.findViewById(R.id.photo);

            // A supplied bitmap wins over a URL. Sightings built from JSON never set photo, so
            // they load getPhotoUrl(imageSize), which may be null when that size is absent.
            final Bitmap photo = p.getPhoto();
            if (photo == null) {
                img.setImageUrl(p.getPhotoUrl(imageSize), DataService.getInstance().getImageLoader());
            } else {
                img.setDefaultImageBitmap(photo);
            }

            // Desaturate the default image
            if (p == defaultBitmapSighting) {
                // A saturation of 0.4 keeps 40% of the color; 0 would be grayscale and 1
                // unchanged.
                final ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0.4f);
                img.setColorFilter(new ColorMatrixColorFilter(cm));
            }

            // photo attribution
            TextView text = (TextView) view.findViewById(R.id.title);
            if (!TextUtils.isEmpty(p.getName())) {
                // [caption] (optional) name of dish
                text.setText(p.getName());
                text.setVisibility(View.VISIBLE);
            } else {
                //if no caption, don't show anything
                text.setVisibility(View.GONE);
            }

            // "# people ordered this at Place X"
            text = (TextView) view.findViewById(R.id.subtitle);
            // The plural form is picked by count and then formatted with it. Example: 3 loves
            // selects the plural for 3 and fills in 3.
            if (p.lovesCount > 0) {
                Resources res = getResources();
                String people = res.getQuantityString(R.plurals.renbezo_loved_it,
                        p.lovesCount);
                people = String.format(people, p.lovesCount);
                text.setText(people);
                text.setVisibility(View.VISIBLE);
            } else {
                text.setVisibility(View.GONE);
            }

            // "photo taken by User"
            text = (TextView) view.findViewById(R.id.detail);
            if (!TextUtils.isEmpty(p.getCreator())) {
                text.setText(String.format(attribTemplate, p.getCreator()));
                text.setVisibility(View.VISIBLE);
            } else {
                text.setVisibility(View.GONE);
            }

            // photo description
            ViewGroup layout = (ViewGroup) view.findViewById(R.id.photo_attribution);
            if (layout != null) {
                layout.clearAnimation();
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                // Same height rule as animationListener, so new or reused pages match the
                // gallery's state.
                params.height = collapsed ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
                layout.setLayoutParams(params);

                layout.setVisibility(View.VISIBLE);
            }

            // A tap on any page toggles the gallery's expand/collapse.
            view.setOnClickListener(RestaurantGallery.this);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            View v = (View) view;
            // Clears the image, detaches the page and queues it for instantiateItem to reuse.
            releaseView(v);
            container.removeView(v);
            recycledViews.add(v);
        }

        void releaseView(View v) {
            ImageView img = (ImageView) v.findViewById(R.id.photo);
            if (img != null) {
                // Removing the drawable drops the page's reference to its bitmap.
                img.setImageDrawable(null);
                ProgressUtilities.clearTags(img);
            }
        }
    }

    /**
     * Expand or collapse the view with an animation.
     */
    @Override
    public void onClick(View v) {
        // In default-image mode taps do nothing.
        if (!useDefaultBitmap) {
            if (collapsed) {
                // expand
                int beginningSize = getHeight();
                int endSize = getResources().
                        getDimensionPixelSize(R.dimen.renbezo_gallery_height_expanded);
                expandPagerAnimation.setParameters(beginningSize, endSize);
                startAnimation(expandPagerAnimation);
                adapter.onExpandStart();
            } else {
                // collapse
                int beginningSize = getHeight();
                int endSize = getResources().
                        getDimensionPixelSize(R.dimen.renbezo_gallery_height_collapsed);
                expandPagerAnimation.setParameters(beginningSize, endSize);
                startAnimation(expandPagerAnimation);
                adapter.onCollapseStart();
            }
            // Flipped at the start, so animationListener and configurePage already see the new
            // state while the animation runs.
            collapsed = !collapsed;
        }
    }

    void createAnimations() {
        if (expandPagerAnimation == null) {
            // Animates this gallery itself; the 0, 0 sizes are replaced on every click.
            expandPagerAnimation = new LayoutHeightAnimation(this, 0, 0);
            expandPagerAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            expandPagerAnimation.setDuration(EXPANDCOLLAPSE_ANIM_DURATION);
        }
    }

    /**
     * An animation that adjust the height of its view.
     */
    private static class LayoutHeightAnimation extends Animation {
        /**
         * Stored as start plus delta, so the size at time t is startSize + deltaSize * t. Example:
         * 200 to 400 at t = 0.5 gives 300.
         */
        protected int startSize;
        protected int deltaSize;
        protected View view;

        public LayoutHeightAnimation(View v, int startsize, int endsize) {
            startSize = startsize;
            deltaSize = (endsize - startsize);
            view = v;
        }

        public void setView(View v) {
            view = v;
        }

        public void setParameters(int startsize, int endsize) {
            startSize = startsize;
            deltaSize = (endsize - startsize);
        }

        public void updateLayoutParam(int currentSize) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = currentSize;
            view.setLayoutParams(params);
        }

        /**
         * The cast truncates toward zero. The height is written into the layout params on every
         * frame, which relayouts the view.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            if (view != null) {
                int currentSize = (int) (startSize + (deltaSize * interpolatedTime));
                updateLayoutParam(currentSize);
                if ((interpolatedTime >= 0.99) && getFillAfter()) {
                    fillAfter();
                }
            }
        }

        void fillAfter() {
        }

        @Override
        public boolean willChangeBounds() {
            // True because the animation changes the view's layout height.
            return true;
        }
    }

    /**
     * Null in gives null out. Future times are clamped to now, and the span uses minute resolution
     * in abbreviated form.
     */
    public static CharSequence getRelativeDate(Date date) {
        if (date == null) {
            return null;
        }

        long then = date.getTime();
        long now = System.currentTimeMillis();
        // arbitrarily fudge future dates to the present
        if (then > now) {
            then = now;
        }

        return DateUtils.getRelativeTimeSpanString(then,
                now, DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    /**
     * Runs on the UI thread from PhotosApiLoadingTask.onPostExecute.
     */
    @Override
    public void setData(List<?> data, Renbezo.PhotosApiLoadingTask apiResult) {
        if (data != null) {
            @SuppressWarnings("unchecked")
            List<Sighting> sightings = (List<Sighting>) data;
            adapter.setData(sightings);
            // Returns to the first page for the new list.
            pager.setCurrentItem(0);
        } else {
            // Null covers both errors and zero photos. A stored bitmap is preferred over a stored
            // URL; with neither, nothing shows until setDefaultImage or setDefaultImageUrl
            // supplies one.
            useDefaultBitmap = true;
            if (defaultBitmap != null) {
                onDefaultBitmapProcessed(defaultBitmap);
            } else if (defaultBitmapUrl != null) {
                downloadDefaultBitmap(defaultBitmapUrl);
            }
        }
        // Clearing the marker lets needToFetch allow a new request later.
        fsPhotoTask = null;
    }

    private boolean needToFetch() {
        // Example: no pages, no default image and no task gives false || false, so a fetch is
        // needed; any pages, the default flag or a pending task prevents one.
        boolean haveDataToDisplay = useDefaultBitmap || (adapter != null && adapter.getCount() > 0);
        boolean isFetchingData = fsPhotoTask != null;
        return !(haveDataToDisplay || isFetchingData);
    }
}
