/* Stand-in for Google Play services (play-services-tasks): a task's success callback. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
