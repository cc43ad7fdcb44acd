package com.valnorex.rakuten;

import escape.media.MediaPlayer;

/**
 * This class holds no state, so one instance can be shared across players. Each callback forwards
 * its arguments unchanged to a static handler on Activity_Game.AnonymousClass10.
 */
public final class GameVideoStateListener implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

    @Override
    public void onSeekComplete(MediaPlayer player) {
        Activity_Game.AnonymousClass10.onVideoCompletion(player);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        Activity_Game.AnonymousClass10.onSeekComplete(player, percent);
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // The handler's result goes back to the player unchanged.
        return Activity_Game.AnonymousClass10.onVideoError(player, what, extra);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        Activity_Game.AnonymousClass10.onBufferingUpdate(player);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        Activity_Game.AnonymousClass10.onVideoSizeChanged(player, width, height);
    }
}
