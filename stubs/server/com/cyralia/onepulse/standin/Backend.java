package com.cyralia.onepulse.standin;

// Stands in for the app's backend service: in-memory state, seeded from data/seed.json, and the rules
// behind StandInServer's endpoints (the contract is written at the top of StandInServer).

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Backend {
    /**
     * One Gson instance serves both the seed parsing and every toJsonTree call in obj and page.
     */
    static final Gson GSON = new Gson();
    /**
     * One day in milliseconds; it sets the 30-day session lengths and turns the seed's days_ago
     * values into timestamps.
     */
    static final long DAY = 86_400_000L;
    static final String API_PATH = "dz/";
    /** Key that signs realtime token requests (the realtime stand-in checks them with it). */
    public static final String REALTIME_KEY_NAME = "standin.key", REALTIME_KEY_SECRET = "standin-secret";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Realtime events (user and presence channels); the realtime stand-in plugs in here. */
    public interface Events { void publish(String channel, String name, JsonObject data); }
    /**
     * The default publisher drops every event. Because the field is volatile, a publisher set from
     * another thread is seen by the threads handling requests.
     */
    public volatile Events events = (channel, name, data) -> { };

    public final String root, api;
    final Seed seed;
    public final Map<String, User> users = new LinkedHashMap<>();        // by user data_token
    public final Map<String, Session> sessions = new HashMap<>();        // by access token
    public final Map<String, Pulse> pulses = new LinkedHashMap<>();      // by pulse token
    public final Map<Integer, Group> groups = new LinkedHashMap<>();
    public final List<Membership> memberships = new ArrayList<>();
    public final List<Enrolment> enrolments = new ArrayList<>();
    public final List<Invite> invites = new ArrayList<>();
    /**
     * pair always puts the smaller data token first, so a friendship is a single string whatever
     * order its two users come in, for example "user-u101|user-u102".
     */
    public final Set<String> friendships = new HashSet<>();              // "dataToken|dataToken", sorted
    public final List<Entry> ledger = new ArrayList<>();
    public final List<Withdrawal> withdrawals = new ArrayList<>();
    public final List<String> feedback = new ArrayList<>(), hooks = new ArrayList<>();
    public final Map<String, String> passwordResets = new LinkedHashMap<>(); // email -> reset token
    public final Map<String, byte[]> avatars = new HashMap<>();          // "avatars/<file>" -> JPEG
    /**
     * serial starts at 100, so the first new user gets id u101. Avatar uploads draw from the same
     * counter, so user ids can skip numbers.
     */
    private int serial = 100;

    // ---- seed and state classes (public fields, for the tests' assertions) ----
    static class Seed {
        /**
         * Gson fills these fields by matching their names to the keys of seed.json, so renaming a
         * field drops that seed value silently.
         */
        double cash_minimum; String currency_string, currency_code, country_code, min_app_version, app_store_url;
        JsonObject features; Map<String, String> rates, default_settings; List<Level> levels;
        Map<String, Choice> settings; List<Choice> demographics; List<Identity> facebook;
        List<Category> categories; List<Group> groups; List<Pulse> pulses; List<User> users;
        List<List<String>> friends; List<SeedResponse> responses;
    }
    static class Level { int level, points; double reward; }
    static class Identity { String token, id, name, email; }
    static class Category { int id; String name; }
    static class SeedResponse { String user, pulse; Map<String, JsonElement> answers; }
    /**
     * qualified defaults to true, so only the options the seed marks false can disqualify a taker
     * on a prequalifying question.
     */
    public static class Opt { public String token, text, image = ""; public boolean qualified = true; public int anchor; }
    public static class Choice { public String text; public int min = 1, max = 1; public List<Opt> options = new ArrayList<>(); }
    public static class Group {
        public int id, category; public String name, description, image, color, code; public boolean featured, is_private;
    }
    public static class Question {
        public String token, text, format, image = "", link_type = "", link_url = "";
        public int sequence = 1, branch = -1, min = 1, max = 1, max_length;
        public int slider_min = 1, slider_max = 10, slider_step = 1, slider_value = 5, pause = 60; // pause: open-text idle seconds
        public boolean comment, shuffle; public List<Opt> answers = new ArrayList<>();
    }
    public static class Pulse {
        public String token, title, intro = "", image = "", brand = "", logo = "", link_type = "", link_url = "";
        /**
         * timeout, in seconds, goes out as timeout_seconds when a user enrols.
         */
        public Integer group; public int points, capacity, quota, timeout = 900; // quota: completed takers that close it (0: none)
        public boolean rewarded, introduced, shareable = true, closed;
        public List<Question> questions = new ArrayList<>(), prequalifying = new ArrayList<>();
        public String questionsToken() { return "qs-" + token; }
        public String ratingToken() { return "rating-" + token; }
    }
    public static class User {
        public String id, token, username = "", email = "", password, status = "Member", fb_id = "", paypal_email = "";
        public String mobile = "", invite_code, avatar = "", locale = "fr_DZ";
        public boolean mobile_verified;
        public List<Integer> groups = new ArrayList<>();
        public List<String> demographics = new ArrayList<>(), enrolled = new ArrayList<>();
        public Map<String, String> settings = new HashMap<>(), device = new HashMap<>();
        /**
         * These two lists are read only from the seed. The constructor turns them into Backend
         * ledger entries and notes, and after that point is never read again.
         */
        List<Entry> ledger = new ArrayList<>(); List<JsonObject> messages = new ArrayList<>();
        /**
         * None of these come from the seed: the data token and password hash are derived in the
         * constructor or newUser, and the pending fields are set only while a mobile number is
         * being checked.
         */
        public String dataToken, pwHash, pendingMobile, pendingToken, pendingCode;
        public Set<String> hidden = new HashSet<>();
        public List<Note> activity = new ArrayList<>(); public int unread;
        public boolean isGuest() { return "Guest".equals(status); }
    }
    /**
     * cents is the amount that gets summed. cash and days_ago are filled only for seed entries and
     * are converted by the constructor.
     */
    public static class Entry { public User user; public long time, cents; public int points, days_ago; double cash; public String pulse; }
    /**
     * renewed holds the token that replaced this one on refresh. A revoked session that has
     * renewed set still reaches authenticate's 428 branch, not the 403.
     */
    public static class Session { public User user; public long expires; public boolean revoked; public String renewed;
        Session(User user, long expires) { this.user = user; this.expires = expires; } }
    public static class Membership { public String token; public User user; public Group group;
        Membership(String token, User user, Group group) { this.token = token; this.user = user; this.group = group; } }
    public static class Enrolment {
        public User user; public Pulse pulse; public String status; public boolean completed, disqualified; public int rating;
        public final Map<String, Answer> answers = new LinkedHashMap<>(); // question token -> answer
        Enrolment(User user, Pulse pulse, String status) { this.user = user; this.pulse = pulse; this.status = status; }
    }
    /** One answer: chosen option tokens (for Drag & Drop every option, in the ranked order), slider value or text. */
    public static class Answer { public List<String> options = new ArrayList<>(); public Integer slider; public String text, comment = ""; }
    public static class Invite { public String token; public User from, to; public boolean accepted; }
    public static class Withdrawal { public User user; public String account, destination; public long cents, time; }
    public static class Note { public long time; public String type; public JsonObject json; }

    /** An error answer: {"status_code","message","errors":{field:[text]}}. */
    public static class Fail extends RuntimeException {
        public final int status; public final JsonObject body;
        /**
         * fieldAndText must hold field and text in pairs. When a field repeats, its texts collect
         * into one array: ("username","is required","username","has already been taken") gives
         * errors.username with two entries.
         */
        Fail(int status, String message, String... fieldAndText) {
            super(message);
            this.status = status;
            body = obj("status_code", status, "message", message);
            if (fieldAndText.length > 0) {
                JsonObject errors = new JsonObject();
                for (int i = 0; i < fieldAndText.length; i += 2) {
                    if (!errors.has(fieldAndText[i])) errors.add(fieldAndText[i], new JsonArray());
                    errors.getAsJsonArray(fieldAndText[i]).add(fieldAndText[i + 1]);
                }
                body.add("errors", errors);
            }
        }
    }

    Backend(String root) {
        this.root = root;
        this.api = root + API_PATH;
        // When the resource is missing, getResourceAsStream gives null and InputStreamReader
        // throws; the catch turns that, and any parse error, into IllegalStateException.
        try (Reader r = new InputStreamReader(Backend.class.getResourceAsStream("/standin/seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(r, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in seed data unreadable", e);
        }
        // Sorting by level number lets levelOf keep the last level it reaches, and makes level's
        // fallback the highest level.
        seed.levels.sort(Comparator.comparingInt(l -> l.level));
        // Groups and pulses are loaded before users, because memberships and enrolments look them
        // up by id and token.
        for (Group g : seed.groups) groups.put(g.id, g);
        for (Pulse p : seed.pulses) pulses.put(p.token, p);
        long now = System.currentTimeMillis();
        for (User u : seed.users) {
            u.dataToken = "user-" + u.id;
            u.pwHash = hash(u.password);
            users.put(u.dataToken, u);
            // Each seed user's token becomes a session valid for 30 days from start-up, so seed
            // users can call the API at once.
            sessions.put(u.token, new Session(u, now + 30 * DAY));
            for (Integer g : u.groups) memberships.add(new Membership(token("m"), u, groups.get(g)));
            // Seed entries go through credit with a timestamp days_ago days back and cash
            // converted to cents: 1.25 becomes 125.
            for (Entry e : u.ledger) credit(u, now - e.days_ago * DAY, e.points, Math.round(e.cash * 100), null);
            for (JsonObject m : u.messages) {
                JsonObject header = m.getAsJsonObject("header");
                // A seeded message's image name is expanded into a full URL by img before the note
                // is stored.
                header.addProperty("image", img(header.get("image").getAsString()));
                note(u, m.get("type").getAsString(), now - m.get("days_ago").getAsInt() * DAY, header, m.getAsJsonObject("body"), "");
            }
        }
        // Friend pairs are resolved by short id through user(), so every user a pair names must be
        // in the seed.
        for (List<String> f : seed.friends) friendships.add(pair(user(f.get(0)), user(f.get(1))));
        // Enrolments run after every user and pulse exists, in seed order, so a pulse with a
        // capacity can queue later seed users.
        for (User u : seed.users) for (String p : u.enrolled) enrol(u, pulses.get(p));
        for (SeedResponse s : seed.responses) {
            Pulse p = pulses.get(s.pulse);
            Map<Question, Answer> answers = new LinkedHashMap<>();
            // A seed answer value is read by its JSON type: an array gives option tokens, a number
            // gives a slider value, and anything else gives text.
            s.answers.forEach((q, v) -> {
                Answer a = new Answer();
                if (v.isJsonArray()) for (JsonElement o : v.getAsJsonArray()) a.options.add(o.getAsString());
                else if (v.getAsJsonPrimitive().isNumber()) a.slider = v.getAsInt();
                else a.text = v.getAsString();
                answers.put(find(p.questions, q), a);
            });
            // record runs with no prequalifying answers, so seeded responses are only accepted for
            // pulses without prequalifying questions, since record would otherwise find them
            // unanswered and throw. Each response goes through check and complete: it credits
            // points, writes a result note, and can close a pulse whose quota fills.
            record(enrol(user(s.user), p), new LinkedHashMap<>(), answers);
        }
    }

    // ---- helpers ----
    static JsonObject obj(Object... kv) {
        // kv alternates key and value. A JsonElement value is added as it is; any other value goes
        // through Gson's toJsonTree, which turns null into JSON null.
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }
    static JsonObject ok(String message, Object... kv) {
        JsonObject o = obj(kv);
        // status_code and message are added after kv, so they replace any keys of the same names
        // passed in kv.
        o.addProperty("status_code", 200);
        o.addProperty("message", message);
        return o;
    }
    /**
     * The value is always a string inside {"value": …}: val(3) gives {"value":"3"}, and null gives
     * "".
     */
    static JsonObject val(Object value) { return obj("value", value == null ? "" : String.valueOf(value)); }
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        // A missing key, a JSON null or a null object all give "", so callers can trim and compare
        // without checking for null.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
    /**
     * money(1250) gives "12.50"; Locale.US keeps the decimal point a dot.
     */
    static String money(long cents) { return String.format(Locale.US, "%.2f", cents / 100.0); }
    static int flag(boolean b) { return b ? 1 : 0; }
    /**
     * round(33.333, 1) gives 33.3, and round(2.345, 2) gives the nearest hundredth.
     */
    static double round(double d, int places) { double f = Math.pow(10, places); return Math.round(d * f) / f; }
    static String token(String prefix) {
        StringBuilder sb = new StringBuilder(prefix).append('-');
        // A token is the prefix, a dash and 16 random hex digits, for example "at-" followed by 16
        // digits.
        for (int i = 0; i < 16; i++) sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        return sb.toString();
    }
    static String hash(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            // Passwords are only ever stored and compared as this 64-character lowercase hex
            // SHA-256 of their UTF-8 bytes.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
    static SimpleDateFormat timeFormat() {
        // SimpleDateFormat keeps mutable state, so each call builds its own formatter. Times are
        // written and read in UTC with a numeric offset.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }
    static boolean isEmail(String s) { return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }
    /**
     * img("grey") gives root + "images/grey.png"; a null or empty name gives "".
     */
    String img(String name) { return name == null || name.isEmpty() ? "" : root + "images/" + name + ".png"; }
    /**
     * Empty paths and absolute URLs are kept as they are, and anything else gets root in front, so
     * "avatars/u101-102.jpg" becomes a URL under root.
     */
    String url(String path) { return path.isEmpty() || path.contains("://") ? path : root + path; }
    static Question find(List<Question> qs, String token) {
        for (Question q : qs) if (q.token.equals(token)) return q;
        return null;
    }
    static Opt option(Question q, String token) {
        for (Opt o : q.answers) if (o.token.equals(token)) return o;
        return null;
    }
    static String pair(User a, User b) {
        // Compares the data tokens so that either argument order gives the same key.
        return a.dataToken.compareTo(b.dataToken) < 0 ? a.dataToken + "|" + b.dataToken : b.dataToken + "|" + a.dataToken;
    }
    /** A user by the seed's short id ("amina") or by data_token. */
    public User user(String idOrToken) { User u = users.get(idOrToken); return u != null ? u : users.get("user-" + idOrToken); }

    // ---- sessions ----
    /**
     * The user behind a bearer token: 403 for none, unknown, revoked or deleted; 428 when expired or renewed
     * already (a request sent beside the one whose refresh renewed it: its own refresh gets that renewal).
     */
    public User authenticate(String bearer) {
        Session s = bearer == null ? null : sessions.get(bearer);
        // An unknown token, a revoked token with no renewal, or a deleted user gives 403. A token
        // that was revoked because it was renewed passes this check and reaches the 428.
        if (s == null || s.revoked && s.renewed == null || !users.containsKey(s.user.dataToken))
            throw new Fail(403, "Your session is no longer valid. Please sign in again.");
        // The 403 checks run first, so a 428 is only given for a session that still exists.
        if (s.renewed != null || s.expires < System.currentTimeMillis()) throw new Fail(428, "Your session has expired.");
        return s.user;
    }
    JsonObject signedIn(User u) {
        // Each sign-in adds a new 30-day session; the user's earlier sessions stay valid.
        String t = token("at");
        sessions.put(t, new Session(u, System.currentTimeMillis() + 30 * DAY));
        return ok("Welcome", "access_token", t, "user", userJson(u));
    }
    User newUser(String status) {
        User u = new User();
        u.id = "u" + (++serial);
        u.dataToken = "user-" + u.id;
        u.status = status;
        // token("") is a dash and 16 hex digits; characters 1 to 6 give a six-digit uppercase code
        // such as "3FA09C". The code is not checked against other users' codes.
        u.invite_code = token("").substring(1, 7).toUpperCase(Locale.US);
        // A new user starts with the seed's default settings and no password hash.
        u.settings.putAll(seed.default_settings);
        users.put(u.dataToken, u);
        return u;
    }
    User sessionUser(String bearer) {
        Session s = bearer == null ? null : sessions.get(bearer);
        // Unlike authenticate, this ignores expiry and renewal and throws nothing; only a revoked
        // or unknown token gives null.
        return s == null || s.revoked ? null : s.user;
    }
    void checkUsername(String name, List<String> errors) {
        // An empty name only gets "is required". The case-insensitive clash check skips empty
        // names, so guests, whose username is "", never clash.
        if (name.isEmpty()) { errors.add("username"); errors.add("is required"); }
        for (User o : users.values())
            if (o.username.equalsIgnoreCase(name) && !name.isEmpty()) { errors.add("username"); errors.add("has already been taken"); }
    }
    void checkEmail(String email, User self, String field, List<String> errors) {
        if (!isEmail(email)) { errors.add(field); errors.add("is not a valid email address"); return; }
        // A PayPal email is only checked for form, so several users may share one.
        if (!"paypal_email".equals(field))
            for (User o : users.values())
                if (o != self && o.email.equalsIgnoreCase(email)) { errors.add(field); errors.add("has already been taken"); }
    }
    static void failIfAny(List<String> errors) {
        // Every collected field and text pair goes into one 422, so the app sees all the problems
        // at once.
        if (!errors.isEmpty()) throw new Fail(422, "The given data was invalid.", errors.toArray(new String[0]));
    }
    void welcome(User u) {
        note(u, "generic_message", System.currentTimeMillis(),
                obj("header", "Welcome", "text", "Your first pulses are waiting", "image", img("grey")),
                obj("header", "How it works", "text", "Answer pulses to earn points and cash."), "");
    }

    public JsonObject guest() {
        User u = newUser("Guest");
        welcome(u);
        return signedIn(u);
    }

    public JsonObject register(String bearer, JsonObject b) {
        String name = str(b, "username").trim(), email = str(b, "email").trim(), pw = str(b, "password");
        // When the confirmation is missing it counts as matching the password.
        String confirm = b.has("password_confirmation") ? str(b, "password_confirmation") : pw;
        List<String> errors = new ArrayList<>();
        checkUsername(name, errors);
        checkEmail(email, null, "email", errors);
        // Every check runs before failIfAny, so one 422 lists the username, email and password
        // problems together.
        if (pw.length() < 8) { errors.add("password"); errors.add("must be at least 8 characters"); }
        if (!pw.equals(confirm)) { errors.add("password_confirmation"); errors.add("does not match"); }
        failIfAny(errors);
        // The account is created or upgraded only after validation passes, so a refused request
        // leaves no new user behind.
        User u = upgradeOrNew(bearer, b);
        u.username = name;
        u.email = email;
        u.pwHash = hash(pw);
        return signedIn(u);
    }

    public JsonObject registerFacebook(String bearer, JsonObject b) {
        Identity id = identity(str(b, "oauth_token"));
        String name = str(b, "username").trim();
        List<String> errors = new ArrayList<>();
        checkUsername(name, errors);
        // An identity already tied to any user is refused even when the username is free.
        for (User o : users.values()) if (o.fb_id.equals(id.id)) { errors.add("oauth_token"); errors.add("is already registered"); }
        failIfAny(errors);
        User u = upgradeOrNew(bearer, b);
        u.username = name;
        u.fb_id = id.id;
        // The Facebook email is copied only when no user already has it; otherwise the email stays
        // "".
        if (id.email != null && checkFree(id.email)) u.email = id.email;
        return signedIn(u);
    }
    boolean checkFree(String email) {
        for (User o : users.values()) if (o.email.equalsIgnoreCase(email)) return false;
        return true;
    }
    /** is_guest with the guest's own bearer token turns that guest into a member (points and cash kept). */
    User upgradeOrNew(String bearer, JsonObject b) {
        // A missing or false is_guest always makes a new member, even when the bearer belongs to a
        // guest. An upgraded guest keeps its User object, and with it its data token, ledger and
        // memberships.
        User g = b.has("is_guest") && b.get("is_guest").getAsBoolean() ? sessionUser(bearer) : null;
        if (g != null && g.isGuest()) {
            g.status = "Member";
            return g;
        }
        User u = newUser("Member");
        welcome(u);
        return u;
    }
    Identity identity(String oauthToken) {
        for (Identity i : seed.facebook) if (i.token.equals(oauthToken)) return i;
        throw new Fail(412, "We could not sign you in with Facebook.");
    }

    public JsonObject login(String bearer, JsonObject b) {
        // username is preferred, and email is used only when username is absent; either value is
        // matched against both the email and the username.
        String name = (b.has("username") ? str(b, "username") : str(b, "email")).trim();
        for (User u : users.values()) {
            // Guests and users with no password hash, such as Facebook-only accounts, never match
            // here.
            if (!u.isGuest() && u.pwHash != null && (u.email.equalsIgnoreCase(name) || u.username.equalsIgnoreCase(name))
                    && u.pwHash.equals(hash(str(b, "password")))) {
                User g = sessionUser(bearer);
                if (g != null && g.isGuest()) sessions.get(bearer).revoked = true; // the guest signs in to an account
                return signedIn(u);
            }
        }
        // An unknown name and a wrong password give the same 401.
        throw new Fail(401, "These credentials do not match our records.");
    }

    public JsonObject loginFacebook(JsonObject b) {
        Identity id = identity(str(b, "oauth_token"));
        // The first user whose fb_id equals the identity's id is signed in; no password is
        // involved.
        for (User u : users.values()) if (u.fb_id.equals(id.id)) return signedIn(u);
        throw new Fail(412, "No account uses this Facebook login yet.");
    }

    public JsonObject checkToken(String bearer) {
        try {
            authenticate(bearer);
            return obj("status_code", 200, "valid", true);
        } catch (Fail f) {
            // Either authenticate failure, 403 or 428, becomes a 401 here.
            throw new Fail(401, "Invalid access token.");
        }
    }

    /**
     * Renews an expired token; a token renewed already (parallel requests each meet the 428) gets its newest renewal
     * again, and a live one (a refresh sent with the renewal the app already holds) gets itself: the app stores the
     * answers in the order they arrive, so no renewal it may still be given is revoked.
     */
    public JsonObject refresh(String bearer) {
        // The loop follows renewals to the newest token: if A was renewed to B, a second refresh
        // sent with A walks to B and returns B unchanged.
        String newest = bearer;
        while (sessions.containsKey(newest) && sessions.get(newest).renewed != null) newest = sessions.get(newest).renewed;
        User u = sessionUser(newest);
        // sessionUser gives null when the newest token is revoked or unknown, so a logout on the
        // newest token ends the whole chain.
        if (u == null || !users.containsKey(u.dataToken)) throw new Fail(403, "Your session has ended. Please sign in again.");
        // A new token is made only when the chain did not move and the caller's own token has
        // expired; a live token is returned as it is.
        if (newest.equals(bearer) && sessions.get(bearer).expires < System.currentTimeMillis()) {
            sessions.get(bearer).revoked = true;
            // The old session is revoked and linked to its replacement, so parallel requests that
            // still carry it get 428 and then this same renewal.
            newest = sessions.get(bearer).renewed = signedIn(u).get("access_token").getAsString();
        }
        return ok("Your session was renewed. Please try again.", "access_token", newest);
    }

    /** Always succeeds: after a 403 the app signs out with the very token that was refused. */
    public JsonObject logout(String bearer) {
        Session s = bearer == null ? null : sessions.get(bearer);
        // A null or unknown token changes nothing, and the reply is still 200.
        if (s != null) s.revoked = true;
        return ok("You are signed out.");
    }

    public JsonObject usernameAvailable(String name) {
        List<String> errors = new ArrayList<>();
        // A null name counts as empty and gets the 422 "is required".
        checkUsername(name == null ? "" : name.trim(), errors);
        failIfAny(errors);
        return obj("status_code", 200, "valid", true);
    }

    public JsonObject forgotPassword(JsonObject b) {
        String email = str(b, "email").trim();
        for (User u : users.values())
            if (!u.isGuest() && u.email.equalsIgnoreCase(email)) {
                // A new reset token replaces any earlier one for the same stored email.
                passwordResets.put(u.email, token("reset"));
                return ok("We have e-mailed your password reset link.");
            }
        // Guests and unknown emails get the same 422.
        throw new Fail(422, "The given data was invalid.", "email", "We can't find a user with that e-mail address.");
    }

    // ---- user ----
    long exp(User u) { return ledger.stream().filter(e -> e.user == u).mapToLong(e -> e.points).sum(); }
    /**
     * exp above and balance here scan the whole ledger on each call; balance is the credited cents
     * less every withdrawal of that user.
     */
    long balance(User u) {
        return ledger.stream().filter(e -> e.user == u).mapToLong(e -> e.cents).sum()
                - withdrawals.stream().filter(w -> w.user == u).mapToLong(w -> w.cents).sum();
    }
    Level levelOf(long exp) {
        Level best = seed.levels.get(0);
        // Because the levels are sorted, this keeps the highest level whose points are at most
        // exp. With thresholds 0, 100 and 300, exp 150 gives the 100 level; exp below every
        // threshold gives the first level.
        for (Level l : seed.levels) if (l.points <= exp) best = l;
        return best;
    }
    Level level(int n) {
        for (Level l : seed.levels) if (l.level == n) return l;
        // A level number with no entry gives the last level, so at the top level current and next
        // are the same.
        return seed.levels.get(seed.levels.size() - 1);
    }
    /**
     * A reward of 1.5 gives 150 cents.
     */
    static long cents(Level l) { return Math.round(l.reward * 100); }
    List<User> friendsOf(User u) {
        return users.values().stream().filter(o -> o != u && friendships.contains(pair(u, o))).collect(Collectors.toList());
    }
    boolean member(User u, int group) { return membership(u, group) != null; }
    Membership membership(User u, int group) {
        for (Membership m : memberships) if (m.user == u && m.group.id == group) return m;
        return null;
    }
    JsonObject choiceJson(Choice c, String dataToken, Collection<String> selected) {
        JsonArray options = new JsonArray();
        for (Opt o : c.options)
            options.add(obj("option_token", o.token,
                    "option", obj("text", o.text, "image_url", img(o.image), "selected", selected.contains(o.token))));
        JsonObject j = obj("text", c.text, "min", c.min, "max", c.max, "options", options);
        if (dataToken != null) j.addProperty("data_token", dataToken);
        return j;
    }

    public JsonObject userJson(User u) {
        long exp = exp(u);
        Level cur = levelOf(exp), next = level(cur.level + 1);
        int rank = 1;
        // The rank is 1 plus the number of users, guests included, with strictly more exp, so
        // users with equal exp share a rank.
        for (User o : users.values()) if (exp(o) > exp) rank++;
        // Counts demographic questions with at least one chosen option. profile_complete uses
        // integer division, so 2 of 3 gives 66, and the seed must hold at least one demographic
        // question.
        long answered = seed.demographics.stream().filter(c -> c.options.stream().anyMatch(o -> u.demographics.contains(o.token))).count();
        JsonObject d = obj("display_name", val(u.username), "email", val(u.email), "paypal_email", val(u.paypal_email),
                "primary_mobile", val(u.mobile_verified ? u.mobile : ""), "status", val(u.status),
                "avatar", obj("value", u.avatar, "image_url", url(u.avatar), "max_size", 2),
                "friend_count", val(friendsOf(u).size()), "communities_count", val(memberships.stream().filter(m -> m.user == u).count()),
                "cash_balance", val(money(balance(u))), "cash_minimum", val(money(Math.round(seed.cash_minimum * 100))),
                "exp_points", val(exp), "current_level", val(cur.level), "current_level_points", val((float) cur.points),
                "next_level", val(next.level), "next_level_points", val(next.points),
                "profile_complete", val(100 * answered / seed.demographics.size()), "leaderboard_position", val(rank),
                "reward_value", val(money(cents(cur))), "invite_code", val(u.invite_code),
                "region", val(seed.country_code), "is_social", val(flag(!u.fb_id.isEmpty())), "locale", val(u.locale),
                "currency_string", val(seed.currency_string), "currency_code", val(seed.currency_code),
                "min_app_version", val(seed.min_app_version), "app_store_url", val(seed.app_store_url),
                "notification_count", u.unread, "pulse_count", feed(u).size(), "ably_realtime_channel", "user-" + u.dataToken);
        for (String k : new String[]{"device_model", "push_token", "os_version", "app_version", "device_locale", "device_tz"})
            d.add(k, val(u.device.get(k)));
        // Each seed setting goes out as a choice whose selected option is the value the user has
        // stored for it.
        seed.settings.forEach((k, c) -> d.add(k, choiceJson(c, k, u.settings.containsKey(k) ? List.of(u.settings.get(k)) : List.of())));
        return obj("data_token", u.dataToken, "data", d);
    }
    JsonObject userReply(User u, String message) { return ok(message, "user", userJson(u)); }

    void requireSelf(User u, String userToken) {
        // The data token in the path must be the caller's own, whatever the session allows.
        if (!u.dataToken.equals(userToken)) throw new Fail(403, "You can only change your own account.");
    }

    /** Merges a partial user: {"field":{"value":…}} or {"field":{"options":[Option…]}} for device_type/push_setting/language. */
    public JsonObject updateUser(User u, String userToken, JsonObject b) {
        requireSelf(u, userToken);
        List<String> errors = new ArrayList<>();
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, JsonElement> f : b.entrySet()) {
            String k = f.getKey();
            JsonObject o = f.getValue().isJsonObject() ? f.getValue().getAsJsonObject() : null;
            Choice c = seed.settings.get(k);
            // A setting field sent with options is checked option by option against the seed
            // choice.
            if (c != null && o != null && o.has("options")) {
                for (JsonElement e : o.getAsJsonArray("options")) {
                    JsonObject opt = e.getAsJsonObject();
                    // An option token the choice does not have is an error; among the known ones,
                    // a later selected option overwrites an earlier one, and unselected options
                    // change nothing.
                    String t = str(opt, "option_token");
                    if (c.options.stream().noneMatch(x -> x.token.equals(t))) { errors.add(k); errors.add("has no option " + t); }
                    else if (opt.getAsJsonObject("option").get("selected").getAsBoolean()) values.put(k, t);
                }
            } else if (o != null && o.has("value")
                    && k.matches("email|paypal_email|avatar|device_model|push_token|os_version|app_version|device_locale|device_tz")) {
                // Plain value fields are trimmed; only the keys in the pattern above are accepted,
                // and any other field gets "cannot be changed".
                String v = str(o, "value").trim();
                if (k.endsWith("email")) checkEmail(v, u, k, errors);
                // An avatar must be an uploaded path or lie under images/; an empty value passes
                // and clears it.
                if (k.equals("avatar") && !v.isEmpty() && !avatars.containsKey(v) && !v.startsWith("images/")) {
                    errors.add(k);
                    errors.add("is not an uploaded image");
                }
                values.put(k, v);
            } else {
                errors.add(k); errors.add("cannot be changed");
            }
        }
        // Nothing is applied unless every field is valid, so a request never half-updates a
        // profile.
        failIfAny(errors);
        values.forEach((k, v) -> {
            if (seed.settings.containsKey(k)) u.settings.put(k, v);
            else if (k.equals("email")) u.email = v;
            else if (k.equals("paypal_email")) u.paypal_email = v;
            else if (k.equals("avatar")) u.avatar = v;
            else u.device.put(k, v);
        });
        return userReply(u, "Your profile was updated.");
    }

    public JsonObject updatePassword(User u, String userToken, JsonObject b) {
        requireSelf(u, userToken);
        String pw = str(b, "password");
        List<String> errors = new ArrayList<>();
        if (pw.length() < 8) { errors.add("password"); errors.add("must be at least 8 characters"); }
        // The confirmation is checked only when it is sent.
        if (b.has("password_confirmation") && !pw.equals(str(b, "password_confirmation"))) {
            errors.add("password_confirmation");
            errors.add("does not match");
        }
        failIfAny(errors);
        u.pwHash = hash(pw);
        return ok("Your password was changed.");
    }

    public JsonObject validateEmail(User u, JsonObject b, String field) {
        List<String> errors = new ArrayList<>();
        checkEmail(str(b, "email").trim(), u, field, errors);
        failIfAny(errors);
        return obj("status_code", 200, "valid", true);
    }

    /** Starts a mobile number check: a 4-digit code goes out by "SMS" (printed, and kept in pendingCode). */
    public JsonObject updateMobile(User u, String userToken, JsonObject b) {
        requireSelf(u, userToken);
        // Spaces are removed before the check: "+213 555 12 34 56" becomes "+213555123456", which
        // passes as an optional + followed by 6 to 15 digits.
        String number = str(b, "primary_mobile").replace(" ", "");
        if (!number.matches("\\+?[0-9]{6,15}")) throw new Fail(422, "The given data was invalid.", "primary_mobile", "is not a valid number");
        u.pendingMobile = number;
        u.pendingToken = token("verify");
        // %04d pads the code to four digits: 42 becomes "0042".
        u.pendingCode = String.format("%04d", RANDOM.nextInt(10000));
        System.out.println("[stand-in SMS] to " + number + ": your code is " + u.pendingCode);
        return ok("We sent a code to " + number + ".", "data_token", u.pendingToken);
    }

    public JsonObject verifyMobile(User u, String userToken, JsonObject b) {
        requireSelf(u, userToken);
        // Both the verification token and the code must match. A second updateMobile replaces
        // both, so an earlier code stops working.
        if (u.pendingToken == null || !u.pendingToken.equals(str(b, "verification_token")) || !u.pendingCode.equals(str(b, "code").trim()))
            throw new Fail(422, "The given data was invalid.", "code", "is not correct");
        u.mobile = u.pendingMobile;
        u.mobile_verified = true;
        // The pending values are cleared, so the same code cannot verify a number twice.
        u.pendingToken = u.pendingCode = u.pendingMobile = null;
        return userReply(u, "Your mobile number is verified.");
    }

    public JsonObject deleteUser(User u, String userToken) {
        requireSelf(u, userToken);
        // Only the user entry, its sessions and its memberships go. Ledger entries, enrolments and
        // friendships stay, but authenticate, refresh and active skip users no longer in users.
        users.remove(u.dataToken);
        sessions.values().forEach(s -> { if (s.user == u) s.revoked = true; });
        memberships.removeIf(m -> m.user == u);
        return ok("Your account has been deleted.");
    }

    public JsonObject avatar(User u, byte[] image) {
        if (image == null || image.length == 0) throw new Fail(422, "The given data was invalid.", "image", "is required");
        // The shared serial keeps each upload's path distinct, even for several uploads by one
        // user.
        String path = "avatars/" + u.id + "-" + (++serial) + ".jpg";
        avatars.put(path, image);
        return ok("Image stored.", "image_path", path);
    }

    public JsonObject features() { return obj("status_code", 200, "features", seed.features); }

    public JsonObject demographics(User u) {
        JsonArray data = new JsonArray();
        for (Choice c : seed.demographics) data.add(choiceJson(c, null, u.demographics));
        // The data token "demographics-<id>" is the one updateDemographics requires back.
        return obj("status_code", 200, "demographics", obj("data_token", "demographics-" + u.id, "data", data));
    }

    /** Body [{"values":{"options":[Option…]}}]: each question an option belongs to gets the selected ones. */
    public JsonObject updateDemographics(User u, String token, JsonArray body) {
        if (!token.equals("demographics-" + u.id)) throw new Fail(400, "Unknown demographics token.");
        Map<Choice, List<String>> chosen = new LinkedHashMap<>();
        // Each item's options may belong to any demographic question; the question is found from
        // the option token.
        for (JsonElement item : body)
            for (JsonElement e : item.getAsJsonObject().getAsJsonObject("values").getAsJsonArray("options")) {
                JsonObject o = e.getAsJsonObject();
                String t = str(o, "option_token");
                // An option token that no demographic question has gives a 422 before anything
                // changes.
                Choice c = seed.demographics.stream().filter(x -> x.options.stream().anyMatch(op -> op.token.equals(t))).findFirst()
                        .orElseThrow(() -> new Fail(422, "The given data was invalid.", "options", "unknown option " + t));
                List<String> list = chosen.computeIfAbsent(c, k -> new ArrayList<>());
                // Unselected options still register their question, so a question sent with all
                // its options unselected ends up with none chosen.
                if (o.getAsJsonObject("option").get("selected").getAsBoolean()) list.add(t);
            }
        chosen.forEach((c, list) -> {
            // Every question is checked against its max before any change; min is not checked.
            if (list.size() > c.max) throw new Fail(422, "The given data was invalid.", "options", c.text + ": at most " + c.max);
        });
        chosen.forEach((c, list) -> {
            // Per question sent, the old choices are removed and the new ones added; questions not
            // sent keep their answers.
            c.options.forEach(o -> u.demographics.remove(o.token));
            u.demographics.addAll(list);
        });
        return demographics(u);
    }

    // ---- pulses ----
    public Enrolment enrolment(User u, Pulse p) {
        for (Enrolment e : enrolments) if (e.user == u && e.pulse == p) return e;
        return null;
    }
    List<Pulse> feed(User u) {
        List<Pulse> out = new ArrayList<>();
        for (Pulse p : pulses.values()) {
            Enrolment e = enrolment(u, p);
            // A pulse shows when it is open, not hidden, either groupless or in a group the user
            // belongs to, and not completed or disqualified. Queued enrolments still show.
            if (!p.closed && !u.hidden.contains(p.token) && (p.group == null || member(u, p.group)) && (e == null || !e.completed && !e.disqualified))
                out.add(p);
        }
        return out;
    }
    Pulse pulse(String token) {
        Pulse p = pulses.get(token);
        if (p == null) throw new Fail(400, "Unknown pulse.");
        return p;
    }
    Pulse byQuestions(String questionsToken) {
        // A linear search over every pulse for the "qs-" token.
        for (Pulse p : pulses.values()) if (p.questionsToken().equals(questionsToken)) return p;
        throw new Fail(400, "Unknown questions token.");
    }
    JsonObject pulseJson(Pulse p) {
        // participants counts only completed enrolments, not enroled or queued ones.
        long participants = enrolments.stream().filter(e -> e.pulse == p && e.completed).count();
        return obj("data_token", p.token, "data", obj("title", p.title, "intro", p.intro, "link_url", "page".equals(p.link_type) ? url(p.link_url) : p.link_url, "link_type", p.link_type,
                "participants", participants, "image", img(p.image), "is_brand_shareable", 1, "is_rewarded", flag(p.rewarded),
                "brand_name", p.brand, "brand_logo", img(p.logo), "is_potential", 0, "is_introduced", flag(p.introduced),
                "is_result_shareable", flag(p.shareable)));
    }
    JsonObject questionJson(Question q, boolean prequalifying) {
        JsonArray answers = new JsonArray();
        for (int i = 0; i < q.answers.size(); i++) {
            Opt o = q.answers.get(i);
            answers.add(obj("option_token", o.token, "option", obj("text", o.text, "image", img(o.image), "sequence", i + 1,
                    "selected", false, "pre_qualified", o.qualified, "anchor", o.anchor)));
        }
        return obj("data_token", q.token, "data", obj("text", q.text, "format", q.format, "sequence", q.sequence, "branch", q.branch,
                "min_answers", q.min, "max_answers", q.max, "is_allow_comment", flag(q.comment), "is_shuffle_answers", flag(q.shuffle),
                "time_to_respond", 0, "image", img(q.image), "pre_qualifying", prequalifying, "slider_value", q.slider_value,
                "slider_min", q.slider_min, "slider_max", q.slider_max, "slider_step", q.slider_step, "link_type", q.link_type,
                "link_url", "page".equals(q.link_type) ? url(q.link_url) : q.link_url, "max_length", q.max_length, "timout_pause", q.pause,
                "answers", answers));
    }

    public JsonObject feed(User u, int page, int perPage) {
        // Every feed item is built first, and page then cuts out one page.
        return page(obj("status_code", 200), "pulses", feed(u).stream().map(this::pulseJson).collect(Collectors.toList()), page, perPage);
    }
    static JsonObject page(JsonObject reply, String key, List<JsonObject> items, int page, int perPage) {
        // With 7 items and 3 per page, last is 3, page 3 holds item 7 alone, and page 5 is empty.
        // perPage below 1 counts as 1, and page below 1 as 1.
        int size = items.size(), per = Math.max(1, perPage), last = Math.max(1, (size + per - 1) / per), current = Math.max(1, page);
        reply.add(key, GSON.toJsonTree(items.subList(Math.min((current - 1) * per, size), Math.min(current * per, size))));
        reply.add("pagination", obj("current_page", current, "last_page", last, "per_page", per, "total", size));
        return reply;
    }

    public JsonObject getPulse(String token) { return obj("status_code", 200, "pulse", pulseJson(pulse(token))); }

    public JsonObject hide(User u, String token) {
        Pulse p = pulse(token);
        // Hiding frees the user's place, since active skips hidden pulses; release then moves the
        // queue along.
        u.hidden.add(p.token);
        release(p);
        return ok("The pulse was removed from your feed.");
    }

    /** Enrols (or queues, when the pulse's capacity is taken), without the checks of the endpoint. */
    Enrolment enrol(User u, Pulse p) {
        // An existing enrolment is returned as it is, so enrolling again never queues a user twice
        // or resets a status.
        Enrolment e = enrolment(u, p);
        if (e != null) return e;
        // A capacity of 0 or less means no limit.
        boolean full = p.capacity > 0 && active(p) >= p.capacity;
        e = new Enrolment(u, p, full ? "queued" : "enroled");
        enrolments.add(e);
        // The queue note is written after the enrolment is added, so its position counts it: with
        // two queued ahead it says 3.
        if (full)
            note(u, "queue_status_message", System.currentTimeMillis(), obj("text", p.title, "image", img(p.image),
                    "queue_position", String.valueOf(position(e))), null, p.token);
        return e;
    }
    long active(Pulse p) {
        // Places are taken by enroled, unfinished takers who have not hidden the pulse and still
        // exist.
        return enrolments.stream().filter(e -> e.pulse == p && e.status.equals("enroled") && !e.completed && !e.disqualified
                && !e.user.hidden.contains(p.token) && users.containsKey(e.user.dataToken)).count();
    }
    int position(Enrolment e) {
        // An enroled taker gets position 0; a queued one gets 1 plus the earlier queued enrolments
        // of the same pulse, in the order they joined.
        if (!e.status.equals("queued")) return 0;
        int pos = 1;
        for (Enrolment o : enrolments) {
            if (o == e) break;
            if (o.pulse == e.pulse && o.status.equals("queued")) pos++;
        }
        return pos;
    }
    String channel(Enrolment e) { return "presence-" + e.pulse.token + "-" + e.user.id; }
    /** A taker left or finished: queued users move up; the first ones get the free places. */
    void release(Pulse p) {
        if (p.capacity <= 0) return;
        // Works on a copy so the loop can run over enrolments while statuses change.
        for (Enrolment e : new ArrayList<>(enrolments)) {
            if (e.pulse != p || !e.status.equals("queued")) continue;
            // active is counted again for each queued taker, so places go in join order: with
            // capacity 2, one active taker and three queued, only the first is promoted.
            if (active(p) < p.capacity) e.status = "enroled";
            // Each queued taker is told something: the promoted ones get a status change, and the
            // rest their new, shifted position.
            events.publish(channel(e), e.status.equals("enroled") ? "queue_status_change" : "queue_position_change",
                    obj("queue_position", position(e), "queue_status", e.status, "ably_presence_channel", channel(e)));
        }
    }

    public JsonObject enrol(User u, String token) {
        Pulse p = pulse(token);
        if (p.closed) throw new Fail(410, "This pulse is now closed.");
        // groups.get expects the pulse's group to exist.
        if (p.group != null && !member(u, p.group)) throw new Fail(422, "This pulse is for members of " + groups.get(p.group).name + ".");
        Enrolment e = enrolment(u, p);
        if (e != null && e.completed) throw new Fail(422, "You have already taken this pulse.");
        if (e != null && e.disqualified) throw new Fail(422, "You do not qualify for this pulse.");
        // The checks run first: closed gives 410, and a missing group membership, a completed
        // enrolment or a disqualification give 422. A queued user can call again and gets the same
        // enrolment.
        e = enrol(u, p);
        JsonArray questions = new JsonArray(), pre = new JsonArray();
        p.questions.forEach(q -> questions.add(questionJson(q, false)));
        p.prequalifying.forEach(q -> pre.add(questionJson(q, true)));
        return obj("status_code", 200, "queue_status", e.status, "queue_position", position(e), "ably_presence_channel", channel(e),
                "timeout_seconds", p.timeout, "exp_points", p.points, "has_bonus", 0, "bonus_points", 0, "bonus_message", "",
                "channel_auth", obj("authEndpoint", api + "realtime/token", "auth", obj("headers", new JsonObject())),
                "questions", obj("data_token", p.questionsToken(), "data", questions), "pre_qualifying_questions", pre,
                "cards", cards(u, p));
    }

    /** The cards of what completing p will credit: points (with the rating), level-up, cash reward, thanks. */
    JsonArray cards(User u, Pulse p) {
        // The cards are worked out from the current totals as if the pulse were completed now;
        // complete later credits from the state at that time.
        long exp = exp(u), after = exp + p.points, bal = balance(u), min = Math.round(seed.cash_minimum * 100);
        Level before = levelOf(exp), now = levelOf(after), next = level(before.level + 1);
        JsonArray cards = new JsonArray();
        // points_to_next_level is floored at 0: next level at 300 points with 250 after this pulse
        // gives 50.
        cards.add(obj("type", "points_card", "sequence", 1, "title", "+" + p.points + " points", "message", "Thanks for your answers!",
                "points", p.points, "exp_points", after, "current_level", before.level, "next_level", next.level,
                "points_to_next_level", Math.max(0, next.points - after), "next_level_reward", cents(next) / 100.0,
                "current_level_reward", cents(before) / 100.0, "has_bonus", 0, "bonus_points", 0, "bonus_message", "",
                "rating", obj("data_token", p.ratingToken(), "max", 5, "value", 0)));
        // The level-up card appears only when this pulse's points cross a threshold: 90 + 20 = 110
        // passes a 100-point level.
        if (now.level > before.level) {
            Level then = level(now.level + 1);
            cards.add(obj("type", "level_up_card", "sequence", 2, "title", "Level " + now.level + "!", "message", "You reached a new level.",
                    "previous_level", before.level, "current_level", now.level, "next_level", then.level, "exp_points", after,
                    "points_to_next_level", Math.max(0, then.points - after), "current_level_reward", cents(now) / 100.0,
                    "next_level_reward", cents(then) / 100.0));
        }
        if (p.rewarded) {
            // The reward is the reward of the level held before completion, which is what complete
            // credits.
            long reward = cents(before);
            // cash_remaining is the minimum less the balance and this reward, floored at 0.
            cards.add(obj("type", "reward_card", "sequence", 3, "title", "Cash reward", "message", "Added to your balance.",
                    "cash_reward", reward / 100.0, "cash_balance", (bal + reward) / 100.0, "cash_minimum", min / 100.0,
                    "cash_remaining", Math.max(0, min - bal - reward) / 100.0));
        }
        cards.add(obj("type", "thanks_card", "sequence", 4, "title", "Thank you", "message", "Your answers help " + p.brand + ".",
                "is_linked", 0, "is_message", 2));
        return cards;
    }

    /** Body {"questions":[…],"pre_qualifying_questions":[…]} in the app's answer form (api.md §3.6). */
    public JsonObject respond(User u, String questionsToken, JsonObject body) {
        Pulse p = byQuestions(questionsToken);
        Enrolment e = enrolment(u, p);
        // The order of checks sets which error comes first: not enrolled, then still queued, then
        // closed.
        if (e == null) throw new Fail(422, "Enrol in this pulse first.");
        if (e.status.equals("queued")) throw new Fail(422, "You are still in the queue for this pulse.");
        if (p.closed) throw new Fail(410, "This pulse is now closed.");
        return record(e, parse(p.prequalifying, body.getAsJsonArray("pre_qualifying_questions")),
                parse(p.questions, body.getAsJsonArray("questions")));
    }
    /**
     * A null array gives an empty map. Each item's data_token must name a question in qs, or the
     * request gets a 422.
     */
    static Map<Question, Answer> parse(List<Question> qs, JsonArray arr) {
        Map<Question, Answer> out = new LinkedHashMap<>();
        if (arr == null) return out;
        for (JsonElement el : arr) {
            JsonObject o = el.getAsJsonObject(), d = o.getAsJsonObject("data");
            Question q = find(qs, str(o, "data_token"));
            if (q == null || d == null) throw new Fail(422, "The given data was invalid.", "questions", "unknown question " + str(o, "data_token"));
            Answer a = new Answer();
            a.comment = str(d, "comment");
            if (d.has("slider_value")) a.slider = d.get("slider_value").getAsInt();
            if (d.has("text_value")) a.text = str(d, "text_value");
            Map<String, Integer> ranks = new LinkedHashMap<>();
            if (d.has("answers"))
                for (JsonElement ae : d.getAsJsonArray("answers")) {
                    JsonObject ao = ae.getAsJsonObject(), opt = ao.getAsJsonObject("option");
                    String t = str(ao, "option_token");
                    if (option(q, t) == null) throw new Fail(422, "The given data was invalid.", "answers", q.token + " has no option " + t);
                    // Ranked options are set aside; the options marked selected are added in the
                    // order they were sent.
                    if (opt.has("rank")) ranks.put(t, opt.get("rank").getAsInt());
                    else if (opt.get("selected").getAsBoolean()) a.options.add(t);
                }
            // Ranked options follow, sorted by rank: ranks {b:2, a:1, c:3} give a, b, c.
            ranks.entrySet().stream().sorted(Map.Entry.comparingByValue()).forEach(r -> a.options.add(r.getKey()));
            out.put(q, a);
        }
        return out;
    }

    JsonObject record(Enrolment e, Map<Question, Answer> pre, Map<Question, Answer> real) {
        Pulse p = e.pulse;
        // Prequalifying answers are stored before anything else, so they stay even when the real
        // answers are later refused.
        pre.forEach((q, a) -> e.answers.put(q.token, a));
        for (Question q : p.prequalifying) {
            Answer a = e.answers.get(q.token);
            if (a == null) continue;
            // One qualifying option is enough; an answer with no options neither qualifies nor
            // disqualifies.
            boolean qualified = a.options.stream().anyMatch(t -> option(q, t).qualified);
            // A disqualified taker gives up their place and the pulse leaves their feed; the
            // enrolment itself stays.
            if (!qualified && !a.options.isEmpty()) {
                e.disqualified = true;
                release(p);
                return ok("Thank you. This pulse is not for you this time.", "qualified", false);
            }
        }
        // A call with only prequalifying answers stops here without completing, reporting the
        // taker as qualified.
        if (real.isEmpty()) return ok("Answers saved.", "qualified", true);
        // Real answers are refused until every prequalifying question has a stored answer.
        if (p.prequalifying.stream().anyMatch(q -> !e.answers.containsKey(q.token)))
            throw new Fail(422, "The given data was invalid.", "pre_qualifying_questions", "must be answered first");
        // A second submission after completion returns success without checking or crediting
        // again.
        if (e.completed) return ok("Your answers were already saved.", "qualified", true);
        // check throws 422 on any problem, so nothing is stored or credited then.
        Map<Question, Answer> kept = check(p, real);
        kept.forEach((q, a) -> e.answers.put(q.token, a));
        e.completed = true;
        complete(e);
        events.publish(channel(e), "pulse_completed", obj("queue_position", 0, "queue_status", "completed", "ably_presence_channel", channel(e)));
        // Reaching the quota closes the pulse and tells the other takers; otherwise release only
        // frees the place.
        if (p.quota > 0 && enrolments.stream().filter(x -> x.pulse == p && x.completed).count() >= p.quota) close(p);
        else release(p);
        return ok("Answers saved.", "qualified", true);
    }

    /** The quota is filled: the pulse closes, and every other open taking (queued ones too) is told to stop. */
    void close(Pulse p) {
        // The taker whose answers closed the pulse is already completed, so close does not tell
        // them to stop.
        p.closed = true;
        for (Enrolment o : enrolments)
            if (o.pulse == p && !o.completed && !o.disqualified)
                events.publish(channel(o), "pulse_completed", obj("queue_position", 0, "queue_status", "unsubscribe", "ably_presence_channel", channel(o)));
    }

    /**
     * The answers that apply, each checked against its format. In a pulse with a Branching question (the app's
     * branch mode) its chosen answer number i picks branch i, and only it and branch i's questions apply.
     */
    static Map<Question, Answer> check(Pulse p, Map<Question, Answer> real) {
        // Only the first Branching question counts.
        Question branching = p.questions.stream().filter(q -> q.format.equals("Branching")).findFirst().orElse(null);
        int branch = -1;
        if (branching != null && real.containsKey(branching) && !real.get(branching).options.isEmpty()) {
            List<String> chosen = real.get(branching).options;
            // The last chosen option's position plus one gives the branch: choosing the third
            // option picks branch 3.
            branch = branching.answers.indexOf(option(branching, chosen.get(chosen.size() - 1))) + 1;
        }
        List<String> errors = new ArrayList<>();
        Map<Question, Answer> kept = new LinkedHashMap<>();
        for (Question q : p.questions) {
            // In branch mode, only the branching question and questions with the chosen branch
            // apply; answers to other questions are dropped, not stored. With no branching answer,
            // branch stays -1 and only questions left at the default -1 apply.
            if (branching != null && q != branching && q.branch != branch) continue;
            Answer a = real.get(q);
            int n = a == null ? 0 : a.options.size();
            // Slider values must lie between slider_min and slider_max, with the step unchecked. A
            // max_length of 0 means no text limit. Drag & Drop needs every option exactly once, so
            // 4 options need 4 distinct tokens. Multiple needs min to max options, and every other
            // format, Branching included, exactly one.
            String problem = a == null ? "is not answered"
                    : q.format.equals("Slider")
                        ? (a.slider == null || a.slider < q.slider_min || a.slider > q.slider_max ? "needs a value in range" : null)
                    : q.format.equals("Free Text")
                        ? (a.text == null || q.max_length > 0 && a.text.length() > q.max_length ? "needs a text of the allowed length" : null)
                    : q.format.equals("Drag & Drop")
                        ? (n != q.answers.size() || a.options.stream().distinct().count() != n ? "needs every option ranked" : null)
                    : q.format.equals("Multiple") ? (n < q.min || n > q.max ? "needs " + q.min + " to " + q.max + " options" : null)
                    : n != 1 ? "needs one option" : null;
            if (problem != null) { errors.add("questions"); errors.add(q.token + " " + problem); }
            else kept.put(q, a);
        }
        // Every problem goes into one 422, and no answer is kept.
        failIfAny(errors);
        return kept;
    }

    /** Credits points and cash once, and tells the user (results message, level-up award). */
    void complete(Enrolment e) {
        User u = e.user;
        Pulse p = e.pulse;
        // exp is read before crediting, so before and after straddle this pulse's points.
        long now = System.currentTimeMillis(), exp = exp(u);
        Level before = levelOf(exp), after = levelOf(exp + p.points);
        // A rewarded pulse pays the reward of the level held before completion.
        credit(u, now, p.points, p.rewarded ? cents(before) : 0, p.token);
        JsonObject body = null;
        // The result message describes only the first answered question that is not Free Text; the
        // loop stops after it.
        for (Question q : p.questions) {
            Answer mine = e.answers.get(q.token);
            if (mine == null || q.format.equals("Free Text")) continue;
            JsonObject r = result(p, q, mine);
            // result cannot be null here, because this enrolment is already completed and holds
            // the answer. The first result entry is the default, and for a Slider it is the only
            // one.
            JsonObject first = r.getAsJsonArray("answers").get(0).getAsJsonObject();
            // The entry for the user's first chosen option replaces the default when it is found.
            for (JsonElement a : r.getAsJsonArray("answers"))
                if (!mine.options.isEmpty() && str(a.getAsJsonObject(), "id").equals(mine.options.get(0))) first = a.getAsJsonObject();
            body = obj("image", img(p.image), "question_text", q.text, "question_type", q.format,
                    "question_fact", q.format.equals("Slider") ? first.get("average") : first.get("percent"),
                    "answer_text", q.format.equals("Slider") ? String.valueOf(mine.slider) : str(first, "text"));
            break;
        }
        // The action token is the questions token, so the note leads to this pulse's results.
        note(u, "pulse_result_message", now, obj("text", p.title, "image", img(p.logo)), body, p.questionsToken());
        if (after.level > before.level)
            note(u, "award_earned_message", now, obj("text", "Level " + after.level, "image", img("yellow"),
                    "reward", money(cents(after)), "level", after.level), null, "");
    }
    void credit(User u, long time, int points, long cents, String pulse) {
        Entry e = new Entry();
        e.user = u; e.time = time; e.points = points; e.cents = cents; e.pulse = pulse;
        ledger.add(e);
    }

    public JsonObject results(User u, String questionsToken) {
        Pulse p = byQuestions(questionsToken);
        Enrolment mine = enrolment(u, p);
        JsonArray out = new JsonArray();
        for (Question q : p.questions) {
            Answer own = mine == null ? null : mine.answers.get(q.token);
            // Callers who have not enroled or not finished see every question that has results.
            if (mine != null && mine.completed && own == null) continue; // a branch the caller did not take
            JsonObject r = result(p, q, own);
            if (r != null) out.add(r);
        }
        return obj("status_code", 200, "results", out);
    }

    /** One question's result from every completed answer: percent per option, ranking score, slider average, own answers. */
    JsonObject result(Pulse p, Question q, Answer own) {
        List<Answer> all = enrolments.stream().filter(e -> e.pulse == p && e.completed && e.answers.containsKey(q.token))
                .map(e -> e.answers.get(q.token)).collect(Collectors.toList());
        // No completed answers means no result, and results leaves the question out.
        if (all.isEmpty()) return null;
        int n = all.size();
        JsonArray answers = new JsonArray(), mine = new JsonArray();
        if (q.format.equals("Slider")) {
            // Slider values 4, 6 and 8 average to 6.0.
            double avg = all.stream().mapToInt(a -> a.slider).average().orElse(0);
            answers.add(resultAnswer(q.token, "", "", 100, 0, avg));
            if (own != null) mine.add(obj("id", q.token, "text", String.valueOf(own.slider), "value", own.slider));
        } else if (q.format.equals("Free Text")) {
            // Texts are grouped after trimming and lowercasing, and the first spelling is shown:
            // "Yes" and "yes " make one group of 100 * 2 / n percent.
            Map<String, List<Answer>> byText = all.stream()
                    .collect(Collectors.groupingBy(a -> a.text.trim().toLowerCase(Locale.ROOT), LinkedHashMap::new, Collectors.toList()));
            byText.forEach((k, list) -> answers.add(resultAnswer("text:" + k, list.get(0).text.trim(), "", 100.0 * list.size() / n, 0, 0)));
            if (own != null) mine.add(obj("id", "text:" + own.text.trim().toLowerCase(Locale.ROOT), "text", own.text, "value", 1));
        } else {
            boolean ranking = q.format.equals("Drag & Drop");
            for (Opt o : q.answers) {
                // ranking: percent = share ranking it first, score = mean of (options + 1 - rank)
                long count = all.stream().filter(a -> ranking ? a.options.indexOf(o.token) == 0 : a.options.contains(o.token)).count();
                // With rank = index + 1, the score is options + 1 - rank = size - index: among 3
                // options, ranking an option second scores 2.
                double score = ranking ? all.stream().mapToInt(a -> q.answers.size() - a.options.indexOf(o.token)).average().orElse(0) : 0;
                answers.add(resultAnswer(o.token, o.text, img(o.image), 100.0 * count / n, score, 0));
            }
            // The user's own entries carry their rank for Drag & Drop and 1 for other formats.
            if (own != null)
                for (int i = 0; i < own.options.size(); i++)
                    mine.add(obj("id", own.options.get(i), "text", option(q, own.options.get(i)).text, "value", ranking ? i + 1 : 1));
        }
        return obj("question_id", q.token, "question_format", q.format, "question_text", q.text, "answers", answers, "user_responses", mine);
    }
    static JsonObject resultAnswer(String id, String text, String image, double percent, double score, double average) {
        // Percent is rounded to one decimal, and score and average to two.
        return obj("id", id, "text", text, "answer", text, "image", image, "percent", round(percent, 1), "score", round(score, 2),
                "average", round(average, 2));
    }

    public JsonObject rate(User u, String ratingToken, JsonObject b) {
        Pulse p = pulses.values().stream().filter(x -> x.ratingToken().equals(ratingToken)).findFirst()
                .orElseThrow(() -> new Fail(400, "Unknown rating token."));
        Enrolment e = enrolment(u, p);
        // A missing value reads as 0 and is refused. Rating does not need completion, and a later
        // rating overwrites an earlier one.
        int value = b.has("value") ? b.get("value").getAsInt() : 0;
        if (e == null) throw new Fail(422, "Enrol in this pulse first.");
        if (value < 1 || value > 5) throw new Fail(422, "The given data was invalid.", "value", "must be from 1 to 5");
        e.rating = value;
        return ok("Thanks for rating this pulse.");
    }

    // ---- groups, friends ----
    public JsonObject groups(User u, String message) {
        JsonArray arr = new JsonArray();
        for (Group g : groups.values()) {
            Membership m = membership(u, g.id);
            // get() expects every group's category to exist in the seed.
            Category c = seed.categories.stream().filter(x -> x.id == g.category).findFirst().get();
            // A private group's code is sent only to its members.
            arr.add(obj("data_token", m == null ? "" : m.token, "data", obj("id", g.id, "name", g.name, "description", g.description,
                    "image", img(g.image), "color", g.color, "code", g.is_private && m == null ? "" : g.code, "is_private", flag(g.is_private), "is_member", flag(m != null),
                    "is_featured", flag(g.featured), "category", obj("id", c.id, "name", c.name),
                    "pulse_count", pulses.values().stream().filter(p -> !p.closed && p.group != null && p.group == g.id).count(),
                    "members", memberships.stream().filter(x -> x.group == g).count())));
        }
        return ok(message, "groups", arr);
    }

    /** A group's code makes the caller a member; another user's invite code sends that user a friend invite. */
    public JsonObject join(User u, String code) {
        String c = code == null ? "" : code.trim();
        long now = System.currentTimeMillis();
        for (Group g : groups.values()) {
            // Group codes are tried first and compared ignoring case, so a code that matches both
            // a group and an invite code joins the group.
            if (!g.code.equalsIgnoreCase(c)) continue;
            if (member(u, g.id)) throw new Fail(422, "You are already a member of " + g.name + ".", "code", "already joined");
            // pulse_received is published only when joining adds pulses to the caller's feed.
            int before = feed(u).size();
            memberships.add(new Membership(token("m"), u, g));
            note(u, "community_joined_message", now, obj("text", g.name, "image", img(g.image)), null, "");
            if (feed(u).size() > before) events.publish("user-" + u.dataToken, "pulse_received", obj("pulse_count", feed(u).size()));
            return groups(u, "You joined " + g.name + ".");
        }
        for (User t : users.values()) {
            // The caller's own invite code is skipped, so it ends in "is not a valid code".
            if (t.invite_code == null || !t.invite_code.equalsIgnoreCase(c) || t == u) continue;
            if (friendships.contains(pair(u, t))) throw new Fail(422, "You are already friends with " + t.username + ".", "code", "already friends");
            // Only a pending invite from the caller to this user blocks a new one; an invite in
            // the other direction does not.
            if (invites.stream().anyMatch(i -> !i.accepted && i.from == u && i.to == t))
                throw new Fail(422, "You already invited " + t.username + ".", "code", "already invited");
            Invite i = new Invite();
            i.token = token("invite"); i.from = u; i.to = t;
            invites.add(i);
            note(u, "invite_sent_message", now, obj("text", t.username, "image", url(t.avatar)), null, "");
            // The invite token is the receiver's action token, which acceptFriend takes back.
            note(t, "invite_received_message", now, obj("text", u.username, "image", url(u.avatar)), null, i.token);
            return groups(u, "Invite sent to " + t.username + ".");
        }
        throw new Fail(422, "The given data was invalid.", "code", "is not a valid code");
    }

    public JsonObject leave(User u, String membershipToken) {
        Membership m = memberships.stream().filter(x -> x.token.equals(membershipToken) && x.user == u).findFirst()
                .orElseThrow(() -> new Fail(400, "Unknown membership."));
        // Leaving removes only the membership; enrolments in the group's pulses stay.
        memberships.remove(m);
        return groups(u, "You left " + m.group.name + ".");
    }

    public JsonObject friends(User u) {
        JsonArray arr = new JsonArray();
        for (User f : friendsOf(u))
            arr.add(obj("data_token", f.dataToken, "display_name", f.username, "exp_points", String.valueOf(exp(f)), "avatar", url(f.avatar)));
        return obj("status_code", 200, "friends", arr);
    }

    public JsonObject acceptFriend(User u, String inviteToken) {
        Invite i = invites.stream().filter(x -> x.token.equals(inviteToken)).findFirst().orElseThrow(() -> new Fail(400, "Unknown invite."));
        // Only the invited user can accept, and only once.
        if (i.to != u) throw new Fail(422, "This invite is not for you.");
        if (i.accepted) throw new Fail(422, "You already accepted this invite.");
        i.accepted = true;
        friendships.add(pair(i.from, u));
        note(i.from, "invite_accepted_message", System.currentTimeMillis(), obj("text", u.username, "image", url(u.avatar)), null, "");
        return ok("You are now friends with " + i.from.username + ".");
    }

    /** Points or cash earned since {@code from} ("yyyy-MM-dd'T'HH:mm:ssZ"; null = all time), ranked; members and the caller. */
    public JsonObject leaderboard(User u, boolean earnings, String from) {
        long since;
        try {
            // An empty or missing from counts from 0, so every entry counts.
            since = from == null || from.isEmpty() ? 0 : timeFormat().parse(from.replace(' ', '+')).getTime(); // an unencoded "+" arrives as " "
        } catch (ParseException e) {
            throw new Fail(422, "The given data was invalid.", "from", "is not a date like 2024-05-01T10:00:00+0000");
        }
        // Entries count when their time is at or after since; points and cash are summed
        // separately.
        ToLongFunction<User> points = x -> ledger.stream().filter(e -> e.user == x && e.time >= since).mapToLong(e -> e.points).sum();
        ToLongFunction<User> cash = x -> ledger.stream().filter(e -> e.user == x && e.time >= since).mapToLong(e -> e.cents).sum();
        ToLongFunction<User> key = earnings ? cash : points;
        // Non-guests with a positive total are listed, and the caller always is. The sort is
        // stable, so users with equal totals keep users' insertion order and get different ranks,
        // unlike userJson's shared rank.
        List<User> ranked = users.values().stream().filter(x -> x == u || !x.isGuest() && key.applyAsLong(x) > 0)
                .sorted(Comparator.comparingLong(key).reversed()).collect(Collectors.toList());
        JsonArray arr = new JsonArray();
        for (int i = 0; i < ranked.size(); i++) {
            User x = ranked.get(i);
            arr.add(obj("rank", i + 1, "display_name", x.username, "avatar", url(x.avatar), "experience", String.valueOf(points.applyAsLong(x)),
                    "earnings", money(cash.applyAsLong(x))));
        }
        return obj("status_code", 200, "leaderboard", arr);
    }

    void note(User u, String type, long time, JsonObject header, JsonObject body, String actionToken) {
        Note n = new Note();
        n.time = time;
        n.type = type;
        // The note time is written in UTC in the same form timeFormat parses.
        n.json = obj("meta", obj("type", type, "time", timeFormat().format(time)), "header", header, "action", obj("data_token", actionToken));
        if (body != null) n.json.add("body", body);
        u.activity.add(n);
        // Each note adds one unread and publishes the new count on the user's channel.
        u.unread++;
        events.publish("user-" + u.dataToken, "notification_received", obj("notification_count", u.unread));
    }

    /** Newest first; reading the first page marks everything read. */
    public JsonObject activities(User u, int page, int perPage) {
        List<JsonObject> items = u.activity.stream().sorted(Comparator.comparingLong((Note n) -> n.time).reversed())
                .map(n -> n.json).collect(Collectors.toList());
        // Reading page 1 or lower clears unread, even though it returns only that page.
        if (page <= 1) u.unread = 0;
        return page(obj("status_code", 200), "messages", items, page, perPage);
    }

    public JsonObject feedback(User u, JsonObject b) {
        String m = str(b, "message").trim();
        if (m.isEmpty()) throw new Fail(422, "The given data was invalid.", "message", "is required");
        feedback.add(u.dataToken + ": " + m);
        return ok("Thanks for your feedback!");
    }

    // ---- cash ----
    /** Pays out the whole units of the balance to PayPal or to the verified mobile, if the balance reaches the minimum. */
    public JsonObject withdraw(User u, String userToken, String account) {
        requireSelf(u, userToken);
        String destination;
        if (account.equals("paypal")) {
            if (u.paypal_email.isEmpty()) throw new Fail(422, "Add your PayPal email first.", "paypal_email", "is not set");
            destination = u.paypal_email;
        } else if (account.equals("mobile")) {
            if (!u.mobile_verified || u.mobile.isEmpty())
                throw new Fail(422, "Verify your mobile number first.", "primary_mobile", "is not verified");
            destination = u.mobile;
        } else {
            throw new Fail(400, "Unknown account " + account + ".");
        }
        // Only whole units are paid: a balance of 1275 cents pays 1200, and the 75 cents stay in
        // the balance.
        long balance = balance(u), minimum = Math.round(seed.cash_minimum * 100), amount = balance / 100 * 100;
        // The minimum is compared with the full balance; a balance under one unit also fails,
        // because its amount is 0.
        if (balance < minimum || amount == 0)
            throw new Fail(422, "Your balance of " + money(balance) + " is below the minimum of " + money(minimum) + ".",
                    "cash_balance", "is below the minimum");
        Withdrawal w = new Withdrawal();
        w.user = u; w.account = account; w.destination = destination; w.cents = amount; w.time = System.currentTimeMillis();
        withdrawals.add(w);
        note(u, "withdrawel_success_message", w.time, obj("text", money(amount), "image", img("green")), null, "");
        // amount goes out in whole units, so 1200 cents is sent as 12.
        return obj("status_code", 202, "message", money(amount) + " is on its way to " + destination + ".", "amount", amount / 100);
    }

    public JsonObject rates(String base, String symbols) {
        // A missing base counts as USD.
        if (base != null && !base.equalsIgnoreCase("USD")) throw new Fail(422, "The given data was invalid.", "base", "only USD is offered");
        JsonObject rates = new JsonObject();
        // With no symbols every seed rate is returned; symbols are trimmed and uppercased, so
        // "eur, dzd" gives EUR and DZD.
        for (String s : (symbols == null || symbols.isEmpty() ? String.join(",", seed.rates.keySet()) : symbols).split(",")) {
            String r = seed.rates.get(s.trim().toUpperCase(Locale.US));
            if (r == null) throw new Fail(422, "The given data was invalid.", "symbols", "unknown currency " + s);
            rates.addProperty(s.trim().toUpperCase(Locale.US), r);
        }
        return obj("base", "USD", "rates", rates);
    }

    /** A signed token request for the realtime service (HMAC-SHA256 over its fields, base64). */
    public JsonObject realtimeToken(User u) {
        long ttl = 3_600_000L, timestamp = System.currentTimeMillis();
        // token("n") is "n-" and 16 hex digits; dropping the first two characters leaves the 16
        // digits as the nonce.
        String capability = "{\"*\":[\"*\"]}", nonce = token("n").substring(2);
        // The signed text joins key name, ttl, capability, client id, timestamp and nonce, each
        // followed by a newline. A checker must build the same string and use the same secret to
        // get the same mac.
        String signed = REALTIME_KEY_NAME + "\n" + ttl + "\n" + capability + "\n" + u.dataToken + "\n" + timestamp + "\n" + nonce + "\n";
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(REALTIME_KEY_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return obj("clientId", u.dataToken, "keyName", REALTIME_KEY_NAME, "ttl", ttl, "capability", capability, "timestamp", timestamp,
                    "nonce", nonce, "mac", Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public JsonObject hook(JsonObject b) {
        String text = str(b, "text");
        // Hook texts are kept in hooks for assertions and printed to standard output.
        hooks.add(text);
        System.out.println("[stand-in hook] " + text);
        return ok("Logged.");
    }

    public JsonObject region() {
        // base_url is the API root, not the plain root.
        return obj("base_url", api, "terms", root + "pages/terms", "privacy_policy_url", root + "pages/privacy",
                "country_code", seed.country_code, "validity_score", 0);
    }
}
