package com.valnorex.rakuten;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.animation.TranslateAnimation;

import com.valnorex.rakuten.JsonParse.TickerNewsList;

import java.util.ArrayList;

/**
 * News ticker of the game screen. Message 0 slides the current title in from the right; the
 * listener Activity_Game$1$1 sets the text when the slide starts, scrolls a title that is too wide,
 * then advances news_idx and sends message 0 again.
 */
class Activity_Game$1 extends Handler {
    final Activity_Game activity;

    public Activity_Game$1(Activity_Game activity_Game) {
        super(Looper.getMainLooper());
        this.activity = activity_Game;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 0) {
            return;
        }
        // An empty list ends the loop without rescheduling, and setNews starts it again. The index
        // wraps at the end of the list, or if the list has shrunk.
        ArrayList<TickerNewsList.News> newsList = this.activity.globals.contents.newsList;
        if (newsList == null || newsList.size() == 0) {
            return;
        }
        if (this.activity.news_idx >= newsList.size()) {
            this.activity.news_idx = 0;
        }
        String news = newsList.get(this.activity.news_idx).toString();

        this.activity.news_scroll.scrollTo(0, 0);
        // Entry animation: from the right edge of the ticker to its start, in 500 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                (float) this.activity.news_scroll.getWidth(), 0.0f, 0.0f, 0.0f);
        translateAnimation.setDuration(500L);
        translateAnimation.setAnimationListener(new Activity_Game$1$1(this, news));
        this.activity.news_title.startAnimation(translateAnimation);
    }
}
