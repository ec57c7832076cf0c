/*
 * Checks three analytics paths. PromptOpenTableAnalyticsAdapter's service records session events
 * after an activity resumes and pauses. MixPanelService events wait in OneTrustConsentManager's
 * buffer until consent and are then replayed. SearchByNameOmnitureAnalyticsAdapter builds page
 * views that OmnitureAnalyticsServiceImpl collects. Each test builds its service objects by hand.
 * The consent tests wire the manager in through MixPanelService_MembersInjector, so swapping the
 * manager mid-test is just another injection call.
 */
package com.opentable.analytics.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.opentable.analytics.adapters.omniture.SearchByNameOmnitureAnalyticsAdapter;
import com.opentable.analytics.models.SessionEventAnalyticsData;
import com.opentable.analytics.services.OmnitureAnalyticsServiceImpl;
import com.opentable.analytics.util.AnalyticsSupportingData;
import com.opentable.analytics.services.MixPanelService;
import com.opentable.analytics.services.MixPanelService_Factory;
import com.opentable.analytics.services.MixPanelService_MembersInjector;
import com.opentable.bottomnavigationhome.BottomNavigationHomeActivity;
import com.opentable.consent.onetrust.OneTrustBufferedEvent;
import com.opentable.consent.onetrust.OneTrustConsentManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPlumbingTest {

    /** The application starts a session when a screen resumes and ends it when it pauses. */
    @Test
    public void screenResumeAndPauseStartAndEndTheSession() {
        // setup() drives the activity through create, start and resume, so the pause() after it
        // completes one resume-then-pause cycle; the session events checked below come from that
        // cycle.
        Robolectric.buildActivity(BottomNavigationHomeActivity.class).setup().pause();

        // The adapter is created only after the activity has paused, yet its service already lists
        // session_start and session_end, so the recorded events live in state shared beyond this
        // adapter instance.
        PromptOpenTableAnalyticsAdapter adapter = new PromptOpenTableAnalyticsAdapter();
        adapter.internalAnalyticsAdapter.trackGoal("saw_home");
        List<String> events = new ArrayList<>();
        for (SessionEventAnalyticsData e : adapter.internalAnalyticsAdapter.getService().getEvents()) {
            events.add(e.getEvent());
        }
        // session_start is checked only for presence, while the tail is checked by position: the
        // last two events must be session_end from the pause, then saw_home, tracked after it.
        int start = events.indexOf("session_start");
        assertTrue(start >= 0);
        assertEquals("session_end", events.get(events.size() - 2));
        assertEquals("saw_home", events.get(events.size() - 1));
    }

    /** Inside the EEA, Mixpanel events wait for consent and are replayed once it is given. */
    @Test
    public void eventsWaitForConsentInsideTheEea() throws Exception {
        // Country code DE places the manager inside the EEA, so tracked events wait for consent;
        // the US manager below is outside it and nothing is buffered.
        OneTrustConsentManager consent = new OneTrustConsentManager("DE");
        MixPanelService service = MixPanelService_Factory.newInstance();
        MixPanelService_MembersInjector.injectConsentManager(service, consent);

        service.track("Saw Prompt", new JSONObject().put("prompt", "Sms Opt In"));
        // Nothing is sent yet: track adds one buffered event to the manager, carrying the tracked
        // event's name.
        assertEquals(1, consent.getBufferedEvents().size());
        assertEquals("Saw Prompt", consent.getBufferedEvents().get(0).getEventName());

        // Setting consent alone does not flush the buffer; sendBufferedEvents must be called
        // afterwards, and it removes this service's waiting events.
        consent.setUserConsented(true);
        service.sendBufferedEvents();
        assertTrue(consent.getBufferedEvents().isEmpty());

        OneTrustConsentManager us = new OneTrustConsentManager("US");
        // Re-injecting swaps the manager on the same service instance, so whether to buffer is
        // decided per track call from whichever manager is currently injected.
        MixPanelService_MembersInjector.injectConsentManager(service, us);
        service.track("Tap Prompt");
        assertTrue(us.getBufferedEvents().isEmpty());
    }

    /** Consent replays Mixpanel's own waiting events only; another service's stay in the buffer. */
    @Test
    public void consentReplaysOnlyMixpanelsOwnEvents() throws Exception {
        OneTrustConsentManager consent = new OneTrustConsentManager("DE");
        MixPanelService service = MixPanelService_Factory.newInstance();
        MixPanelService_MembersInjector.injectConsentManager(service, consent);
        // An event owned by another source name shares the same buffer, so the replay has to pick
        // out only the service's own entries.
        OneTrustBufferedEvent other = new OneTrustBufferedEvent("other-sdk", "Saw Banner", null);
        consent.bufferEvent(other);
        service.track("Saw Prompt", new JSONObject().put("prompt", "Sms Opt In"));

        consent.setUserConsented(true);
        service.sendBufferedEvents();
        // Comparing against a singleton list checks two things at once: the foreign event
        // survives, and the tracked event was removed.
        assertEquals(Collections.singletonList(other), consent.getBufferedEvents());
    }

    /** A name search's page view carries the adapter's values and the base's version, then is sent. */
    @Test
    public void omniturePageViewIsSentWithTheSupportingData() {
        // init runs before anything is sent; getSentViews keeps each sent page view as a map from
        // variable name to value, so the test can read it back.
        OmnitureAnalyticsServiceImpl service = new OmnitureAnalyticsServiceImpl();
        service.init("suite", "server");
        AnalyticsSupportingData data = new AnalyticsSupportingData();
        data.setVersion("14.7");
        // The adapter supplies channel, event and the entered name. prop4 comes from the version
        // set on data, and with no user details set, prop7 reads anonymous.
        new SearchByNameOmnitureAnalyticsAdapter(service, data).trackEnterName("Fig & Olive");

        Map<String, String> view = service.getSentViews().get(0);
        assertEquals("searchbyname", view.get("channel"));
        assertEquals("event32", view.get("events"));
        assertEquals("Fig & Olive", view.get("eVar26"));
        assertEquals("14.7", view.get("prop4"));
        assertEquals("anonymous", view.get("prop7"));
    }
}
