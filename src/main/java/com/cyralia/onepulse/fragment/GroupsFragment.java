/*
 * Hosts a child back stack of group screens in fragmentContainer: the main list, then category
 * grids and group details added on top. While started, it gets EventBus events on the main thread
 * to open list items, handle back presses and refresh the bar. Every back stack change, and each
 * CheckGroupsBarPreferences event, recomputes the title and back button from the top child
 * fragment.
 */
package com.cyralia.onepulse.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindString;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.CheckGroupsBarPreferences;
import com.cyralia.onepulse.events.OnBackPressedEvent;
import com.cyralia.onepulse.events.OpenListItemEvent;
import com.cyralia.onepulse.model.Category;
import com.cyralia.onepulse.model.Group;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupsFragment extends BaseFragment {

    @BindString(R.string.groups)
    String defTitle;

    /**
     * False until the first time the bar is set at root level, so that first pass leaves the title
     * alone; later passes restore defTitle.
     */
    private boolean updateTitle;

    /**
     * Kept so the same main fragment instance is reused.
     */
    private GroupsMainFragment mainFragment;

    public static GroupsFragment newInstance() {
        return new GroupsFragment();
    }

    public GroupsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = GroupsFragment.class.getSimpleName();
        // Registered in onCreate so every push and pop on the child stack updates the bar.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                setBarPreferences();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration spans onStart to onStop, so events posted while stopped are not delivered
        // here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups, container, false);
        ButterKnife.bind(this, view);
        // When the view is recreated, the child manager still holds a fragment, so the main list
        // is not added a second time.
        if (getCurFragment() == null) {
            showMainGroupFragment();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    private void showMainGroupFragment() {
        if (mainFragment == null){
            mainFragment = GroupsMainFragment.newInstance();
        }
        setFragment(mainFragment);
    }

    private void showGroupsGridFragment(Category category) {
        setFragment(GroupsGridFragment.newInstance(category));
    }

    private void showGroupsGroupDetails(Group group) {
        setFragment(GroupDetailFragment.newInstance(group));
    }

    private Fragment getCurFragment() {
        return getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private void setFragment(Fragment fragment) {
        Fragment prevFragment = getCurFragment();
        // A screen of the same class as the current one is not added. For example, tapping a group
        // while a group detail is open does nothing. Each add is its own back stack entry, so the
        // main list counts as one entry.
        if (prevFragment == null || !fragment.getClass().equals(prevFragment.getClass())) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenListItemEvent event) {
        if (event.getModel() instanceof Category) {
            showGroupsGridFragment((Category) event.getModel());
        } else if (event.getModel() instanceof Group) {
            showGroupsGroupDetails((Group) event.getModel());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnBackPressedEvent event) {
        // With one entry left (the main list), back goes to doubleTapExit; otherwise the top
        // screen is popped.
        if (getChildFragmentManager().getBackStackEntryCount() <= 1){
            doubleTapExit();
        }else{
            getChildFragmentManager().popBackStack();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CheckGroupsBarPreferences event) {
        setBarPreferences();
    }

    private void setBarPreferences() {
        FragmentManager fm = getChildFragmentManager();
        // More than one entry means a grid or detail is on top, so the back button shows and the
        // title comes from that child.
        if (fm.getBackStackEntryCount() > 1) {
            showBackButton(true);
            Fragment f = fm.findFragmentById(R.id.fragmentContainer);
            if (f != null) {
                if (f instanceof GroupsGridFragment) {
                    setTitle(((GroupsGridFragment) f).getCategoryName());
                } else if (f instanceof GroupDetailFragment) {
                    setTitle(((GroupDetailFragment) f).getGroupName());
                }
            }
        } else {
            if (updateTitle) {
                setTitle(defTitle);
            } else {
                updateTitle = true;
            }
            showBackButton(false);
        }
    }

}
