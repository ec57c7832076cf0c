/*
 * Turns the app's named Mixpanel events into calls on the injected service, building each event's
 * property object. sessionStart and entryPage register super properties, while the other methods
 * track one event each. One-key property objects come from props. Further keys are added with
 * safePut, so a value JSONObject rejects is logged and skipped.
 */
package com.opentable.analytics.adapters.mixpanel;

import com.opentable.analytics.models.AppPage;
import com.opentable.analytics.models.StartSource;
import com.opentable.analytics.services.IMixPanelService;

import org.json.JSONObject;

/**
 * The app's Mixpanel events, each with its properties, sent through the Mixpanel service.
 */
public class MixPanelAdapter {
    private final IMixPanelService service;

    public MixPanelAdapter(IMixPanelService service) {
        this.service = service;
    }

    /**
     * Other adapters reach the service through this getter to track events that have no method
     * here.
     */
    public IMixPanelService getService() {
        return service;
    }

    /**
     * Starts a session: the start source and any campaign values become super properties, so every
     * later event of the session carries them.
     */
    public void sessionStart(String campaign, String source, String medium, StartSource startSource, String referrer) {
        // The start source is read only when one is given; otherwise null is passed as the value.
        service.addSuperProp("start source", startSource == null ? null : startSource.getSourceName());
        service.addSuperProp("campaign", campaign);
        service.addSuperProp("source", source);
        service.addSuperProp("medium", medium);
        service.addSuperProp("referrer", referrer);
        // The super properties are set before the event is tracked, so the session-start event
        // itself can carry them.
        service.track(MixPanelEvents.SESSION_START);
    }

    public void entryPage(AppPage page) {
        // The page must not be null, since its name is read directly.
        service.addSuperProp("entry page", page.getPageName());
    }

    public void sawPrompt(String promptName) {
        service.track("Saw Prompt", props("prompt", promptName));
    }

    public void tapPrompt(String promptName, String action) {
        JSONObject props = props("prompt", promptName);
        JSONObjectExtensionsKt.safePut(props, "action", action);
        service.track("Tap Prompt", props);
    }

    public void signIn(String mode) {
        service.track("Sign In", props("mode", mode));
    }

    public void signInSuccessful(String mode, String type) {
        JSONObject props = props("mode", mode);
        JSONObjectExtensionsKt.safePut(props, "type", type);
        service.track("Sign In Successful", props);
    }

    public void signUp(Boolean eligible) {
        service.track("Sign Up", props("eligible", eligible));
    }

    public void viewPremiumTableTour(String rid, String origin) {
        JSONObject props = props("rid", rid);
        JSONObjectExtensionsKt.safePut(props, "origin", origin);
        service.track("View Premium Table Tour", props);
    }

    public void trackSearchCategoryClicked(String categoryName) {
        service.track("Search Category Clicked", props("category", categoryName));
    }

    public void trackDeleteAccountTapped() {
        service.track("Delete Account Tapped");
    }

    /**
     * A null value leaves the object empty, because JSONObject.put with null removes the key. For
     * example, signUp(null) sends "Sign Up" with no properties.
     */
    private static JSONObject props(String key, Object value) {
        JSONObject props = new JSONObject();
        JSONObjectExtensionsKt.safePut(props, key, value);
        return props;
    }
}
