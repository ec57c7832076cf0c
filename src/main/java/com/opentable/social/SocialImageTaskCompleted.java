/*
 * Callback interface with a single onImageTaskCompleted notification for a social image task.
 */
package com.opentable.social;

public interface SocialImageTaskCompleted {
    public void onImageTaskCompleted();
}
