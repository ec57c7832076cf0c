/* Stand-in for Google Play services (play-services-tasks): a task's failure callback. */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
