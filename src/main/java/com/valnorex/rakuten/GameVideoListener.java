/*
 * Forwards a MediaPlayer's prepared and info events to the GameSurfaceCallback given at
 * construction, so one object can be set as both listeners.
 */
package com.valnorex.rakuten;

import escape.media.MediaPlayer;

public final class GameVideoListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener {
    /**
     * Final, so every event reaches the same callback.
     */
    public final GameSurfaceCallback surfaceCallback;

    public GameVideoListener(GameSurfaceCallback owner) {
        surfaceCallback = owner;
    }


    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        // The result of onVideoInfo goes back to the player unchanged.
        return surfaceCallback.onVideoInfo(player, what, extra);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        surfaceCallback.onVideoPrepared(player);
    }
}
