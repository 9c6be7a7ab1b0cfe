/*
 * A parallax header holder that shows a single image, is always created with animation on, and
 * resizes that image through setContentSize.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.ParallaxRecyclerAdapter;
import com.cyralia.onepulse.adapter.PulseAdapter;

public class PulseHeaderHolder extends ParallaxRecyclerAdapter.HeaderHolder implements PulseAdapter.SizeChangeableI {

    @Bind(R.id.pulse_image) public ImageView imageView;

    public PulseHeaderHolder(View itemView, int height) {
        super(itemView, height, true);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void setContentSize(int height) {
        // Sets only the layout param height, so the change applies at the image's next layout; the
        // constructor must already have bound imageView.
        imageView.getLayoutParams().height = height;
    }


}
