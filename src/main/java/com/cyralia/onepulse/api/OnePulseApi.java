/*
 * Builds the app's API requests. Each public method picks an HTTP method, a path relative to the
 * base URL and an optional body, then hands off to send. send creates a Volley Request that adds
 * the stored bearer token, skips the cache and queues on MyVolley's queue. Every request carries a
 * Parser that turns the UTF-8 body into the listener's type on the network thread; any parse
 * failure reaches the error listener as a ParseError. Calls that return a user wrap the listener
 * in EnrolResponseListener. Until setApiUrl runs, the base is empty and a request URL is just its
 * path. The parseItem helpers build models reflectively through IParsable.
 */
package com.cyralia.onepulse.api;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyralia.onepulse.model.Feature;
import com.cyralia.onepulse.model.IParsable;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.PulseRating;
import com.cyralia.onepulse.model.PulseResult;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.network.EnrolResponseListener;
import com.cyralia.onepulse.other.Constants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's REST API over Volley, against the region's base URL, and the reflective parsing the
 * models share. Parsing runs on background threads too, so these statics keep no state.
 */
public class OnePulseApi {

    /**
     * Null until setApiUrl is called; every request URL is built from it at the moment the request
     * is made.
     */
    private static volatile String apiUrl;

    /**
     * Set from OkHttp threads as well, hence the volatile field.
     */
    public static void setApiUrl(String url) {
        apiUrl = url;
    }

    /**
     * "" until a base URL is set. Every API path is relative to the region's base_url, so both
     * forms give that URL.
     */
    public static String getApiUri(boolean withApiPath) {
        return apiUrl == null ? "" : apiUrl;
    }

    /**
     * A new instance of clazz parses json; null when it returns null or cannot be instantiated.
     */
    public static Object parseItem(Class<? extends IParsable> clazz, JSONObject json) {
        try {
            // Needs an accessible no-argument constructor; a missing, inaccessible or abstract one
            // gives null. An unchecked exception thrown by parse itself is not caught here and
            // reaches the caller.
            return clazz.getDeclaredConstructor().newInstance().parse(json);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Each object of the array under key, parsed as clazz. Other elements and null results are
     * skipped; a null json or a missing key give an empty list, never null.
     */
    public static ArrayList parseItemsList(JSONObject json, String key, Class<? extends IParsable> clazz) {
        ArrayList items = new ArrayList();
        // optJSONArray returns null when the key is missing or the value is not an array.
        JSONArray array = json == null ? null : json.optJSONArray(key);
        // Because the null check is part of the loop condition, a missing array gives the empty
        // list without a separate branch.
        for (int i = 0; array != null && i < array.length(); i++) {
            Object item = parseItem(clazz, array.optJSONObject(i));
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The list clazz's own parseList reads from json (each model knows its key); empty instead of
     * null.
     */
    public static ArrayList parseItemsList(JSONObject json, Class<? extends IParsable> clazz) {
        ArrayList items = null;
        try {
            // Only creating the instance is guarded; unchecked exceptions thrown by parseList
            // itself reach the caller.
            items = json == null ? null : clazz.getDeclaredConstructor().newInstance().parseList(json);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        return items == null ? new ArrayList() : items;
    }

    // ---- requests (paths, bodies and answers: the contract at the top of stubs/server/.../StandInServer.java) ----

    private static final String JSON_TYPE = "application/json; charset=utf-8";
    /**
     * Used in place of a caller's null error listener, so errors are dropped instead of being
     * handed to a null listener.
     */
    private static final Response.ErrorListener IGNORE = error -> { };

    /** How an answer's body becomes what the caller's listener takes (runs on Volley's network thread). */
    private interface Parser<T> {
        /**
         * Declared to throw Exception, so a JSONException, an unexpected cast or any other failure
         * is caught in parseNetworkResponse.
         */
        T parse(String body) throws Exception;
    }

    /**
     * Queues one request to the API base URL: tagged for MyVolley's cancelAll(tag), carrying the stored
     * access token, never cached; a null error listener drops errors.
     */
    private static <T> Request<T> send(String tag, int method, String path, final byte[] body, final String bodyType,
                                       final Parser<T> parser, final Response.Listener<T> listener,
                                       Response.ErrorListener errorListener) {
        // The path is simply appended to the base with no separator added. For base B,
        // "pulses?page=2" gives B + "pulses?page=2", so the base has to end with its own slash.
        Request<T> request = new Request<T>(method, getApiUri(true) + path, errorListener == null ? IGNORE : errorListener) {
            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The body is decoded as UTF-8 whatever charset the response declares. The
                    // cache entry is null because these requests are never cached. This runs on
                    // Volley's network thread, so parsers must not touch views.
                    return Response.success(parser.parse(new String(response.data, "UTF-8")), null);
                } catch (Exception e) {
                    // Any parse failure, such as a non-JSON body, turns into a ParseError for the
                    // error listener, and the success listener is not called.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                // Volley delivers on its delivery thread, the main thread by default, so listeners
                // may update the UI.
                listener.onResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read when Volley asks for headers, not when the request is queued.
                // An empty or missing token sends no Authorization header.
                String token = PreferencesHelper.restoreAccessToken();
                if (!TextUtils.isEmpty(token)) {
                    headers.put(Constants.AUTHORIZATION, "Bearer " + token);
                }
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // JSON_TYPE for JSON bodies, or "image/jpeg" for sendAvatar.
                return bodyType;
            }

            @Override
            public byte[] getBody() {
                // Null for GET and DELETE calls and for POSTs without a body, in which case no
                // body is written.
                return body;
            }
        };
        request.setTag(tag);
        request.setShouldCache(false);
        // MyVolley.init must have run first; otherwise getRequestQueue returns null and this line
        // throws a NullPointerException. The request is returned so callers such as getPulsesFeed
        // can keep and cancel it.
        MyVolley.getRequestQueue().add(request);
        return request;
    }

    /** A request with a JSON body (or none). */
    private static <T> Request<T> send(String tag, int method, String path, String body, Parser<T> parser,
                                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // A null body stays null, meaning no body; otherwise the string goes out as UTF-8 bytes.
        return send(tag, method, path, body == null ? null : body.getBytes(Charset.forName("UTF-8")), JSON_TYPE,
                parser, listener, errorListener);
    }

    private static Request<JSONObject> json(String tag, int method, String path, String body,
                                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The JSONObject(String) constructor is the parser, so a body that is not a JSON object
        // becomes a ParseError.
        return send(tag, method, path, body, JSONObject::new, listener, errorListener);
    }

    /** Answers carrying {"user"} (and "access_token" after sign-in) go through EnrolResponseListener. */
    private static void user(String tag, int method, String path, String body,
                             Response.Listener<User> listener, Response.ErrorListener errorListener) {
        // The same non-null error listener goes both to EnrolResponseListener and to the request
        // itself.
        Response.ErrorListener errors = errorListener == null ? IGNORE : errorListener;
        json(tag, method, path, body, new EnrolResponseListener(listener, errors), errors);
    }

    /** {"valid":true} answers; a taken or invalid value comes as an error (422). */
    private static final Parser<Boolean> VALID = text -> new JSONObject(text).optBoolean("valid");

    /** A JSON object from key/value pairs (values may be strings, numbers, booleans). */
    static String body(Object... keysAndValues) {
        // For example, body("email", "x", "is_guest", true) gives {"email":"x","is_guest":true}.
        // With org.json's put, a null value leaves that key out.
        JSONObject json = new JSONObject();
        try {
            // Pairs are read two at a time. An odd count throws ArrayIndexOutOfBoundsException on
            // the last key, and a non-String key throws ClassCastException.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // put throws JSONException on values such as a NaN or infinite number; it is wrapped
            // as unchecked so callers need no try block.
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }

    // sign-up and sign-in

    public static void enrolGuestUser(String tag, Response.Listener<User> listener, Response.ErrorListener errorListener) {
        // No body; the server's answer carries the new user and its access token.
        user(tag, Request.Method.POST, "auth/guest", null, listener, errorListener);
    }

    public static void createUser(String tag, Response.Listener<User> listener, Response.ErrorListener errorListener) {
        user(tag, Request.Method.POST, "users", null, listener, errorListener);
    }

    /** isGuest: the stored (guest) user becomes this member, keeping what it earned. */
    public static void enrolUser(String tag, String username, String email, String password, boolean isGuest,
                                 Response.Listener<User> listener, Response.ErrorListener errorListener) {
        // isGuest is sent as a JSON boolean, not as a string.
        user(tag, Request.Method.POST, "auth/register",
                body("username", username, "email", email, "password", password, "is_guest", isGuest), listener, errorListener);
    }

    public static void enrolFacebookUser(String tag, String username, String fbToken, boolean isGuest,
                                         Response.Listener<User> listener, Response.ErrorListener errorListener) {
        user(tag, Request.Method.POST, "auth/register/facebook",
                body("username", username, "oauth_token", fbToken, "is_guest", isGuest), listener, errorListener);
    }

    /** email: the e-mail address or the username. */
    public static void login(String tag, String email, String password,
                             Response.Listener<User> listener, Response.ErrorListener errorListener) {
        user(tag, Request.Method.POST, "auth/login", body("username", email, "password", password), listener, errorListener);
    }

    /** As login, from a guest, whose stored token goes along (and ends) unless the app token is used. */
    public static void loginAsGuest(String tag, String email, String password, boolean useAppToken,
                                    Response.Listener<User> listener, Response.ErrorListener errorListener) {
        user(tag, Request.Method.POST, "auth/login",
                body("username", email, "password", password, "use_app_token", useAppToken), listener, errorListener);
    }

    public static void loginFacebookUrl(String tag, String fbToken, Response.Listener<User> listener, Response.ErrorListener errorListener) {
        user(tag, Request.Method.POST, "auth/login/facebook", body("oauth_token", fbToken), listener, errorListener);
    }

    /**
     * True for a valid stored token, false when the server rejects it (the caller has no error
     * listener); a network failure gives no answer.
     */
    public static void checkAccessToken(String tag, final Response.Listener<Boolean> listener) {
        // Only 401 and 403 become false. Other failures, such as a 500 or a timeout with no
        // networkResponse, call nothing, so the listener may never fire.
        send(tag, Request.Method.GET, "auth/check", null, VALID, listener, error -> {
            if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                listener.onResponse(false);
            }
        });
    }

    public static void checkUsername(String tag, String username, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        // Uri.encode escapes spaces, & and = in the username so they cannot change the query
        // string.
        send(tag, Request.Method.GET, "users/available?username=" + Uri.encode(username), null, VALID, listener, errorListener);
    }

    public static void forgotPassword(String tag, String email, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        json(tag, Request.Method.POST, "auth/password/forgot", body("email", email), listener, errorListener);
    }

    public static void logOutUser(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The null tag means no screen's cancelAll(tag) can cancel the logout request.
        json(null, Request.Method.POST, "auth/logout", null, listener, errorListener);
    }

    // the user

    public static void getUser(String tag, Response.Listener<User> listener, Response.ErrorListener errorListener) {
        user(tag, Request.Method.GET, "user", null, listener, errorListener);
    }

    /** json: the changed fields, e.g. {"email":{"value":"a@b.c"}}. */
    public static void updateUser(String tag, String json, String userDataToken,
                                  Response.Listener<User> listener, Response.ErrorListener errorListener) {
        // The caller builds the json string, and it is sent exactly as given; the answer is the
        // updated user.
        user(tag, Request.Method.PUT, "users/" + userDataToken, json, listener, errorListener);
    }

    public static void deleteAccount(String tag, String userDataToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // No body; the account is picked by the data token in the path.
        json(tag, Request.Method.DELETE, "users/" + userDataToken, null, listener, errorListener);
    }

    public static void validateEmail(String tag, String email, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        send(tag, Request.Method.POST, "validate/email", body("email", email), VALID, listener, errorListener);
    }

    public static void validatePayPalEmail(String tag, String email, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        send(tag, Request.Method.POST, "validate/paypal", body("email", email), VALID, listener, errorListener);
    }

    public static void updatePassword(String tag, String password, String userDataToken,
                                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        json(tag, Request.Method.PUT, "users/" + userDataToken + "/password", body("password", password), listener, errorListener);
    }

    /** Answers {"data_token"}: the verification token that goes with the code sent by SMS. */
    public static void updateMobile(String tag, String mobile, String userDataToken,
                                    Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The answer's data_token must be kept and later passed to confirmMobile together with the
        // code.
        json(tag, Request.Method.POST, "users/" + userDataToken + "/mobile", body("primary_mobile", mobile), listener, errorListener);
    }

    public static void confirmMobile(String tag, String code, String verificationToken, String userDataToken,
                                     Response.Listener<User> listener, Response.ErrorListener errorListener) {
        user(tag, Request.Method.POST, "users/" + userDataToken + "/mobile/verify",
                body("verification_token", verificationToken, "code", code), listener, errorListener);
    }

    /** The JPEG goes as the body; the answer's "image_path" is then set as the user's avatar. */
    public static void sendAvatar(String tag, File jpeg, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        byte[] data;
        // The whole file is read into memory before anything is queued; try-with-resources closes
        // the source even when the read fails.
        try (BufferedSource source = Okio.buffer(Okio.source(jpeg))) {
            data = source.readByteArray();
        } catch (IOException e) {
            (errorListener == null ? IGNORE : errorListener).onErrorResponse(new VolleyError(e));
            return;
        }
        // Goes out as the raw image bytes with the JPEG content type, not wrapped in JSON.
        send(tag, Request.Method.POST, "avatar", data, "image/jpeg", JSONObject::new, listener, errorListener);
    }

    public static void getFeatures(String tag, Response.Listener<Feature> listener, Response.ErrorListener errorListener) {
        // Parses straight into a new Feature, without going through the reflective parseItem.
        send(tag, Request.Method.GET, "features", null, text -> new Feature().parse(new JSONObject(text)),
                listener, errorListener);
    }

    public static void getDemographics(String tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        json(tag, Request.Method.GET, "demographics", null, listener, errorListener);
    }

    /** jsonArray: [{"values":{"options":[...]}}]. */
    public static void updateDemographics(String tag, String jsonArray, String demographicsDataToken,
                                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        json(tag, Request.Method.PUT, "demographics/" + demographicsDataToken, jsonArray, listener, errorListener);
    }

    // pulses

    public static Request getPulsesFeed(String tag, int page, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // page is a plain query parameter. The Request is returned so the caller can cancel an
        // older page load.
        return json(tag, Request.Method.GET, "pulses?page=" + page, null, listener, errorListener);
    }

    public static void getPulse(String tag, String pulseDataToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        json(tag, Request.Method.GET, "pulses/" + pulseDataToken, null, listener, errorListener);
    }

    public static void deletePulse(String tag, String pulseDataToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        json(tag, Request.Method.DELETE, "pulses/" + pulseDataToken, null, listener, errorListener);
    }

    public static void enrolPulse(String tag, String pulseDataToken, Response.Listener<PulseEnrol> listener, Response.ErrorListener errorListener) {
        // A null result from parseItem, meaning the model could not be created, reaches the
        // listener as null instead of as an error.
        send(tag, Request.Method.POST, "pulses/" + pulseDataToken + "/enrol", null,
                text -> (PulseEnrol) parseItem(PulseEnrol.class, new JSONObject(text)), listener, errorListener);
    }

    /** jsonBody: PulseRespondJsonSerialiser's answers to the enrol's questions. */
    public static void respondToPulse(String tag, PulseEnrol pulseEnrol, String jsonBody,
                                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // pulseEnrol must be non-null: its questions data token forms the path.
        json(tag, Request.Method.POST, "questions/" + pulseEnrol.getQuestionsDataToken() + "/responses", jsonBody, listener, errorListener);
    }

    /** An ArrayList, which the callers cast to. */
    public static void requestPulseResults(String tag, String questionsDataToken,
                                           Response.Listener<List<PulseResult>> listener, Response.ErrorListener errorListener) {
        // PulseResult's own parseList decides which key of the answer holds the list.
        send(tag, Request.Method.GET, "questions/" + questionsDataToken + "/results", null,
                text -> new PulseResult().parseList(new JSONObject(text)), listener, errorListener);
    }

    public static void submitPulseRating(String tag, PulseRating rating, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The rating's value is sent under "value" with its own JSON type, and its data token
        // picks the rating.
        json(tag, Request.Method.POST, "ratings/" + rating.getDataToken(), body("value", rating.getValue()), listener, errorListener);
    }

    // groups, friends, leaderboards, activity

    public static void getGroups(String tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        json(tag, Request.Method.GET, "groups", null, listener, errorListener);
    }

    /** code: a group's code, or another user's invite code (which sends that user a friend invite). */
    public static void joinGroup(String tag, String code, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A single code field serves both groups and friend invites; the server decides which kind
        // it is.
        json(tag, Request.Method.POST, "groups/join", body("code", code), listener, errorListener);
    }

    public static void leaveGroup(String tag, String groupDataToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // DELETE with no body; the group's data token picks the membership that ends.
        json(tag, Request.Method.DELETE, "groups/memberships/" + groupDataToken, null, listener, errorListener);
    }

    public static void getFriends(String tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        json(tag, Request.Method.GET, "friends", null, listener, errorListener);
    }

    public static void acceptFriend(String tag, String inviteDataToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // POST with no body; the invite's data token alone picks the invite to accept.
        json(tag, Request.Method.POST, "friends/invites/" + inviteDataToken + "/accept", null, listener, errorListener);
    }

    /** fromDate: yyyy-MM-dd'T'HH:mm:ssZ, null for all time. */
    public static void getLeaderBoardsEarnings(String tag, String fromDate, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        json(tag, Request.Method.GET, "leaderboards/earnings" + from(fromDate), null, listener, errorListener);
    }

    public static void getLeaderBoardsExperience(String tag, String fromDate, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        json(tag, Request.Method.GET, "leaderboards/experience" + from(fromDate), null, listener, errorListener);
    }

    private static String from(String fromDate) {
        // For a date string d this gives "?from=" + Uri.encode(d), which escapes the + and :
        // characters the format contains; null gives no query.
        return fromDate == null ? "" : "?from=" + Uri.encode(fromDate);
    }

    public static Request getActivityFeed(String tag, int page, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Paged like getPulsesFeed and returns the Request so it can be cancelled.
        return json(tag, Request.Method.GET, "activities?page=" + page, null, listener, errorListener);
    }

    public static void sendFeedback(String tag, String message, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        json(tag, Request.Method.POST, "feedback", body("message", message), listener, errorListener);
    }

    // cash and realtime

    public static void withDrawViaPayPal(String tag, String userDataToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // POST with no body; only the user's data token goes along.
        json(tag, Request.Method.POST, "users/" + userDataToken + "/withdrawals/paypal", null, listener, errorListener);
    }

    public static void withDrawViaMobile(String tag, String userDataToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Same form as the PayPal withdrawal, on the mobile path.
        json(tag, Request.Method.POST, "users/" + userDataToken + "/withdrawals/mobile", null, listener, errorListener);
    }

    /**
     * The realtime service's TokenRequest, signed by the server, as the Gson object the realtime
     * client reads.
     */
    public static void getAblyToken(String tag, Response.Listener<JsonObject> listener, Response.ErrorListener errorListener) {
        // Parsed with Gson instead of org.json because the realtime client reads a Gson
        // JsonObject. A malformed or non-object body throws, which becomes a ParseError.
        send(tag, Request.Method.GET, "realtime/token", null, text -> new JsonParser().parse(text).getAsJsonObject(),
                listener, errorListener);
    }
}
