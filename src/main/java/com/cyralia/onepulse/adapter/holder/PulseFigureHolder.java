/*
 * Holds a row whose entire item view is an image.
 */
package com.cyralia.onepulse.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public class PulseFigureHolder extends RecyclerView.ViewHolder {

    public ImageView figureImage;

    public PulseFigureHolder(View itemView) {
        super(itemView);
        // The cast throws ClassCastException unless the item view is itself an ImageView.
        figureImage = (ImageView) itemView;
    }

}
