/*
 * A parallax header holder whose views ButterKnife wires during construction, and whose content
 * view height can be changed through the size-changeable interface.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.ParallaxRecyclerAdapter;
import com.cyralia.onepulse.adapter.PulseAdapter;
import com.cyralia.onepulse.view.RewardBadgeView;

public class CoverHeaderHolder extends ParallaxRecyclerAdapter.HeaderHolder implements PulseAdapter.SizeChangeableI{

    @Bind(R.id.pulse_image)
    public ImageView imageView;

    @Bind(R.id.pulse_header_badge)
    public RewardBadgeView badgeView;

    @Bind(R.id.content)
    public View content;

    /**
     * Uses true for animate.
     */
    public CoverHeaderHolder(View itemView, int height) {
        this(itemView, height, true);
    }

    public CoverHeaderHolder(View itemView, int height, boolean animate) {
        super(itemView, height, animate);
        // Binding must come after the super call; until it runs, content is null and
        // setContentSize would fail.
        ButterKnife.bind(this, itemView);

    }

    @Override
    public void setContentSize(int height) {
        // Writes only the layout param height, so the new height shows when the view is next laid
        // out.
        content.getLayoutParams().height = height;
    }

}
