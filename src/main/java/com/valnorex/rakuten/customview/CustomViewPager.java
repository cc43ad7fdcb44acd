package com.valnorex.rakuten.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swipe paging can be held.
 * Hold is on by default: the lobby pager changes page only through the footer (setCurrentItem),
 * so a swipe cannot put the page and the footer out of step. The category pager turns it off.
 */
public class CustomViewPager extends ViewPager {

	private boolean swipeHold = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeHold(boolean hold) {
		swipeHold = hold;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (swipeHold) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (swipeHold) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
