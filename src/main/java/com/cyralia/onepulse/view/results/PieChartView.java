/*
 * Draws a half pie of answer percents attached to the left or right edge of the view, with each
 * answer's slice getting its share of 180 degrees. initWithAnswers stores the data, the percent
 * total and an empty array of slice boundaries. onMeasure then builds the pie rectangles for the
 * chosen gravity and fills the boundaries, and onDraw reads both to paint the base half disc, the
 * dividing lines and an enlarged copy of the selected slice with its label. A touch is turned into
 * an angle around the pie's centre and compared with those boundaries to find the slice, which
 * becomes the selection and is reported to the listener.
 */
package com.cyralia.onepulse.view.results;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.listeners.OnAnswerSelectedListener;
import com.cyralia.onepulse.model.ResultAnswer;
import com.cyralia.onepulse.utils.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Locale;

public class PieChartView extends View {
    private static final String TAG = "PieChartView";

    // Arc start angle
    public static final float START_ANGLE = 270;
    /**
     * The pie spans half a circle, starting at START_ANGLE (straight up, as Canvas angles run
     * clockwise from the positive x axis).
     */
    public static final float HALF_CIRCLE = 180;
    public static final int GRAVITY_RIGHT = 0;
    public static final int GRAVITY_LEFT = 1;
    /**
     * Extra degrees added in front of the selected slice, for left gravity only.
     */
    public static final float SELECTED_PIE_DELTA_ANGLE = 5f;
    public static final String DEFAULT_SHADOW_COLOR = "#28000000";

    /**
     * Source retention means this annotation only lets lint check the values passed to
     * setChartGravity.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({GRAVITY_RIGHT, GRAVITY_LEFT})
    public @interface ChartGravity{}

    private Paint mPaint;
    private Paint selectedChartPaint;
    private Paint mLinesPaint;
    private Paint textPaint;
    private List<ResultAnswer> dataList;
    /**
     * Sum of all percents; dividing by it rescales slices to fill 180 degrees even when the
     * percents do not total 100.
     */
    private float dataSum = 0.0f;
    private int pieRadius;
    private int selectedPieRadius;
    private int selectedRadiusOffset;
    private int pieLineOffset;
    private RectF boundsRect;
    private RectF selectedBoundsRect;
    private float sweepAngle;
    private int selectedShadowOffset;
    private int selectedPieIndex;
    /**
     * Angles of the boundaries between adjacent slices, one fewer than answers; entry i is where
     * slice i ends.
     */
    private SlicePoint[] sliceLines;
    private Rect textBounds;
    private int chartGravity;
    private boolean showText;
    private OnAnswerSelectedListener mListener;

    public PieChartView(Context context) {
        super(context);
        init(context, null);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * The rectangles and boundaries depend on gravity but are rebuilt only in onMeasure, which
     * this setter does not trigger, and showText is not recomputed.
     */
    public void setChartGravity(@ChartGravity int chartGravity) {
        this.chartGravity = chartGravity;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    private void init(Context context, AttributeSet attrs) {
        int colorID;
        int shadowColorID;
        int selectedPieColorID;
        int textColor;
        int shadowRadius;
        int shadowDy;
        int shadowDx;
        int selectedShadowRadius;
        int selectedShadowDy;
        int selectedShadowDx;
        int lineColorID;
        int lineStrokeWidth;

        // Only the gravity comes from the layout attributes; every other size and color below is
        // fixed.
        TypedArray attributes = getContext()
                .getTheme()
                .obtainStyledAttributes(attrs, R.styleable.PieChartView, 0, 0);
        // The default is GRAVITY_LEFT.
        chartGravity = attributes.getInt(R.styleable.PieChartView_chartGravity, GRAVITY_LEFT);
        // release TypedArray array to be able to reuse it
        attributes.recycle();

        // setup default values
        colorID = ContextCompat.getColor(context, R.color.purple_light);
        shadowColorID = Color.parseColor(DEFAULT_SHADOW_COLOR);
        selectedPieColorID = ContextCompat.getColor(context, R.color.purple);
        textColor = selectedPieColorID;
        lineColorID = Color.parseColor("#21673AB7");
        // Raw pixels, not converted from dp.
        lineStrokeWidth = 4;

        shadowRadius = (int) Utils.pxFromDp(context.getResources(), 5);
        shadowDy = 0;
        shadowDx = 0;
        selectedShadowRadius = (int) Utils.pxFromDp(context.getResources(), 5);
        selectedShadowDy = 0;
        selectedShadowDx = 0;
        selectedShadowOffset = (int) Utils.pxFromDp(context.getResources(), 15);
        pieLineOffset = (int) Utils.pxFromDp(context.getResources(), 3);
        pieRadius = (int) Utils.pxFromDp(context.getResources(), 120);
        selectedRadiusOffset = (int) Utils.pxFromDp(context.getResources(), 15);
        // With the defaults, the selected slice is drawn 15dp further out than the 120dp pie.
        selectedPieRadius = pieRadius + selectedRadiusOffset;

        // Initialize main paint for drawing simple chart without selection
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(colorID);
        mPaint.setShadowLayer(shadowRadius,
                shadowDx,
                shadowDy,
                shadowColorID);

        // paint for selection
        selectedChartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedChartPaint.setColor(selectedPieColorID);
        selectedChartPaint.setShadowLayer(selectedShadowRadius,
                selectedShadowDx,
                selectedShadowDy,
                shadowColorID);

        // paint for lines to mark boundaries of chart's areas
        mLinesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinesPaint.setColor(lineColorID);
        mLinesPaint.setStrokeWidth(lineStrokeWidth);

        // paint for text
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTypeface(Utils.getTypeface(context, "font/Montserrat_Bold.ttf"));
        textPaint.setTextSize(Utils.sp2px(context.getResources(), 12.83f));
        textPaint.setTextAlign(Paint.Align.LEFT);

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Labels are shown by default only for left gravity, as read from the attributes.
        showText = chartGravity == GRAVITY_LEFT;

        textBounds = new Rect();
    }

    public void setOnAnswerSelectedListener(OnAnswerSelectedListener listener) {
        mListener = listener;
    }

    /**
     * answersList must hold at least one answer, since the boundary array has one element fewer
     * than the list.
     */
    public void initWithAnswers(List<ResultAnswer> answersList, int selectedAnswerIndex) {
        selectedPieIndex = selectedAnswerIndex;
        dataList = answersList;
        dataSum = 0;
        for (ResultAnswer answer : dataList) {
            dataSum += answer.getPercent();
        }
        sliceLines = new SlicePoint[answersList.size() - 1];
        invalidate();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measure sets the view size; the pie geometry below is derived from the
        // measured width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (dataList != null && !dataList.isEmpty()) {
            // Both rectangles are centred on the left or right edge at the same y (shadow offset
            // plus selected radius, 150dp with the defaults), so the pie and the enlarged selected
            // slice are concentric and only half of each lies inside the view.
            switch (chartGravity) {
                case GRAVITY_RIGHT:
                    selectedBoundsRect = new RectF(getMeasuredWidth() - selectedPieRadius,
                            selectedShadowOffset,
                            getMeasuredWidth() + selectedPieRadius,
                            selectedShadowOffset + 2 * selectedPieRadius);
                    boundsRect = new RectF(getMeasuredWidth() - pieRadius,
                            selectedRadiusOffset + selectedShadowOffset,
                            getMeasuredWidth() + pieRadius,
                            selectedRadiusOffset + selectedShadowOffset + 2 * pieRadius);
                    sweepAngle = -HALF_CIRCLE;
                    break;
                case GRAVITY_LEFT:
                    selectedBoundsRect = new RectF(-selectedPieRadius,
                            selectedShadowOffset,
                            selectedPieRadius,
                            selectedShadowOffset + 2 * selectedPieRadius);
                    boundsRect = new RectF(-pieRadius,
                            selectedRadiusOffset + selectedShadowOffset,
                            pieRadius,
                            selectedRadiusOffset + selectedShadowOffset + 2 * pieRadius);
                    // Left gravity sweeps clockwise from the top through the right side, exposing
                    // the right half; right gravity sweeps the other way, exposing the left half.
                    sweepAngle = HALF_CIRCLE;
                    break;
            }
            // Boundaries accumulate from the top: percents 50, 30, 20 give slices of 90, 54 and 36
            // degrees, so the boundaries are 360 and 414 for left gravity and 180 and 126 for
            // right gravity.
            float degreeSum = START_ANGLE;
            // fill SlicePoints with start and end points of the lines between slices
            for (int i = 0; i < dataList.size() - 1; i++) {
                float degree = calculatePieDegrees(i);
                if (chartGravity == GRAVITY_LEFT) {
                    degreeSum += degree;
                } else if (chartGravity == GRAVITY_RIGHT) {
                    degreeSum -= degree;
                }
                // Each line runs from the centre to pieLineOffset short of the rim.
                SlicePoint slicePoint = new SlicePoint(boundsRect,
                        pieRadius - pieLineOffset,
                        degreeSum);
                sliceLines[i] = slicePoint;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dataList != null && !dataList.isEmpty()) {
            int actionmasked = event.getActionMasked();
            int itemIndex = -1;
            switch (actionmasked) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    itemIndex = detectPie(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                default:
                    break;
            }
            if (itemIndex != -1 && itemIndex != selectedPieIndex) {
                selectedPieIndex = itemIndex;
                if (mListener != null) {
                    mListener.onAnswerSelected(selectedPieIndex);
                }
                invalidate();
            }
        }
        return true;
    }

    private int detectPie(MotionEvent event) {
        // understanding in which pie sector touch event occurs depending on chart position
        // constructing vectors to find angle between them
        float v1X = event.getX() - boundsRect.centerX();
        float v1Y = event.getY() - boundsRect.centerY();
        float v2X = 0f;
        // Points from the centre straight up; acos of the normalised dot product gives the touch's
        // angle from vertical, from 0 to 180 degrees, without saying on which side of the vertical
        // it lies.
        float v2Y = -boundsRect.centerY();

        float scalarMultiplication = v1X * v2X + v1Y * v2Y;
        double module = Math.hypot(v1X, v1Y) * Math.hypot(v2X, v2Y);
        // A touch exactly at the centre makes module zero and the angle NaN, so every comparison
        // below fails and the last slice is returned.
        double cosAngle = scalarMultiplication / module;
        double touchAngle = Math.acos(cosAngle);
        double angle;

        if (chartGravity == GRAVITY_RIGHT) {
            // Maps the angle onto the visible half: 90 to 270 for right gravity, 270 to 450 for
            // left gravity.
            angle = 270 - Math.toDegrees(touchAngle);
        } else {
            angle = 270 + Math.toDegrees(touchAngle);
        }

        // With boundaries from the example above, a left-gravity touch 60 degrees from vertical
        // (angle 330) returns slice 0 and one at 150 degrees (angle 420) returns slice 2; for
        // right gravity, 60 degrees gives 210, which is at least 180, so slice 0.
        for (int i = 0; i < sliceLines.length; ++i) {
            SlicePoint slicePoint = sliceLines[i];
            if ((chartGravity == GRAVITY_RIGHT && angle >= slicePoint.degree)
                    || (chartGravity == GRAVITY_LEFT && angle < slicePoint.degree)) {
                return i;
            }
        }
        // Past every boundary, so the touch is in the last slice.
        return sliceLines.length;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataList != null && !dataList.isEmpty()) {
            // The whole half disc is painted in one colour; slices are told apart only by the
            // lines drawn next.
            canvas.drawArc(boundsRect, START_ANGLE, sweepAngle, true, mPaint);

            for (SlicePoint sliceLine : sliceLines) {
                canvas.drawLine(sliceLine.startLineX,
                        sliceLine.startLineY,
                        sliceLine.endLineX,
                        sliceLine.endLineY,
                        mLinesPaint);
            }

            float selectedPieDegree = calculatePieDegrees(selectedPieIndex);
            float selectedPieStartDegree;

            // The last slice has no boundary of its own, so it is anchored to the bottom of the
            // half circle (90, or 450 for left gravity).
            if (selectedPieIndex > sliceLines.length - 1) {
                // we have last pie section
                if (chartGravity == GRAVITY_RIGHT) {
                    selectedPieStartDegree = 90;
                } else {
                    selectedPieStartDegree = 450 - selectedPieDegree;
                }
            } else {
                SlicePoint selectedSlicePoint = sliceLines[selectedPieIndex];
                if (chartGravity == GRAVITY_RIGHT) {
                    // Right-gravity slices run from their own boundary back up to the previous
                    // one: selecting slice 1 in the example starts at 126 and sweeps 54 to 180.
                    selectedPieStartDegree = selectedSlicePoint.degree;
                } else {
                    // Left-gravity slices end at their boundary, so the start is found by
                    // subtracting the slice's own angle: slice 1 starts at 414 - 54 = 360.
                    selectedPieStartDegree = selectedSlicePoint.degree - selectedPieDegree;
                }
            }

            // The widening only pushes the start back, so slice 1 becomes 355 to 414.
            if (chartGravity == GRAVITY_LEFT) {
                selectedPieStartDegree -= SELECTED_PIE_DELTA_ANGLE;
                selectedPieDegree += SELECTED_PIE_DELTA_ANGLE;
            }
            canvas.drawArc(selectedBoundsRect, selectedPieStartDegree, selectedPieDegree, true, selectedChartPaint);

            if (showText) {
                float middlePieDegree = selectedPieStartDegree + selectedPieDegree / 2;

                int offset;
                // The label's distance from the rim depends on where the slice's middle points: a
                // third of selectedRadiusOffset below 330 degrees, half up to 390 and the full
                // offset beyond; right-gravity middles are all below 330.
                if (middlePieDegree < 360 - 30) {
                    offset = selectedRadiusOffset / 3;
                } else if (middlePieDegree < 360 + 30) {
                    offset = selectedRadiusOffset / 2;
                } else {
                    offset = selectedRadiusOffset;
                }

                int radiusShift = selectedPieRadius + offset;
                // draw text at some distance from pie in the middle of the selected slice
                float xTextPos = (float) (selectedBoundsRect.centerX() + radiusShift * Math.cos(Math.toRadians(middlePieDegree)));
                float yTextPos = (float) (selectedBoundsRect.centerY() + radiusShift * Math.sin(Math.toRadians(middlePieDegree)));
                String text = String.format(Locale.US, "%.0f%%", dataList.get(selectedPieIndex).getPercent());
                textPaint.getTextBounds(text, 0, text.length(), textBounds);
                canvas.drawText(text,
                        xTextPos,
                        yTextPos,
                        textPaint);
            }
        }
    }

    /**
     * A slice's angle is its percent's share of 180 degrees, e.g. 30 out of a total of 100 gives
     * 54.
     */
    private float calculatePieDegrees(int dataArrayIndex) {
        return (float) (dataList.get(dataArrayIndex).getPercent() * HALF_CIRCLE / dataSum);
    }

    /**
     * Holds one boundary: its angle and the end points of the line drawn for it from the pie's
     * centre.
     */
    private final class SlicePoint {
        public float startLineX;
        public float endLineX;
        public float startLineY;
        public float endLineY;
        public float degree;

        public SlicePoint(@NonNull RectF boundsRect, float pieRadius, float degree) {
            this.degree = degree;
            startLineX = boundsRect.centerX();
            endLineX = (float) (startLineX + pieRadius * Math.cos(Math.toRadians(degree)));
            // y is read from the view's boundsRect field rather than the parameter; the only
            // caller passes that same rectangle, so both coordinates share one centre.
            startLineY = PieChartView.this.boundsRect.centerY();
            endLineY = (float) (startLineY + pieRadius * Math.sin(Math.toRadians(degree)));
        }
    }
}
