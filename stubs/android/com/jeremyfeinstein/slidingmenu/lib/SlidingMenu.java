/*
 * Small working replacement for the SlidingMenu library (not served as a usable jar), with only
 * the members that the app calls. attachToActivity takes the activity's content into this view,
 * and the menu from setMenu lies over it from the left edge, the behind offset short of the right
 * edge, with its shadow beside it. It shows or hides at once, with no sliding or touch gestures.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final LinearLayout behind;
	private final View shadow;

	public SlidingMenu(Activity activity) {
		super(activity);
		behind = new LinearLayout(activity);
		behind.setVisibility(View.GONE);
		shadow = new View(activity);
		behind.addView(shadow, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Only LEFT is offered. */
	public void setMode(int mode) {
	}

	/** The menu opens and closes through showMenu and showContent alone. */
	public void setTouchModeAbove(int touchMode) {
	}

	/** The menu does not fade. */
	public void setFadeDegree(float degree) {
	}

	public void setShadowWidthRes(int resId) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setBehindOffsetRes(int resId) {
		((LayoutParams) behind.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
	}

	/**
	 * slideStyle is ignored and only the content view's children move, as the library does for
	 * SLIDING_CONTENT; SLIDING_WINDOW has no effect here.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			addView(child, getChildCount() - 1);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		View menu = LayoutInflater.from(getContext()).inflate(layoutResId, behind, false);
		// Each call adds another menu before the earlier ones, where the library's setMenu
		// replaces the old menu.
		behind.addView(menu, 0, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	public void showMenu() {
		behind.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		behind.setVisibility(View.GONE);
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == View.VISIBLE;
	}
}
