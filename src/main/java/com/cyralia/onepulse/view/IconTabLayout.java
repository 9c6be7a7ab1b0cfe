/*
 * A TabLayout whose tabs each show an icon from a list of active/inactive image pairs, indexed by
 * tab position. A selection listener swaps each tab's icon on select and unselect. Three counters,
 * each changed through a setter that redraws, are painted as red circles with white numbers over
 * fixed tabs after the tabs themselves are drawn. setShowGroups moves the messages badge between
 * tab 3 and tab 2.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.TabImage;
import com.cyralia.onepulse.utils.Utils;

import java.util.ArrayList;

/**
 * Tabs shown as icons (the active icon on the selected tab), with a red count badge on the pulses
 * tab (0), the activity tab (1) and the profile tab (last: 3 with the groups tab, else 2).
 */
public class IconTabLayout extends TabLayout {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Indexed by tab position, and replaced as a whole by setIconsForTabs. showIcon bounds-checks
     * every index against it.
     */
    private ArrayList<TabImage> images = new ArrayList<>();
    /**
     * Resource id looked up inside each tab's custom view to find the ImageView that shows the
     * icon.
     */
    private int imageViewId;
    private boolean showGroups = true;
    private int unViewedPulsesCount;
    private int unViewedActivitiesCount;
    private int unreadMessagesCount;

    public IconTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.RED);
        badgeTextPaint.setColor(Color.WHITE);
        badgeTextPaint.setTextAlign(Paint.Align.CENTER);
        badgeTextPaint.setTextSize(Utils.sp2px(getResources(), 10));
        setWillNotDraw(false);
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // Both selecting and unselecting refresh the icon. The incoming tab switches to
                // its active image and the outgoing tab back to its inactive one.
                showIcon(tab);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                showIcon(tab);
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }

    /**
     * Gives tab i a view inflated from itemLayoutRes whose image view shows images[i].
     */
    public void setIconsForTabs(int itemLayoutRes, int imageViewId, ArrayList<TabImage> images) {
        this.images = images;
        this.imageViewId = imageViewId;
        // Stops at whichever is shorter, the tabs or the images. Tabs beyond the list keep their
        // default view, so the tabs must already exist when this is called.
        for (int i = 0; i < getTabCount() && i < images.size(); i++) {
            Tab tab = getTabAt(i);
            // Inflated against this layout without attaching, so the item gets proper layout
            // params while the tab owns the view.
            tab.setCustomView(LayoutInflater.from(getContext()).inflate(itemLayoutRes, this, false));
            showIcon(tab);
        }
    }

    private void showIcon(Tab tab) {
        int i = tab.getPosition();
        // Tabs without a custom view, or at a position with no image, are left alone. This covers
        // selection events that arrive before setIconsForTabs.
        if (tab.getCustomView() != null && i >= 0 && i < images.size()) {
            TabImage image = images.get(i);
            ((ImageView) tab.getCustomView().findViewById(imageViewId))
                    .setImageResource(tab.isSelected() ? image.getActiveImage() : image.getInactiveImage());
        }
    }

    public int getCurrentPosition() {
        return getSelectedTabPosition();
    }

    public void setShowGroups(boolean showGroups) {
        this.showGroups = showGroups;
        invalidate();
    }

    public int getUnViewedPulsesCount() {
        return unViewedPulsesCount;
    }

    public void setUnViewedPulsesCount(int count) {
        unViewedPulsesCount = count;
        invalidate();
    }

    public int getUnViewedActivitiesCount() {
        return unViewedActivitiesCount;
    }

    public void setUnViewedActivitiesCount(int count) {
        unViewedActivitiesCount = count;
        invalidate();
    }

    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public void setUnreadMessagesCount(int count) {
        unreadMessagesCount = count;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Badges are painted after the children so they sit on top of the tab icons.
        super.dispatchDraw(canvas);
        drawBadge(canvas, 0, unViewedPulsesCount);
        drawBadge(canvas, 1, unViewedActivitiesCount);
        // With the groups tab the profile tab is the fourth (index 3). Without it the profile tab
        // is the third (index 2).
        drawBadge(canvas, showGroups ? 3 : 2, unreadMessagesCount);
    }

    private void drawBadge(Canvas canvas, int position, int count) {
        // The TabLayout's first child is the strip that holds the tab views, so position indexes a
        // tab view directly.
        ViewGroup strip = (ViewGroup) getChildAt(0);
        // A count of zero or below draws nothing, and a badge for a tab that does not exist is
        // skipped.
        if (count <= 0 || strip == null || position >= strip.getChildCount()) {
            return;
        }
        View tab = strip.getChildAt(position);
        // The badge radius equals the text size. Its centre sits 1.5 radii in from the tab's right
        // edge and down from its top. For example, with a 30px text size, a tab right edge of 200,
        // and strip left and scroll both 0, the centre is (155, top + 45).
        float radius = badgeTextPaint.getTextSize();
        float cx = strip.getLeft() + tab.getRight() - radius * 1.5f - getScrollX();
        float cy = tab.getTop() + radius * 1.5f;
        canvas.drawCircle(cx, cy, radius, badgePaint);
        canvas.drawText(String.valueOf(count), cx, cy - (badgeTextPaint.descent() + badgeTextPaint.ascent()) / 2, badgeTextPaint);
    }
}
