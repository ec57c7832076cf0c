package com.opentable.analytics.adapters;

import timber.log.Timber;

/**
 * Forwards prompt analytics to the inherited mixPanelAdapter, catching any exception and logging
 * it through Timber so tracking failures never reach the caller.
 */
public class PromptOpenTableAnalyticsAdapter extends BaseOpenTableAnalyticsAdapter {
    public void sawPrompt(final String promptName) {
        try {
            mixPanelAdapter.sawPrompt(promptName);
        } catch (final Exception e) {
            Timber.e(e);
        }
    }

    /**
     * The three tap methods share the fixed prompt name "Sms Opt In" and differ only in the button
     * label.
     */
    public void tapMaybeLater() {
        try {
            mixPanelAdapter.tapPrompt("Sms Opt In", "Maybe Later");
        } catch (final Exception e) {
            Timber.e(e);
        }
    }

    public void tapAllow() {
        try {
            mixPanelAdapter.tapPrompt("Sms Opt In", "Allow");
        } catch (final Exception e) {
            Timber.e(e);
        }
    }

    public void dismiss() {
        try {
            mixPanelAdapter.tapPrompt("Sms Opt In", "Dismiss");
        } catch (final Exception e) {
            Timber.e(e);
        }
    }
}
