/*
 * Tests the profile tab, the levels and points screen, changing the avatar and editing profile
 * information from start to finish, against the backend that the signed-in base class provides.
 * Each test starts an activity through the inherited helpers and drives it by taps or by results
 * handed back to it. It then uses until to wait for outcomes that arrive later, either on screen
 * or in amina's record on the server. The tests read and change backend state only inside
 * synchronized(backend) or through server(...).
 */
package com.cyralia.onepulse.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.GroupsActivity;
import com.cyralia.onepulse.activity.LPInfoActivity;
import com.cyralia.onepulse.activity.ProfileInformationActivity;
import com.cyralia.onepulse.activity.RatingActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.fragment.OptionsFragment;
import com.cyralia.onepulse.fragment.ProfileFragment;
import com.cyralia.onepulse.fragment.WelcomeFragment;
import com.cyralia.onepulse.model.helper.UserFactory;
import com.cyralia.onepulse.network.ProfileImageService;
import com.cyralia.onepulse.view.IconTabLayout;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ProfileJobsTest extends SignedInJobs {

    @Test
    public void job42_viewProfileRefreshedOnTabSelect() {
        SectionsActivity a = start(SectionsActivity.class, SectionsActivity.createIntent(app));
        View profile = fragment(a, ProfileFragment.class).getView();
        // The failure message is the whole text list, so a failing run shows what the profile
        // held. "Groups" is followed by "2", the count before the join below.
        assertTrue(texts(profile).toString(), texts(profile).containsAll(Arrays.asList("0.30", "100%", "9,70 $US", "Leaderboards", "1", "Friends", "Groups", "2")));
        synchronized (backend) {
            // Joining FILM30 on the server raises amina's group count from 2 to 3. The profile can
            // only show this after it fetches the user again.
            backend.join(user("amina"), "FILM30");
        }
        // Selecting tab index 3 is what makes the app fetch the user again, so the new count must
        // reach a view that is already showing, without a restart.
        a.<IconTabLayout>findViewById(R.id.tabLayout).getTabAt(3).select(); // askForUser
        // The text list joined by toString reads "..., Groups, 3, ...", so this substring checks
        // that the label is now followed by the new count.
        until("the refreshed group count", () -> texts(profile).toString().contains("Groups, 3"));

        // These are parallel arrays: button i must open screens[i]. Leaderboards and friends both
        // open RatingActivity and differ only by the "UI" extra.
        int[] buttons = {R.id.leaderboardsBtn, R.id.friendsBtn, R.id.groupsBtn, R.id.profileInfo, R.id.progressBar};
        Class<?>[] screens = {RatingActivity.class, RatingActivity.class, GroupsActivity.class, ProfileInformationActivity.class, LPInfoActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            tap(profile.findViewById(buttons[i]));
            // Each tap's intent is taken before the next tap, so index i checks the screen that
            // button i opened.
            Intent next = waitStarted();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Index 0 expects UI 0 and index 1 expects UI 1. The default of -1 makes a missing
            // extra fail.
            if (i < 2) assertEquals(i, next.getIntExtra("UI", -1)); // leaderboards, then friends
        }
    }

    /** A refresh the server refuses (the session ended elsewhere) still ends: the screens hear it failed. */
    @Test
    public void job42_aRefusedRefreshIsHeard() {
        // The listener is registered before the activity starts and before the tab is selected, so
        // it hears the outcome of the fetch the tab triggers.
        SignInJobsTest.UserFetches fetches = new SignInJobsTest.UserFetches();
        EventBus.getDefault().register(fetches);
        SectionsActivity a = start(SectionsActivity.class, SectionsActivity.createIntent(app));
        // Revoking amina's session on the server makes the next request that carries her token be
        // refused.
        server(() -> backend.sessions.get("token-amina").revoked = true);
        a.<IconTabLayout>findViewById(R.id.tabLayout).getTabAt(3).select(); // askForUser
        // The wait ends once any recorded outcome is false. This means the failure reached the
        // subscribers and did not leave the refresh hanging.
        until("the failed refresh", () -> fetches.outcomes.contains(false));
    }

    @Test
    public void job42_aGuestSeesTheWelcomePage() throws Exception {
        // A guest made on the server, together with the next two lines, replaces both the saved
        // token and the app's current user.
        JsonObject guest = server(() -> backend.guest());
        PreferencesHelper.saveAccessToken(guest.get("access_token").getAsString());
        app.setUser(UserFactory.create(guest.toString()));
        // Page 3 is the profile page, opened directly.
        SectionsActivity a = start(SectionsActivity.class, SectionsActivity.createIntent(app, 3));
        assertTrue(fragment(a, WelcomeFragment.class).getView().findViewById(R.id.welcome_register).isShown());
        // For a guest the avatar button is INVISIBLE rather than GONE, so it still takes up its
        // space in the layout.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.cameraBtn).getVisibility());
    }

    @Test
    public void job43_levelsAndPointsInfo() {
        SectionsActivity a = start(SectionsActivity.class, SectionsActivity.createIntent(app));
        ViewGroup main = a.findViewById(R.id.mainLayout);
        // The XP bar is reached by position: the first child of mainLayout's third child. A change
        // to that layout's order moves this path.
        tap(((ViewGroup) main.getChildAt(2)).getChildAt(0)); // the XP bar under the tabs
        LPInfoActivity info = start(LPInfoActivity.class, waitStarted());
        // Level 3 at 460 XP with 40 still to go puts level 4 at 500 XP.
        assertTrue(texts(info.getWindow().getDecorView()).toString(), shows(info, "Level 3 with 460 XP") && shows(info, "40 XP to go until level 4"));
    }

    /** Back on the screen, the levels and points follow the user's newest data. */
    @Test
    public void job43_levelsAndPointsFollowTheUser() throws Exception {
        // The controller is kept so the lifecycle can be driven by hand. setup runs create, start
        // and resume.
        ActivityController<LPInfoActivity> info = Robolectric.buildActivity(LPInfoActivity.class, LPInfoActivity.createIntent(app)).setup();
        signIn("karim");
        // Pause then resume is the return to the screen. The levels must be read again on resume
        // to show karim's data instead of amina's.
        info.pause().resume();
        assertTrue(texts(info.get().getWindow().getDecorView()).toString(), shows(info.get(), "Level 2 with 240 XP"));
        // The lifecycle is run to its end so the activity does not outlive the test.
        info.pause().stop().destroy();
    }

    @Test
    public void job44_changeAvatarFromTheGallery() throws Exception {
        SectionsActivity a = start(SectionsActivity.class, SectionsActivity.createIntent(app, 3));
        // Read permission is granted before the gallery tap, so the tap goes on to the picker
        // rather than stopping at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(a.findViewById(R.id.cameraBtn)); // reveals the photo buttons
        tap(a.findViewById(R.id.photoLibraryBtn));
        Intent picker = waitStarted();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());

        // what the picker hands back: a small JPEG; then the system runs the service the app starts
        File jpeg = new File(app.getCacheDir(), "picked.jpg");
        // The picked file is a 64 by 48 bitmap filled with a single colour and written as a JPEG
        // at quality 90 into the cache directory.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // The service the app started is taken from the application's shadow, built and given one
        // start command (flags 0, start id 1), as the system would do.
        Robolectric.buildService(ProfileImageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        // Both sides must change: the server's avatar key starts with "avatars/", and the app's
        // current user points to a URL under "/avatars/".
        until("the new avatar", () -> server(() -> user("amina").avatar).startsWith("avatars/")
                && app.getCurrentUser().getAvatar().getUrl().contains("/avatars/"));
        byte[] stored = server(() -> backend.avatars.get(user("amina").avatar));
        // A JPEG begins with the bytes FF D8, so the stored bytes are the uploaded picture and not
        // some other payload.
        assertTrue(stored.length > 2 && stored[0] == (byte) 0xFF && stored[1] == (byte) 0xD8); // a JPEG
    }

    @Test
    public void job44_avatarErrors() {
        SectionsActivity a = start(SectionsActivity.class, SectionsActivity.createIntent(app, 3));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri missing = Uri.fromFile(new File(app.getCacheDir(), "gone.jpg"));
        // There are two failing answers: a result with no data, and a URI for a file that was
        // never written.
        for (Intent answer : new Intent[]{new Intent(), new Intent().setData(missing)}) { // no picture; an unreadable one
            tap(a.findViewById(R.id.cameraBtn));
            tap(a.findViewById(R.id.photoLibraryBtn));
            shadowOf(a).receiveResult(waitStarted(), Activity.RESULT_OK, answer);
        }
        // Only the latest toast is checked, which is the gallery error.
        assertEquals(a.getString(R.string.gallery_error), ShadowToast.getTextOfLatestToast().toString());
        // One started service is run. Its upload fails and produces the avatar update error.
        Robolectric.buildService(ProfileImageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        until("the upload error", () -> a.getString(R.string.avatar_updating_error).equals(ShadowToast.getTextOfLatestToast()));

        tap(a.findViewById(R.id.cameraBtn));
        // No activity here handles the camera intent, so the app shows its no-camera toast.
        tap(a.findViewById(R.id.takePhotoBtn)); // no camera app on this device
        assertEquals(a.getString(R.string.you_dont_have_camera_app), ShadowToast.getTextOfLatestToast());
        // Neither error changed the stored avatar, which is still under "images/".
        assertTrue(server(() -> user("amina").avatar).startsWith("images/"));
    }

    @Test
    public void job45_editDemographicsAndPulseLanguage() {
        ProfileInformationActivity a = start(ProfileInformationActivity.class, ProfileInformationActivity.createIntent(app));
        tap(find(a.getWindow().getDecorView(), R.id.container, "Interests"));
        View options = fragment(a, OptionsFragment.class).getView();
        tap(find(options, R.id.container, "Food"));
        // Sport and music are already chosen and food makes three, so Technology would be a fourth
        // and is refused with the toast.
        tap(find(options, R.id.container, "Technology")); // a 4th of at most 3
        assertEquals("MAX options count is 3", ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(R.id.done);
        // The wait ends when all three interests are stored on the server and the options list has
        // closed.
        until("the saved interests", () -> server(() -> user("amina").demographics)
                .containsAll(Arrays.asList("interest-sport", "interest-music", "interest-food")) && !options.isShown());
        assertTrue(PreferencesHelper.isNeedToUpdatePulseFeed());

        tap(find(a.getWindow().getDecorView(), R.id.container, a.getString(R.string.pulse_language)));
        View languages = fragment(a, OptionsFragment.class).getView();
        // This list takes one choice, so tapping English moves the tick away from the previous
        // language.
        tap(find(languages, R.id.container, "English")); // single choice: the tick moves
        shadowOf(a).clickMenuItem(R.id.done);
        // Saving the language restarts the screen. The restart is the next intent started.
        Intent restarted = waitStarted();
        assertEquals("lang-en", server(() -> user("amina").settings.get("language")));
        // Starting the restarted screen and pressing back must return to SectionsActivity with
        // START_PAGE_POSITION 3, the profile page.
        ProfileInformationActivity again = start(ProfileInformationActivity.class, restarted);
        again.onBackPressed();
        Intent profile = waitStarted();
        assertEquals(SectionsActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(3, profile.getIntExtra("START_PAGE_POSITION", -1));
    }
}
