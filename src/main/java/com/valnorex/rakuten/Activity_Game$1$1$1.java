package com.valnorex.rakuten;

import android.view.animation.Animation;

/**
 * Listener for the end of a long title's scroll; it finishes the cycle for that news item.
 */
class Activity_Game$1$1$1 implements Animation.AnimationListener {
    final Activity_Game$1$1 parent;

    public Activity_Game$1$1$1(Activity_Game$1$1 activity_Game$1$1) {
        this.parent = activity_Game$1$1;
    }

    void advanceNews() {
        this.parent.parent.activity.news_title.setText("");
        Activity_Game activity_Game = this.parent.parent.activity;
        activity_Game.news_idx++;
        this.parent.parent.activity.newsHandler.sendEmptyMessageDelayed(0, 1500L);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animation.setFillAfter(true);
        // The scrolled title stays for one second, is cleared, and the next index is queued 1.5 s
        // later, like the path for titles that fit.
        this.parent.parent.activity.delay(1000L, this::advanceNews);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
