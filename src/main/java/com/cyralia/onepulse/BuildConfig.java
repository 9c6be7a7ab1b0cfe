package com.cyralia.onepulse;

/**
 * Written by hand in place of the one the Android build generates (this project builds with Maven).
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.cyralia.onepulse";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "algeria";
    public static final int VERSION_CODE = 1;
    // Equal to the manifest's versionName.
    public static final String VERSION_NAME = "1.0.0";

    // Settings that point the app at this machine: the region service, whose answer names the
    // base_url every other API call uses, and the realtime service. Their ports may be set with the
    // system properties onepulse.port and onepulse.realtime.port (tests pass them from the pom).
    public static final String REGION_URL = "http://127.0.0.1:" + Integer.getInteger("onepulse.port", 8321) + "/region";
    public static final String REALTIME_HOST = "127.0.0.1";
    public static final int REALTIME_PORT = Integer.getInteger("onepulse.realtime.port", 8322);
    public static final boolean REALTIME_TLS = false;
}
