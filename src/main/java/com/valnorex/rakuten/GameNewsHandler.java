package com.valnorex.rakuten;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.animation.TranslateAnimation;

import com.valnorex.rakuten.JsonParse.TickerNewsList;

import java.util.ArrayList;

/**
 * News ticker of the game screen. Message 0 slides the current title in from the right; the
 * listener GameNewsSlideListener sets the text when the slide starts, scrolls a title that is too wide,
 * then advances news_idx and sends message 0 again.
 */
class GameNewsHandler extends Handler {
    final Activity_Game activity;

    public GameNewsHandler(Activity_Game activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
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
                this.activity.news_scroll.getWidth(), 0.0f, 0.0f, 0.0f);
        translateAnimation.setDuration(500L);
        translateAnimation.setAnimationListener(new GameNewsSlideListener(this, news));
        this.activity.news_title.startAnimation(translateAnimation);
    }
}
