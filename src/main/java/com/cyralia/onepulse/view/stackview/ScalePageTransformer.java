/*
 * Lays out the pages of a ViewPager as a stack of cards. Each page's Integer tag marks it as a
 * front, middle or back card, and transformPage sets its scale, vertical shift, alpha, rotation,
 * blur and corner radius from its pager position. Stacked cards shrink by a fixed step per
 * position and are shifted so that their top edges step up by one overlap each. The overlap and
 * the scroll offset are computed once, from the first page height seen, so setAboveStackSpace must
 * run before the first transform. When the front card reaches full scale, stopUpdate freezes it,
 * makes it scrollable and posts one AdjustScrollEvent; setStopUpdate and stopUpdateWithHold reset
 * or hold that state.
 */
package com.cyralia.onepulse.view.stackview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.PulseActivity;
import com.cyralia.onepulse.events.AdjustScrollEvent;
import com.cyralia.onepulse.utils.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * This page transformer shows pages as a stack of cards.
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {
    public static final float MAX_SCALE_VALUE = 1f;
    /**
     * Card types are read from each page's tag. In simple stacking, middle and back cards get blur
     * and are held at the -1 and -2 slots. The front card has blur off and is no longer
     * transformed once stopUpdate is set.
     */
    public static final int CARD_TYPE_BACK = 3;
    public static final int CARD_TYPE_FRONT = 1;
    public static final int CARD_TYPE_MIDDLE = 2;

    private static final String TAG = "StackPageTransformer";


    /**
     * Vertical step between the top edges of neighbouring stacked cards, set once in
     * calculateInitialValues.
     */
    private float mOverlap;
    /**
     * Added to every card's shift. It only reaches frontScrollOffset if it is set before the first
     * transformPage.
     */
    private float mAboveStackSpace;

    private boolean mInitialValuesCalculated = false;
    /**
     * Set when the dragged front card's scale reaches MAX_SCALE_VALUE; while true, the front card
     * is left alone and made scrollable.
     */
    private boolean stopUpdate = false;
    /**
     * While true, reaching full scale does not set stopUpdate; it is cleared once the front card
     * is back at mZeroPositionScale.
     */
    private boolean preventStopUpdate;
    private boolean rotateBehaviorEnabled = false;
    private boolean enableBlur = true;

    //config values
    private int mNumberOfStacked;
    private float mZeroPositionScale;
    /**
     * Scale lost per stack position, so position -numberOfStacked ends up at topStackedScale.
     */
    private float mStackedScaleFactor;
    private float mOverlapFactor;
    private Interpolator mRotationInterpolator;

    // interpolation of the card states
    private float middleStateTopEdge;
    private final float topOffset;
    private float currentScale;
    private ValueInterpolator mMiddleCardInterpolator;
    private ValueInterpolator mScaleFrontInterpolator;
    /**
     * Cap on the extra downward offset given to the middle card while the pager drags.
     */
    private float maxSecondCardOffset;
    private int[] frontLocationCoords;
    /**
     * Top shift of a full-size card at slot -1, minus 5dp; sent in AdjustScrollEvent.
     */
    private float frontScrollOffset;
    /**
     * Keeps it to one AdjustScrollEvent per stop; setStopUpdate clears it.
     */
    private boolean scrollEventDispatched = false;

    private Context context;

    /**
     * Ranges are validated first, so bad values throw before any field is set. Example:
     * numberOfStacked 3, currentPageScale 0.8 and topStackedScale 0.5 give a step of 0.1, so
     * positions 0, -1, -2 and -3 get scales 0.8, 0.7, 0.6 and 0.5.
     */
    public ScalePageTransformer(Context context, int numberOfStacked, float currentPageScale, float topStackedScale, float overlapFactor) {
        validateValues(currentPageScale, topStackedScale, overlapFactor);

        this.context = context;
        this.mNumberOfStacked = numberOfStacked;
        this.mZeroPositionScale = currentPageScale;
        this.mStackedScaleFactor = (currentPageScale - topStackedScale) / mNumberOfStacked;
        this.mOverlapFactor = overlapFactor;
        this.mRotationInterpolator = new AccelerateInterpolator(0.6f);

        // interpolation of the card states
        mMiddleCardInterpolator = new ValueInterpolator(-1f, 0, 0, Utils.pxFromDp(context, 200f));
        middleStateTopEdge = Utils.pxFromDp(context, 75f);
        topOffset = Utils.pxFromDp(context, 21f);

        // Used only for window y values above middleStateTopEdge; transformPage clamps its result
        // to MAX_SCALE_VALUE.
        mScaleFrontInterpolator = new ValueInterpolator(middleStateTopEdge, 0, currentPageScale, 1f);

        maxSecondCardOffset = Utils.pxFromDp(context, 40f);
        frontLocationCoords = new int[2]; // int[0] - x, int[1] - y
    }

    public void setAboveStackSpace(float aboveStackSpace) {
        mAboveStackSpace = aboveStackSpace;
    }

    public boolean isEnableBlur() {
        return enableBlur;
    }

    public void setEnableBlur(boolean enableBlur) {
        this.enableBlur = enableBlur;
    }

    public void setRotateBehaviorEnabled(boolean rotateBehaviorEnabled) {
        this.rotateBehaviorEnabled = rotateBehaviorEnabled;
    }

    /**
     * Setting the flag either way also re-arms the one-shot AdjustScrollEvent, so the next stop
     * posts a fresh event.
     */
    public void setStopUpdate(boolean stopUpdate) {
        this.stopUpdate = stopUpdate;
        scrollEventDispatched = false;
    }

    public boolean isPreventStopUpdate() {
        return preventStopUpdate;
    }

    /**
     * Passing true clears stopUpdate and keeps it from being set again until the front card
     * returns to mZeroPositionScale. Passing false only lifts the hold and leaves stopUpdate as it
     * is.
     */
    public void stopUpdateWithHold(boolean stopUpdate) {
        if (stopUpdate)
            setStopUpdate(false);
        this.preventStopUpdate = stopUpdate;
    }

    /**
     * The pager calls this for each page on every scroll frame. Pages without a tag are left
     * untouched, and a tag must be an Integer card type. Corner radius and the PulseActivity
     * margin change only when a branch sets needMargin.
     */
    @Override
    public void transformPage(View view, float position) {
        Utils.logd("FAKE_DRAG", "transformPage " + position + " view " + view.hashCode());
        float alpha = 0;
        boolean transformMargin = true;
        boolean needMargin = false;
        int pageHeight = view.getHeight();

        // Done here because the page height is known only after layout. It is never recomputed, so
        // later height changes keep the first overlap.
        if (!mInitialValuesCalculated) {
            mInitialValuesCalculated = true;

            calculateInitialValues(pageHeight);
        }

        if (view.getTag() != null) {
            int tag = (Integer) view.getTag();

            // the front card has reached full scale: let it scroll on its own
            if (stopUpdate && tag == CARD_TYPE_FRONT) {
                if (view instanceof NonScrollableCardView) {
                    NonScrollableCardView nonScrollableCardView = (NonScrollableCardView) view;
                    nonScrollableCardView.setScrollable(true);
                }
                // needMargin stays false on this path, so radius and margin keep their last
                // values.
                if (!scrollEventDispatched){
                    scrollEventDispatched = true;
                    EventBus.getDefault().post(new AdjustScrollEvent(frontScrollOffset));
                }
            } else {
                // A wrapping ViewGroup passes the blur setting on to its first child.
                if (enableBlur) {
                    if (view instanceof NonScrollableCardView) {
                        NonScrollableCardView cardView = (NonScrollableCardView) view;
                        cardView.setEnableBlur(tag == CARD_TYPE_MIDDLE || tag == CARD_TYPE_BACK);
                    } else if (view instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) view;

                        if (viewGroup.getChildAt(0) instanceof NonScrollableCardView) {
                            NonScrollableCardView card = (NonScrollableCardView) viewGroup.getChildAt(0);

                            card.setEnableBlur(tag == CARD_TYPE_MIDDLE || tag == CARD_TYPE_BACK);
                        }
                    }
                }

                float scale;
                // Rotation and pivot are reset every frame so that a card leaving the (0, 1] range
                // drops its tilt and scales about its centre.
                view.setRotation(0);
                view.setPivotY(pageHeight / 2.0f);
                view.setPivotX(view.getWidth() / 2.0f);

                if (rotateBehaviorEnabled) { // parallax and alpha
                    //config for parallax

                    float rotation;
                    float shift;
                    Utils.logd("FAKE_DRAG", "transformPage: rotateBehaviorEnabled true ");
                    // Cards beyond the deepest stacked slot are hidden.
                    if (position <= -mNumberOfStacked - 1) {
                        Utils.logd("FAKE_DRAG", "(position <= -mNumberOfStacked - 1),view.setAlpha(0f)");
                        view.setAlpha(0f);

                    } else if (position <= 0) {
                        // Example with numberOfStacked 3 and overlap 50: position -1.5 gives scale
                        // 0.8 - 0.15 = 0.65, and its top edge sits 1.5 overlaps, or 75px, above
                        // the front card's.
                        scale = this.mZeroPositionScale + (this.mStackedScaleFactor * position);
                        // -position * pageHeight cancels the pager's own offset for this page, so
                        // every card is placed by the stack shift alone.
                        shift = ((-position * pageHeight) + calculateShiftForScale(position, scale, pageHeight));

                        Utils.logd("FAKE_DRAG", "setScale " + scale);
                        Utils.logd("FAKE_DRAG", "setTranslationY " + (shift));

                        needMargin = true;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                        view.setAlpha(1f);
                        view.setTranslationY(shift);
                        view.setTranslationX(0);

                    } else if (position <= 1) {
                        // this will fade, rotate and shift the active card

                        alpha = 1 - position;
                        if (alpha < 0) {
                            alpha = 0;
                        }
                        view.setAlpha(alpha);
                        needMargin = true;
                        scale = this.mZeroPositionScale + (this.mStackedScaleFactor * position);

                        shift = calculateShiftForScale(position, scale, pageHeight);
                        Utils.logd("FAKE_DRAG", "(position <= 1), setTranslationY " + ((-position * pageHeight) + shift));

                        view.setTranslationY((-position * pageHeight) + shift);
                        Utils.logd("FAKE_DRAG", "(position <= 1), setTranslationX " + -position * view.getWidth());
                        view.setTranslationX(-position * view.getWidth());

                        // AccelerateInterpolator with factor 0.6 returns position to the power
                        // 1.2; doubled, this is read as radians. Example: position 0.5 gives 0.435
                        // * 2 = 0.87 rad, about 49.9 degrees, applied counter-clockwise.
                        rotation = (mRotationInterpolator.getInterpolation((position)) * 2);
                        rotation = (float) (rotation * (180 / Math.PI));
                        Utils.logd("FAKE_DRAG", "(position <= 1), degrees " + -rotation);
                        view.setRotation(-rotation);

                    } else if (position > 1) {
                        Utils.logd("FAKE_DRAG", "(position > 1),view.setAlpha(0f)");
                        view.setAlpha(0f);
                    }

                } else {
                    // config for simple stacking

                    if (position <= -mNumberOfStacked - 1) {
                        view.setAlpha(0);
                    } else if (position == 0 || position == -1 || position == -2) { // status quo
                        scale = this.mZeroPositionScale + (this.mStackedScaleFactor * position);

                        float translationY = ((-position * pageHeight) + calculateShiftForScale(position, scale, pageHeight));


                        Utils.logd("FAKE_DRAG", "else if (position == 0 || position == -1 || position == -2), setScale " + scale);
                        needMargin = true;
                        view.setScaleX(scale);
                        view.setScaleY(scale);

                        Utils.logd("FAKE_DRAG", "else if (position == 0 || position == -1 || position == -2), translationY " + translationY);
                        view.setAlpha(1);
                        view.setTranslationY(translationY);
                        view.setTranslationX(0);

                    } else if (position < -1) { // moving to status quo
                        if (CARD_TYPE_BACK == tag) {
                            Utils.logd("FAKE_DRAG", "transformPage: rotateBehaviorEnabled false position < -1 CARD_TYPE_BACK == tag");
                            float moveToPoint = -2;
                            scale = this.mZeroPositionScale + (this.mStackedScaleFactor * moveToPoint);
                            float targetTranslationY = ((-position * pageHeight) + calculateShiftForScale(moveToPoint, scale, pageHeight));

                            view.setTranslationY(targetTranslationY);

                        } else if (CARD_TYPE_MIDDLE == tag) {
                            Utils.logd("FAKE_DRAG", "transformPage: rotateBehaviorEnabled false position < -1 CARD_TYPE_MIDDLE == tag");
                            float moveToPoint = -1;
                            scale = this.mZeroPositionScale + (this.mStackedScaleFactor * moveToPoint);
                            float targetTranslationY = ((-position * pageHeight) + calculateShiftForScale(moveToPoint, scale, pageHeight));

                            view.setTranslationY(targetTranslationY);

                        } else {
                            Utils.logd("FAKE_DRAG", "transformPage: rotateBehaviorEnabled false position < -1 else");
                            scale = this.mZeroPositionScale + (this.mStackedScaleFactor * position);
                            float targetTranslationY = ((-position * pageHeight) + calculateShiftForScale(position, scale, pageHeight));

                            view.setTranslationY(targetTranslationY);
                        }

                    } else if (position > -1 && position < 0) {
                        Utils.logd("FAKE_DRAG", "transformPage: rotateBehaviorEnabled false position > -1 && position < 0");
                        // moving from the status quo position for the second card to the middle position
                        if (CARD_TYPE_MIDDLE == tag) {
                            // Held at slot -1 plus an offset from mMiddleCardInterpolator, capped
                            // at maxSecondCardOffset (40dp).
                            scale = this.mZeroPositionScale + (this.mStackedScaleFactor * -1);
                            float targetTranslationY = ((-position * pageHeight) + calculateShiftForScale(-1, scale, pageHeight));

                            float offset = mMiddleCardInterpolator.map(position);
                            if (offset > maxSecondCardOffset) {
                                offset = maxSecondCardOffset;
                            }

                            view.setAlpha(1f);
                            view.setTranslationY(targetTranslationY + offset);
                            Utils.logd("FAKE_DRAG", "transformPage: rotateBehaviorEnabled false position > -1 && position < 0 CARD_TYPE_MIDDLE == tag");

                        } else {
                            // Translation is not set on this path, so the pager's own scroll moves
                            // the card; its window y, read before this frame's scale change,
                            // drives the scale.
                            view.getLocationInWindow(frontLocationCoords);

                            float opacity = 1f;
                            view.setAlpha(opacity);

                            float xPos = 0;
                            view.setTranslationX(xPos);

                            // moving top card: scale it by its distance from the top edge
                            int y = (int) (frontLocationCoords[1] - topOffset);

                            // A card whose window y is at or below middleStateTopEdge + topOffset
                            // (75dp + 21dp) keeps mZeroPositionScale; higher up, it grows.
                            if (y < middleStateTopEdge) {
                                scale = mScaleFrontInterpolator.map(y);
                            } else {
                                scale = this.mZeroPositionScale;
                            }

                            // At full scale the card freezes unless preventStopUpdate holds it;
                            // any smaller scale clears the freeze.
                            if (scale >= MAX_SCALE_VALUE) {
                                scale = MAX_SCALE_VALUE;

                                if (!preventStopUpdate)
                                    stopUpdate = true;

                            } else {
                                stopUpdate = false;
                            }

                            needMargin = true;
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                            currentScale = scale;

                            // Returning to the resting scale releases a hold set by
                            // stopUpdateWithHold.
                            if (currentScale == mZeroPositionScale) {
                                preventStopUpdate = false;
                            }

                            Utils.logd("FAKE_DRAG", "scale = " + scale + "; stopUpdate " + stopUpdate);

                            // A frozen full-scale card gets a zero corner radius.
                            if (stopUpdate) {
                                transformMargin = false;
                            }
                        }
                    } else if (position <= 1 && position > 0) {
                        Utils.logd("FAKE_DRAG", "Do nothing with active card");
                    } else if (position > 1) {
                        view.setAlpha(0);
                    }
                }

                // The exact -3 match only hits a settled page; each such call asks PulseActivity
                // to start its fake drag.
                if (position == -3 && context instanceof PulseActivity) {
                    Log.d("FAKE_DRAG", "true");
                    ((PulseActivity)context).doFakeDragFirst();
                }
            }

            // The radius is the corner dimension, or 0 for a frozen front card; PulseActivity also
            // receives the scale just applied.
            if (needMargin) {
                int margin = 0;
                if (transformMargin) {
                    margin = (int) context.getResources().getDimension(R.dimen.pulse_corner_radius);
                }
                try {
                    if (view instanceof NonScrollableCardView) {
                        ((NonScrollableCardView) view).setRadius(margin);
                    }
                } catch (Exception e) {
                }
                if (context instanceof PulseActivity) {
                    ((PulseActivity) context).transformMargin(view.getScaleX());
                }
            }
        }
    }

    /**
     * Updated only by the front-card branch for positions in (-1, 0).
     */
    public float getCurrentScale() {
        return currentScale;
    }

    /**
     * Example: pageHeight 1000, mZeroPositionScale 0.8, three stacked and overlapFactor 1 leave
     * 200px freed by the shrink, split into 4 gaps of 50px. frontScrollOffset is then
     * mAboveStackSpace + 2 * 50 - 5dp.
     */
    private void calculateInitialValues(int pageHeight) {
        float secondPageVisibleHeight = pageHeight - (pageHeight * mZeroPositionScale);
        mOverlap = (secondPageVisibleHeight / (mNumberOfStacked + 1)) * mOverlapFactor;


        float shift = calculateShiftForScale(-1, 1, pageHeight);
        frontScrollOffset = shift - Utils.pxFromDp(context, 5f);

    }

    /**
     * Returns the translation that puts the top edge of a card scaled about its centre at
     * mAboveStackSpace + (numberOfStacked + position) * mOverlap; the last term undoes the drop of
     * the top edge that scaling causes. Example: pageHeight 1000, scale 0.8, position 0, three
     * stacked and overlap 50 give space + 150 - 100.
     */
    private float calculateShiftForScale(float position, float scale, int pageHeight) {
        return mAboveStackSpace + (mNumberOfStacked + position) * mOverlap + pageHeight * .5f * (scale - 1);
    }

    /**
     * Requires currentPageScale in (0, 1], topStackedScale in (0, currentPageScale] and
     * overlapFactor in [0, 1]; anything else throws IllegalArgumentException.
     */
    private void validateValues(float currentPageScale, float topStackedScale, float overlapFactor) {
        if (currentPageScale <= 0 || currentPageScale > 1) {
            throw new IllegalArgumentException(getClass().getSimpleName() + ": Current page scale not correctly defined. Be sure to set it to value from (0, 1].");
        }
        if (topStackedScale <= 0 || topStackedScale > currentPageScale) {
            throw new IllegalArgumentException(getClass().getSimpleName() + ": Top stacked page scale not correctly defined. Be sure to set it to value from (0, currentPageScale].");
        }
        if (overlapFactor < 0 || overlapFactor > 1) {
            throw new IllegalArgumentException(getClass().getSimpleName() + ": Overlap factor not correctly defined. Be sure to set it to value from [0, 1].");
        }
    }

}
