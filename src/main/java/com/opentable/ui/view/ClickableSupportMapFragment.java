package com.opentable.ui.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that tells a listener when the diner touches the map.
 */
public class ClickableSupportMapFragment extends SupportMapFragment {

    public interface OnTouchListener {
        void onTouch();
    }

    private OnTouchListener onTouchListener;

    public void setOnTouchListener(OnTouchListener listener) {
        onTouchListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // The map's own views take the touches, so they are seen on their way in, by a frame
            // around the map, and then passed on.
            FrameLayout frame = new FrameLayout(inflater.getContext()) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && onTouchListener != null) {
                        onTouchListener.onTouch();
                    }
                    return super.dispatchTouchEvent(event);
                }
            };
            frame.addView(view);
            return frame;
        }
        return view;
    }
}
