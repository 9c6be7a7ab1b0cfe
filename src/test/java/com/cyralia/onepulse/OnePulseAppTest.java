/*
 * Checks that the application starts from its manifest under Robolectric. It then gives the app a
 * user, region and feature set and checks that they come back in a fresh instance that has only
 * the stored preferences to go on.
 */
package com.cyralia.onepulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyralia.onepulse.api.MyVolley;
import com.cyralia.onepulse.model.Feature;
import com.cyralia.onepulse.model.helper.RegionFactory;
import com.cyralia.onepulse.model.helper.UserFactory;
import com.facebook.FacebookSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnePulseAppTest {

    @Test
    public void startsFromTheManifestAndGetsItsStateBackFromPreferences() throws Exception {
        OnePulseApp app = (OnePulseApp) RuntimeEnvironment.getApplication();
        // onCreate ran through: Facebook read its id from the manifest, the request queue exists
        assertEquals("1234567890", FacebookSdk.getApplicationId());
        assertNotNull(MyVolley.getRequestQueue());
        assertNull(app.getCurrentUser());

        // The JSON uses single quotes, which org.json's parser accepts as string delimiters.
        app.setUser(UserFactory.create("{'user':{'data_token':'U1','data':{'status':{'value':'Member'},"
                + "'display_name':{'value':'ana'}}}}"));
        app.setRegion(RegionFactory.create("{'base_url':'http://127.0.0.1:8321/','country_code':'DZ'}"));
        // A 1 turns a feature on and a 0 turns it off, as the two checks at the end show for
        // groups and PayPal payout.
        app.setFeature(new Feature().parse(new JSONObject("{'features':{'groups':1,'paypal_payout':0}}")));

        // a new process: nothing in memory, everything from preferences
        OnePulseApp restarted = new OnePulseApp();
        assertEquals("U1", restarted.getCurrentUser().getDataToken());
        // The restarted instance was made with new and has no context of its own, so the display
        // name is read through the running app.
        assertEquals("ana", restarted.getCurrentUser().getDisplayName(app));
        assertEquals("http://127.0.0.1:8321/", restarted.getRegion().getBaseUrl());
        assertTrue(restarted.getFeature().isShowGroups());
        assertFalse(restarted.getFeature().isShowPayPal());
    }
}
