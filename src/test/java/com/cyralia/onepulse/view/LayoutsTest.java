/*
 * Runs one parameterized case per file in src/main/res/layout: it inflates the layout under
 * AppTheme, then runs each $$ViewBinder that BINDERS maps to that layout against the inflated
 * view. layouts turns BINDERS into a layout-to-binders map and walks the compiled classes first,
 * failing before any case runs if a binder is missing from BINDERS. Both paths are relative to the
 * working directory, so the test expects to run from the module root. Binding goes into an
 * instance allocated without a constructor, so activities and fragments need no framework setup.
 */
package com.cyralia.onepulse.view;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.fragment.EmptyFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import butterknife.ButterKnife;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import sun.misc.Unsafe;

/**
 * Every layout inflates under the app theme (a merge root into a parent), and every compiled
 * $$ViewBinder binds against the layout its class inflates: a missing id or a wrong view class
 * fails, and so does a binder with no layout listed.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LayoutsTest {

    /** Binder (class name after com.cyralia.onepulse.) to the layouts its class inflates. */
    private static final String[][] BINDERS = {
            {"activity.CashWithdrawActivity", "activity_cash_withdraw"},
            {"activity.ExplanationActivity", "activity_explanation"},
            {"activity.ExplanationActivity$ExplanationFragment", "fragment_explanation"},
            {"activity.GroupsActivity", "activity_groups"},
            {"activity.LPInfoActivity", "activity_lpinfo"},
            {"activity.LoginActivity", "activity_login"},
            {"activity.ProfileInformationActivity", "activity_profile_information"},
            {"activity.PulseActivity", "activity_pulse"},
            {"activity.PulseResultsActivity", "activity_results"},
            {"activity.RatingActivity", "activity_rating"},
            {"activity.RegisterActivity", "activity_register"},
            {"activity.SectionsActivity", "activity_sections"},
            {"activity.SelectUsernameActivity", "activity_select_username"},
            {"adapter.ActivityFeedAdapter$AchievementMessageItem", "item_activity_achievement_message"},
            {"adapter.ActivityFeedAdapter$CashWithdrawItemHolder", "item_activity_cash_withdrawal_message"},
            {"adapter.ActivityFeedAdapter$DateItemHolder", "item_date"},
            {"adapter.ActivityFeedAdapter$FriendAcceptedMessageItemHolder", "item_activity_friend_accepted_message"},
            {"adapter.ActivityFeedAdapter$FriendInviteMessageItemHolder", "item_activity_friend_invite_message"},
            {"adapter.ActivityFeedAdapter$FriendInviteMessageReceivedItemHolder", "item_activity_friend_invite_received"},
            {"adapter.ActivityFeedAdapter$GenericMessageItemHolder", "item_activity_community_message"},
            {"adapter.ActivityFeedAdapter$HistoricalActivityItemHolder", "item_activity_historical_pulse"},
            {"adapter.ActivityFeedAdapter$JoinCommunityMessageItemHolder", "item_activity_join_community"},
            {"adapter.ActivityFeedAdapter$MessageItemHolder", "item_activity_input_message"},
            {"adapter.ActivityFeedAdapter$QueueStatusItemHolder", "item_activity_queue_status_message"},
            {"adapter.FriendsAdapter$ViewHolder", "item_friend"},
            {"adapter.GroupsAdapter$ItemRowHolder", "item_groups_feed_list_row"},
            {"adapter.GroupsGridRecyclerAdapter$GroupViewHolder", "item_groups_grid_group"},
            {"adapter.GroupsRowRecyclerAdapter$FeaturedViewHolder", "item_groups_feed_featured"},
            {"adapter.GroupsRowRecyclerAdapter$GroupViewHolder", "item_groups_feed_group"},
            {"adapter.OptionsRecyclerAdapter$OptionItemHolder", "item_option"},
            {"adapter.PulseAdapter$CheckableViewHolder", "pulse_checkable_item"},
            {"adapter.PulseAdapter$CommentHolder", "pulse_comment"},
            {"adapter.ProfileInfoRecyclerAdapter$OptionSubItemHolder", "item_profile_info_sub"},
            {"adapter.ProfileInfoRecyclerAdapter$OptionTitleItemHolder", "item_profile_info_title"},
            {"adapter.PulsesFeedAdapter$SpaceHolder", "item_space"},
            {"adapter.PulsesFeedAdapter$SystemPulseViewHolder", "item_pulse_feed_system"},
            {"adapter.PulsesFeedAdapter$UnlockCodeViewHolder", "item_code_unlock"},
            {"adapter.PulsesFeedAdapter$ViewHolder", "item_pulse_feed"},
            {"adapter.RatingAdapter$TitleViewHolder", "item_leader_board_title"},
            {"adapter.RatingAdapter$ViewHolder", "item_leader_board"},
            // binds resources only
            {"adapter.PulseAdapter", "item_space"},
            {"adapter.ResultsAdapter", "result_barchart_layout"},
            {"view.pulse_recyclerview.ShowCheckboxItemAnimator", "item_space"},
            {"adapter.holder.CoverHeaderHolder", "pulse_cover_header"},
            {"adapter.holder.DraggableViewHolder", "pulse_draggable_item"},
            {"adapter.holder.PulseCompletedHeaderHolder", "holder_pulse_completed_text"},
            {"adapter.holder.PulseHeaderHolder", "pulse_card_header"},
            {"adapter.holder.PulseImageHolder", "holder_circle_imageview"},
            {"adapter.holder.PulseIntroHolder", "holder_pulse_intro"},
            {"adapter.holder.PulseLinkTypePageHolder", "holder_pulse_link_type"},
            {"adapter.holder.PulseOpenTextHolder", "holder_pulse_open_text"},
            {"adapter.holder.PulseSliderHolder", "holder_pulse_slider"},
            {"adapter.holder.PulseVideoHolder", "holder_pulse_video"},
            {"adapter.holder.results.BarChartViewHolder", "result_barchart_layout"},
            {"adapter.holder.results.ImagesViewHolder", "result_image_layout"},
            {"adapter.holder.results.PieChartViewHolder", "result_exclusive_layout", "result_yes_no_layout"},
            {"adapter.holder.results.ShareHolder", "result_barchart_layout"},
            {"adapter.holder.results.SliderViewHolder", "result_slider_layout"},
            {"dialog.PulseReadyDialog", "dialog_pulse_ready"},
            {"fragment.ActivitiesFeedFragment", "fragment_activity"},
            {"fragment.AgreementMapFragment", "fragment_agreement_map"},
            {"fragment.BasePulseFragment", "fragment_pulse"},
            {"fragment.CodeConfirmationFragment", "fragment_code_confirmation"},
            {"fragment.DemographicPulseFragment", "fragment_demographics_card"},
            {"fragment.EditAccountFragment", "fragment_edit_account"},
            {"fragment.FriendsFragment", "fragment_friends"},
            {"fragment.GroupDetailFragment", "fragment_group_detail"},
            {"fragment.GroupsFragment", "fragment_groups"},
            {"fragment.GroupsGridFragment", "fragment_grid_groups"},
            {"fragment.GroupsMainFragment", "fragment_groups_main"},
            {"fragment.LeaderBoardPulseFragment", "fragment_leader_board"},
            {"fragment.MobilePhoneFragment", "fragment_mobile_phone"},
            {"fragment.OptionsFragment", "fragment_options"},
            {"fragment.ProfileFragment", "fragment_profile"},
            {"fragment.ProfileInfoFragment", "fragment_profile_information_list"},
            {"fragment.PulseLevelUpFragment", "fragment_pulse_level_up"},
            {"fragment.PulsePointsFragment", "fragment_pulse_points"},
            {"fragment.PulseRewardFragment", "fragment_pulse_reward"},
            {"fragment.PulseThankYouFragment", "fragment_pulse_thank_you"},
            {"fragment.PulsesFeedFragment", "fragment_pulses_feed"},
            {"fragment.WelcomeFragment", "fragment_welcome"},
            {"view.RatingAvatar", "rating_avatar"},
            {"view.VerificationView", "verification_view"},
    };

    /**
     * name = "{0}" names each case after its layout.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> layouts() throws Exception {
        // A row listing several layouts (PieChartViewHolder) adds its binder to each of them. A
        // layout listed in several rows (item_space) collects all of those binders.
        Map<String, List<String>> bindersByLayout = new HashMap<>();
        // Every binder name in BINDERS, used for the coverage check below.
        List<String> mapped = new ArrayList<>();
        for (String[] row : BINDERS) {
            mapped.add(row[0]);
            for (int i = 1; i < row.length; i++) {
                bindersByLayout.computeIfAbsent(row[i], k -> new ArrayList<>()).add(row[0]);
            }
        }
        // Compiled classes are read from target/classes, relative to the working directory.
        Path classes = Paths.get("target/classes/com/cyralia/onepulse");
        try (Stream<Path> files = Files.walk(classes)) {
            // Turns a path such as adapter/FriendsAdapter$ViewHolder$$ViewBinder.class into
            // adapter.FriendsAdapter$ViewHolder, the form used in BINDERS.
            files.map(p -> classes.relativize(p).toString().replace(File.separatorChar, '.'))
                    .filter(name -> name.endsWith("$$ViewBinder.class"))
                    .map(name -> name.substring(0, name.length() - "$$ViewBinder.class".length()))
                    .filter(binder -> !mapped.contains(binder))
                    .findAny().ifPresent(binder -> {
                        // Thrown while the parameters are built, so the whole class fails instead
                        // of a single case.
                        throw new AssertionError("no layout listed for the binder of " + binder);
                    });
        }
        List<Object[]> params = new ArrayList<>();
        // One case per layout file. A layout that no binder lists gets an empty list and is only
        // inflated.
        for (File file : new File("src/main/res/layout").listFiles()) {
            // Dropping .xml leaves the name of the R.layout field.
            String layout = file.getName().replace(".xml", "");
            // The raw XML is kept so that the test can detect a merge root.
            params.add(new Object[]{layout, new String(Files.readAllBytes(file.toPath())),
                    bindersByLayout.getOrDefault(layout, new ArrayList<>())});
        }
        return params;
    }

    private final String layout;
    private final String xml;
    private final List<String> binders;

    public LayoutsTest(String layout, String xml, List<String> binders) {
        this.layout = layout;
        this.xml = xml;
        this.binders = binders;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void inflatesAndBinds() throws Exception {
        // The AppTheme wrapper lets theme attributes in the layouts resolve.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // Finds the resource id through the R.layout field of the same name.
        int id = R.layout.class.getField(layout).getInt(null);
        // A merge root can only be inflated into a parent with attachToRoot true. The view
        // returned is then the FrameLayout parent, and binders look up ids inside it.
        View view = xml.contains("<merge")
                ? LayoutInflater.from(context).inflate(id, new FrameLayout(context), true)
                : LayoutInflater.from(context).inflate(id, null);
        assertNotNull(view);

        // Reads Unsafe's singleton field by reflection, because allocateInstance is needed below.
        Field field = Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Unsafe unsafe = (Unsafe) field.get(null);
        for (String binder : binders) {
            Class<?> target = Class.forName("com.cyralia.onepulse." + binder);
            // The binder class is the target's name plus $$ViewBinder, created through its
            // no-argument constructor.
            ButterKnife.ViewBinder<Object> viewBinder = (ButterKnife.ViewBinder<Object>)
                    Class.forName(target.getName() + "$$ViewBinder").getDeclaredConstructor().newInstance();
            // the abstract card base binds into its plainest subclass
            Class<?> instance = binder.equals("fragment.BasePulseFragment") ? EmptyFragment.class : target;
            // allocateInstance creates the target without running any constructor, and abstract
            // classes can't be allocated this way. Finder.VIEW looks ids up in the inflated view,
            // so a missing required id or a wrong view class throws and fails the case.
            viewBinder.bind(ButterKnife.Finder.VIEW, unsafe.allocateInstance(instance), view);
        }
    }
}
