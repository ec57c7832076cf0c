package com.opentable.views;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager that tells its listener when a downward scroll brings the list
 * near its end (once per item count, as EndScrollWatcher does), so that the next page is loaded.
 */
public class EndScrollWatcherLayoutManager extends LinearLayoutManager {

    private final EndScrollWatcher watcher;

    public EndScrollWatcherLayoutManager(Context context, @NonNull Listener listener) {
        super(context);
        watcher = new EndScrollWatcher(this, listener::onEndReached);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.addOnScrollListener(watcher);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeOnScrollListener(watcher);
        super.onDetachedFromWindow(view, recycler);
    }

    public int getNearEndThreshold() {
        return watcher.getNearEndThreshold();
    }

    /** How many rows before the end a scroll asks for the next page. */
    public void setNearEndThreshold(int nearEndThreshold) {
        watcher.setNearEndThreshold(nearEndThreshold);
    }

    public interface Listener {
        void onEndReached();
    }
}
