/*
 * Feeds a RecyclerView with a leaderboard: getItemCount and getItemViewType turn the entry list
 * and the overflow flag into a row layout, onCreateViewHolder inflates a holder per row type, and
 * onBindViewHolder fills entry and title rows. Entry rows map back to list indexes through
 * getDataByPosition, which must agree with getItemViewType on where the overflow row sits. The
 * board kind, held as a string resource id, both titles the list and picks whether rows show
 * experience or earnings. The row whose name matches the given user's is drawn with inverted
 * colors.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.interfaces.BindingManager;
import com.cyralia.onepulse.model.LeaderBoard;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.RatingAvatar;
import com.cyralia.onepulse.view.RewardBadgeView;

import java.util.ArrayList;

/**
 * Lays out a leaderboard as a title row, one row per entry (with overflow shown, an overflow row
 * before the last entry) and a bottom spacer. A null or empty list shows nothing at all.
 */
public class RatingAdapter extends BaseRecyclerAdapter {

    private static final String TAG = RatingAdapter.class.getSimpleName();
    private ArrayList<LeaderBoard> items;
    /**
     * Rows beyond the entries and the optional overflow row: the title at the top and the spacer
     * at the bottom.
     */
    private int extraItemsCount = 2;
    private User user;
    /**
     * A string resource id; it is shown as the title and compared with R.string.most_xp and
     * R.string.biggest_earners to pick the row style.
     */
    private int type;
    private static final int VIEW_TYPE_TITLE = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    private static final int VIEW_TYPE_OVERFLOW = 3;
    private boolean isShowOverflow;
    protected Context context;

    public RatingAdapter(ArrayList<LeaderBoard> items, User user, int type) {
        // Copied so later changes to the caller's list do not alter the rows; null stays null and
        // yields zero rows.
        this.items = items != null ? new ArrayList<>(items) : null;
        this.user = user;
        this.type = type;
        setShowOverflow(true);
    }

    public RatingAdapter(ArrayList<LeaderBoard> items, User user, int type, boolean isShowOverflow, Context context) {
        this.items = items != null ? new ArrayList<>(items) : null;
        this.user = user;
        this.type = type;
        this.context = context;
        setShowOverflow(isShowOverflow);
    }

    /**
     * The adapter holds its own copy of the entries, so clearing it before the new copy leaves any
     * list a caller passed, or passes again, as it was.
     */
    public void setItems(ArrayList<LeaderBoard> items) {
        if (this.items != null) {
            this.items.clear();
        }
        this.items = items != null ? new ArrayList<>(items) : null;
        notifyDataSetChanged();
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;

        switch (viewType) {
            case 0:
                // bottom spacer
                vh = generateEmptyView(parent.getContext(), ViewGroup.LayoutParams.MATCH_PARENT,
                        parent.getResources().getDimensionPixelSize(R.dimen.space_big));
                break;
            case VIEW_TYPE_TITLE:
                LayoutInflater layoutInflaterTitle = LayoutInflater.from(parent.getContext());
                View viewTitle = layoutInflaterTitle.inflate(R.layout.item_leader_board_title, parent, false);
                vh = new TitleViewHolder(viewTitle);
                break;
            case VIEW_TYPE_OVERFLOW:
                LayoutInflater layoutInflaterOverflow = LayoutInflater.from(parent.getContext());
                View viewOverflow = layoutInflaterOverflow.inflate(R.layout.item_leader_board_overflow, parent, false);
                vh = new OverflowViewHolder(viewOverflow);
                break;
            case VIEW_TYPE_ITEM:
                LayoutInflater layoutInflaterItem = LayoutInflater.from(parent.getContext());
                View viewItem = layoutInflaterItem.inflate(R.layout.item_leader_board, parent, false);
                vh = new ViewHolder(viewItem);
                break;
            // Any type not listed above gets a zero-height empty view.
            default:
                vh = generateEmptyView(parent.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Overflow rows and spacers have nothing to fill, so only entry and title holders are
        // bound.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bindContent(type, user, getDataByPosition(position));
        }else if(holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).bindContent(type);
        }
    }

    public boolean isShowOverflow() {
        return isShowOverflow;
    }

    /**
     * getItemCount, getItemViewType and getDataByPosition all read this flag, so it changes both
     * the row count and which entry each row reads.
     */
    public void setShowOverflow(boolean isShowOverflow) {
        this.isShowOverflow = isShowOverflow;
    }


    @Override
    public int getItemCount() {

        int count = 0;

        if(this.items != null && !items.isEmpty()) {
            // For 5 entries this gives 1 + 2 + 5 = 8 rows with overflow and 7 without.
            count = (isShowOverflow ? 1 :  0) +  extraItemsCount + items.size();
        }
        return count;
    }

    private LeaderBoard getDataByPosition(int position) {
        // Position 0 is the title, so entry rows start one position later than their list index.
        int newPosition = position - 1;
        // With overflow shown, the last entry sits below the overflow row, at position count - 2,
        // and reads one entry earlier. For 8 rows, position 6 reads index 4.
        if(isShowOverflow && position == getItemCount() - 2) {
            newPosition--;
        }
        return items.get(newPosition);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so an id names a slot in the list, not a leaderboard entry.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        int vType = VIEW_TYPE_ITEM;

        // Checks run in this order, so the title wins over the other cases; for 8 rows with
        // overflow, 0 is the title, 7 the spacer, 5 the overflow, and 1 to 4 and 6 are entries.
        if (position == 0) {
            vType = VIEW_TYPE_TITLE;
        } else if(position == getItemCount() - 1) {
            // bottom spacer
            vType = 0;
        } else if(isShowOverflow && position == getItemCount() - 3) {
            vType = VIEW_TYPE_OVERFLOW;
        }

        return vType;
    }

    /**
     * Shows its layout as inflated; onBindViewHolder has no branch for it.
     */
    public static class OverflowViewHolder extends RecyclerView.ViewHolder {

        public OverflowViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder implements BindingManager<Integer> {

        @Bind(R.id.title)
        TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindContent(Integer type) {
            // Passing the Integer unboxes to setText(int), so the title shows the string resource
            // that type names.
            title.setText(type);
        }
    }

    /**
     * Not static, because bindContent reads the enclosing adapter's context when comparing names.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.ratingAvatar)
        RatingAvatar ratingAvatar;
        @Bind(R.id.userName)
        TextView userName;
        @Bind(R.id.earnersContainer)
        ViewGroup earnersContainer;
        @Bind(R.id.cash)
        TextView cash;
        @Bind(R.id.currencyBadgeView)
        RewardBadgeView currencyBadgeView;
        @Bind(R.id.xpContainer)
        ViewGroup xpContainer;
        @Bind(R.id.xpValue)
        TextView xpValue;
        @Bind(R.id.xpText)
        TextView xpText;

        /**
         * Colors come from resources at bind time and are swapped by inverseView for the user's
         * own row.
         */
        @BindColor(R.color.white)
        int white;
        @BindColor(R.color.dimGrey)
        int dimGrey;
        @BindColor(R.color.purple)
        int purple;
        @BindColor(R.color.black)
        int black;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindContent(int type, User user, LeaderBoard data) {
            // A row counts as the given user's when its display name equals the user's display
            // name for the adapter's context; either branch restyles the row, so a recycled holder
            // drops the previous row's colors.
            if (data.getDisplayName().equals(user.getDisplayName(RatingAdapter.this.context))) {
                inverseView(type,true);
            } else {
                inverseView(type,false);
            }

            // The rank is shown as text inside the avatar.
            ratingAvatar.setPosition(String.valueOf(data.getRank()));
            userName.setText(data.getDisplayName());
            ratingAvatar.setImageUrl(data.getAvatar());

            // Only the value for the current board kind is filled in; inverseView has already
            // hidden the other container.
            if(type == R.string.most_xp) {
                xpValue.setText(data.getExperience());
            }else if(type== R.string.biggest_earners){
                cash.setText(Utils.getFormattedCashValue(cash.getContext(), data.getEarnings()));
                currencyBadgeView.setRewardBadgeText(Utils.getCurrencySymbolLocalised(currencyBadgeView.getContext()));
            }
        }

        /**
         * Sets every color the row uses, picking the highlighted pair when isInverse is true:
         * purple background with white text, otherwise white background with grey or black text.
         */
        private void inverseView(int type,boolean isInverse) {
            itemView.setBackgroundColor(isInverse ? purple : white);
            ratingAvatar.setDecorColor(isInverse ? white : purple);
            ratingAvatar.setPositionTextColor(isInverse ? purple : white);
            ratingAvatar.setTextShadowed(!isInverse);
            userName.setTextColor(isInverse ? white : dimGrey);

            // Exactly one container is made visible for the two known kinds; for any other type
            // both keep their current visibility and colors.
            switch (type) {
                case R.string.most_xp:
                    earnersContainer.setVisibility(View.GONE);
                    xpContainer.setVisibility(View.VISIBLE);
                    xpValue.setTextColor(isInverse ? white : black);
                    xpText.setTextColor(isInverse ? white :black);
                    break;
                case R.string.biggest_earners:
                    xpContainer.setVisibility(View.GONE);
                    earnersContainer.setVisibility(View.VISIBLE);
                    cash.setTextColor(isInverse ? white : dimGrey);
                    currencyBadgeView.setRewardRingColor(isInverse ? white : black);
                    currencyBadgeView.setRewardBadgeTextColor(isInverse ? white : black);
                    break;
            }

        }
    }
}
