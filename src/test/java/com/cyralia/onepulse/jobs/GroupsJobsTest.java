/*
 * Walks the groups screens against the in-process backend. It browses featured and category rows,
 * opens a category grid and a group's detail, joins and leaves groups, and joins private groups
 * through the code dialog, the code row or the barcode scanner. It also covers the "my groups"
 * screen in GroupsActivity. Membership is checked in backend.memberships through member(), while
 * the screens are checked through their texts and action-bar titles. Several tests mutate backend
 * groups mid-flow to check that the screens keep their state when updates lack a category or a
 * group.
 */
package com.cyralia.onepulse.jobs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.BarcodeCaptureActivity;
import com.cyralia.onepulse.activity.GroupsActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.events.UpdateGroupsDataEvent;
import com.cyralia.onepulse.fragment.GroupDetailFragment;
import com.cyralia.onepulse.fragment.GroupsFragment;
import com.cyralia.onepulse.fragment.GroupsGridFragment;
import com.cyralia.onepulse.other.TempStorage;
import com.cyralia.onepulse.model.GroupsData;
import com.cyralia.onepulse.view.IconTabLayout;

import java.time.Duration;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tall screen qualifier lets find() reach cards without scrolling.
 */
@Config(qualifiers = "h1500dp") // every row of the groups screens on it
public class GroupsJobsTest extends SignedInJobs {

    /**
     * Set by groupsTab; the helpers and tap checks read it.
     */
    private SectionsActivity a;

    private View groupsTab() {
        // Section 2 of SectionsActivity is the groups tab; the activity is kept in the field for
        // later lookups.
        a = start(SectionsActivity.class, SectionsActivity.createIntent(app, 2));
        return fragment(a, GroupsFragment.class).getView();
    }

    private boolean member(String id, String group) {
        // Compares users by identity, so user(id) must return the same Backend object the
        // membership holds; groups match by name.
        return server(() -> backend.memberships.stream().anyMatch(m -> m.user == user(id) && m.group.name.equals(group)));
    }

    @Test
    public void job38_browseGroups() {
        View tab = groupsTab();
        until("featured and category rows", () -> texts(tab).containsAll(Arrays.asList(
                "Football fans", "Cinema lovers", "Sport", "Runners", "Culture", "Book club")));
        // The category's viewAllBtn sits in the same parent view as its title, so it is reached
        // through the title's parent.
        tap(((View) find(tab, R.id.title, "Culture").getParent()).findViewById(R.id.viewAllBtn));
        View grid = fragment(a, GroupsGridFragment.class).getView();
        until("the category's grid", () -> shows(a, "Culture") && texts(grid).containsAll(Arrays.asList("Book club", "Cinema lovers")));
        tap(find(grid, R.id.cardView, "Book club"));
        View detail = fragment(a, GroupDetailFragment.class).getView();
        until("the group", () -> texts(detail).contains("What we read and what we think of it."));
        assertEquals("Book club", a.getSupportActionBar().getTitle().toString());
        a.onBackPressed(); // pops the detail, then the grid
        a.onBackPressed();
        until("the groups main screen", () -> a.getString(R.string.groups).equals(a.getSupportActionBar().getTitle().toString()));
        // After both back presses the grid is no longer shown.
        assertFalse(grid.isShown());
    }

    @Test
    public void job38_aFeaturedCardBoundAnewBeforeItsPictureCameKeepsItsOwn() throws Exception {
        synchronized (backend) { backend.groups.get(4).image = ""; } // Cinema lovers: no picture
        View tab = groupsTab();
        View football = find(tab, R.id.cardView, "Football fans"), cinema = find(tab, R.id.cardView, "Cinema lovers");
        RecyclerView featured = (RecyclerView) football.getParent();
        RecyclerView.Adapter adapter = featured.getAdapter();
        Glide.get(app).clearMemory(); // its picture is no longer at hand, as after scrolling far
        System.gc();
        // A fresh holder of position 1's view type is bound first to the football card, starting
        // its picture load, then rebound to the card without a picture.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(featured, adapter.getItemViewType(1));
        adapter.onBindViewHolder(holder, featured.getChildAdapterPosition(football)); // its picture starts loading
        adapter.onBindViewHolder(holder, featured.getChildAdapterPosition(cinema)); // recycled before the picture came
        ImageView image = holder.itemView.findViewById(R.id.image);
        Drawable none = image.getDrawable();
        // Idles the main looper in 100 ms steps for three seconds of real time, sleeping 10 ms
        // between, so a late picture load has time to land.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // The drawable must be the one left by the second bind: the football picture must not land
        // on the recycled holder.
        assertSame(none, image.getDrawable());
    }

    @Test
    public void job38_aCategoryGridKeepsItsCategoryWhenAnUpdateLacksIt() throws Exception {
        View tab = groupsTab();
        tap(((View) find(tab, R.id.title, "Culture").getParent()).findViewById(R.id.viewAllBtn));
        View grid = fragment(a, GroupsGridFragment.class).getView();
        until("the category's grid", () -> texts(grid).containsAll(Arrays.asList("Book club", "Cinema lovers")));
        synchronized (backend) {
            backend.groups.values().removeIf(g -> g.category == 2); // Culture is gone from the next lists
        }
        // Two updates built from the backend's current group list, both lacking Culture, are
        // posted through EventBus.
        for (int i = 0; i < 2; i++)
            EventBus.getDefault().post(new UpdateGroupsDataEvent(new GroupsData().parse(new JSONObject(server(() -> backend.groups(user("amina"), "")).toString()))));
        IconTabLayout tabs = a.findViewById(R.id.tabLayout);
        tabs.getTabAt(0).select(); // away and back: the bar takes the grid's category name again
        tabs.getTabAt(2).select();
        until("the category in the bar", () -> "Culture".equals(a.getSupportActionBar().getTitle().toString()));
        // The grid's texts are the failure message, and the grid must still hold Culture's groups
        // and none of the featured one.
        assertTrue(texts(grid).toString(), texts(grid).containsAll(Arrays.asList("Book club", "Cinema lovers")) && !texts(grid).contains("Football fans"));
    }

    private TextView openGroup(View list, String name) {
        tap(find(list, R.id.cardView, name));
        // Returns the join/leave button of the detail fragment opened by the tap.
        return (TextView) fragment(a, GroupDetailFragment.class).getView().findViewById(R.id.actionBtn);
    }

    @Test
    public void job39_joinAndLeaveAGroup() {
        TextView action = openGroup(groupsTab(), "Runners");
        assertEquals(a.getString(R.string.join_group), action.getText().toString());
        tap(action);
        until("joined", () -> member("amina", "Runners") && action.getText().toString().equals(a.getString(R.string.leave_group)));
        tap(action);
        until("left", () -> !member("amina", "Runners") && action.getText().toString().equals(a.getString(R.string.join_group)));
    }

    @Test
    public void job40_joinAPrivateGroupWithTheCodeDialog() throws Exception {
        signIn("sofia");
        View detail = ((View) openGroup(groupsTab(), "Staff panel").getParent());
        assertFalse(detail.findViewById(R.id.actionBtn).isShown()); // a private group: a code instead
        // A blank code comes first: it must close the dialog without joining, which is checked
        // right after it closes. The real code then joins.
        for (String code : new String[]{"  ", "staff42"}) {
            tap(detail.findViewById(R.id.enterCodeBtn));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.input)).setText(code);
            tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            until("the dialog to close", () -> !dialog.isShowing());
            if (code.trim().isEmpty()) assertFalse(member("sofia", "Staff panel")); // nothing sent
        }
        // Once joined, the private group shows its action button in place of the code entry.
        until("joined", () -> member("sofia", "Staff panel") && detail.findViewById(R.id.actionBtn).isShown());
    }

    /** Sofia, on the private group's page, types the code of another group; then again once the private group is gone. */
    @Test
    public void job40_theCodeDialogTakesAnotherGroupsCode() throws Exception {
        signIn("sofia");
        View detail = ((View) openGroup(groupsTab(), "Staff panel").getParent());
        enterCode(detail, "read20");
        // A code entered on one group's page joins the group it belongs to, here Book club, and no
        // progress fragment is left behind.
        until("joined, no progress", () -> member("sofia", "Book club") && a.getFragmentManager().findFragmentByTag("progress") == null);
        synchronized (backend) {
            backend.groups.values().removeIf(g -> g.name.equals("Staff panel"));
        }
        // With Staff panel gone from the backend, a code still joins its group and the page stays
        // as it was.
        enterCode(detail, "run50");
        until("joined, no progress", () -> member("sofia", "Runners") && a.getFragmentManager().findFragmentByTag("progress") == null);
        assertTrue(detail.findViewById(R.id.enterCodeBtn).isShown()); // the page as it was
    }

    private void enterCode(View detail, String code) {
        tap(detail.findViewById(R.id.enterCodeBtn));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(code);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void job40_joinWithTheCodeRowOrTheScannerAndAnUnknownCode() {
        View tab = groupsTab();
        IconTabLayout tabs = a.findViewById(R.id.tabLayout);
        EditText code = (EditText) find(tab, R.id.codeInput, null);
        code.setText("nope1");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An unknown code brings the server's field error in a dialog, and the tab stays at
        // position 2.
        assertTrue(dialogText(), dialogText().contains("Code:\nis not a valid code")); // the server's field error
        assertEquals(2, tabs.getCurrentPosition());
        ShadowDialog.getLatestDialog().dismiss();
        code.setText("read20");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A valid code joins the group and moves the tabs to position 1.
        until("joined, on the activity tab", () -> member("amina", "Book club") && tabs.getCurrentPosition() == 1);

        tap(find(tab, R.id.scanCodeBtn, null));
        Intent scan = waitStarted();
        Activity scanner = start(BarcodeCaptureActivity.class, scan);
        ((EditText) scanner.findViewById(R.id.barcode_edit)).setText("RUN50");
        tap(scanner.findViewById(R.id.barcode_use_button));
        assertTrue(scanner.isFinishing());
        // The scanner's result code and Intent are handed back to the groups screen by hand with
        // receiveResult.
        shadowOf(a).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        until("joined by scan", () -> member("amina", "Runners"));
    }

    @Test
    public void job41_myGroups() {
        GroupsActivity g = start(GroupsActivity.class, GroupsActivity.createIntent(app));
        // The grid lists only groups the user belongs to.
        until("my groups", () -> shows(g, "Football fans") && shows(g, "Staff panel") && !shows(g, "Book club"));
        tap(find(g.getWindow().getDecorView(), R.id.cardView, "Staff panel"));
        TextView action = (TextView) fragment(g, GroupDetailFragment.class).getView().findViewById(R.id.actionBtn);
        assertEquals("Staff panel", g.getSupportActionBar().getTitle().toString());
        tap(action);
        // Leaving a private group hides the action button, since it joins by code only.
        until("left", () -> !member("amina", "Staff panel") && !action.isShown());
        g.onBackPressed();
        // Back pops the detail and the grid updates without the group just left; a second back
        // finishes the activity.
        until("the updated grid", () -> !shows(g, "Private panel for our staff.") && shows(g, "Football fans") && !shows(g, "Staff panel"));
        g.onBackPressed();
        assertTrue(g.isFinishing());
    }

    /** Recreated (turned) with a group open, the screen keeps that group on top of its one grid. */
    @Test
    public void job41_anOpenGroupStaysOnTopWhenRecreated() {
        ActivityController<GroupsActivity> screen = Robolectric.buildActivity(GroupsActivity.class, GroupsActivity.createIntent(app)).setup();
        tap(find(screen.get().getWindow().getDecorView(), R.id.cardView, "Staff panel"));
        fragment(screen.get(), GroupDetailFragment.class);
        // Recreation stands in for turning the device while the group's detail is open.
        GroupsActivity g = screen.recreate().get();
        long end = System.currentTimeMillis() + 2000; // a reload's answer, were one asked, comes meanwhile
        // Waits for groups data in TempStorage or for the two-second limit, whichever comes first,
        // then idles so any reload has applied.
        until("the screen", () -> TempStorage.getGroupsData() != null || System.currentTimeMillis() > end);
        shadowOf(getMainLooper()).idle();
        // The detail fragment must still be the top fragment in the container after recreation.
        assertTrue(g.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof GroupDetailFragment);
        // The activity is torn down explicitly because it was built with its own controller.
        screen.pause().stop().destroy();
    }
}
