/*
 * A RecyclerView cell holder that exposes an image, a selection view and a text label, all bound
 * by ButterKnife during construction.
 */
package com.cyralia.onepulse.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class PulseImageHolder extends RecyclerView.ViewHolder  {
	@Bind(R.id.userImage)
    public ImageView circleImageView;
	
	@Bind(R.id.selectedView) 
    public View selectedView;
	
	@Bind(R.id.text) 
    public TextView text;

	public PulseImageHolder(View itemView) {
		super(itemView);
		// The fields stay null until this bind completes.
		ButterKnife.bind(this, itemView);
	}

}
