/*
 * Builds the groups feed as a vertical list of rows: an empty header, an optional unlock-code row,
 * an optional featured-groups row, then one row per category. getItemViewType and
 * getDataForPosition work out the row kind and category index from the position, using
 * isShowingUnlock and data.hasFeatured() as offsets, so the two must stay in agreement. Each
 * featured or category row is an ItemRowHolder that shows its groups in a horizontal nested list
 * and passes the adapter's RenderScript to that list's adapter. setData replaces the whole data
 * set between the base class's awaitIfNeeded and countDown calls.
 */
package com.cyralia.onepulse.adapter;

import android.renderscript.RenderScript;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.OpenListItemEvent;
import com.cyralia.onepulse.model.Category;
import com.cyralia.onepulse.model.Group;
import com.cyralia.onepulse.model.GroupsData;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * RecyclerView Adapter for displaying the Groups Feed
 * Handles the list of Featured Groups and Group Categories
 */
public class GroupsAdapter extends SyncUpdatingAdapter {
    private static final String TAG =GroupsAdapter.class.getSimpleName();

    private static final int VIEW_TYPE_UNLOCK_CODE = 1;
    private static final int VIEW_TYPE_ITEM_FEATURED_GROUP = 2;
    private static final int VIEW_TYPE_ITEM_CATEGORIES_GROUP = 3;

    private GroupsData data;
    private RenderScript renderScript;
    /**
     * When true, position 1 is the unlock-code row and every later row shifts down by one.
     */
    private boolean isShowingUnlock = true;


    public GroupsAdapter(GroupsData data, RenderScript renderScript) {
        this.renderScript = renderScript;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        switch (viewType) {
            case VIEW_TYPE_UNLOCK_CODE:
                // The unlock row reuses the holder class from PulsesFeedAdapter; onBindViewHolder
                // here gives it no data.
                vh = new PulsesFeedAdapter.UnlockCodeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_code_unlock, parent, false));
                break;
            case VIEW_TYPE_ITEM_FEATURED_GROUP:
            // Featured and category rows share one layout and one holder class; onBindViewHolder
            // tells them apart by view type.
            case VIEW_TYPE_ITEM_CATEGORIES_GROUP:
                vh = new ItemRowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_groups_feed_list_row, parent, false), renderScript);
                break;
            case 0:
                // Type 0 is the top header spacer, with its height taken from
                // activity_space_item_height.
                vh = generateEmptyView(parent.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, parent.getResources().getDimensionPixelSize(R.dimen.activity_space_item_height));
                break;
            default:
                vh = generateEmptyView(parent.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, 0);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's view type, not the position, decides between featured and category binding,
        // so both rely on getItemViewType.
        int viewType = holder.getItemViewType();
        if (holder instanceof ItemRowHolder) {
            if (viewType == VIEW_TYPE_ITEM_FEATURED_GROUP) {
                ((ItemRowHolder) holder).setAsFeatured(data.getFeatured());

            } else {
                ((ItemRowHolder) holder).bindContent(getDataForPosition(position));
            }
        }
    }

    private Category getDataForPosition(int position) {
        int index;

        if (isShowingUnlock) {
            // Subtracts the rows above the first category: the header, the unlock row, and the
            // featured row when present. For example, with unlock shown and featured present,
            // position 3 gives category 0 and position 5 gives category 2.
            index = position - (data.hasFeatured() ? 3 : 2);
        } else {
            // Without the unlock row the offset drops by one; for example, with featured present,
            // position 2 gives category 0.
            index = position - (data.hasFeatured() ? 2 : 1);
        }

        return data.getCategories().get(index);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (data != null) {
            count = data.size();
            // A null data set, or one whose size is 0, shows nothing, not even the header.
            if (count > 0) {    //add the empty header item
                // Adds the header row, and the unlock row when shown, on top of data.size(); for
                // example, size 4 with unlock gives 6.
                count++;
                if (isShowingUnlock) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Synchronized so that two callers cannot interleave their await, swap, notify and countDown
     * steps.
     */
    public synchronized void setData(GroupsData data) {
        awaitIfNeeded();

        this.data = data;
        // Every row is redrawn, since all positions can shift when the featured row appears or
        // disappears.
        notifyDataSetChanged();

        countDown();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int returnedType;
        switch (position) {
            case 0:
                returnedType = 0;
                break;
            case 1:
                if (isShowingUnlock) {
                    returnedType = VIEW_TYPE_UNLOCK_CODE;
                    break;
                }
                // Without the unlock row, position 1 is the featured row if there is one,
                // otherwise the first category.
                returnedType = data.hasFeatured() ? VIEW_TYPE_ITEM_FEATURED_GROUP : VIEW_TYPE_ITEM_CATEGORIES_GROUP;
                break;
            case 2:
                // Position 2 is the featured row only when the unlock row pushed it down from
                // position 1; in every other case it is a category.
                returnedType = (data.hasFeatured() && isShowingUnlock) ? VIEW_TYPE_ITEM_FEATURED_GROUP : VIEW_TYPE_ITEM_CATEGORIES_GROUP;
                break;
            default:
                // Positions 3 and above are always categories.
                returnedType = VIEW_TYPE_ITEM_CATEGORIES_GROUP;
                break;
        }
        return returnedType;
    }


    /**
     * Holds the data sets of a single row of the Featured and Categories Groups repeating item view
     * A category can have multiple Groups, should be displayed in a horizontal scrolling list
     * only featured have custom title (R.string.featured)
     *
     * The Categories Groups View contains a section header that shows the category name
     * and a "View All" button
     * Featured Groups view hides the "View All" button
     */
    public static class ItemRowHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.recycler_view_list)
        RecyclerView recyclerView;
        @Bind(R.id.title)
        TextView title;
        @Bind(R.id.viewAllBtn)
        View viewAllBtn;

        @BindString(R.string.featured)
        String featured;

        private Category category;
        private RenderScript renderScript;

        /**
         * The RenderScript is held only to hand to each nested GroupsRowRecyclerAdapter.
         */
        public ItemRowHolder(View itemView, RenderScript renderScript) {
            super(itemView);

            this.renderScript = renderScript;
            ButterKnife.bind(this, itemView);
        }

        public void setAsFeatured(ArrayList<Group> featured) {
            // Featured rows get the fixed featured string as their title instead of a category
            // name.
            title.setText(this.featured);
            // INVISIBLE keeps the button's space in the layout, and an invisible view receives no
            // clicks, so showAll fires only from category rows.
            viewAllBtn.setVisibility(View.INVISIBLE);
            createList(featured, GroupsRowRecyclerAdapter.TYPE_FEATURED);
        }

        public void bindContent(Category category) {
            this.category = category;
            title.setText(category.getName());
            // Visibility is reset on every bind because a recycled holder may previously have
            // shown the featured row.
            viewAllBtn.setVisibility(View.VISIBLE);
            createList(category.getGroups(), GroupsRowRecyclerAdapter.TYPE_REGULAR);
        }

        private void createList(ArrayList<Group> group, int type) {
            // A new horizontal layout manager and a new GroupsRowRecyclerAdapter are created on
            // each bind, replacing whatever the recycled row showed before.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(new GroupsRowRecyclerAdapter(recyclerView.getContext(), group, type, renderScript));
        }

        @OnClick(R.id.viewAllBtn)
        public void showAll(View view) {
            // Posts the category from the most recent bindContent.
            EventBus.getDefault().post(new OpenListItemEvent<Category>(category));
        }
    }
}
