/*
 * Exercises OnePulseApiClient, the app's client whose calls answer with raw strings, against a
 * StandInServer backend on the default port. Before each test a seed user's access token is saved.
 * Each call delivers its result into an Answer, which the test then reads. The tests cover the
 * region lookup made when no base URL is set, reading and updating the user, renewing a token, a
 * currency rate, and a hook call that returns no answer.
 */
package com.cyralia.onepulse.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cyralia.onepulse.Answer;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.model.helper.RegionFactory;
import com.cyralia.onepulse.model.helper.UserFactory;
import com.cyralia.onepulse.standin.Backend;
import com.cyralia.onepulse.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnePulseApiClientTest {
    private static final String TAG = "test";
    private Backend backend;
    private OnePulseApiClient client;

    @Before
    public void startServer() throws Exception {
        backend = StandInServer.start(StandInServer.DEFAULT_PORT);
        // The client comes from the application, so it uses whatever base URL OnePulseApi holds.
        // Each test sets that URL itself.
        client = ((OnePulseApp) RuntimeEnvironment.getApplication()).onePulseApiClient();
        PreferencesHelper.saveAccessToken("token-amina");
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void withoutABaseUrlTheUserCallAnswersTheRegionThenTheUserIsReadAndUpdated() throws Exception {
        // With no base URL, the user call answers with the region instead. The region's base URL
        // must then resolve to the server's API address.
        OnePulseApi.setApiUrl(null);
        Answer<String> region = new Answer<>();
        client.getUser(TAG, region);
        OnePulseApi.setApiUrl(RegionFactory.create(region.get()).getBaseUrl());
        assertEquals(backend.api, OnePulseApi.getApiUri(true));

        Answer<String> user = new Answer<>();
        client.getUser(TAG, user);
        assertEquals("amina", UserFactory.create(user.get()).getDisplayName(RuntimeEnvironment.getApplication()));
        Answer<String> updated = new Answer<>();
        // The update body nests each changed field under a value key, and the answer carries the
        // updated user.
        client.updateUser(TAG, "{\"device_model\":{\"value\":\"Pixel\"}}", "user-amina", updated);
        assertEquals("Pixel", UserFactory.create(updated.get()).getDeviceModel());
    }

    @Test
    public void aSessionIsRenewedRatesAreReadAndDiagnosticsArrive() throws Exception {
        OnePulseApi.setApiUrl(backend.api);
        // Sessions are changed under the backend's lock, like the rest of the server's state. An
        // expiry of zero makes the saved token expired, so the call has to renew it.
        synchronized (backend) {
            backend.sessions.get("token-amina").expires = 0;
        }
        Answer<String> refreshed = new Answer<>();
        client.refreshAccessToken(TAG, "expired", refreshed);
        JSONObject body = new JSONObject(refreshed.get());
        assertEquals(200, body.getInt("status_code"));
        assertNotEquals("token-amina", body.getString("access_token"));
        assertTrue(body.has("message"));

        Answer<String> rates = new Answer<>();
        client.getXeConversionRate(TAG, "DZD", rates);
        assertEquals("134.50", new JSONObject(rates.get()).getJSONObject("rates").getString("DZD"));

        // The hook call hands back no answer, so the test polls the backend's hook list every 10
        // ms for up to five seconds.
        client.hook("diagnostics");
        long end = System.currentTimeMillis() + 5000;
        while (!backend.hooks.contains("diagnostics") && System.currentTimeMillis() < end) Thread.sleep(10);
        assertTrue(backend.hooks.contains("diagnostics"));
    }
}
