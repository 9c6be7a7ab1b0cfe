// Stand-in for Crashlytics (crash reporting service): reports are written to the app's files folder, not sent.
package com.crashlytics.android;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Once started, it is the default handler for uncaught exceptions: it writes a report, then hands
 * the exception to the handler it replaced, or prints it when there was none.
 */
public class Crashlytics implements Thread.UncaughtExceptionHandler {

    private static File reports;
    private static int count;
    private static String userIdentifier;
    private static String userEmail;
    private static String userName;
    private Thread.UncaughtExceptionHandler previous;

    public void start(Context context) {
        reports = new File(context.getFilesDir(), "crash-reports");
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        report("fatal", e);
        if (previous != null) {
            previous.uncaughtException(thread, e);
        } else {
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            e.printStackTrace();
        }
    }

    public static void logException(Throwable e) {
        report("non-fatal", e);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    /**
     * Nothing is recorded before start, as with the real kit before Fabric.with.
     */
    private static synchronized void report(String kind, Throwable e) {
        if (reports == null || !(reports.isDirectory() || reports.mkdirs())) {
            return;
        }
        File file = new File(reports, System.currentTimeMillis() + "-" + (++count) + "-" + kind + ".txt");
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            out.println("user=" + userIdentifier + " email=" + userEmail + " name=" + userName);
            e.printStackTrace(out);
        } catch (IOException ignored) {
            // a report that cannot be written is lost, as when the real kit's disk is full
        }
    }
}
