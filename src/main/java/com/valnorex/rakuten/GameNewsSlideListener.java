/*
 * Handles the slide-in animation of one news item. Its start puts the item's text in the title.
 * Its end either scrolls an overlong title after one second or, two seconds later, clears the
 * title, advances news_idx and asks newsHandler for the next item after 1.5 seconds.
 */
package com.valnorex.rakuten;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class GameNewsSlideListener implements Animation.AnimationListener {
    final GameNewsHandler parent;
    final String news;

    public GameNewsSlideListener(GameNewsHandler parent, String news) {
        this.parent = parent;
        this.news = news;
    }

    // Scrolls a title that is wider than its container so its end becomes visible.
    void scrollNewsTitle() {
        // This is negative for an overlong title: a 300 px container and a 500 px title give 300 -
        // 510 = -210, a leftward shift that lasts 210 × 13 = 2730 ms.
        int width = this.parent.activity.news_scroll.getWidth() - (this.parent.activity.news_title.getWidth() + 10);
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, width, 0.0f, 0.0f);
        translateAnimation.setDuration(Math.abs(width * 13));
        translateAnimation.setAnimationListener(new GameNewsScrollListener(this));
        this.parent.activity.news_title.startAnimation(translateAnimation);
    }

    void advanceNews() {
        this.parent.activity.news_title.setText("");
        this.parent.activity.news_idx++;
        this.parent.activity.newsHandler.sendEmptyMessageDelayed(0, 1500L);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.parent.activity.news_title.getWidth() > this.parent.activity.news_scroll.getWidth()) {
            this.parent.activity.delay(1000L, this::scrollNewsTitle);
        } else {
            this.parent.activity.delay(2000L, this::advanceNews);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.parent.activity.news_title.setText(this.news);
    }
}
