package com.cyralia.onepulse.jobs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.model.helper.RegionFactory;
import com.cyralia.onepulse.model.helper.UserFactory;
import com.cyralia.onepulse.standin.Backend;
import com.cyralia.onepulse.standin.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The stand-in server, a seeded user signed in on this device, and waiting for the app's answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class SignedInJobs {
    protected Backend backend;
    protected OnePulseApp app;

    @Before
    public void startServer() throws Exception {
        backend = StandInServer.start(StandInServer.DEFAULT_PORT);
        app = (OnePulseApp) RuntimeEnvironment.getApplication();
        signIn("amina");
    }

    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts a screen as the system would; it is closed after the test (its subscriptions end with it). */
    protected <A extends Activity> A start(Class<A> type, Intent intent) {
        ActivityController<A> c = Robolectric.buildActivity(type, intent);
        started.add(0, c);
        return c.setup().get();
    }

    @After
    public void stopServer() {
        try {
            for (ActivityController<?> c : started) c.pause().stop().destroy();
        } finally {
            StandInServer.stop();
        }
    }

    /** What the app keeps after a seed user signed in: base URL, region, access token, user. */
    protected void signIn(String id) throws Exception {
        String user;
        synchronized (backend) {
            user = backend.userJson(user(id)).toString();
            app.setRegion(RegionFactory.create(backend.region().toString()));
        }
        PreferencesHelper.saveBaseUrl(backend.api);
        OnePulseApi.setApiUrl(backend.api);
        PreferencesHelper.saveAccessToken("token-" + id);
        app.setUser(UserFactory.create("{\"user\":" + user + "}"));
    }

    protected Backend.User user(String id) {
        return backend.users.get("user-" + id);
    }

    /** A tap: ButterKnife's click listeners take one tap a frame, so the frame runs before and after. */
    protected static void tap(View v) {
        shadowOf(getMainLooper()).idle();
        assertTrue(v.performClick());
        shadowOf(getMainLooper()).idle();
    }

    /** Reads the server's state under its lock. */
    protected <T> T server(Supplier<T> read) {
        synchronized (backend) {
            return read.get();
        }
    }

    /** Idles the main looper in small steps until the condition holds (answers arrive on other threads). */
    protected static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited 10 s for " + what, System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView && root.isShown()) out.add(((TextView) root).getText().toString().replace('\u00a0', ' ').replace('\u202f', ' '));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    /** The view with this id that shows the text (null: any), inside root; fails if none. */
    protected static View find(View root, int id, String text) {
        View[] found = new View[1];
        until("#" + id + " showing " + text, () -> (found[0] = search(root, id, text)) != null);
        return found[0];
    }

    private static View search(View v, int id, String text) {
        if (v.getId() == id && v.isShown() && (text == null || texts(v).contains(text))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = search(((ViewGroup) v).getChildAt(i), id, text);
            if (f != null) return f;
        }
        return null;
    }

    /** The texts of the dialog on top, once one shows. */
    protected static String dialogText() {
        String[] shown = {""};
        until("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(shown[0] = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString()).contains("Please wait"));
        return shown[0];
    }

    protected static boolean shows(Activity a, String text) {
        return texts(a.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text));
    }

    /** The added fragment of this type, child fragments included (waiting for it). */
    protected static <F> F fragment(Activity a, Class<F> type) {
        Object[] found = new Object[1];
        until(type.getSimpleName(), () -> (found[0] = search(a.getFragmentManager(), type)) != null);
        return type.cast(found[0]);
    }

    private static Object search(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            Object found = type.isInstance(f) && f.isAdded() ? f : search(f.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The first row of the list whose holder is of the given type, scrolled into view. */
    protected static View row(RecyclerView list, Class<?> holder) {
        View[] found = new View[1];
        until("a " + holder.getSimpleName() + " row", () -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
                if (holder.isInstance(h)) return (found[0] = h.itemView) != null;
            }
            return false;
        });
        return found[0];
    }

    /** The next activity the app started (the queue is app-wide), waiting for it. */
    protected Intent waitStarted() {
        Intent[] next = new Intent[1];
        until("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }
}
