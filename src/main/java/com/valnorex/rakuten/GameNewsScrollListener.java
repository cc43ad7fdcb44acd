/*
 * Reacts to the end of the horizontal scroll of an overlong news title by handing control back to
 * the news handler for the next item.
 */
package com.valnorex.rakuten;

import android.view.animation.Animation;

class GameNewsScrollListener implements Animation.AnimationListener {
    final GameNewsSlideListener parent;

    public GameNewsScrollListener(GameNewsSlideListener parent) {
        this.parent = parent;
    }

    void advanceNews() {
        this.parent.parent.activity.news_title.setText("");
        this.parent.parent.activity.news_idx++;
        this.parent.parent.activity.newsHandler.sendEmptyMessageDelayed(0, 1500L);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animation.setFillAfter(true);
        // The activity's delay runs advanceNews once after 1000 ms, so the next handler message
        // comes 1500 ms later with news_idx already incremented.
        this.parent.parent.activity.delay(1000L, this::advanceNews);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
