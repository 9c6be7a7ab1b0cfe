/*
 * Shows groups in a two-column grid: either the groups of one category or a given list of the
 * user's own groups, depending on which argument the factory put in the bundle. onCreateView binds
 * the views, reads that argument and calls setUpAdapter, which builds the adapter, the grid layout
 * and its spacing decoration. While the fragment is started it is registered on the default
 * EventBus, and each UpdateGroupsDataEvent replaces the grid's groups with the matching part of
 * the new data. When the view is destroyed, the adapter's destroyRenderScript is called before the
 * views are unbound.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.GroupsGridRecyclerAdapter;
import com.cyralia.onepulse.events.UpdateGroupsDataEvent;
import com.cyralia.onepulse.model.Category;
import com.cyralia.onepulse.model.Group;
import com.cyralia.onepulse.model.GroupsData;
import com.cyralia.onepulse.view.decorators.GridItemDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupsGridFragment extends BaseFragment {

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindDimen(R.dimen.big_margin)
    int itemsMargin;

    /**
     * Used both as the grid's span count and as the column count handed to the item decoration, so
     * the two stay in step.
     */
    private static final int COLUMNS_COUNT = 2;

    private GroupsGridRecyclerAdapter mAdapter;
    /**
     * Set only in category mode and null in my-groups mode, which is how onEvent tells the two
     * modes apart.
     */
    private Category category;

    /**
     * Category mode stores the category under the key "category", which onCreateView checks first.
     */
    public static GroupsGridFragment newInstance(Category category) {
        GroupsGridFragment fragment = new GroupsGridFragment();
        Bundle args = new Bundle();
        args.putParcelable("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * My-groups mode stores the list under "groups"; onCreateView reads it only when no "category"
     * key is present.
     */
    public static GroupsGridFragment newInstance(ArrayList<Group> myGroups) {
        GroupsGridFragment fragment = new GroupsGridFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("groups", myGroups);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = GroupsGridFragment.class.getSimpleName();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from start to stop, so updates posted while the fragment is stopped are not
        // delivered to it.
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
        View view = inflater.inflate(R.layout.fragment_grid_groups, container, false);
        ButterKnife.bind(this, view);

        if (getArguments().containsKey("category")) {
            category = getArguments().getParcelable("category");
            // category must be assigned before this call, because setUpAdapter with null reads the
            // groups from it.
            setUpAdapter(null);
        } else if (getArguments().containsKey("groups")) {
            setUpAdapter(getArguments().getParcelableArrayList("groups"));
        }

        return view;
    }

    private void setUpAdapter(ArrayList<Group> myGroups) {
        // A non-null list means my-groups mode; null means the groups come from category, which
        // must then be non-null.
        final boolean isShowMyOnly = myGroups != null;

        mAdapter = new GroupsGridRecyclerAdapter(activity, isShowMyOnly ? myGroups : category.getGroups(), isShowMyOnly);
        final GridLayoutManager glm = new GridLayoutManager(activity, COLUMNS_COUNT);
        // The lookup reads mAdapter at layout time, so it follows the view types of whatever list
        // the adapter holds then; with COLUMNS_COUNT 2, two item cells share one row.
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // VIEW_TYPE_ITEM items take a single column, all others span the full row
                return mAdapter.getItemViewType(position) == GroupsGridRecyclerAdapter.VIEW_TYPE_ITEM ?
                        1 : glm.getSpanCount();
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(glm);
        recyclerView.setAdapter(mAdapter);
        // The extra-item count and the unlock flag are read once here, so later setGroups calls do
        // not pass new values to this decoration.
        recyclerView.addItemDecoration(new GridItemDecoration(itemsMargin, COLUMNS_COUNT,
                mAdapter.getExtraItemsCount(), !mAdapter.isShowingUnlock()));
    }

    /**
     * Only valid in category mode, because category is null otherwise.
     */
    public String getCategoryName() {
        return category.getName();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateGroupsDataEvent event) {
        GroupsData data = event.getData();

        if (data == null) return;

        // In category mode, the category is looked up again by id in the new data. If the id is
        // missing, the grid keeps its category and its current items.
        if (category != null) {
            Category updated = data.findCategoryById(category.getId());
            if (updated != null) {
                category = updated;
                if (mAdapter != null)
                    mAdapter.setGroups(category.getGroups());
                else
                    setUpAdapter(null);
            }
        } else {
            // My-groups mode takes the user's own groups from the new data in place of the list
            // that came as the argument.
            mAdapter.setGroups(event.getData().getMyGroups());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mAdapter is null if neither argument key was present, because then no adapter was
        // created.
        if (mAdapter != null)
            mAdapter.destroyRenderScript();
        // Unbinding comes after the adapter call; recyclerView stays null from here until the next
        // onCreateView.
        ButterKnife.unbind(this);
    }
}
