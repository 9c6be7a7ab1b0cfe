package com.cyralia.onepulse.standin;

// Stands in for the app's backend server (region service + REST API), on loopback, state in memory.

/*
 * ============================== CONTRACT (the one place it is written) ==============================
 * Root R = http://127.0.0.1:<port>/ (default port 8321 = BuildConfig.REGION_URL). API base B = R + "dz/",
 * the region's base_url; every API path below is relative to B. Bodies are JSON (Content-Type
 * application/json), answers are JSON with "status_code" equal to the HTTP status.
 *
 * Auth: "Authorization: Bearer <access_token>" on every call marked [A]. An access token comes from guest,
 * register, login or refresh ("access_token" beside "user"). Missing/unknown/revoked token -> 403, expired
 * or already renewed -> 428 (then POST auth/refresh with the old token). Error body, always:
 *   {"status_code":N,"message":"text","errors":{"field":["text",...]}}   ("errors" only for field errors)
 * Codes: 400 unknown token in the path (pulse, questions, membership, invite...), 401 wrong credentials,
 * 403 session invalid, 410 closed pulse, 412 unknown Facebook identity, 422 invalid data (taken username
 * or email, balance below the minimum, ...), 428 session expired.
 *
 * Shapes: what the app's models (com.cyralia.onepulse.model) read; the server follows them.
 * USER = {"data_token","data":{display_name,email,paypal_email,primary_mobile,status,friend_count,
 * communities_count,cash_balance,cash_minimum,exp_points,current_level,current_level_points,next_level,
 * next_level_points,profile_complete,leaderboard_position,reward_value,invite_code,device_model,
 * push_token,region,is_social,locale,currency_string,currency_code,os_version,app_version,device_locale,
 * device_tz,min_app_version,app_store_url: each {"value":"<string>"}; avatar:{"value":path,"image_url",
 * "max_size":2}; device_type,push_setting,language: DEMO; notification_count,pulse_count: int;
 * ably_realtime_channel: string}}.  DEMO = {"data_token","text","min","max","options":[OPTION]},
 * OPTION = {"option_token","option":{"text","image_url","selected":bool}}.  FEED_ITEM, QUESTION, ANSWER,
 * CARD, enrol: PulseFeedItem, PulseQuestion, PulseAnswer, RewardCard, PulseEnrol (api.md §3.4-3.5); the rest
 * as written below, field by field. Image URLs also answer at <url>/<N>x<N>. A link_url (feed item or question)
 * is a full URL for link_type "page" and the video's key for "video"; a question's "timout_pause" (sic) is its
 * open-text idle limit in seconds (seed "pause", default 60). Client side: OnePulseApi
 * (Volley) and OnePulseApiClient (OkHttp) send exactly these calls.
 *
 * Fixed paths (not under B):
 *   GET  R/region                      -> {"base_url":B,"terms","privacy_policy_url","country_code":"DZ","validity_score":0}
 *   POST R/hook {text}                 -> 200 (diagnostics, logged)
 *   GET  R/images/<name>.png[/<N>x<N>] -> placeholder PNG; R/avatars/<file>[/<N>x<N>] -> uploaded avatar
 *   GET  R/pages/<name>                -> small HTML page (terms, privacy, link-page questions, intro links)
 * Sign-in (no bearer needed, except where said):
 *   POST auth/guest | POST users       -> {"access_token","user":USER} (status Guest)
 *   POST auth/register {username,email,password[,password_confirmation],is_guest} -> {"access_token","user"};
 *        is_guest=true with the guest's bearer makes that guest a Member; 422 errors username/email/password
 *   POST auth/register/facebook {username,oauth_token,is_guest} -> same; 412 unknown oauth_token
 *   POST auth/login {username,password[,use_app_token]} -> {"access_token","user"}; username = email or
 *        username; 401 wrong; a guest's bearer sent along is revoked
 *   POST auth/login/facebook {oauth_token} -> {"access_token","user"}; 412 unknown or unlinked identity
 *   GET  users/available?username=     -> {"valid":true}; 422 errors.username when taken or empty
 *   POST auth/password/forgot {email}  -> {"message"}; 422 errors.email when unknown
 *   GET  auth/check [bearer]           -> {"valid":true}; 401 when the token is not valid
 *   POST auth/refresh {error} [old bearer, may be expired] -> {"status_code":200,"message","access_token"}; 403
 *                                      (a bearer renewed already gets the same renewed token again; one
 *                                      neither expired nor renewed gets itself back)
 *   POST auth/logout [bearer]          -> {"message"} (token revoked); also for an invalid or expired one
 * User [A] (<u> = the caller's user data_token; another one -> 403):
 *   GET  user                          -> {"user":USER}
 *   PUT  users/<u> partial USER keys   -> {"user":USER}: {"email"|"paypal_email"|"avatar"|"device_model"|
 *        "push_token"|"os_version"|"app_version"|"device_locale"|"device_tz":{"value"}} and
 *        {"device_type"|"push_setting"|"language":{"options":[OPTION with selected]}}; 422 other keys/bad values
 *   PUT  users/<u>/password {password[,password_confirmation]} -> {"message"}; 422 under 8 characters
 *   DELETE users/<u>                   -> {"message"} (account and its tokens gone)
 *   POST validate/email {email} | validate/paypal {email} -> {"valid":true}; 422 errors.email|paypal_email
 *   POST users/<u>/mobile {primary_mobile} -> {"message","data_token":<verification token>}; a 4-digit code
 *        is "sent by SMS": printed and kept in Backend.User.pendingCode
 *   POST users/<u>/mobile/verify {verification_token,code} -> {"user":USER}; 422 errors.code
 *   POST avatar  body = the JPEG (Content-Type image/jpeg) -> {"image_path":"avatars/..."};
 *        then PUT users/<u> {"avatar":{"value":image_path}}
 *   GET  features (bearer optional)    -> {"features":{"groups":1,"paypal_payout":1,"airtime_payout":1,"agreement_map":1}} (>0 = on)
 *   GET  demographics                  -> {"demographics":{"data_token":"demographics-<id>","data":[{"text","min","max","options":[OPTION]}]}}
 *   PUT  demographics/<token> [{"values":{"options":[OPTION]}}] -> same as GET
 * Pulses [A]:
 *   GET  pulses?page=N[&per_page=10]   -> {"pulses":[FEED_ITEM],"pagination":{"current_page","last_page","per_page","total"}}
 *   GET  pulses/<p>                    -> {"pulse":FEED_ITEM} (closed ones too); 400 unknown
 *   DELETE pulses/<p>                  -> {"status_code":200,"message"} (hidden from the caller's feed)
 *   POST pulses/<p>/enrol              -> the enrol object itself (api.md §3.5); 410 closed; 422 not a member of
 *        its group / already taken / disqualified. queue_status "queued" when its places are taken
 *   POST questions/<q>/responses  body api.md §3.6 -> {"message","qualified":bool}; prequalifying-only bodies
 *        accepted, repeats idempotent; points and cash credited once; 422 errors.questions; 410 closed.
 *        Every question must be answered, except in a pulse with a Branching question: there its answer
 *        number i (option sequence i) picks branch i, and only it and the questions with "branch":i (sequences
 *        2, 3, ... within the branch, as the app walks them) are answered.
 *        A completion that fills the pulse's quota of takers (seed "quota") closes it, and every other open
 *        taking gets pulse_completed with queue_status "unsubscribe"
 *   GET  questions/<q>/results         -> {"results":[{"question_id","question_format","question_text",
 *        "answers":[{"id","text","answer","image","percent","score","average"}],"user_responses":[{"id","text","value"}]}]}
 *   POST ratings/<r> {value:1..5}      -> {"message"}   (<r> = the points card's rating.data_token)
 * Groups and people [A]:
 *   GET  groups                        -> {"status_code":200,"message":"","groups":[{"data_token":<membership or "">,
 *        "data":{"id","name","description","image","color","code","is_private","is_member","is_featured",
 *        "category":{"id","name"},"pulse_count","members"}}]}  (a private group's code only to its members)
 *   POST groups/join {code}            -> same as GET groups; a group code joins, a user's invite_code sends a
 *        friend invite; 422 errors.code unknown/already
 *   DELETE groups/memberships/<token>  -> same as GET groups
 *   GET  friends                       -> {"friends":[{"data_token","display_name","exp_points","avatar"}]}
 *   POST friends/invites/<token>/accept -> {"message"}
 *   GET  leaderboards/earnings?from=<yyyy-MM-dd'T'HH:mm:ssZ> | leaderboards/experience?from= (none = all time)
 *        -> {"leaderboard":[{"rank","display_name","avatar","experience","earnings"}]}
 *   GET  activities?page=N[&per_page=10] -> {"messages":[{"meta":{"type","time":"yyyy-MM-dd'T'HH:mm:ssZ"},
 *        "header":{"text","image","header","reward","level","queue_position"},"body":{"text","image","header",
 *        "question_text","question_type","question_fact","answer_text"},"action":{"data_token"}}],"pagination":{...}}
 *        (page 1 marks all read; missing parts read as "")
 *   POST feedback {message}            -> {"message"}
 * Cash [A]:
 *   POST users/<u>/withdrawals/<paypal|mobile> -> 202 {"status_code":202,"message","amount":<int>}; 422 when no
 *        PayPal email / no verified mobile / balance below cash_minimum
 *   GET  fx/rates?base=USD&symbols=DZD (no bearer) -> {"base":"USD","rates":{"DZD":"134.50"}}
 *   GET  realtime/token                -> token request {"clientId","keyName","ttl","capability","timestamp","nonce","mac"}
 * Realtime events go to Backend.events, which start() plugs into RealtimeServer (127.0.0.1:BuildConfig.REALTIME_PORT):
 * channel "user-<u>" (the user's ably_realtime_channel): notification_received {"notification_count"}, pulse_received
 * {"pulse_count"}; channel enrol.ably_presence_channel: queue_status_change, queue_position_change, pulse_completed,
 * each {"queue_position":int,"queue_status","ably_presence_channel"}.
 * =====================================================================================================
 */

import com.cyralia.onepulse.BuildConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {
    public static final int DEFAULT_PORT = Integer.getInteger("onepulse.port", 8321);
    private static HttpServer http;
    private static volatile Backend backend;
    private static RealtimeServer realtime;

    interface Action { Object run(Call c) throws IOException; }
    private static final List<Object[]> ROUTES = new ArrayList<>(); // {method, path segments, action}

    /** Starts (or restarts) the server on loopback with fresh seed state; port 0 picks a free port. */
    public static synchronized Backend start(int port) throws IOException {
        stop();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        backend = new Backend("http://127.0.0.1:" + s.getAddress().getPort() + "/");
        s.createContext("/", StandInServer::handle);
        s.start();
        http = s;
        realtime = new RealtimeServer(BuildConfig.REALTIME_PORT);
        backend.events = realtime::publish;
        return backend;
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (realtime != null) realtime.close();
        http = null;
        realtime = null;
    }

    /** The state behind the running server (synchronize on it while the server may be answering). */
    public static Backend backend() { return backend; }

    /** The realtime stand-in started beside the server (on BuildConfig.REALTIME_PORT). */
    public static RealtimeServer realtime() { return realtime; }

    /** The root URL, e.g. http://127.0.0.1:8321/ (region at root + "region"). */
    public static String url() { return backend.root; }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stand-in server: region " + b.root + "region, API " + b.api + "; realtime on 127.0.0.1:" + BuildConfig.REALTIME_PORT);
        for (Backend.User u : b.users.values())
            System.out.println("  user " + u.username + " <" + u.email + "> password " + u.password + ", access token " + u.token);
        Thread.currentThread().join();
    }

    /** The request as the actions see it: path arguments, query, body, bearer token. */
    static final class Call {
        final HttpExchange x;
        final List<String> args = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();
        byte[] body;
        Call(HttpExchange x) { this.x = x; }
        String arg(int i) { return args.get(i); }
        int intQuery(String k, int def) {
            try { return Integer.parseInt(query.get(k)); } catch (Exception e) { return def; }
        }
        String bearer() {
            String h = x.getRequestHeaders().getFirst("Authorization");
            return h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : null;
        }
        Backend.User user() { return backend.authenticate(bearer()); }
        JsonElement parsed() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            try {
                return s.isEmpty() ? new JsonObject() : new JsonParser().parse(s);
            } catch (RuntimeException e) {
                throw new Backend.Fail(400, "The body is not JSON.");
            }
        }
        JsonObject json() {
            JsonElement e = parsed();
            if (!e.isJsonObject()) throw new Backend.Fail(400, "The body must be a JSON object.");
            return e.getAsJsonObject();
        }
        JsonArray array() {
            JsonElement e = parsed();
            if (!e.isJsonArray()) throw new Backend.Fail(400, "The body must be a JSON array.");
            return e.getAsJsonArray();
        }
    }

    static void on(String method, String path, Action a) { ROUTES.add(new Object[]{method, path.split("/"), a}); }
    static void api(String method, String path, Action a) { on(method, Backend.API_PATH + path, a); }
    static Backend b() { return backend; }

    static {
        on("GET", "region", c -> b().region());
        on("POST", "hook", c -> b().hook(c.json()));
        on("GET", "images/*", c -> file("/standin/img/" + c.arg(0), "image/png"));
        on("GET", "images/*/*", c -> file("/standin/img/" + c.arg(0), "image/png"));
        on("GET", "avatars/*", c -> avatar(c.arg(0)));
        on("GET", "avatars/*/*", c -> avatar(c.arg(0)));
        on("GET", "pages/*", c -> new Object[]{"text/html; charset=utf-8", ("<html><body><h1>" + c.arg(0).replaceAll("[^\\w-]", "")
                + "</h1><p>A page of the stand-in server.</p></body></html>").getBytes(StandardCharsets.UTF_8)});

        api("POST", "auth/guest", c -> b().guest());
        api("POST", "users", c -> b().guest());
        api("POST", "auth/register", c -> b().register(c.bearer(), c.json()));
        api("POST", "auth/register/facebook", c -> b().registerFacebook(c.bearer(), c.json()));
        api("POST", "auth/login", c -> b().login(c.bearer(), c.json()));
        api("POST", "auth/login/facebook", c -> b().loginFacebook(c.json()));
        api("GET", "users/available", c -> b().usernameAvailable(c.query.get("username")));
        api("POST", "auth/password/forgot", c -> b().forgotPassword(c.json()));
        api("GET", "auth/check", c -> b().checkToken(c.bearer()));
        api("POST", "auth/refresh", c -> b().refresh(c.bearer()));
        api("POST", "auth/logout", c -> b().logout(c.bearer()));

        api("GET", "user", c -> b().userReply(c.user(), ""));
        api("PUT", "users/*", c -> b().updateUser(c.user(), c.arg(0), c.json()));
        api("DELETE", "users/*", c -> b().deleteUser(c.user(), c.arg(0)));
        api("PUT", "users/*/password", c -> b().updatePassword(c.user(), c.arg(0), c.json()));
        api("POST", "validate/email", c -> b().validateEmail(c.user(), c.json(), "email"));
        api("POST", "validate/paypal", c -> b().validateEmail(c.user(), c.json(), "paypal_email"));
        api("POST", "users/*/mobile", c -> b().updateMobile(c.user(), c.arg(0), c.json()));
        api("POST", "users/*/mobile/verify", c -> b().verifyMobile(c.user(), c.arg(0), c.json()));
        api("POST", "avatar", c -> b().avatar(c.user(), c.body));
        api("GET", "features", c -> b().features());
        api("GET", "demographics", c -> b().demographics(c.user()));
        api("PUT", "demographics/*", c -> b().updateDemographics(c.user(), c.arg(0), c.array()));

        api("GET", "pulses", c -> b().feed(c.user(), c.intQuery("page", 1), c.intQuery("per_page", 10)));
        api("GET", "pulses/*", c -> { c.user(); return b().getPulse(c.arg(0)); });
        api("DELETE", "pulses/*", c -> b().hide(c.user(), c.arg(0)));
        api("POST", "pulses/*/enrol", c -> b().enrol(c.user(), c.arg(0)));
        api("POST", "questions/*/responses", c -> b().respond(c.user(), c.arg(0), c.json()));
        api("GET", "questions/*/results", c -> b().results(c.user(), c.arg(0)));
        api("POST", "ratings/*", c -> b().rate(c.user(), c.arg(0), c.json()));

        api("GET", "groups", c -> b().groups(c.user(), ""));
        api("POST", "groups/join", c -> b().join(c.user(), Backend.str(c.json(), "code")));
        api("DELETE", "groups/memberships/*", c -> b().leave(c.user(), c.arg(0)));
        api("GET", "friends", c -> b().friends(c.user()));
        api("POST", "friends/invites/*/accept", c -> b().acceptFriend(c.user(), c.arg(0)));
        api("GET", "leaderboards/earnings", c -> b().leaderboard(c.user(), true, c.query.get("from")));
        api("GET", "leaderboards/experience", c -> b().leaderboard(c.user(), false, c.query.get("from")));
        api("GET", "activities", c -> b().activities(c.user(), c.intQuery("page", 1), c.intQuery("per_page", 10)));
        api("POST", "feedback", c -> b().feedback(c.user(), c.json()));

        api("POST", "users/*/withdrawals/*", c -> b().withdraw(c.user(), c.arg(0), c.arg(1)));
        api("GET", "fx/rates", c -> b().rates(c.query.get("base"), c.query.get("symbols")));
        api("GET", "realtime/token", c -> b().realtimeToken(c.user()));
    }

    static Object file(String resource, String type) throws IOException {
        if (!resource.matches("/standin/img/[\\w-]+\\.png")) throw new Backend.Fail(404, "No such image.");
        try (InputStream in = StandInServer.class.getResourceAsStream(resource)) {
            if (in == null) throw new Backend.Fail(404, "No such image.");
            return new Object[]{type, in.readAllBytes()};
        }
    }

    static Object avatar(String file) {
        byte[] data = backend.avatars.get("avatars/" + file);
        if (data == null) throw new Backend.Fail(404, "No such avatar.");
        return new Object[]{"image/jpeg", data};
    }

    static void handle(HttpExchange x) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        Backend b = backend;
        try {
            Call c = new Call(x);
            c.body = x.getRequestBody().readAllBytes();
            String raw = x.getRequestURI().getRawQuery();
            if (raw != null)
                for (String kv : raw.split("&")) {
                    String[] p = kv.split("=", 2);
                    c.query.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
                }
            String[] path = x.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            Action action = null;
            boolean pathKnown = false;
            for (Object[] r : ROUTES) {
                String[] pattern = (String[]) r[1];
                if (pattern.length != path.length) continue;
                List<String> args = new ArrayList<>();
                boolean match = true;
                for (int i = 0; i < path.length && match; i++) {
                    if (pattern[i].equals("*")) args.add(path[i]);
                    else match = pattern[i].equals(path[i]);
                }
                if (!match) continue;
                pathKnown = true;
                if (r[0].equals(x.getRequestMethod())) {
                    action = (Action) r[2];
                    c.args.addAll(args);
                    break;
                }
            }
            if (action == null) throw new Backend.Fail(pathKnown ? 405 : 404, "No " + x.getRequestMethod() + " " + x.getRequestURI().getPath());
            Object result;
            synchronized (b) {
                result = action.run(c);
            }
            if (result instanceof Object[]) {
                type = (String) ((Object[]) result)[0];
                out = (byte[]) ((Object[]) result)[1];
            } else {
                JsonObject j = (JsonObject) result;
                if (j.has("status_code")) status = j.get("status_code").getAsInt();
                out = j.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Backend.Fail f) {
            status = f.status;
            out = f.body.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) { // a body without the keys or types its endpoint reads
            e.printStackTrace();
            status = 400;
            out = Backend.obj("status_code", 400, "message", "The request could not be read: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length);
        x.getResponseBody().write(out);
        x.close();
    }
}
