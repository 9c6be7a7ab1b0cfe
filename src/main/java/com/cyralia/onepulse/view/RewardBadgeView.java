/*
 * Draws a reward badge: a background shape with its left end rounded to half the badge height, a
 * ring or filled circle at that end holding one line of centered text that is shrunk to fit, and
 * optional sub text to the right of the circle. The constructor reads XML attributes through the
 * public setters, then initPaints builds the three Paints and the ShapeDrawable from those fields.
 * onDraw and onMeasure read the same fields, and the width formula appears in both initPaints and
 * onMeasure. Setters store a value and invalidate, but only some of them also update an existing
 * Paint, and only initPaints rebuilds the drawable. Instance state saves every setting in a Bundle
 * and restores it through the setters before rebuilding the paints.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.utils.Utils;

public class RewardBadgeView extends View {

    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; the superclass state
     * goes under INSTANCE_STATE and each other key holds one property.
     */
    private static final String INSTANCE_STATE = "saved_instance";
    private static final String REWARD_SHAPE = "rewardShape";
    private static final String REWARD_BACK_COLOR = "rewardBackColor";
    private static final String REWARD_RING_COLOR = "rewardRingColor";
    private static final String REWARD_RING_PADDING = "rewardRingPadding";
    private static final String REWARD_BADGE_TEXT = "rewardBadgeText";
    private static final String REWARD_BADGE_TEXT_SIZE = "rewardBadgeTextSize";
    private static final String REWARD_BADGE_TEXT_STYLE = "rewardBadgeTextStyle";
    private static final String REWARD_BADGE_TEXT_COLOR = "rewardBadgeTextColor";
    private static final String REWARD_BADGE_HEIGHT = "rewardBadgeHeight";
    private static final String REWARD_RING_WIDTH = "rewardRingWidth";
    private static final String REWARD_ALPHA = "rewardAlpha";
    private static final String REWARD_SUB_TEXT = "rewardSubText";
    private static final String REWARD_SUB_TEXT_COLOR = "rewardSubTextColor";
    private static final String REWARD_SUB_TEXT_SIZE = "rewardSubTextSize";
    private static final String REWARD_SUB_TEXT_PADDING_RIGHT = "rewardSubTextPaddingRight";
    private static final String REWARD_SUB_TEXT_PADDING_LEFT = "rewardSubTextPaddingLeft";

    /**
     * Values for rewardBadgeTextStyle; applyRewardTextStyleToPaint maps any other value to the
     * normal typeface.
     */
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    /**
     * Static, so every instance shares these three typefaces, created once when the class loads.
     */
    private static Typeface normal = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    private static Typeface bold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    private static Typeface italic = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);

    /**
     * Values for rewardShape: the ring is a stroked circle of width rewardRingWidth and the circle
     * is filled; any other value is drawn as a ring.
     */
    public static final int SHAPE_RING = 0;
    public static final int SHAPE_CIRCLE = 1;

    private int rewardShape;
    private int rewardBackColor;
    private int rewardRingColor;
    private float rewardRingPadding;
    private String rewardBadgeText;
    /**
     * Stays -1 when no size is given in XML, which tells initPaints to derive the size from the
     * height; onDraw then overwrites it with the size actually used after shrinking.
     */
    private float rewardBadgeTextSize;
    private int rewardBadgeTextColor;
    private int rewardBadgeTextStyle;
    private float rewardBadgeHeight;
    private float rewardRingWidth;
    private float rewardAlpha;
    private String rewardSubText;
    private int rewardSubTextColor;
    private float rewardSubTextSize;
    private float rewardSubTextPaddingRight;
    private float rewardSubTextPaddingLeft;

    /**
     * Background behind the circle and sub text; only initPaints creates it.
     */
    private ShapeDrawable mDrawable;
    private Paint rewardCirclePaint;
    private Paint rewardTextPaint;
    private Paint rewardSubTextPaint;

    public RewardBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.RewardBadgeView, 0, 0);
        try {
            // The paints are still null while these setters run, so their null-guarded paint
            // updates do nothing and only the fields are set.
            setRewardShape(typedArray.getInteger(R.styleable.RewardBadgeView_rewardShape, SHAPE_RING));
            setRewardBackColor(typedArray.getColor(R.styleable.RewardBadgeView_rewardBackColor, ContextCompat.getColor(getContext(), R.color.goldLight)));
            setRewardRingColor(typedArray.getColor(R.styleable.RewardBadgeView_rewardRingColor, ContextCompat.getColor(getContext(), R.color.goldLight)));
            setRewardRingPadding(typedArray.getDimensionPixelSize(R.styleable.RewardBadgeView_rewardRingPadding,(int) Utils.dp2px(getResources(), 2)));
            setRewardBadgeText(typedArray.getString(R.styleable.RewardBadgeView_rewardBadgeText));
            // -1 marks the size as unset so initPaints derives it.
            setRewardBadgeTextSize(typedArray.getDimensionPixelSize(R.styleable.RewardBadgeView_rewardBadgeTextSize,-1));
            setRewardBadgeTextStyle(typedArray.getInteger(R.styleable.RewardBadgeView_rewardBadgeTextStyle, STYLE_NORMAL));
            setRewardBadgeTextColor(typedArray.getColor(R.styleable.RewardBadgeView_rewardBadgeTextColor, ContextCompat.getColor(getContext(), R.color.goldLight)));
            setRewardBadgeHeight(typedArray.getDimensionPixelSize(R.styleable.RewardBadgeView_rewardBadgeHeight, (int) Utils.dp2px(getResources(), 35)));
            setRewardRingWidth(typedArray.getDimensionPixelSize(R.styleable.RewardBadgeView_rewardRingWidth, (int) Utils.dp2px(getResources(), 1)));
            // A fraction from 0 to 1 that initPaints scales to the 0 to 255 paint alpha.
            setRewardAlpha(typedArray.getFloat(R.styleable.RewardBadgeView_rewardAlpha, 1F));
            setRewardSubText(typedArray.getString(R.styleable.RewardBadgeView_rewardSubText));
            setRewardSubTextColor(typedArray.getColor(R.styleable.RewardBadgeView_rewardSubTextColor, ContextCompat.getColor(getContext(), R.color.goldLight)));
            setRewardSubTextSize(typedArray.getDimensionPixelSize(R.styleable.RewardBadgeView_rewardSubTextSize, (int) Utils.sp2px(getResources(), 14)));
            setRewardSubTextPaddingRight(typedArray.getDimensionPixelSize(R.styleable.RewardBadgeView_rewardSubTextPaddingRight, (int) Utils.dp2px(getResources(), 0)));
            setRewardSubTextPaddingLeft(typedArray.getDimensionPixelSize(R.styleable.RewardBadgeView_rewardSubTextPaddingLeft, (int) Utils.dp2px(getResources(), 0)));
        } finally {
            // Recycling in finally releases the TypedArray even if a setter throws.
            typedArray.recycle();
        }

        // Must follow the attribute reads because it copies the fields into new Paints and the
        // drawable.
        initPaints();

        // Gives the layout editor preview a placeholder; setRewardBadgeText already turned a
        // missing attribute into "", so isEmpty covers that case.
        if (TextUtils.isEmpty(rewardBadgeText) && isInEditMode()) {
            setRewardBadgeText("$");
        }
    }

    /**
     * Rebuilds every paint and the drawable from the current fields; changes to the background
     * color, alpha, shape width or sub text size only show after this runs.
     */
    public void initPaints() {
        rewardTextPaint = new Paint();
        rewardTextPaint.setAntiAlias(true);
        rewardTextPaint.setStyle(Paint.Style.FILL);
        rewardTextPaint.setColor(rewardBadgeTextColor);
        // Example with no size set: height 35 px and ring padding 2 px give 35 - 3.8 * 2 = 27.4
        // px, which onDraw may shrink further.
        rewardTextPaint.setTextSize(rewardBadgeTextSize == -1 ? rewardBadgeHeight - 3.8F * rewardRingPadding : rewardBadgeTextSize);
        applyRewardTextStyleToPaint();

        rewardSubTextPaint = new Paint();
        rewardSubTextPaint.setAntiAlias(true);
        rewardSubTextPaint.setStyle(Paint.Style.FILL);
        rewardSubTextPaint.setColor(rewardSubTextColor);
        rewardSubTextPaint.setTextSize(rewardSubTextSize);

        rewardCirclePaint = new Paint();
        rewardCirclePaint.setAntiAlias(true);
        rewardCirclePaint.setColor(rewardRingColor);
        applyRewardShapeToPaint();

        // The radii go in pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // left corners are rounded by half the height and the right end stays square.
        float radius = rewardBadgeHeight / 2.0F;
        float[] rads = new float[]{radius, radius, 0, 0, 0, 0, radius, radius};

        RectF inset = new RectF();
        inset.left = 0;
        inset.top = 0;
        // Width is the badge height, which holds the circle, plus either the right padding or the
        // measured sub text and both its paddings. Example: height 35, sub text 40 wide, paddings
        // 4 and 6 give 85.
        inset.right = rewardBadgeHeight + (TextUtils.isEmpty(rewardSubText) ? getPaddingRight() : rewardSubTextPaint.measureText(rewardSubText) + rewardSubTextPaddingLeft + rewardSubTextPaddingRight);
        inset.bottom = rewardBadgeHeight;

        RoundRectShape rect = new RoundRectShape(rads, inset, rads);
        mDrawable = new ShapeDrawable(rect);

        mDrawable.getPaint().setColor(rewardBackColor);
        // Example: alpha 0.5 gives Math.round(127.5) = 128.
        mDrawable.getPaint().setAlpha(Math.round(rewardAlpha * 255));

        // The same rectangle serves as bounds, so the drawable runs from the origin to the
        // computed width and height.
        mDrawable.setBounds((int) inset.left, (int) inset.top, (int) inset.right, (int) inset.bottom);
    }

    private void applyRewardShapeToPaint() {
        // Null during the setter calls in init; initPaints applies the shape once the paint
        // exists.
        if (rewardCirclePaint == null)
            return;

        // Ring width reaches the paint only here, so setRewardRingWidth alone changes the circle
        // radius in onDraw but not the stroke until the shape is reapplied or initPaints runs.
        switch (rewardShape) {
            case SHAPE_CIRCLE:
                rewardCirclePaint.setStyle(Paint.Style.FILL);
                break;
            case SHAPE_RING:
            default:
                rewardCirclePaint.setStyle(Paint.Style.STROKE);
                rewardCirclePaint.setStrokeWidth(rewardRingWidth);
                break;
        }
    }

    private void applyRewardTextStyleToPaint() {
        // Null during the setter calls in init; initPaints applies the style afterwards.
        if (rewardTextPaint == null)
            return;

        switch (rewardBadgeTextStyle) {
            case STYLE_NORMAL:
                rewardTextPaint.setTypeface(normal);
                break;
            case STYLE_BOLD:
                rewardTextPaint.setTypeface(bold);
                break;
            case STYLE_ITALIC:
                rewardTextPaint.setTypeface(italic);
                break;
            default:
                rewardTextPaint.setTypeface(normal);
                break;
        }
    }

    public int getRewardShape() {
        return rewardShape;
    }

    /**
     * Reapplies the style to an existing paint, so switching between ring and circle takes effect
     * without initPaints.
     */
    public void setRewardShape(int rewardShape) {
        this.rewardShape = rewardShape;
        applyRewardShapeToPaint();
        invalidate();
    }

    public int getRewardBackColor() {
        return rewardBackColor;
    }

    /**
     * Only stored; the drawable's paint receives it in initPaints.
     */
    public void setRewardBackColor(int rewardBackColor) {
        this.rewardBackColor = rewardBackColor;
        invalidate();
    }

    public int getRewardRingColor() {
        return rewardRingColor;
    }

    public void setRewardRingColor(int rewardRingColor) {
        this.rewardRingColor = rewardRingColor;
        if (rewardCirclePaint != null)
            rewardCirclePaint.setColor(rewardRingColor);

        invalidate();
    }

    public float getRewardRingPadding() {
        return rewardRingPadding;
    }

    /**
     * Read directly in onDraw for the circle radius and the text fit, and in initPaints for the
     * derived text size.
     */
    public void setRewardRingPadding(float rewardRingPadding) {
        this.rewardRingPadding = rewardRingPadding;
        invalidate();
    }

    public String getRewardBadgeText() {
        return rewardBadgeText;
    }

    /**
     * Null is stored as "", so measureText and drawText in onDraw always get a string.
     */
    public void setRewardBadgeText(String rewardBadgeText) {
        this.rewardBadgeText = rewardBadgeText == null ? "" : rewardBadgeText;
        invalidate();
    }

    public float getRewardBadgeTextSize() {
        return rewardBadgeTextSize;
    }

    /**
     * The value goes straight to an existing paint, with no -1 handling as in initPaints.
     */
    public void setRewardBadgeTextSize(float rewardBadgeTextSize) {
        this.rewardBadgeTextSize = rewardBadgeTextSize;
        if (rewardTextPaint != null)
            rewardTextPaint.setTextSize(rewardBadgeTextSize);

        invalidate();
    }

    public int getRewardBadgeTextColor() {
        return rewardBadgeTextColor;
    }

    public void setRewardBadgeTextColor(int rewardBadgeTextColor) {
        this.rewardBadgeTextColor = rewardBadgeTextColor;
        if (rewardTextPaint != null)
            rewardTextPaint.setColor(rewardBadgeTextColor);
        invalidate();
    }

    public int getRewardBadgeTextStyle() {
        return rewardBadgeTextStyle;
    }

    public void setRewardBadgeTextStyle(int rewardBadgeTextStyle) {
        this.rewardBadgeTextStyle = rewardBadgeTextStyle;
        applyRewardTextStyleToPaint();
        invalidate();
    }

    public float getRewardBadgeHeight() {
        return rewardBadgeHeight;
    }

    /**
     * onDraw and onMeasure use it at once, but the drawable's width and corner radius change only
     * in initPaints.
     */
    public void setRewardBadgeHeight(float rewardBadgeHeight) {
        this.rewardBadgeHeight = rewardBadgeHeight;
        invalidate();
    }

    public float getRewardRingWidth() {
        return rewardRingWidth;
    }

    public void setRewardRingWidth(float rewardRingWidth) {
        this.rewardRingWidth = rewardRingWidth;
        invalidate();
    }

    public float getRewardAlpha() {
        return rewardAlpha;
    }

    public void setRewardAlpha(float rewardAlpha) {
        this.rewardAlpha = rewardAlpha;
        invalidate();
    }

    public String getRewardSubText() {
        return rewardSubText;
    }

    /**
     * May stay null, unlike the badge text; onDraw and onMeasure test it with TextUtils.isEmpty.
     */
    public void setRewardSubText(String rewardSubText) {
        this.rewardSubText = rewardSubText;
        invalidate();
    }

    public int getRewardSubTextColor() {
        return rewardSubTextColor;
    }

    public void setRewardSubTextColor(int rewardSubTextColor) {
        this.rewardSubTextColor = rewardSubTextColor;
        if (rewardSubTextPaint != null)
            rewardSubTextPaint.setColor(rewardSubTextColor);
        invalidate();
    }

    public float getRewardSubTextSize() {
        return rewardSubTextSize;
    }

    /**
     * The sub text paint takes the new size only in initPaints, and onMeasure measures with that
     * paint.
     */
    public void setRewardSubTextSize(float rewardSubTextSize) {
        this.rewardSubTextSize = rewardSubTextSize;
        invalidate();
    }

    public float getRewardSubTextPaddingRight() {
        return rewardSubTextPaddingRight;
    }

    public void setRewardSubTextPaddingRight(float rewardSubTextPaddingRight) {
        this.rewardSubTextPaddingRight = rewardSubTextPaddingRight;
        invalidate();
    }

    public float getRewardSubTextPaddingLeft() {
        return rewardSubTextPaddingLeft;
    }

    public void setRewardSubTextPaddingLeft(float rewardSubTextPaddingLeft) {
        this.rewardSubTextPaddingLeft = rewardSubTextPaddingLeft;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background goes first so the circle and text paint over it.
        mDrawable.draw(canvas);

        float radius = rewardBadgeHeight / 2.0F;
        // The circle is inset by ring padding plus ring width. Example: height 35, padding 2,
        // width 1 give center (17.5, 17.5) and radius 14.5.
        canvas.drawCircle(radius, radius, radius - (rewardRingPadding + rewardRingWidth), rewardCirclePaint);

        float fixedTextSize = rewardTextPaint.getTextSize();
        float rewardTextWidth = rewardTextPaint.measureText(rewardBadgeText);
        // Room for text is the circle diameter minus the padding, and minus two ring widths for a
        // ring. With the numbers above: 29 - (2 + 2) = 25 for a ring, 29 - 2 = 27 when filled.
        float expectedWidth = (radius - (rewardRingPadding + rewardRingWidth)) * 2.0F - (rewardRingPadding + (rewardShape == SHAPE_RING ? rewardRingWidth * 2.0F : 0F));

        // Shrink the text until it fits inside the circle
        while (rewardTextWidth > expectedWidth) {
            // One-pixel steps on the shared text paint, so the smaller size carries over to later
            // draws.
            fixedTextSize--;
            rewardTextPaint.setTextSize(fixedTextSize);
            rewardTextWidth = rewardTextPaint.measureText(rewardBadgeText);
        }

        // Writes the fitted size back so the getter and saved state report it.
        if (rewardBadgeTextSize != fixedTextSize)
            rewardBadgeTextSize = fixedTextSize;

        // Centers the text horizontally on the circle's center.
        float x = radius - rewardTextPaint.measureText(rewardBadgeText) / 2.0F;
        // Ascent is negative, so subtracting half of descent plus ascent centers the glyph box
        // vertically. Example: ascent -20, descent 5 give y = radius + 7.5.
        float y = radius - (rewardTextPaint.descent() + rewardTextPaint.ascent()) / 2.0F;
        canvas.drawText(rewardBadgeText, x, y, rewardTextPaint);

        if (!TextUtils.isEmpty(rewardSubText)) {
            // Starts the sub text at the badge height pulled back by the ring padding, then
            // shifted by its left padding.
            x = rewardBadgeHeight - rewardRingPadding + rewardSubTextPaddingLeft;
            y = radius - (rewardSubTextPaint.descent() + rewardSubTextPaint.ascent()) / 2.0F;
            canvas.drawText(rewardSubText, x, y, rewardSubTextPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Same width formula as the drawable in initPaints, measured with the sub text paint's
        // current size.
        int desiredWidth = (int) (rewardBadgeHeight + (TextUtils.isEmpty(rewardSubText) ? getPaddingRight() : rewardSubTextPaint.measureText(rewardSubText) + rewardSubTextPaddingLeft + rewardSubTextPaddingRight));
        int desiredHeight = (int) rewardBadgeHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
            height = desiredHeight;
        }

        //MUST CALL THIS
        setMeasuredDimension(width, height);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under its own key so restore can hand it back unchanged.
        bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
        bundle.putInt(REWARD_SHAPE, getRewardShape());
        bundle.putInt(REWARD_BACK_COLOR, getRewardBackColor());
        bundle.putInt(REWARD_RING_COLOR, getRewardRingColor());
        bundle.putFloat(REWARD_RING_PADDING, getRewardRingPadding());
        bundle.putFloat(REWARD_BADGE_HEIGHT, getRewardBadgeHeight());
        bundle.putString(REWARD_BADGE_TEXT, getRewardBadgeText());
        // After a draw this holds the fitted size, not -1.
        bundle.putFloat(REWARD_BADGE_TEXT_SIZE, getRewardBadgeTextSize());
        bundle.putInt(REWARD_BADGE_TEXT_COLOR, getRewardBadgeTextColor());
        bundle.putInt(REWARD_BADGE_TEXT_STYLE, getRewardBadgeTextStyle());
        bundle.putFloat(REWARD_RING_WIDTH, getRewardRingWidth());
        bundle.putFloat(REWARD_ALPHA, getRewardAlpha());
        bundle.putString(REWARD_SUB_TEXT, getRewardSubText());
        bundle.putInt(REWARD_SUB_TEXT_COLOR, getRewardSubTextColor());
        bundle.putFloat(REWARD_SUB_TEXT_SIZE, getRewardSubTextSize());
        bundle.putFloat(REWARD_SUB_TEXT_PADDING_LEFT, getRewardSubTextPaddingLeft());
        bundle.putFloat(REWARD_SUB_TEXT_PADDING_RIGHT, getRewardSubTextPaddingRight());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            // The paints exist now, so ring color, text size, text color and style reach them at
            // once; initPaints below covers the rest.
            setRewardShape(bundle.getInt(REWARD_SHAPE));
            setRewardBackColor(bundle.getInt(REWARD_BACK_COLOR));
            setRewardRingColor(bundle.getInt(REWARD_RING_COLOR));
            setRewardRingPadding(bundle.getFloat(REWARD_RING_PADDING));
            setRewardBadgeHeight(bundle.getFloat(REWARD_BADGE_HEIGHT));
            setRewardBadgeText(bundle.getString(REWARD_BADGE_TEXT));
            setRewardBadgeTextSize(bundle.getFloat(REWARD_BADGE_TEXT_SIZE));
            setRewardBadgeTextColor(bundle.getInt(REWARD_BADGE_TEXT_COLOR));
            setRewardBadgeTextStyle(bundle.getInt(REWARD_BADGE_TEXT_STYLE));
            setRewardRingWidth(bundle.getFloat(REWARD_RING_WIDTH));
            setRewardAlpha(bundle.getFloat(REWARD_ALPHA));
            setRewardSubText(bundle.getString(REWARD_SUB_TEXT));
            setRewardSubTextColor(bundle.getInt(REWARD_SUB_TEXT_COLOR));
            setRewardSubTextSize(bundle.getFloat(REWARD_SUB_TEXT_SIZE));
            setRewardSubTextPaddingLeft(bundle.getFloat(REWARD_SUB_TEXT_PADDING_LEFT));
            setRewardSubTextPaddingRight(bundle.getFloat(REWARD_SUB_TEXT_PADDING_RIGHT));
            // Rebuilds the drawable and paints from the restored fields; the text paint takes the
            // restored size, which is -1 only if the view was never drawn.
            initPaints();

            // Unwraps the nested superclass state.
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE));
            return;
        }
        // Any other Parcelable goes to the superclass unchanged.
        super.onRestoreInstanceState(state);
    }
}
