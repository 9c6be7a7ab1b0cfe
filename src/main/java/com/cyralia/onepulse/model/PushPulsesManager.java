/*
 * Tracks data tokens stored in preferences and works out which of them still need a pulse fetched.
 * The caller first runs generateTokenCollToFeed with the current feed. It then loops on
 * needToSendRequest and getNextTokenForRequest, calling removeTokenForRequestedPulse after each
 * request and collecting results with addPulseFeed.
 */
package com.cyralia.onepulse.model;

import android.text.TextUtils;

import com.cyralia.onepulse.api.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PushPulsesManager {

    private Set<String> tokens;
    private ArrayList<String> tokensToFeed = new ArrayList<>();

    List<PulseFeedItem> pulsesFromTokens = new ArrayList<>();

    public PushPulsesManager() {
        this.tokens = PreferencesHelper.getTokens();
    }

    public static void addToken(String data_token) {
        PreferencesHelper.addToken(data_token);
    }

    /**
     * Checks the stored token set, not the pending list built by generateTokenCollToFeed.
     */
    public boolean hasTokenToFeed() {
        return tokens.size() == 0 ? false : true;
    }

    // Collects stored tokens that have no matching pulse in the given feed
    public void generateTokenCollToFeed(List<PulseFeedItem> pulses) {
        tokensToFeed = new ArrayList<>();
        for (String token : tokens) {
            if (!TextUtils.isEmpty(token)) {
                boolean hasPulse = false;
                for (PulseFeedItem item : pulses) {
                    if (token.equals(item.getDataToken())) {
                        hasPulse = true;
                    }
                }
                if (!hasPulse) {
                    tokensToFeed.add(token);
                }
            }
        }
    }

    public boolean needToSendRequest() {
        return tokensToFeed.size() == 0 ? false : true;
    }

    /**
     * Returns the head of the pending list without removing it. Check needToSendRequest first,
     * because an empty list throws; remove the token afterwards, or the same one comes back.
     */
    public String getNextTokenForRequest() {
        return tokensToFeed.get(0);
    }

    public void removeTokenForRequestedPulse(String token) {
        if (tokensToFeed != null)
            tokensToFeed.remove(token);
    }

    /**
     * Writes the whole set back to preferences only when the token was actually present.
     */
    public void removeToken(String token) {
        if (tokens.remove(token))
            PreferencesHelper.addTokens(tokens);
    }

    public void addPulseFeed(PulseFeedItem pulseFeedItem) {
        pulsesFromTokens.add(pulseFeedItem);
    }

    public List<PulseFeedItem> getPulsesFromTokens() {
        return pulsesFromTokens;
    }


}
