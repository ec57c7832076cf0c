/*
 * Tests the JSON GET helper against routes registered on the stub server. Every result and every
 * exception goes into one shared list, and the get helper waits until exactly one new answer
 * arrives. Caching is on for each request, so repeating a URL shows whether the server was reached
 * again.
 */
package com.opentable.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.opentable.utils.Url;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HTTPGetTest {
    private StubServer server;
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private void get(Url url) throws InterruptedException {
        // Counting answers before the call lets several calls in one test each wait for their own
        // answer.
        int before = answers.size();
        new HTTPGet<JsonObject>(null, new TypeToken<JsonObject>() {
        }).doCache().execute(url, (HTTPGet.OnSuccessListener<JsonObject>) answers::add,
                (HTTPGet.OnExceptionListener) answers::add);
        for (int i = 0; i < 500 && answers.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one more answer, a result or an exception, must have come.
        assertEquals(before + 1, answers.size());
    }

    @Test
    public void cachedGetReachesTheWebServiceOnceThenAnswersFromTheCache() throws InterruptedException {
        int[] hits = {0};
        server.on("GET", "/cachetest/", request -> {
            JsonObject o = new JsonObject();
            o.addProperty("type", request.param("valuelookuptype"));
            // Each answer carries how many requests had reached the handler at that moment.
            o.addProperty("hits", ++hits[0]);
            return StubServer.Response.json(o);
        });
        get(new Url("/cachetest/").q("valuelookuptype", "mobile device"));
        get(new Url("/cachetest/").q("valuelookuptype", "mobile device"));

        assertEquals("mobile device", ((JsonObject) answers.get(0)).get("type").getAsString());
        // Gson compares JsonObjects by content, and both carry hits 1; a second trip to the server
        // would have answered with hits 2.
        assertEquals(answers.get(0), answers.get(1));
        assertEquals(1, hits[0]);
    }

    @Test
    public void serverErrorReachesTheExceptionListener() throws InterruptedException {
        server.on("GET", "/errortest/", request -> StubServer.Response.error(500, "down"));
        get(new Url("/errortest/").q("rid", 101));
        // A 500 reply goes to the exception listener, whose message is expected to name the
        // status.
        assertTrue(((Exception) answers.get(0)).getMessage().contains("500"));
    }
}
