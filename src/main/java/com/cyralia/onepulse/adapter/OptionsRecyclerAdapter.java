/*
 * Shows one demographic question as a selectable list: a title row at position 0, one row per
 * option, and a spacer row at the end, so option i sits at adapter position i + 1. The constructor
 * copies the options and reads the question text and the min and max selection counts. Tapping a
 * row runs select, which applies those limits, updates the Option in the adapter's own list and
 * redraws the affected rows. Callers read the result back through getItems or getSelectedOption.
 */
package com.cyralia.onepulse.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.Demographics;
import com.cyralia.onepulse.model.Option;
import com.cyralia.onepulse.utils.Utils;

import java.util.ArrayList;

public class OptionsRecyclerAdapter extends BaseRecyclerAdapter {
    private static final String TAG = OptionsRecyclerAdapter.class.getSimpleName();

    private static final int VIEW_TYPE_TITLE = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    private int min;
    private int max;
    private String title;
    private ArrayList<Option> items;
    private RecyclerView recyclerView;

    public OptionsRecyclerAdapter(RecyclerView recyclerView, Demographics demographics) {
        copyData(demographics.getValues());
        this.recyclerView = recyclerView;
        title = demographics.getText();
        min = demographics.getMin();
        max = demographics.getMax();
    }

    /**
     * Builds a new list from each Option's clone(), so selection changes are made on this
     * adapter's list and not on the list object held by the Demographics passed in.
     */
    private void copyData(ArrayList<Option> oldList) {
        items = new ArrayList<>();
        for (Option option : oldList) {
            items.add(option.clone());
        }

        Log.d(TAG, "OptionsRecyclerAdapter: original: " + oldList);
        Log.d(TAG, "OptionsRecyclerAdapter: copy: " + items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case VIEW_TYPE_TITLE:
                holder = new ProfileInfoRecyclerAdapter.OptionTitleItemHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_profile_info_title, parent, false));
                break;
            // View type 0 is the closing spacer row, which getItemViewType gives to the last
            // position.
            case 0:
                holder = generateEmptyView(parent.getContext(), ViewGroup.LayoutParams.MATCH_PARENT,
                        parent.getResources().getDimensionPixelSize(R.dimen.space_big));
                break;
            default:
                holder = new OptionItemHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_option, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == VIEW_TYPE_ITEM) {
            ((OptionItemHolder) holder).bindData(position);
        } else if (holder.getItemViewType() == VIEW_TYPE_TITLE) {
            ((ProfileInfoRecyclerAdapter.OptionTitleItemHolder) holder).bindData(title);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        int itemCounter;
        try {
            // The two extra rows are the title and the spacer, so 3 options give 5 rows; if items
            // is null, the catch keeps the count at 2.
            itemCounter = items.size() + 2;
        } catch (NullPointerException nullE) {
            itemCounter = 2;
        }
        return itemCounter;
    }

    @Override
    public int getItemViewType(int position) {
        // first row is the title, last row is a bottom spacer
        return position == 0 ? VIEW_TYPE_TITLE : position == getItemCount() - 1 ? 0 : VIEW_TYPE_ITEM;
    }

    /**
     * Returns the data index of the first selected option, or 0 when none is selected, in which
     * case getSelectedOption returns the first option.
     */
    private int getSelectedPosition() {
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                position = i;
                break;
            }
        }
        return position;
    }

    private int getSelectedItemsCount() {
        int counter = 0;
        for (Option option : items) {
            if (option.isSelected()) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * viewPosition is an adapter position, which is one more than the data index.
     */
    private void changeSelectedStateForView(int viewPosition, boolean selected) {
        Option option = items.get(viewPosition - 1);
        option.setSelected(selected);
        // A holder that is off screen comes back as null, so bindData throws and the catch asks
        // for a rebind through notifyItemChanged instead.
        try {
            ((OptionItemHolder) recyclerView.findViewHolderForAdapterPosition(viewPosition)).bindData(viewPosition);
        } catch (NullPointerException nullE) {
            try {
                notifyItemChanged(viewPosition);
                Utils.logd(TAG, "ViewHolder (" + viewPosition + ") been recycled.");
            } catch (Exception e) {
                e.printStackTrace();
                Utils.processRecyclerException(recyclerView, this, "private void changeSelectedStateForView");
            }
        }
    }

    public Option getSelectedOption() {
        return items.get(getSelectedPosition());
    }

    public ArrayList<Option> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public class OptionItemHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.title)
        TextView title;
        @Bind(R.id.isSelected)
        ImageView selectionIcon;

        public OptionItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * position is an adapter position, so subtracting one skips the title row.
         */
        public void bindData(int position) {
            Option option = items.get(position - 1);
            title.setText(Html.fromHtml(option.getText()));
            Log.d(TAG, "bindData: " + position + " - " + option.isSelected());
            selectionIcon.setVisibility(option.isSelected() ? View.VISIBLE : View.GONE);
        }

        /**
         * An unselected row is added while fewer than max are selected; at the limit, with max 1
         * and min at most 1, the current choice is swapped out, and otherwise a toast shows the
         * limit. A selected row is cleared only while the selected count differs from min.
         */
        @OnClick(R.id.container)
        public void select(View view) {
            int viewClicked = getAdapterPosition();
            int dataClicked = viewClicked - 1;
            Utils.logd(TAG, "viewClicked = " + viewClicked);
            boolean isSelected = items.get(dataClicked).isSelected();
            if (!isSelected) {
                if (getSelectedItemsCount() < max) {
                    changeSelectedStateForView(viewClicked, true);

                } else if (min <= 1 && max == 1) {
                    // With min 1, max 1 and option 2 selected, tapping option 0 first clears view
                    // position 3, then selects view position 1.
                    changeSelectedStateForView(getSelectedPosition() + 1, false);
                    changeSelectedStateForView(viewClicked, true);
                } else {
                    Toast.makeText(view.getContext(), "MAX options count is " + max, Toast.LENGTH_SHORT).show();
                }
            } else if (getSelectedItemsCount() != min) {
                changeSelectedStateForView(viewClicked, false);
            }
        }
    }
}
