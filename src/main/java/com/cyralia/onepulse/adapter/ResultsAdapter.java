/*
 * Feeds a RecyclerView of pulse results, choosing for each item a pie chart, bar chart, slider or
 * image grid card from the result's format string. getItemViewType maps the format to a type,
 * onCreateViewHolder builds the matching holder and hooks its answer taps, and onBindViewHolder
 * fills it from the PulseResult. Binding ends with shared steps for question text, avatar, answer
 * sentence and share state. The checked answer is kept on each PulseResult, so taps survive
 * recycling and rebinding. Share mode keeps one Uri slot per position in itemsToShare, toggled by
 * setSharedItem and read back by getSharedItems.
 */
package com.cyralia.onepulse.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.holder.results.BarChartViewHolder;
import com.cyralia.onepulse.adapter.holder.results.ImagesViewHolder;
import com.cyralia.onepulse.adapter.holder.results.PieChartViewHolder;
import com.cyralia.onepulse.adapter.holder.results.SliderViewHolder;
import com.cyralia.onepulse.events.ShareEvent;
import com.cyralia.onepulse.listeners.OnAnswerSelectedListener;
import com.cyralia.onepulse.model.Avatar;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.model.PulseResult;
import com.cyralia.onepulse.model.ResultAnswer;
import com.cyralia.onepulse.model.ResultUserResponse;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.results.BarChartView;
import com.cyralia.onepulse.view.results.PieChartView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ResultsAdapter extends BaseRecyclerAdapter {

    private static final String TAG = "ResultsAdapter";

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; they only need to be distinct.
     */
    public static final int TYPE_MULTIPLE = 1;
    public static final int TYPE_SLIDER = 2;
    public static final int TYPE_YES_NO = 3;
    public static final int TYPE_IMAGE = 4;
    public static final int TYPE_RANKING = 5;
    public static final int TYPE_EXCLUSIVE = 6;
    public static final int TYPE_OPEN_TEXT = 7;

    /**
     * Filled from resources by ButterKnife.bind in the constructor; errorColor backs the avatar
     * fallback drawable, and the two diameters bound the circle sizes from calculateCircleSize.
     */
    @BindColor(R.color.border_grey) int errorColor;
    @BindDimen(R.dimen.image_result_max_diameter) int maxDiameter;
    @BindDimen(R.dimen.image_result_min_diameter) int minDiameter;

    private Context mContext;
    private LayoutInflater mInflater;
    private List<PulseResult> results;
    private boolean isInShareMode;
    private User user;
    /**
     * One slot per result position, where a non-null Uri marks that result as picked for sharing;
     * it is null after setShareMode(false) and reallocated as all nulls by setShareMode(true).
     */
    private Uri[] itemsToShare;

    /**
     * results must be non-null because its size sizes itemsToShare; owner supplies the resources
     * for binding and is also the context for string formatting and for inflating image grid
     * items.
     */
    public ResultsAdapter(Activity owner, List<PulseResult> results, User user) {
        this.results = results;
        this.itemsToShare = new Uri[results.size()];
        this.user = user;
        ButterKnife.bind(this, owner);
        mContext = owner;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        PulseResult result = results.get(position);
        int resultType;
        // The format is compared against each PulseQuestion.FORMAT name, and one matching none of
        // them falls back to TYPE_MULTIPLE and is shown as a bar chart; it must be non-null since
        // equals is called on it.
        String format = result.getFormat();
        if (format.equals(PulseQuestion.FORMAT.EXCLUSIVE.toString())) {
            resultType = TYPE_EXCLUSIVE;
        } else if (format.equals(PulseQuestion.FORMAT.MULTIPLE.toString())) {
            resultType = TYPE_MULTIPLE;
        } else if (format.equals(PulseQuestion.FORMAT.YES_NO.toString())) {
            resultType = TYPE_YES_NO;
        } else if (format.equals(PulseQuestion.FORMAT.SLIDER.toString())) {
            resultType = TYPE_SLIDER;
        } else if (format.equals(PulseQuestion.FORMAT.DRAG_N_DROP.toString())) {
            resultType = TYPE_RANKING;
        } else if (format.equals(PulseQuestion.FORMAT.IMAGE.toString())) {
            resultType = TYPE_IMAGE;
        } else if (format.equals(PulseQuestion.FORMAT.OPEN_TEXT.toString())) {
            resultType = TYPE_OPEN_TEXT;
        } else {
            resultType = TYPE_MULTIPLE;
        }
        return resultType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every constant getItemViewType can return has a case below, so the holder is set for all
        // of them; any other viewType would return null.
        RecyclerView.ViewHolder mViewHolder = null;
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_EXCLUSIVE:
            case TYPE_YES_NO: {
                // Yes/no and exclusive share the pie chart holder and differ only in layout, chart
                // side and slice labels: yes/no puts the chart on the right without text,
                // exclusive puts it on the left with text.
                int layout = viewType == TYPE_YES_NO ?
                        R.layout.result_yes_no_layout : R.layout.result_exclusive_layout;
                View v = inflater.inflate(layout, parent, false);
                mViewHolder = new PieChartViewHolder(v);
                PieChartViewHolder vh = (PieChartViewHolder) mViewHolder;
                if (viewType == TYPE_YES_NO) {
                    vh.pieChartView.setChartGravity(PieChartView.GRAVITY_RIGHT);
                    vh.pieChartView.setShowText(false);
                } else {
                    vh.pieChartView.setChartGravity(PieChartView.GRAVITY_LEFT);
                    vh.pieChartView.setShowText(true);
                }
                final PieChartViewHolder finalHolder = (PieChartViewHolder) mViewHolder;
                vh.pieChartView.setOnAnswerSelectedListener(new OnAnswerSelectedListener() {
                    @Override
                    public void onAnswerSelected(int checkedAnswer) {
                        // The position is read at tap time, not when the holder is created,
                        // because holders are recycled. NO_POSITION means the holder is no longer
                        // bound, so the tap is dropped.
                        int position = finalHolder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            // The choice is stored on the result so that onBindViewHolder, which
                            // reads getCheckedAnswer, shows the same answer after the holder is
                            // recycled.
                            PulseResult result = results.get(position);
                            result.setCheckedAnswer(checkedAnswer);
                            formatAnswerText(checkedAnswer, result, finalHolder.answer);
                        }
                    }
                });
                break;
            }
            case TYPE_MULTIPLE:
            case TYPE_RANKING: {
                View v = inflater.inflate(R.layout.result_barchart_layout, parent, false);
                mViewHolder = new BarChartViewHolder(v);
                final BarChartViewHolder finalHolder = (BarChartViewHolder) mViewHolder;
                BarChartView barChartView = finalHolder.barChartView;
                // Ranking bars are drawn without text labels; multiple choice bars keep them.
                barChartView.setShowText(viewType != TYPE_RANKING);
                barChartView.setOnAnswerSelectedListener(new OnAnswerSelectedListener() {
                    @Override
                    public void onAnswerSelected(int checkedAnswer) {
                        int position = finalHolder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            PulseResult result = results.get(position);
                            result.setCheckedAnswer(checkedAnswer);
                            // viewType is the value captured when this holder was built, which
                            // fixes whether taps produce a rank sentence or a percentage sentence.
                            if (viewType == TYPE_RANKING) {
                                formatRankingText(checkedAnswer, result, finalHolder.answer);
                            } else {
                                formatAnswerText(checkedAnswer, result, finalHolder.answer);
                            }
                        }
                    }
                });
                break;
            }
            case TYPE_SLIDER: {
                View v = inflater.inflate(R.layout.result_slider_layout, parent, false);
                mViewHolder = new SliderViewHolder(v);
                break;
            }
            case TYPE_OPEN_TEXT: {
                // Open text reuses the image result layout and holder.
                View v = inflater.inflate(R.layout.result_image_layout, parent, false);
                mViewHolder = new ImagesViewHolder(v);
                break;
            }
            case TYPE_IMAGE: {
                View v = inflater.inflate(R.layout.result_image_layout, parent, false);
                mViewHolder = new ImagesViewHolder(v);
                break;
            }
        }
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PulseResult result = results.get(position);
        TextView questionText = null;
        TextView answerText = null;
        CircleImageView imageView = null;
        // The answer to highlight comes from the model, so a selection made by an earlier tap is
        // restored on rebind.
        final int index = result.getCheckedAnswer();
        switch (holder.getItemViewType()) {
            case TYPE_EXCLUSIVE:
            case TYPE_YES_NO:
                if (holder instanceof PieChartViewHolder) {
                    PieChartViewHolder vh = (PieChartViewHolder) holder;
                    questionText = vh.question;
                    imageView = vh.userImage;
                    answerText = vh.answer;
                    vh.pieChartView.initWithAnswers(result.getAnswers(), index);
                }
                break;
            case TYPE_MULTIPLE:
                if (holder instanceof BarChartViewHolder) {
                    BarChartViewHolder vh = (BarChartViewHolder) holder;
                    questionText = vh.question;
                    imageView = vh.userImage;
                    answerText = vh.answer;
                    vh.barChartView.initWithAnswers(result.getAnswers(), index,
                            holder.getItemViewType() == TYPE_RANKING);
                }
                break;
            case TYPE_SLIDER:
                if (holder instanceof SliderViewHolder) {
                    SliderViewHolder vh = (SliderViewHolder) holder;
                    questionText = vh.question;
                    imageView = vh.userImage;
                    StringBuilder sb = new StringBuilder();
                    List<ResultUserResponse> userResponses = result.getUserResponses();
                    // With no user response the slider reports 0 as the user's value; the
                    // collective value is the first answer's average rounded to the nearest int,
                    // for example 6.5 becomes 7, or 0 when there are no answers.
                    double userValue = userResponses.isEmpty() ? 0 :
                            userResponses.get(0).getValue();
                    sb.append(mContext.getString(R.string.you_answered, userValue)).append("\n");
                    List<ResultAnswer> answers = result.getAnswers();
                    int averageValue = answers.isEmpty() ? 0 :
                            (int) Math.round(answers.get(0).getAverage());
                    sb.append(mContext.getString(R.string.collectively_the_answer_is, averageValue));
                    // answerText stays null for sliders, so the shared formatting after the switch
                    // does not overwrite this two-line text.
                    vh.answer.setText(sb);
                }
                break;
            case TYPE_OPEN_TEXT:
                // No content is bound for open text: every path through this case leaves the
                // question, avatar and answer views unset, so the shared steps after the switch
                // skip them.
                if (holder instanceof ImagesViewHolder) {
                    // Dummy placeholder
                    Log.d("RESULTS", "Dummy OpenText placeholder");
                    break;
                }
            case TYPE_IMAGE:
                if (holder instanceof ImagesViewHolder) {
                    final ImagesViewHolder imagesVH = (ImagesViewHolder) holder;
                    answerText = imagesVH.answer;
                    questionText = imagesVH.question;
                    // The holder may be recycled from another result, so items from the previous
                    // bind are cleared before the new circles are added.
                    imagesVH.gridLayout.removeAllViewsInLayout();
                    List<ResultAnswer> answers = result.getAnswers();
                    for (int i = 0; i < answers.size(); i++) {
                        final int finalI = i;
                        final ResultAnswer answer = answers.get((i));
                        final View v = mInflater.inflate(R.layout.result_image_item,
                                imagesVH.gridLayout, false);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(params);
                        layoutParams.setGravity(Gravity.CENTER);
                        TextView percentage = (TextView) v.findViewById(R.id.image_percentage);
                        double value = answer.getPercent();
                        // The percent is rounded to a whole number in the US locale, for example
                        // 42.6 shows as "43%".
                        percentage.setText(String.format(Locale.US, "%.0f%%", value));
                        final CircleImageView circleImageView =
                                (CircleImageView) v.findViewById(R.id.image);
                        // Only the checked answer's item is marked selected and shows its
                        // percentage; the other items keep their percentage view invisible.
                        if (i == result.getCheckedAnswer()) {
                            imagesVH.setSelectedView(v);
                        } else {
                            percentage.setVisibility(View.INVISIBLE);
                        }
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View image) {
                                // Tapping the already selected item does nothing; otherwise the
                                // selection moves in the holder, is stored on the result and the
                                // answer sentence is rewritten for the new index.
                                if (result.getCheckedAnswer() != finalI) {
                                    imagesVH.unsetSelectedView();
                                    imagesVH.setSelectedView(image);
                                    result.setCheckedAnswer(finalI);
                                    formatAnswerText(finalI, result, imagesVH.answer);
                                }
                            }
                        });
                        // Circles shrink with the answer's index, so earlier answers are drawn
                        // larger.
                        int size = calculateCircleSize(i);
                        circleImageView.getLayoutParams().height = size;
                        circleImageView.getLayoutParams().width = size;
                        String url = answer.getImage();
                        // With an empty or null URL no image is loaded into the circle.
                        if (!TextUtils.isEmpty(url)) {
                            ImageUtils.loadImage(mContext, url, circleImageView, true);
                        }
                        imagesVH.gridLayout.addView(v, layoutParams);
                    }
                }
                break;
            case TYPE_RANKING:
                if (holder instanceof BarChartViewHolder) {
                    BarChartViewHolder vh = (BarChartViewHolder) holder;
                    questionText = vh.question;
                    imageView = vh.userImage;
                    answerText = vh.answer;
                    // Sorts the answers by score, highest first, before they go to the bar chart;
                    // equal scores compare as 0, and Collections.sort is stable, so tied answers
                    // keep their order.
                    Comparator<ResultAnswer> comparator = new Comparator<ResultAnswer>() {
                        @Override
                        public int compare(ResultAnswer lhs, ResultAnswer rhs) {
                            return lhs.getScore() < rhs.getScore() ? 1 :
                                    (lhs.getScore() == rhs.getScore() ? 0 : -1);
                        }
                    };
                    Collections.sort(result.getAnswers(), comparator);
                    vh.barChartView.initWithAnswers(result.getAnswers(), index,
                            holder.getItemViewType() == TYPE_RANKING);
                }
                break;
        }
        // These shared steps run only for views the case above assigned, so slider cards skip the
        // answer sentence and image cards skip the avatar.
        if (questionText != null) {
            questionText.setText(result.getText());
        }
        if (imageView != null) {
            setAvatar(imageView);
        }
        if (answerText != null) {
            if (holder.getItemViewType() == TYPE_RANKING) {
                formatRankingText(index, result, answerText);
            } else {
                formatAnswerText(index, result, answerText);
            }
        }
        // Holders implementing ShareManager show their share control only in share mode, enabled
        // when this position already has a Uri in itemsToShare.
        if (holder instanceof ShareManager) {
            if (isInShareMode) {
                ((ShareManager) holder).showShareView(itemsToShare != null &&
                        itemsToShare[position] != null);
            } else {
                ((ShareManager) holder).hideShareView();
            }
        }
    }

    /**
     * Names the answer at checkedAnswer and reports its rank as the 1-based position, so index 2
     * gives rank 3; checkedAnswer must be a valid index into the answers.
     */
    private void formatRankingText(int checkedAnswer, PulseResult result, TextView answerText) {
        ResultAnswer answer = result.getAnswers().get(checkedAnswer);
        answerText.setText(mContext.getString(R.string.was_ranked,
                answer.getAnswer(), checkedAnswer + 1));
    }

    /**
     * Takes the answer at checkedAnswer, then searches the user's responses for one with the same
     * id. A match gives a sentence with the answer's percent and the user's response text;
     * otherwise the percent goes with the answer's own text. checkedAnswer must be a valid index
     * into the answers, or get throws.
     */
    private void formatAnswerText(int checkedAnswer, PulseResult result, TextView answerText) {
        List<ResultUserResponse> userResponses = result.getUserResponses();
        ResultAnswer answer = result.getAnswers().get(checkedAnswer);
        for (ResultUserResponse userResponse : userResponses) {
            if (userResponse.getId().equals(answer.getId())) {
                answerText.setText(mContext.getString(R.string.you_and_answered,
                        answer.getPercent(), userResponse.getText()));
                return;
            }
        }
        answerText.setText(mContext.getString(R.string.answered,
                answer.getPercent(), answer.getText()));
    }

    private int calculateCircleSize(int position) {
        // Scales maxDiameter down by one ninth per index and clamps the result to the range
        // minDiameter to maxDiameter. With maxDiameter 90 and minDiameter 40, index 0 gives 90,
        // index 3 gives about 60, and index 6 gives 30, which is raised to 40.
        double size = (1 - position / 9.0);
        int finalSize = (int) (maxDiameter * size);
        return finalSize > maxDiameter ? maxDiameter : finalSize < minDiameter ? minDiameter : finalSize;
    }

    /**
     * A user whose avatar has a URL gets that image loaded at the profile image size, with an
     * errorColor drawable passed along. With no avatar URL the default profile photo is shown, and
     * with no user the method only logs and leaves the view unchanged.
     */
    private void setAvatar(ImageView userImage) {
        if (user != null) {
            Avatar avatar = user.getAvatar();
            if (avatar != null && !TextUtils.isEmpty(avatar.getUrl())) {
                Context context = userImage.getContext();
                int imageSize = context.getResources().getDimensionPixelSize(R.dimen.user_profile_image_size);
                ImageUtils.loadImage(context, avatar.getUrl(imageSize),
                        userImage, new ColorDrawable(errorColor));
            } else {
                userImage.setImageResource(R.drawable.profile_photo);
            }
        } else {
            Utils.loge(TAG, "User is null");
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    /**
     * Entering share mode starts with every slot empty, and leaving it drops the array;
     * notifyDataSetChanged rebinds all holders so their share views follow the new mode.
     */
    public void setShareMode(boolean isShareMode) {
        isInShareMode = isShareMode;
        itemsToShare = isShareMode ? new Uri[results.size()] : null;
        notifyDataSetChanged();
    }

    /**
     * The list has one entry per result position, with null where nothing was picked; itemsToShare
     * must be non-null, that is, share mode is on or was never switched off.
     */
    public ArrayList<Uri> getSharedItems() {
        return new ArrayList<>(Arrays.asList(itemsToShare));
    }

    /**
     * Returns true as soon as one slot holds a Uri; an empty results list gives false.
     */
    public boolean isThereSomethingToShare() {
        boolean result = false;
        for (Uri item : itemsToShare) {
            if (item != null) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean setSharedItem(ShareEvent event) {
        // Toggles the slot: an event with an image fills an empty slot, while a second event for a
        // filled slot, or any event without an image, clears it. The position must be within the
        // results range, and the return value says whether anything is left to share.
        if (event.getImage() != null && itemsToShare[event.getPosition()] == null) {
            itemsToShare[event.getPosition()] = event.getImage();
            Utils.logd(TAG, event.toString() + " added");
        } else {
            itemsToShare[event.getPosition()] = null;
            Utils.logd(TAG, event.toString() + " removed");
        }
        return isThereSomethingToShare();
    }

    /**
     * Implemented by holders that have a share control; onBindViewHolder calls showShareView in
     * share mode and hideShareView otherwise.
     */
    public interface ShareManager {
        void showShareView(boolean enabled);
        void hideShareView();
    }

}
