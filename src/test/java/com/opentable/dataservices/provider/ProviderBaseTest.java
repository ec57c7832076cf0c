/*
 * Tests the provider layer's HTTP path against StubServer. It covers an AuthProvider token request
 * with a right and a wrong password, and the anonymous bearer token that AnonymousProviderBase
 * attaches and reuses from shared preferences. It also covers an error passed through an
 * ObservableAdapter to its observers. Answers only reach the callbacks once the main looper runs,
 * so each test polls await to idle that looper. EchoProvider asks a path the tests register to
 * return the request's Authorization header, which makes the header the provider sent visible as
 * the result.
 */
package com.opentable.dataservices.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.opentable.dataservices.DataService;
import com.opentable.dataservices.adapter.ObservableAdapter;
import com.opentable.dataservices.mobilerest.model.Auth;
import com.opentable.dataservices.mobilerest.model.AuthRequest;
import com.opentable.dataservices.util.Constants;
import com.opentable.dataservices.util.MobileRestRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProviderBaseTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Lets Volley's answers reach the main thread until the condition holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idling plus a 10 ms sleep, about 5 s, then fails if the condition is
        // still false.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private AtomicReference<Object> requestToken(String password) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        // One setter serves as both the success and the error listener, so the reference holds an
        // Auth or a VolleyError, and the caller casts according to the case.
        AuthProvider provider = new AuthProvider(answer::set, answer::set, new AuthRequest("password", "client", "secret"));
        provider.setUserName("ana.diner@example.com");
        provider.setPassword(password);
        provider.fetch();
        // Waiting for any non-null value covers both outcomes.
        await(() -> answer.get() != null);
        return answer;
    }

    @Test
    public void tokenRequestReachesTheServerAndComesBackParsedOrRefused() throws InterruptedException {
        // With the accepted password the answer parses into an Auth with a Bearer type, a
        // non-empty token and a positive lifetime.
        Auth auth = (Auth) requestToken("Tables4two!").get();
        assertEquals("Bearer", auth.getTokenType());
        assertTrue(auth.getAccessToken().length() > 0);
        assertTrue(auth.getExpiresIn() > 0);

        VolleyError refused = (VolleyError) requestToken("wrong").get();
        // A refusal arrives as a VolleyError whose network response carries status 401.
        assertEquals(401, refused.networkResponse.statusCode);
    }

    /** An anonymous provider that asks a path which answers with the Authorization header it got. */
    private static class EchoProvider extends AnonymousProviderBase<String> {
        /**
         * Successful answers and the word error are both appended to one list, so its size counts
         * answers of either kind.
         */
        EchoProvider(List<String> seen) {
            super(seen::add, error -> seen.add("error"));
        }

        @Override
        public void fetch() {
            // getHeaderParams supplies the Authorization header that the echo route returns; the
            // TypeToken has MobileRestRequest parse the body as a String.
            volleyRequestQueue.add(new MobileRestRequest<String>(Request.Method.GET, getHost() + "/echo-auth", null,
                    getSuccessListener(), getErrorListener(), getHeaderParams(), new TypeToken<String>() {
            }));
        }

        @Override
        protected Object getRequestTag() {
            return "echo";
        }
    }

    @Test
    public void anonymousTokenIsFetchedOnceAndReusedUntilItExpires() throws InterruptedException {
        // The route returns the Authorization header as the JSON body, so each entry in seen is
        // the header the provider sent.
        server.on("GET", "/echo-auth", request -> StubServer.Response.json(request.header("Authorization")));
        List<String> seen = new ArrayList<>();
        EchoProvider provider = new EchoProvider(seen);

        // execute is used rather than fetch. The Bearer header and the new entry in the server's
        // tokens show it gets an anonymous token before the request.
        provider.execute();
        await(() -> seen.size() == 1);
        provider.execute();
        await(() -> seen.size() == 2);
        assertTrue(seen.get(0).startsWith("Bearer "));
        // Both calls sent the same header and the server issued only one token, so the second
        // execute reused the stored token.
        assertEquals(seen.get(0), seen.get(1));
        assertEquals(1, server.data.getAsJsonObject("tokens").size());

        // The stored token was taken long ago: it has expired, so a new one is fetched.
        DataService.getInstance().getSharedPreferences().edit()
                .putLong(Constants.PREF_OAUTH_ANON_TOKEN_REQUEST_TIMESTAMP, 1000L).commit();
        // The timestamp written above with commit is saved at once, so this execute finds the
        // token expired, requests a second token and sends a different header.
        provider.execute();
        await(() -> seen.size() == 3);
        assertNotEquals(seen.get(0), seen.get(2));
        assertEquals(2, server.data.getAsJsonObject("tokens").size());
    }

    @Test
    public void serverErrorReachesTheAdaptersObservers() throws InterruptedException {
        // The route now answers 500, so the request ends in an error with no parsed body.
        server.on("GET", "/echo-auth", request -> StubServer.Response.error(500, "down"));
        ObservableAdapter<String> adapter = new ObservableAdapter<String>() {
            {
                // Run from the instance initializer, so provider exists before fetchResponse is
                // called.
                setProvider();
            }

            @Override
            protected void setProvider() {
                provider = new EchoProvider(new ArrayList<>()) {
                    @Override
                    public void fetch() {
                        // Unlike EchoProvider's own fetch, this passes listener and errorListener;
                        // the observer below receiving the 500 shows that they lead into the
                        // adapter.
                        volleyRequestQueue.add(new MobileRestRequest<String>(Request.Method.GET, getHost() + "/echo-auth", null,
                                listener, errorListener, getHeaderParams(), new TypeToken<String>() {
                        }));
                    }
                };
            }
        };
        List<Integer> changes = new ArrayList<>();
        adapter.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Reads the status from getError, which this test needs to be set whenever
                // onChanged follows a failed request.
                changes.add(adapter.getError().networkResponse.statusCode);
            }
        });
        adapter.fetchResponse();
        await(() -> changes.size() == 1);
        assertEquals(500, (int) changes.get(0));
        // After the failure the adapter holds no result.
        assertNull(adapter.getResult());
    }
}
