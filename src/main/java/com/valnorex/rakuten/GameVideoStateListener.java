package com.valnorex.rakuten;

import escape.media.MediaPlayer;

/**
 * This class holds no state, so one instance can be shared across players. Like the listeners
 * GameSurfaceCallback sets, every callback does nothing and an error is not consumed.
 */
public final class GameVideoStateListener implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

    @Override
    public void onSeekComplete(MediaPlayer player) {
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
    }
}
