/*
 * Shows one group's image, description and membership badge, plus either a join/leave button or,
 * for a private group the user has not joined, invite-code controls. Join and leave requests go
 * through OnePulseApi with this fragment as the response listener. onResponse swaps in the
 * refreshed Group found by id, stores the parsed GroupsData in TempStorage and posts an
 * UpdateGroupsDataEvent. The joinGroup flag marks which action is in flight, and it decides in
 * onResponse and refreshGroupData whether to poll, send a leave, or finish. The host activity must
 * implement ScanCodeListener; scanned or typed codes are handed to it, while codes entered in the
 * dialog are sent directly as join requests.
 */
package com.cyralia.onepulse.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.UpdateGroupsDataEvent;
import com.cyralia.onepulse.listeners.ScanCodeListener;
import com.cyralia.onepulse.model.Group;
import com.cyralia.onepulse.model.GroupsData;
import com.cyralia.onepulse.other.TempStorage;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class GroupDetailFragment extends BaseFragment implements Response.Listener<JSONObject> {

    /**
     * Argument key; when true the root view gets no top padding.
     */
    private static final String IS_SHOW_MY_ONLY = "IS_SHOW_MY_ONLY";

    @Bind(R.id.image)
    ImageView image;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.additionalBadge)
    ImageView additionalBadge;
    @Bind(R.id.groupDescription)
    TextView groupDescription;
    @Bind(R.id.actionBtn)
    TextView actionBtn;
    @Bind(R.id.codeInput)
    EditText codeInput;
    @Bind(R.id.privateGroupExtra)
    ViewGroup privateGroupExtra;

    /**
     * Pixel size filled in at bind time, applied as top padding unless show-my-only mode is set.
     */
    @BindDimen(R.dimen.progress_bar_top_margin)
    int topPadding;

    /**
     * Set from the host activity in init and cleared in onDetach, so the null checks skip
     * callbacks that arrive after detach.
     */
    protected ScanCodeListener scanCodeListener;

    /**
     * Replaced by the matching group from each response when it is found by id; otherwise keeps
     * its last data.
     */
    private Group group;
    /**
     * Last parsed groups list; null until a response arrives or after a response fails to parse.
     */
    private GroupsData groupsData;
    private final Handler handler = new Handler();
    /**
     * True while a join is in flight, false for a leave. It decides whether onResponse starts
     * polling and whether a poll that finds a token sends a leave.
     */
    private boolean joinGroup = false;

    public static GroupDetailFragment newInstance(Group group, boolean isShowMyOnly) {
        GroupDetailFragment fragment = new GroupDetailFragment();
        Bundle args = new Bundle();
        // Stored under the "groups" key that onCreateView reads back.
        args.putParcelable("groups", group);
        args.putBoolean(IS_SHOW_MY_ONLY, isShowMyOnly);
        fragment.setArguments(args);
        return fragment;
    }

    public static GroupDetailFragment newInstance(Group group) {
        return newInstance(group, false);
    }

    public GroupDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is also passed as the request tag for every API call made here.
        TAG = GroupDetailFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_detail, container, false);
        ButterKnife.bind(this, view);
        // Only the top padding changes: topPadding normally, 0 when show-my-only is set.
        view.setPadding(view.getPaddingLeft(), !getArguments().getBoolean(IS_SHOW_MY_ONLY, false) ? topPadding : 0, view.getPaddingRight(), view.getPaddingBottom());
        // group must be set before init runs, because init reads it.
        group = getArguments().getParcelable("groups");
        init();
        return view;
    }

    private void init(){
        try {
            // A failed cast is rethrown with a message naming this fragment's class.
            scanCodeListener = (ScanCodeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement HostInterface " + String.valueOf(getClass()));
        }
        String imageUrl = group.getImage();
        // The progress bar is shown only when there is an image to load. The callbacks null-check
        // it because the load can finish after unbind has cleared the field.
        if (!TextUtils.isEmpty(imageUrl)) {
            progressBar.setVisibility(View.VISIBLE);
            ImageUtils.loadImage(activity, imageUrl, image, new ImageUtils.LoadingListener() {
                @Override
                public void onSuccess() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFail() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        groupDescription.setText(group.getDescription());
        setUpViewDependsOnGroup();
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key sends the typed code to the host. Returning false leaves the event
                // unconsumed, so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE && scanCodeListener != null) {
                    scanCodeListener.useBarcode(codeInput.getText().toString());
                }
                return false;
            }
        });
    }

    private void setUpViewDependsOnGroup() {
        setAdditionalBadge();
        setActionView();
    }

    private void setAdditionalBadge() {
        // A member gets the checkmark; a private non-member gets the lock; a public non-member
        // gets no badge.
        if (!group.isPrivate() && !group.isMember()) {
            additionalBadge.setVisibility(View.INVISIBLE);
        } else {
            additionalBadge.setImageResource(group.isMember() ? R.drawable.ic_checkbox_checked : group.isPrivate() ? R.drawable.private_lock : -1);
            additionalBadge.setVisibility(View.VISIBLE);
        }
    }

    private void setActionView() {
        // Only private non-members get the code controls. For example, a public group the user has
        // not joined shows the Join button.
        if (group.isPrivate() && !group.isMember()) {
            setViewAsPrivate();
        } else {
            setViewDefault();
        }
    }

    private void setViewAsPrivate() {
        privateGroupExtra.setVisibility(View.VISIBLE);
        actionBtn.setVisibility(View.GONE);
    }

    private void setViewDefault() {
        privateGroupExtra.setVisibility(View.GONE);
        actionBtn.setVisibility(View.VISIBLE);
        // Text and background both follow membership, so a member sees a Leave button and a
        // non-member sees Join.
        actionBtn.setText(group.isMember() ? R.string.leave_group : R.string.join_group);
        actionBtn.setBackgroundResource(group.isMember() ? R.drawable.groups_leave_btn_selector : R.drawable.groups_join_btn_selector);
    }

    public String getGroupName() {
        return group.getName();
    }

    /**
     * Returns null before any response or after a failed parse.
     */
    public GroupsData getUpdatedGroupsData() {
        return groupsData;
    }

    @OnClick(R.id.scanCodeBtn)
    public void inviteCodeClicked(View view) {
        if (scanCodeListener != null) {
            scanCodeListener.startScanningCode();
        }
    }

    @OnClick(R.id.enterCodeBtn)
    public void enterCodeClicked(View view) {
        showCodeInputDialog();
    }

    /**
     * The dialog inflates code_input_layout. On OK the code is trimmed; an empty code sends
     * nothing and shows no progress dialog.
     */
    private void showCodeInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.enter_code_to_join);
        View viewInflated = LayoutInflater.from(activity).inflate(R.layout.code_input_layout, (ViewGroup) getView(), false);
        final EditText input = (EditText) viewInflated.findViewById(R.id.input);
        builder.setView(viewInflated);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String code = input.getText().toString().trim();
                if (!TextUtils.isEmpty(code)) {
                    showProgressDialog();
                    joinGroup = true;
                    // joinGroup is set before the request, so onResponse handles the reply as a
                    // join.
                    OnePulseApi.joinGroup(TAG, code, GroupDetailFragment.this, getDefaultErrorListener());
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @OnClick(R.id.actionBtn)
    public void onActionBtnClicked(View view) {
        // The progress dialog opens before branching. onResponse or the polling closes it.
        showProgressDialog();
        if (group.isMember()) {
            joinGroup = false;
            // A member without a data token is polled at once (delay 0). Because joinGroup is
            // false, the first poll that finds a token sends the leave.
            if (canLeave()) {
                OnePulseApi.leaveGroup(TAG, group.getDataToken(), this, getDefaultErrorListener());
            } else {
                refreshGroupData(0);
            }
        } else {
            joinGroup = true;
            OnePulseApi.joinGroup(TAG, group.getCode(), this, getDefaultErrorListener());
        }
    }

    private boolean canLeave() {
        // A token counts only when it is non-null and non-empty.
        return group.getDataToken() != null && !group.getDataToken().isEmpty();
    }

    // Polls the groups list until the group's data token is available
    private void refreshGroupData(final int delay) {
        // Each poll posts itself again with the same delay until canLeave() holds. A poll still
        // pending when the view is destroyed is dropped.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OnePulseApi.getGroups(TAG, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utils.logd(TAG, response.toString());
                        // A response that fails to parse stops the polling and closes the progress
                        // dialog.
                        groupsData = new GroupsData().parse(response);
                        if (groupsData == null) {
                            dismissProgressDialog();
                        } else {
                            TempStorage.setGroupsData(groupsData);
                            EventBus.getDefault().post(new UpdateGroupsDataEvent(groupsData));
                            // A group missing from the refreshed list keeps its last data and
                            // ends the polling.
                            Group updated = groupsData.findGroupById(group.getId());
                            group = updated != null ? updated : group;
                            // A token found during a leave triggers the leave. During a join, a
                            // token (or a missing group) ends the polling and redraws the view.
                            // For example, after a join, the poll that first sees a token redraws
                            // the view as a member.
                            if (canLeave() && !joinGroup) {
                                OnePulseApi.leaveGroup(TAG, group.getDataToken(), GroupDetailFragment.this, getDefaultErrorListener());
                            } else if (updated != null && !canLeave()) {
                                refreshGroupData(delay);
                            } else {
                                setUpViewDependsOnGroup();
                                dismissProgressDialog();
                            }
                        }
                    }
                }, getDefaultErrorListener());
            }
        }, delay);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Pending polls are dropped here because they would touch views that unbind has just
        // nulled.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResponse(JSONObject response) {
        Utils.logd(TAG, response.toString());
        // optInt gives 0 when status_code is absent, so such a reply never starts polling.
        int codeResult = response.optInt("status_code");
        groupsData = null;
        groupsData = new GroupsData().parse(response);
        if (groupsData == null) {
            dismissProgressDialog();
        } else {
            Group updated = groupsData.findGroupById(group.getId());
            group = updated != null ? updated : group;
            // When a join makes this group joined but it has no token yet, polling starts after
            // 1000 ms so a later leave has a token. In every other case the request is finished
            // here.
            if (codeResult == 200 && joinGroup && group.isMember() && !canLeave()) {
                refreshGroupData(1000);
            } else {
                dismissProgressDialog();
            }
            // The list is stored and broadcast even when this group is missing from it; the view
            // is redrawn only when the group was found.
            TempStorage.setGroupsData(groupsData);
            EventBus.getDefault().post(new UpdateGroupsDataEvent(groupsData));
            if (updated != null) {
                setUpViewDependsOnGroup();
            }
        }
    }

    @Override
    public void onDetach() {
        // Cleared before detaching so later editor or click callbacks no longer reach the old
        // activity.
        scanCodeListener = null;
        super.onDetach();
    }

}
