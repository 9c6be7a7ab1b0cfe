package com.cyralia.onepulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.events.PusherStatusChangeEvent;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.helper.UserFactory;
import com.cyralia.onepulse.standin.Backend;
import com.cyralia.onepulse.standin.StandInServer;
import com.google.gson.JsonObject;

import io.ably.lib.types.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's realtime connection (ably-java) against the realtime stand-in, fed by the backend's own actions. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeTest {
    private final BlockingQueue<Object> posted = new LinkedBlockingQueue<>();
    private OnePulseApp app;
    private Backend backend;
    private Backend.User amina;

    @Subscribe
    public void onMessage(Message message) { posted.add(message); }

    @Subscribe
    public void onStatus(PusherStatusChangeEvent event) { posted.add(event); }

    @Before
    public void signIn() throws Exception {
        backend = StandInServer.start(StandInServer.DEFAULT_PORT);
        amina = backend.user("amina");
        app = (OnePulseApp) RuntimeEnvironment.getApplication();
        OnePulseApi.setApiUrl(backend.api);
        PreferencesHelper.saveAccessToken(amina.token);
        app.setUser(UserFactory.create("{\"user\":" + backend.userJson(amina) + "}"));
        EventBus.getDefault().register(this);
    }

    @After
    public void signOut() {
        EventBus.getDefault().unregister(this);
        app.disconnectAbly();
        StandInServer.stop();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle(); // Volley answers (the realtime token) arrive on the main looper
        }
    }

    private <T> T next(Class<T> type) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; ) {
            Object o = posted.poll(100, TimeUnit.MILLISECONDS);
            if (type.isInstance(o)) return type.cast(o);
        }
        throw new AssertionError("nothing posted of " + type.getSimpleName());
    }

    @Test
    public void aNewActivityMessageReachesTheAppOnTheUsersChannel() throws Exception {
        app.reconnectAbly();
        waitFor(() -> StandInServer.realtime().attached(app.getUser_2().getRealtimeChannel()));

        synchronized (backend) { // sofia sends amina a friend invite: a new activity message for her
            backend.join(backend.user("sofia"), amina.invite_code);
        }
        Message message = next(Message.class);
        assertEquals("notification_received", message.name);
        assertEquals(amina.unread, ((JsonObject) message.data).get("notification_count").getAsInt());
    }

    @Test
    public void aQueuedPulseIsEnroledWhenAnotherTakerFreesThePlace() throws Exception {
        PulseEnrol enrol;
        synchronized (backend) { // p-live has one place, and karim holds it
            enrol = new PulseEnrol().parse(new JSONObject(backend.enrol(amina, "p-live").toString()));
        }
        assertEquals("queued", enrol.getQueueStatus());
        app.enrolPulse(enrol); // connects first, then subscribes the presence channel
        waitFor(() -> StandInServer.realtime().attached(enrol.getPresenceChannel()));

        synchronized (backend) {
            backend.hide(backend.user("karim"), "p-live");
        }
        PusherStatusChangeEvent event = next(PusherStatusChangeEvent.class);
        assertEquals("enroled", event.getStatus());
        assertEquals("enroled", event.getPulseEnrol().getQueueStatus());
    }
}
