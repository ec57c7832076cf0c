package com.squareup.leakcanary;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for LeakCanary's RefWatcher (LeakCanary is not loadable here, see BUILDING.md): it keeps
 * a weak reference to each watched object and tells which of them are still reachable. No heap is
 * dumped or analysed.
 */
public class RefWatcher {
    private final List<WeakReference<Object>> watched = new ArrayList<>();

    public synchronized void watch(Object watchedReference) {
        watched.add(new WeakReference<>(watchedReference));
    }

    /**
     * @return how many watched objects have not been collected yet
     */
    public synchronized int retainedCount() {
        int count = 0;
        for (Iterator<WeakReference<Object>> it = watched.iterator(); it.hasNext(); ) {
            if (it.next().get() == null) {
                it.remove();
            } else {
                count++;
            }
        }
        return count;
    }
}
