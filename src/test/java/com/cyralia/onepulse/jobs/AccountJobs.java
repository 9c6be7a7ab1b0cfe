package com.cyralia.onepulse.jobs;

import static android.os.Looper.getMainLooper;
import static com.cyralia.onepulse.jobs.SignedInJobs.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyralia.onepulse.Answer;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.model.Feature;
import com.cyralia.onepulse.model.helper.RegionFactory;
import com.cyralia.onepulse.model.helper.UserFactory;
import com.cyralia.onepulse.standin.Backend;
import com.cyralia.onepulse.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Account and cash-out jobs' common part: the stand-in server, a seed user signed in, waiting for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountJobs {
    protected Backend backend;
    protected OnePulseApp app;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Starts the server and leaves on the device what a sign-in of the seed user leaves there. */
    protected Backend.User signIn(String id) throws Exception {
        backend = StandInServer.start(StandInServer.DEFAULT_PORT);
        app = (OnePulseApp) RuntimeEnvironment.getApplication();
        Backend.User u = backend.user(id);
        PreferencesHelper.saveBaseUrl(backend.api);
        OnePulseApi.setApiUrl(backend.api);
        PreferencesHelper.saveAccessToken(u.token);
        synchronized (backend) {
            PreferencesHelper.saveRegion(RegionFactory.create(backend.region().toString()));
            app.setUser(UserFactory.create("{\"user\":" + backend.userJson(u) + "}"));
        }
        Answer<Feature> features = new Answer<>();
        OnePulseApi.getFeatures("test", features, features);
        app.setFeature(features.get());
        return u;
    }

    /** Stops the screens a test started (they leave the app-wide EventBus), then the server. */
    @After
    public void stop() {
        try {
            for (ActivityController<?> screen : screens) screen.pause().stop();
        } finally {
            StandInServer.stop();
        }
    }

    protected <A extends Activity> A start(Class<A> screen, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent);
        screens.add(controller);
        return controller.setup().get();
    }

    /** A tap; ButterKnife's click listeners take the next one only after the main looper ran. */
    protected static void click(View v) {
        assertTrue(v.performClick());
        shadowOf(getMainLooper()).idle();
    }

    /** Reads the server's state under its lock. */
    protected <T> T server(Supplier<T> read) {
        synchronized (backend) {
            return read.get();
        }
    }

    /** The next activity the app starts, waiting for it. */
    protected Intent started() {
        Intent[] next = new Intent[1];
        until("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The texts of the dialog shown last (waiting for one that isn't the progress dialog), joined by " | ". */
    protected static String dialog() {
        String[] shown = {""};
        until("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(shown[0] = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())).startsWith("Please wait"));
        return shown[0];
    }

    protected static String texts(View v) {
        String s = v instanceof TextView && v.isShown() ? ((TextView) v).getText() + " | " : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }
}
