/*
 * Lists profile demographics one row each, showing the question text and a summary of what is
 * chosen, with a title row, spacer rows, and the last demographic placed after a small spacer.
 * selectedStates holds one summary per demographic and is rebuilt from the options in the
 * constructor and in updateAll. updateOption changes only the last demographic. Tapping a row
 * posts an OpenOptionEvent on the default EventBus carrying that Demographics, and subscribers
 * decide how to open the choice.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.OpenOptionEvent;
import com.cyralia.onepulse.model.Demographics;
import com.cyralia.onepulse.model.Option;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ProfileInfoRecyclerAdapter extends BaseRecyclerAdapter {

    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_OPTION = 1;
    private static final int VIEW_TYPE_SPACE_SMALL = 2;
    private static final int VIEW_TYPE_SPACE_BIG = 3;

    private ArrayList<Demographics> items;
    private String all;
    private String[] selectedStates;

    public ProfileInfoRecyclerAdapter(Context context, ArrayList<Demographics> items) {
        all = context.getResources().getString(R.string.all);
        this.items = items;

        updateSelectedStates();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewHolder stays null for any type not in the switch, but getItemViewType only yields
        // the four listed types.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_TITLE:
                viewHolder = new OptionTitleItemHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_profile_info_title, parent, false));
                break;
            case VIEW_TYPE_OPTION:
                viewHolder = new OptionSubItemHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_profile_info_sub, parent, false));
                break;
            case VIEW_TYPE_SPACE_SMALL:
                viewHolder = generateEmptyView(parent.getContext(),
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        parent.getResources().getDimensionPixelSize(R.dimen.huge_margin));
                break;
            case VIEW_TYPE_SPACE_BIG:
                viewHolder = generateEmptyView(parent.getContext(),
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        parent.getResources().getDimensionPixelSize(R.dimen.space_big));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OptionTitleItemHolder) {
            ((OptionTitleItemHolder) holder).bindData(R.string.profile_information);
        } else if (holder instanceof OptionSubItemHolder) {
            final int correctPosition = specifyPosition(position);
            ((OptionSubItemHolder) holder).bindData(items.get(correctPosition).getText(), selectedStates[correctPosition]);
        }
    }

    // maps a view position to a data index, skipping the title row and the spacer before the last item
    private int specifyPosition(int viewPosition) {
        // With 4 demographics, positions 1 to 3 map to indexes 0 to 2, and position 5 maps to
        // index 3, skipping the spacer at 4.
        return (viewPosition > 0 && viewPosition < items.size()) ? (viewPosition - 1) : (viewPosition - 2);
    }

    /**
     * Each demographic's summary is the text of its last selected option, the all string when
     * every option is selected, or null when none is; for example, 3 options with 2 selected give
     * the second selected option's text.
     */
    private void updateSelectedStates() {
        selectedStates = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            int counter = 0;
            for (Option option : items.get(i).getValues()) {
                if (option.isSelected()) {
                    counter += 1;
                    selectedStates[i] = option.getText();
                }
                if (counter == items.get(i).getValues().size()) {
                    selectedStates[i] = all;
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 demographics the 7 rows are: title at 0, options at 1 to 3, small spacer at 4,
        // the last option at 5 and big spacer at 6.
        return position == 0 ? VIEW_TYPE_TITLE : position == items.size() ? VIEW_TYPE_SPACE_SMALL : position == items.size() + 2 ? VIEW_TYPE_SPACE_BIG : VIEW_TYPE_OPTION;
    }

    @Override
    public int getItemCount() {
        // Adds the title row and the two spacer rows to one row per demographic.
        return items.size() + 2 + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the last demographic's options and summary, then refreshes only its row at
     * items.size() + 1, the position getItemViewType gives that demographic.
     */
    public void updateOption(ArrayList<Option> items, String selectedOptionText) {
        selectedStates[selectedStates.length - 1] = selectedOptionText;
        this.items.get(this.items.size() - 1).setValues(items);
        try {
            notifyItemChanged(this.items.size() + 1);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("NOTIFY_ERROR", "public void updateOption");
        }
    }

    /**
     * Takes the new list and recomputes every summary so selectedStates matches its length, then
     * redraws all rows.
     */
    public void updateAll(ArrayList<Demographics> items) {
        this.items = items;
        updateSelectedStates();
        notifyDataSetChanged();
    }

    public class OptionSubItemHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.option)
        TextView option;
        @Bind(R.id.selectedOption)
        TextView selectedOption;

        @Bind(R.id.container)
        View container;

        public OptionSubItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(String optionTitle, String selectedOptionText) {
            option.setText(optionTitle);
            selectedOption.setText(selectedOptionText);
        }

        @OnClick(R.id.container)
        public void openOption() {
            // The adapter position is turned into a data index with the same mapping
            // onBindViewHolder uses, so the event carries the demographic shown in the tapped row.
            EventBus.getDefault().post(new OpenOptionEvent(items.get(specifyPosition(getAdapterPosition()))));
        }
    }

    /**
     * Static, so OptionsRecyclerAdapter also uses it for its own title row; the int overload takes
     * a string resource id and the String overload takes literal text.
     */
    public static class OptionTitleItemHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.title)
        TextView title;

        public OptionTitleItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(int textResId) {
            title.setText(textResId);
        }

        public void bindData(String text) {
            title.setText(text);
        }
    }

    public static class BigSpaceItemHolder extends RecyclerView.ViewHolder {
        public BigSpaceItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
