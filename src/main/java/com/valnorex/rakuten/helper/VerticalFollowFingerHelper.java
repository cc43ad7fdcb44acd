package com.valnorex.rakuten.helper;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.valnorex.rakuten.Activity_Base;

/**
 * Slides the title view up and down with a vertical finger drag on the top layout:
 * dragging up hides the title (at most its own height), dragging down brings it back.
 * The drag is only watched, never consumed, so the views below still get their touches.
 */
public class VerticalFollowFingerHelper {

	private View titleView;
	private float lastY;

	public VerticalFollowFingerHelper(Activity_Base activity) {
		// The screen is not needed: the views are set below.
	}

	@SuppressLint("ClickableViewAccessibility")
	public void setTopLayout(View topLayout) {
		if (topLayout == null) {
			return;
		}
		topLayout.setOnTouchListener((v, event) -> {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					lastY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					float y = event.getRawY();
					follow(y - lastY);
					lastY = y;
					break;
				default:
					break;
			}
			return false;
		});
	}

	public void setTitleView(View titleView) {
		this.titleView = titleView;
	}

	// 指の移動量だけタイトルを動かす（0 〜 -タイトルの高さ）
	private void follow(float dy) {
		if (titleView == null) {
			return;
		}
		float ty = titleView.getTranslationY() + dy;
		ty = Math.max(-titleView.getHeight(), Math.min(0f, ty));
		titleView.setTranslationY(ty);
	}
}
