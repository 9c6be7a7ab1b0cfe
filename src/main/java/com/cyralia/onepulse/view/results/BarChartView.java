/*
 * Draws a horizontal bar chart of answer results, one bar per answer stacked top to bottom and
 * aligned to the right edge. Each bar's length is proportional to the answer's score (ranking) or
 * percent (poll), relative to the largest value. initWithAnswers stores the data and that maximum
 * and allocates the rectangle array; onMeasure fills the array with the unselected bars and sizes
 * the view; onDraw paints them plus a taller highlighted bar for the selected answer. A touch down
 * or move finds the bar under the finger through detectBar, moves the highlight and reports the
 * new index to the listener.
 */
package com.cyralia.onepulse.view.results;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.listeners.OnAnswerSelectedListener;
import com.cyralia.onepulse.model.ResultAnswer;
import com.cyralia.onepulse.utils.Utils;

import java.util.List;
import java.util.Locale;

public class BarChartView extends View {
    private static final String TAG = "BarView";
    public static final String DEFAULT_SHADOW_COLOR = "#28000000";
    public static final String DEFAULT_FILL_COLOR = "#8eefd9";
    /**
     * Shares its indices with rectsArray; both are replaced by initWithAnswers, and rectsArray
     * entries stay null until the next onMeasure.
     */
    private List<ResultAnswer> dataList;
    private Rect[] rectsArray;
    private Paint paint;
    private Paint selectedBarPaint;
    private Paint textPaint;
    private Rect textBounds;
    /**
     * Index into dataList of the highlighted bar, set first by the caller and then by touches; it
     * is used without a range check, so it must lie within the list.
     */
    private int selectedBarIndex;
    private int shadowSize;
    private int barHeight;
    private int selectedBarHeight;
    private int selectedShadowDy;
    private int minBarWidth;
    private int maxBarWidth;
    /**
     * The largest score or percent in dataList, which maps to maxBarWidth; isRanking chooses which
     * of the two values is read everywhere.
     */
    private double maxSelectedValue;
    private boolean isRanking;
    private int textPadding;
    private boolean showText;
    private OnAnswerSelectedListener mListener;

    public BarChartView(Context context) {
        super(context);
        init(context, null);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BarChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Paints, sizes and textBounds come from the attributes, or their defaults when attrs is null.
     */
    private void init(Context context, AttributeSet attrs) {
        // Each dimension default is given in dp or sp and converted to pixels; minBarWidth is not
        // an attribute and is always 3dp.
        TypedArray attributes = getContext()
                .getTheme()
                .obtainStyledAttributes(attrs, R.styleable.BarChartView, 0, 0);
        int fillColor = attributes.getColor(R.styleable.BarChartView_bcL_fillColor, Color.parseColor(DEFAULT_FILL_COLOR));
        int shadowColor = attributes.getColor(R.styleable.BarChartView_bcK_shadowColor, Color.parseColor(DEFAULT_SHADOW_COLOR));
        int selectedBarColor = attributes.getColor(R.styleable.BarChartView_bcM_selectedBarColor, Color.WHITE);
        int textColor = attributes.getColor(R.styleable.BarChartView_bcO_textColor, Color.WHITE);
        shadowSize = attributes.getDimensionPixelSize(R.styleable.BarChartView_bcA_shadowSize, (int) Utils.pxFromDp(context.getResources(), 5));
        barHeight = attributes.getDimensionPixelSize(R.styleable.BarChartView_bcB_barHeight, (int) Utils.pxFromDp(context.getResources(), 55));
        selectedBarHeight = attributes.getDimensionPixelSize(R.styleable.BarChartView_bcC_selectedBarHeight, (int) Utils.pxFromDp(context.getResources(), 58));
        maxBarWidth = attributes.getDimensionPixelSize(R.styleable.BarChartView_bcD_maxBarWidth, (int) Utils.pxFromDp(context.getResources(), 120));
        int shadowDy = attributes.getDimensionPixelSize(R.styleable.BarChartView_bcF_shadowDy, (int) Utils.pxFromDp(context.getResources(), 1));
        int shadowDx = attributes.getDimensionPixelSize(R.styleable.BarChartView_bcE_shadowDx, 0);
        int shadowRadius = attributes.getDimensionPixelSize(R.styleable.BarChartView_bcH_shadowRadius, (int) Utils.pxFromDp(context.getResources(), 2));
        int selectedShadowRadius = attributes.getDimensionPixelSize(R.styleable.BarChartView_bcG_selectedShadowRadius, (int) Utils.pxFromDp(context.getResources(), 2));
        selectedShadowDy = attributes.getDimensionPixelSize(R.styleable.BarChartView_bcI_selectedShadowDy, (int) Utils.pxFromDp(context.getResources(), 7));
        int selectedShadowDx = attributes.getDimensionPixelSize(R.styleable.BarChartView_bcJ_selectedShadowDx, 0);
        float textSize = attributes.getDimensionPixelSize(R.styleable.BarChartView_bcN_textSize, (int) Utils.sp2px(context.getResources(), 15.4f));
        showText = attributes.getBoolean(R.styleable.BarChartView_bcP_showText, true);
        textPadding = attributes.getDimensionPixelSize(R.styleable.BarChartView_bcQ_textPadding, (int) Utils.pxFromDp(context.getResources(), 5));
        minBarWidth = (int) Utils.pxFromDp(context.getResources(), 3);
        // release TypedArray array to be able to reuse it
        attributes.recycle();

        // The unselected-bar shadow takes its color from the bar_shadow_color resource, while the
        // shadowColor attribute feeds only the selected-bar paint.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        paint.setShadowLayer(shadowRadius,
                shadowDx,
                shadowDy,
                ContextCompat.getColor(context, R.color.bar_shadow_color));
        selectedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedBarPaint.setColor(selectedBarColor);
        selectedBarPaint.setShadowLayer(selectedShadowRadius,
                selectedShadowDx,
                selectedShadowDy,
                shadowColor);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTypeface(Utils.getTypeface(context, "font/Montserrat_Bold.ttf"));
        textPaint.setTextSize(textSize);
        // With right alignment, the x passed to drawText is where the text ends, so a label can be
        // placed just left of a bar.
        textPaint.setTextAlign(Paint.Align.RIGHT);
        // Shadow layers on shapes other than text are not drawn by hardware rendering on older API
        // levels, so the view uses a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        textBounds = new Rect();
    }

    /**
     * Does not invalidate; the change shows on the next draw.
     */
    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public void setOnAnswerSelectedListener(OnAnswerSelectedListener listener) {
        mListener = listener;
    }

    /**
     * answers must be non-empty, because the first element seeds the maximum. invalidate and
     * requestLayout make onMeasure rebuild the rectangles before the new data is drawn.
     */
    public void initWithAnswers(List<ResultAnswer> answers, int userAnswerIndex, boolean isRanking) {
        dataList = answers;
        selectedBarIndex = userAnswerIndex;
        maxSelectedValue = isRanking ? dataList.get(0).getScore() : dataList.get(0).getPercent();
        // find max selected value for ranking and polls
        for (int i = 1; i < dataList.size(); i++) {
            double value = isRanking ? dataList.get(i).getScore() : dataList.get(i).getPercent();
            if (value > maxSelectedValue) {
                maxSelectedValue = value;
            }
        }
        rectsArray = new Rect[dataList.size()];
        this.isRanking = isRanking;
        invalidate();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataList != null && !dataList.isEmpty()) {
            int minWidth = getPaddingStart() + getPaddingEnd() + getSuggestedMinimumWidth();
            // The result may carry MEASURED_STATE_TOO_SMALL in its high bits, which is why the
            // rectangle edges below mask it off with MEASURED_SIZE_MASK.
            int width = resolveSizeAndState(minWidth, widthMeasureSpec, 1);
            int minHeight = getPaddingTop() + getPaddingBottom();
            // The first bar starts shadowSize down, so its shadow has room at the top.
            int yPos = shadowSize;
            for (int i = 0; i < dataList.size(); i++) {
                double value = isRanking ? dataList.get(i).getScore() : dataList.get(i).getPercent();
                // Scales linearly to the maximum, e.g. value 40 with maximum 80 and maxBarWidth
                // 120px gives a 60px bar; tiny values are raised to minBarWidth so every answer
                // stays visible.
                int barWidth = (int) (value * maxBarWidth / maxSelectedValue);
                barWidth = barWidth < minBarWidth ? minBarWidth : barWidth;
                // Each bar is half a shadow shorter than its barHeight slot, leaving a gap (2px
                // when shadowSize is 5) for the shadow below it.
                Rect rect = new Rect((width & MEASURED_SIZE_MASK) - barWidth,
                        yPos,
                        width & MEASURED_SIZE_MASK,
                        yPos + barHeight - shadowSize / 2);
                rectsArray[i] = rect;
                yPos += barHeight;
            }
            // For three bars with shadowSize 5 and barHeight 55, yPos ends at 5 + 165 = 170,
            // giving 175 plus vertical padding.
            int desiredHeight = minHeight + shadowSize + yPos;
            int height = resolveSizeAndState(desiredHeight, heightMeasureSpec, 0);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rectsArray != null) {
            for (int i = 0; i < rectsArray.length; i++) {
                // Unselected bars are drawn first so the selected bar and its shadow are painted
                // over its neighbours.
                if (i != selectedBarIndex) {
                    canvas.drawRect(rectsArray[i], paint);
                }
            }
            // The selected bar starts above its slot: with shadowSize 5 and barHeight 55, index 2
            // starts at y 108 instead of 115, and it extends selectedBarHeight plus
            // selectedShadowDy downward.
            int yPos = selectedBarIndex * barHeight - shadowSize / 2;
            double value = isRanking ? dataList.get(selectedBarIndex).getScore() : dataList.get(selectedBarIndex).getPercent();
            // Recomputed here rather than taken from rectsArray, without the minBarWidth floor.
            int barWidth = (int) (value * maxBarWidth / maxSelectedValue);
            Rect rect = new Rect(getMeasuredWidth() - barWidth,
                    yPos,
                    getMeasuredWidth(),
                    yPos + selectedBarHeight + selectedShadowDy);
            canvas.drawRect(rect, selectedBarPaint);
            if (showText) {
                // Rounds to whole units with a percent sign, so 42.6 becomes "43%", for scores as
                // well as percents.
                String text = String.format(Locale.US, "%.0f%%", value);
                textPaint.getTextBounds(text, 0, text.length(), textBounds);
                canvas.drawText(text,
                        getMeasuredWidth() - barWidth - textPadding,
                        rect.centerY() + textBounds.height() / 2,
                        textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are consumed even before data arrives.
        if (rectsArray == null) {
            return true;
        }
        int actionmasked = event.getActionMasked();
        int itemIndex = -1;
        switch (actionmasked) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // get item index from y touch coordinate
                itemIndex = detectBar(event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            default:
                break;
        }
        // Only a change of bar notifies the listener, so dragging within one bar reports it once.
        if (itemIndex != -1 && itemIndex != selectedBarIndex) {
            selectedBarIndex = itemIndex;
            if (mListener != null) {
                mListener.onAnswerSelected(selectedBarIndex);
            }
            invalidate();
        }
        // Returning true keeps the gesture, so later ACTION_MOVE events keep arriving.
        return true;
    }

    private int detectBar(float y) {
        int touchYPos = (int) y;
        for (int i = 0; i < rectsArray.length; i++) {
            Rect rect = rectsArray[i];
            // Hit ranges reach shadowSize above and half a shadow below each rectangle, so
            // neighbours overlap and the lower index wins: with shadowSize 5 and barHeight 55, bar
            // 0 covers y 0 to 60 and bar 1 covers 55 to 115, so y 57 selects bar 0.
            if (touchYPos >= rect.top - shadowSize
                    && touchYPos <= rect.bottom + shadowSize / 2) {
                return i;
            }
        }
        // A touch below every bar selects the last one; any other miss, in practice above the
        // first bar, selects index 0.
        return y > rectsArray[rectsArray.length - 1].bottom ? rectsArray.length - 1 : 0;
    }
}
