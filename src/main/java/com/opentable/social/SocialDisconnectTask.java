/*
 * Callback interface with a single onDisconnected notification for a social disconnect.
 */
package com.opentable.social;

public interface SocialDisconnectTask {
    public void onDisconnected();
}
