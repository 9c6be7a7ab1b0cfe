package com.cyralia.onepulse.api;

import static org.junit.Assert.assertTrue;

import com.cyralia.onepulse.model.Option;
import com.cyralia.onepulse.model.PulseFeedItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnePulseApiTest {

    @Test
    public void parseItemsListGivesAnEmptyListForAMissingKey() throws Exception {
        assertTrue(OnePulseApi.parseItemsList(new JSONObject("{}"), "pulses", PulseFeedItem.class).isEmpty());
        // Option's own parseList answers null for no options; the list form still gives a list
        assertTrue(OnePulseApi.parseItemsList(new JSONObject("{}"), Option.class).isEmpty());
    }
}
