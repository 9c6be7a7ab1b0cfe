/*
 * Landing screen with register and sign-in buttons; each tap starts the matching activity with an
 * intent built from the activity field. Arguments can enlarge the layout's top padding.
 * ButterKnife wires the clicks when the view is created and unbinds them when the view is
 * destroyed.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.LoginActivity;
import com.cyralia.onepulse.activity.SelectUsernameActivity;

public class WelcomeFragment extends BaseFragment {
	private static final String PADDING_TOP = "PADDING_TOP";

	public static WelcomeFragment newInstance() {
		return new WelcomeFragment();
	}

	/**
	 * The extra padding adds to the layout's own top padding rather than replacing it: a layout
	 * with 16px and a paddingTop of 24 ends up at 40px.
	 */
	public static WelcomeFragment newInstance(int paddingTop) {
		WelcomeFragment fragment = newInstance();
		Bundle args = new Bundle();
		args.putInt(PADDING_TOP, paddingTop);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_welcome, container, false);

		// The no-argument newInstance sets no arguments, so this step is skipped and the layout
		// padding stays as inflated.
		if(getArguments() != null) {
			int paddingTop = getArguments().getInt(PADDING_TOP, 0);
			v.setPadding(v.getPaddingLeft(), v.getPaddingTop() + paddingTop, v.getPaddingRight(), v.getPaddingBottom());
			v.requestLayout();
		}

		ButterKnife.bind(this, v);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}

	@OnClick(R.id.welcome_register)
	public void openRegister() {
		startActivity(SelectUsernameActivity.createIntent(activity));
	}

	@OnClick(R.id.welcome_sign_in)
	public void openSignIn() {
		startActivity(LoginActivity.createIntent(activity));
	}
}
