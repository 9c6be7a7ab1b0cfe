/*
 * Holds the program's shared string literals and three int limits as public static final fields,
 * so classes that name a key, a label or an event all use one spelling. Nothing here runs. Each
 * field is a compile-time constant, which the Java compiler copies into every class that reads it,
 * so a changed value only takes effect in classes that are recompiled. The nested
 * AppEventsConstants class keeps event names apart from the keys. ExceptionHandler draws on both:
 * TRACKING_ID and DEVICE_TYPE serve as bundle keys, ANDROID as a bundle value, and
 * APP_LAUNCH_CRASH as the event name it tests for with equals.
 */
package com.cyralia.onepulse.other;

/**
 * No constructor is written, so Java supplies a public no-argument one; an instance would hold no
 * state, since every member is static.
 */
public class Constants {

    /**
     * Most values are lowercase snake_case words. Any code that matches them with String.equals or
     * uses them as map keys depends on the exact spelling and case, so renaming a constant is
     * harmless but editing its value changes what it matches.
     */
    public static final String PRIVACY_POLICY_URL = "privacy_policy_url";
    public static final String APP_STORE_URL = "app_store_url";
    public static final String LINK_URL = "link_url";
    /**
     * Unlike the snake_case keys around it, this value starts with a capital letter, as do
     * ALGERIA, GUEST, ANDROID, MULTIPLE and AUTHORIZATION. ExceptionHandler stores ANDROID as a
     * value under DEVICE_TYPE, not as a key.
     */
    public static final String EXCLUSIVE = "Exclusive";
    public static final String GROUPS = "groups";
    public static final String PARTICIPANTS = "participants";
    public static final String SELECTED = "selected";
    public static final String AVATAR = "avatar";
    public static final String IMAGE_PATH = "image_path";
    public static final String ALGERIA = "Algeria";
    public static final String HEADER = "header";
    /**
     * The value repeats the field name in uppercase, as UI and the FILTER_ constants do, so it
     * cannot collide with any of the lowercase keys.
     */
    public static final String NOTIFY_ERROR = "NOTIFY_ERROR";
    public static final String GUEST = "Guest";
    public static final String TITLE = "title";
    public static final String CODE = "code";
    public static final String EARNINGS = "earnings";
    public static final String BODY = "body";
    public static final String ANDROID = "Android";
    public static final String PUSH_TOKEN = "push_token";
    public static final String TYPE = "type";
    public static final String DEVICE_TYPE = "device_type";
    public static final String NAME = "name";
    public static final String OS_VERSION = "os_version";
    public static final String DEVICE_MODEL = "device_model";
    public static final String DEVICE_LOCALE = "device_locale";
    public static final String DEVICE_TZ = "device_tz";
    public static final String APP_VERSION = "app_version";
    public static final String MIN_APP_VERSION = "min_app_version";
    public static final String OAUTH_TOKEN = "oauth_token";
    public static final String USER = "user";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String PASSWORD_CONFIRMATION = "password_confirmation";
    public static final String AIRTIME_PAYOUT = "airtime_payout";
    /**
     * This value is camelCase rather than snake_case, as are CLIENT_ID and KEY_NAME. Keep the case
     * as written, because a case-sensitive lookup on a lowercased or underscored form would not
     * match.
     */
    public static final String AUTHENDPOINT = "authEndpoint";
    public static final String CHANNEL_AUTH = "channel_auth";
    public static final String AUTH = "auth";
    public static final String REALTIME_CHANNEL = "realtime_channel";
    public static final String CLIENT_ID = "clientId";
    public static final String EMAIL = "email";
    public static final String MESSAGE = "message";
    public static final String MESSAGES = "messages";
    public static final String MULTIPLE = "Multiple";
    public static final String UI = "UI";
    public static final String CASH_BALANCE = "cash_balance";
    public static final String EXP_POINTS = "exp_points";
    public static final String EXPERIENCE = "experience";
    /**
     * This and USERNAME_MIN_LENGTH (8 and 6) are, with MAX_PIC_SIZE, the only three int fields in
     * the class. Code that walks the fields expecting strings must allow for them, and like the
     * strings they are inlined into callers at compile time.
     */
    public static final int PASSWORD_MIN_LENGTH = 8;
    public static final int USERNAME_MIN_LENGTH = 6;
    public static final String LEVEL = "level";
    public static final String CURRENT_LEVEL = "current_level";
    public static final String CURRENT_LEVEL_POINTS = "current_level_points";
    public static final String NEXT_LEVEL = "next_level";
    public static final String NEXT_LEVEL_POINTS = "next_level_points";
    public static final String PULSE_CODE = "pulse_code";
    public static final String META = "meta";
    public static final String PER_PAGE = "per_page";
    public static final String PAGE = "page";
    public static final String LAST_PAGE = "last_page";
    public static final String PAGINATION = "pagination";
    public static final String CURRENT_PAGE = "current_page";
    public static final String RANK = "rank";
    public static final String REWARD = "reward";
    public static final String REWARD_VALUE = "reward_value";
    public static final String STATUS = "status";
    public static final String REGION = "region";
    public static final String ACTION = "action";
    public static final String DEMOGRAPHICS = "demographics";
    public static final String VALUE = "value";
    public static final String PAYPAL_PAYOUT = "paypal_payout";
    public static final String PAYPAL_EMAIL = "paypal_email";
    public static final String PRE_QUALIFYING_QUESTIONS = "pre_qualifying_questions";
    public static final String TERMS = "terms";
    public static final String RULES = "rules";
    public static final String AGREEMENT_MAP = "agreement_map";
    public static final String AUTHORIZATION = "Authorization";
    public static final String FRIENDS = "friends";
    public static final String NOTIFICATION_COUNT = "notification_count";
    public static final String FRIEND_COUNT = "friend_count";
    public static final String DATE = "date";
    public static final String PRIMARY_MOBILE = "primary_mobile";
    public static final String COUNTRY_CODE = "country_code";
    public static final String DISPLAY_NAME = "display_name";
    public static final String INTRO = "intro";
    public static final String QUEUE_POSITION = "queue_position";
    public static final String QUEUE_STATUS = "queue_status";
    public static final String MESSAGE_URL = "message_url";
    public static final String LEADERBOARD_POSITION = "leaderboard_position";
    public static final String FEATURED = "featured";
    /**
     * The four FILTER_ values repeat their own names, so they differ from each other and from
     * every lowercase key, and can share one switch or map without clashing.
     */
    public static final String FILTER_24_HOUR = "FILTER_24_HOUR";
    public static final String FILTER_7_DAYS = "FILTER_7_DAYS";
    public static final String FILTER_30_DAYS = "FILTER_30_DAYS";
    public static final String FILTER_ALL_TIME = "FILTER_ALL_TIME";
    /**
     * These five values are complete web addresses rather than keys. PRIVACY_POLICY_URL at the top
     * holds a key, while DEFAULT_PRIVACY_POLICY_URL here holds the address itself, so the two
     * close names carry values of different kinds. The three FAQ constants differ only in their
     * query parameter, and the choice among them is left to the caller.
     */
    public static final String DEFAULT_TERMS_URL = "https://www.survey-app.example/terms";
    public static final String DEFAULT_PRIVACY_POLICY_URL = "https://www.survey-app.example/privacy";
    public static final String FAQ_URL_US = "https://cms.survey-app.example/index.php?p=faq_mobile_us";
    public static final String FAQ_URL_DZ = "https://cms.survey-app.example/index.php?p=faqs-dz";
    public static final String FAQ_URL_UK = "https://cms.survey-app.example/index.php?p=mobile-faq";
    public static final String DATA = "data";
    public static final String TIMESTAMP = "timestamp";
    public static final String TTL = "ttl";
    public static final String KEY_NAME = "keyName";
    public static final String BASE_URL = "base_url";
    public static final String NONCE = "nonce";
    public static final String CAPABILITY = "capability";
    public static final String MAC = "mac";
    public static final String LOCALE = "locale";
    public static final String TIMEZONE = "timezone";
    public static final String TIMEZONE_TYPE = "timezone_type";
    public static final String IMAGE_URL = "image_url";
    public static final String POSITION = "position";
    public static final String PROFILE_COMPLETE = "profile_complete";
    public static final String TIME = "time";
    public static final String FEATURES = "features";
    public static final String BRAND_NAME = "brand_name";
    public static final String BRAND_LOGO = "brand_logo";
    public static final String IS_BRAND_SHAREABLE = "is_brand_shareable";
    public static final String IS_RESULT_SHAREABLE = "is_result_shareable";
    public static final String PULSE = "pulse";
    public static final String PULSES = "pulses";
    public static final String PULSE_ENROL = "pulse_enrol";
    public static final String VALIDITY_SCORE = "validity_score";
    public static final String QUESTION_TYPE = "question_type";
    public static final String QUESTIONS = "questions";
    public static final String QUESTION_TEXT = "question_text";
    public static final String OPTIONS = "options";
    public static final String OPTION_TOKEN = "option_token";
    public static final String TEXT = "text";
    public static final String QUESTION_FACT = "question_fact";
    public static final String INVITE_CODE = "invite_code";
    public static final String COLOR = "color";
    public static final String STATUS_CODE = "status_code";
    public static final String ID = "id";
    public static final String IS_POTENTIAL = "is_potential";
    public static final String IS_INTRODUCED = "is_introduced";
    public static final String OPTION = "option";
    /**
     * An int placed among the string keys. As a compile-time constant it is inlined wherever it is
     * read, so a new value needs those classes rebuilt.
     */
    public static final int MAX_PIC_SIZE = 1024;
    public static final String VALUES = "values";
    public static final String LANGUAGE = "language";
    public static final String HEADERS = "headers";
    public static final String MEMBERS = "members";
    public static final String IMAGE = "image";
    public static final String DESCRIPTION = "description";
    public static final String TRACKING_ID = "tracking_id";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String PUSH_SETTING = "push_setting";
    public static final String DATA_TOKEN = "data_token";
    /**
     * Eleven fields from here down end in _MESSAGE, and each value is the field name in lowercase.
     * MESSAGE and MESSAGES above are separate, shorter keys that none of these matches.
     */
    public static final String QUEUE_STATUS_MESSAGE = "queue_status_message";
    public static final String WELCOME_MESSAGE = "welcome_message";
    public static final String INVITE_SENT_MESSAGE = "invite_sent_message";
    public static final String INVITE_RECEIVED_MESSAGE = "invite_received_message";
    public static final String INVITE_ACCEPTED_MESSAGE = "invite_accepted_message";
    public static final String AWARD_EARNED_MESSAGE = "award_earned_message";
    public static final String WITHDRAWEL_SUCCESS_MESSAGE = "withdrawel_success_message";
    public static final String PULSE_RESULT_MESSAGE = "pulse_result_message";
    public static final String COMMUNITY_JOINED_MESSAGE = "community_joined_message";
    public static final String COMMUNITY_BROADCAST_MESSAGE = "community_broadcast_message";
    public static final String GENERIC_MESSAGE = "generic_message";
    public static final String IS_FEATURED = "is_featured";
    public static final String SEARCH = "search";
    public static final String IS_SOCIAL = "is_social";
    public static final String PULSE_COUNT = "pulse_count";
    public static final String IS_MEMBER = "is_member";
    public static final String COMMUNITIES_COUNT = "communities_count";
    public static final String CATEGORIES = "categories";
    public static final String CATEGORY = "category";
    public static final String CATEGORY_NAME = "category_name";
    public static final String PULSE_TITLE = "pulse_title";
    public static final String PULSE_ITEM = "pulse_item";
    /**
     * This differs from REALTIME_CHANNEL above by its prefix, so each matches only its own entry.
     */
    public static final String ABLY_REALTIME_CHANNEL = "ably_realtime_channel";
    public static final String ABLY_PRESENCE_CHANNEL = "ably_presence_channel";
    public static final String CURRENCY_STRING = "currency_string";
    public static final String CURRENCY_CODE = "currency_code";
    public static final String IS_PRIVATE = "is_private";
    public static final String IS_REWARDED = "is_rewarded";
    public static final String CARD = "card";
    public static final String LINK_TYPE = "link_type";

    public static final String VERIFICATION_TOKEN = "verification_token";
    public static final String QUESTION_RESULT = "question_result";
    public static final String ANSWER_TEXT = "answer_text";
    public static final String LEADERBOARD = "leaderboard";
    public static final String CARDS = "cards";
    public static final String CASH_MINIMUM = "cash_minimum";



    /**
     * Event names kept apart from the keys above. Each value is uppercase and equals its own field
     * name. ExceptionHandler hands the crash-event name it gets from OnePulseApp straight to
     * AppEventsLogger.logEvent, so these strings are exactly what the logger records.
     */
    public static final class AppEventsConstants {

        public static final String APP_LAUNCH_NEW = "APP_LAUNCH_NEW";
        public static final String APP_LAUNCH_EXISTING = "APP_LAUNCH_EXISTING";
        /**
         * Five names here end in _CRASH: this one, the three INTRO_SCREEN_n_CRASH names and
         * PULSE_CRASH. ExceptionHandler tests only for this one, and adds DEVICE_TYPE set to
         * ANDROID to its parameters.
         */
        public static final String APP_LAUNCH_CRASH = "APP_LAUNCH_CRASH";
        public static final String INTRO_SCREEN_1 = "INTRO_SCREEN_1";
        public static final String INTRO_SCREEN_1_SWIPE = "INTRO_SCREEN_1_SWIPE";
        public static final String INTRO_SCREEN_1_SKIP = "INTRO_SCREEN_1_SKIP";
        public static final String INTRO_SCREEN_1_LOGIN = "INTRO_SCREEN_1_LOGIN";
        public static final String INTRO_SCREEN_1_CRASH = "INTRO_SCREEN_1_CRASH";
        public static final String INTRO_SCREEN_2 = "INTRO_SCREEN_2";
        public static final String INTRO_SCREEN_2_SWIPE = "INTRO_SCREEN_2_SWIPE";
        public static final String INTRO_SCREEN_2_SKIP = "INTRO_SCREEN_2_SKIP";
        public static final String INTRO_SCREEN_2_LOGIN = "INTRO_SCREEN_2_LOGIN";
        public static final String INTRO_SCREEN_2_CRASH = "INTRO_SCREEN_2_CRASH";
        /**
         * Screen 3 has no SWIPE event but adds CREATE, so the three intro screens do not share one
         * set of event names.
         */
        public static final String INTRO_SCREEN_3 = "INTRO_SCREEN_3";
        public static final String INTRO_SCREEN_3_SKIP = "INTRO_SCREEN_3_SKIP";
        public static final String INTRO_SCREEN_3_LOGIN = "INTRO_SCREEN_3_LOGIN";
        public static final String INTRO_SCREEN_3_CREATE = "INTRO_SCREEN_3_CREATE";
        public static final String INTRO_SCREEN_3_CRASH = "INTRO_SCREEN_3_CRASH";
        public static final String PUSH_RECEIVED = "PUSH_RECEIVED";
        public static final String PULSE_CRASH = "PULSE_CRASH";
        public static final String PULSE_CARD_VISIBLE = "PULSE_CARD_VISIBLE";
        public static final String PULSE_CARD_OPENED = "PULSE_CARD_OPENED";
        public static final String PULSE_COMPLETED = "PULSE_COMPLETED";
        public static final String PULSE_CARD_SCROLLED = "PULSE_CARD_SCROLLED";
        public static final String PULSE_EXIT = "PULSE_EXIT";
        public static final String PULSE_CARD_EXIT = "PULSE_CARD_EXIT";
        /**
         * PULSE_OPENED and PULSE_COMPLETION sit beside PULSE_CARD_OPENED and PULSE_COMPLETED but
         * have different values, so each is a separate event name for the logger.
         */
        public static final String PULSE_OPENED = "PULSE_OPENED";
        public static final String PULSE_COMPLETION = "PULSE_COMPLETION";
    }
}
