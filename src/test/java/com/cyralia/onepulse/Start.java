package com.cyralia.onepulse;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyralia.onepulse.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): `mvn test -Dtest=Start`. Starts the stand-in server, launches the app
 * from the manifest's launcher activity and follows the screens it opens, printing each one's visible
 * texts and saving a picture of it to target/screenshots/. The device's part is TestOnePulseApp's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        System.out.println("Stand-in server at " + StandInServer.url());
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        long end = System.currentTimeMillis() + 60_000;
        try {
            while (next != null && System.currentTimeMillis() < end) {
                Activity screen = launch(next);
                next = nextScreen(5_000);
                String texts = texts(screen.getWindow().getDecorView());
                System.out.println("Screen " + screen.getClass().getName() + ": " + (texts.isEmpty() ? "(no text)" : texts));
                System.out.println("  picture: " + picture(screen));
            }
        } finally {
            StandInServer.stop();
        }
    }

    /** Starts the activity an intent names, as the system would. */
    static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Runs the main looper (its clock following real time) until the app starts an activity; null if none within quietMillis. */
    static Intent nextScreen(long quietMillis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + quietMillis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) return started;
        }
        return null;
    }

    /** The texts of the views on screen, in layout order, each in brackets. */
    static String texts(View v) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return "";
        String s = v instanceof TextView && ((TextView) v).length() > 0 ? "[" + ((TextView) v).getText() + "] " : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    private static String picture(Activity screen) {
        try {
            View root = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(System.getProperty("screenshot.dir", "target/screenshots"), screen.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getPath();
        } catch (Throwable e) {
            return "none (" + e + ")";
        }
    }
}
