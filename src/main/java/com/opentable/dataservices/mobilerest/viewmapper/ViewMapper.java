package com.opentable.dataservices.mobilerest.viewmapper;

import android.view.View;
import android.view.ViewGroup;

/**
 * Fills a list row's view from one item of an adapter's data.
 */
public interface ViewMapper<T> {
    View mapDataToView(T data, View convertView, ViewGroup parent);
}
