/*
 * Creates and wires the streaming video player the first time the game surface changes, and
 * afterwards only rebinds the player to the new surface holder. The player uses the machine info
 * held by SocketNetworkService and Activity_Game.sAuth, and starts as soon as it is prepared. Its
 * info events go to onVideoInfo, where code 4 hides the progress view and cancels the pending
 * instant-UI runnable. Code 99 counts timeouts in bursts and raises the connection warning at two,
 * five and ten. Any exception during setup shows its message in a toast and calls
 * CloseHandler(false).
 */
package com.valnorex.rakuten;

import android.view.SurfaceHolder;
import android.widget.Toast;

import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.global.Values;

import escape.media.MediaPlayer;

import java.util.Date;

class GameSurfaceCallback implements SurfaceHolder.Callback {
    final Activity_Game activity;

    public GameSurfaceCallback(Activity_Game activity) {
        this.activity = activity;
    }

    void onVideoPrepared(MediaPlayer mediaPlayer) {
        this.activity.mVideoStreamPlayer.start();
    }

    boolean onVideoInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (what == 4) {
            this.activity.dismissViewProgress();
            if (this.activity.instantUIHandler != null && this.activity.currentHandlePostRunnable != null) {
                this.activity.instantUIHandler.removeCallbacks(this.activity.currentHandlePostRunnable);
            }
        } else if (what == 99) {
            // Timeouts arriving within about a second of each other escalate the connection warning.
            Date now = new Date();
            // Timeouts 0.5 s apart push the count to 2, 3 and so on, while a gap of 1.1 s or more
            // resets it to 1, so only an unbroken burst reaches the later thresholds.
            double elapsed = this.activity.diffSeconds(this.activity.m_timeoutLast, now);
            if (elapsed < 1.1) {
                this.activity.m_timeoutCount += 1;
            } else {
                this.activity.m_timeoutCount = 1;
            }
            this.activity.networkHandler.sendEmptyMessageDelayed(0, 1000L);
            int timeoutCount = this.activity.m_timeoutCount;
            // Exact matches mean each icon change and the alert fire only once per burst, as the
            // count passes 2, 5 and 10, and counts above ten trigger nothing further.
            if (timeoutCount == 2) {
                this.activity.setMultiLangImage(this.activity.icon_connection, "@icon_connection_nor");
            } else if (timeoutCount == 5) {
                this.activity.setMultiLangImage(this.activity.icon_connection, "@icon_connection_bad");
            } else if (timeoutCount == 10 && Activity_Game.curPlayMode != Values.CRANE_MODE_PRIZE && !this.activity.IS_NO_STOCK) {
                // Clears pending networkHandler messages, including the one just queued, before
                // the socket error dialog is shown; prize mode or no stock skips this step
                // entirely.
                this.activity.networkHandler.removeCallbacksAndMessages(null);
                this.activity.didShowAlert(Values.DIALOG_SOCKET_CONNECTION_ERR);
            }
            this.activity.m_timeoutLast = now;
        }
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
        try {
            if (this.activity.mVideoStreamPlayer == null) {
                this.activity.mVideoStreamPlayer = new MediaPlayer(this.activity.getBaseContext());
                this.activity.mVideoStreamPlayer.setStreamingIP(SocketNetworkService.property.machineInfo);
                this.activity.mVideoStreamPlayer.setStreamingPort(SocketNetworkService.property.machineInfo);
                this.activity.mVideoStreamPlayer.setAuth(Activity_Game.sAuth);
                this.activity.mVideoStreamPlayer.setHolePunch();
                this.activity.mVideoStreamPlayer.setOnPreparedListener(this::onVideoPrepared);
                this.activity.mVideoStreamPlayer.setOnErrorListener((mediaPlayer, what, extra) -> false);
                this.activity.mVideoStreamPlayer.setOnInfoListener(this::onVideoInfo);
                this.activity.mVideoStreamPlayer.setOnCompletionListener(mediaPlayer -> {
                });
                this.activity.mVideoStreamPlayer.setOnBufferingUpdateListener((mediaPlayer, percent) -> {
                });
                this.activity.mVideoStreamPlayer.setOnSeekCompleteListener(mediaPlayer -> {
                });
                this.activity.mVideoStreamPlayer.setOnVideoSizeChangedListener((mediaPlayer, width, height) -> {
                });
                this.activity.mVideoStreamPlayer.setDisplay(surfaceHolder);
                this.activity.mVideoStreamPlayer._prepare();
                // Returning here skips the rebinding below, because setDisplay was already called
                // during setup.
                return;
            }
            // Later surface changes reuse the existing player and only point it at the new holder.
            this.activity.mVideoStreamPlayer.setDisplay(surfaceHolder);
        } catch (Exception e) {
            Toast.makeText(this.activity, e.getMessage(), Toast.LENGTH_LONG).show();
            this.activity.CloseHandler(false);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
