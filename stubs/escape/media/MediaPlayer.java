// Stand-in for escape.media.MediaPlayer (not served here): the game screen's live video player, a
// fork of the framework MediaPlayer that renders a proprietary hole-punched stream from the
// machine's streamer. Only the members GameSurfaceCallback and the listener holders call are here. It
// keeps the streamer address and auth key, "prepares" and "starts", and reports info 4 (stream
// started) through its info listener on the main thread. No stream is received or decoded.
package escape.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.valnorex.rakuten.JsonParse.MachineInfo;

public class MediaPlayer {
    /** Info code sent once the first picture of the stream is shown (99, a stall, never comes). */
    private static final int MEDIA_INFO_STREAM_STARTED = 4;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARED = 1;
    private static final int STATE_STARTED = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_RELEASED = 4;

    private final Handler handler;
    private int state = STATE_IDLE;

    private String streamingIP;
    private int streamingPort;
    private String auth = "";
    private boolean holePunch;
    private SurfaceHolder display;
    private Surface surface;

    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;

    public MediaPlayer(Context context) {
        handler = new Handler(Looper.getMainLooper());
    }

    public void setStreamingIP(MachineInfo machineInfo) {
        streamingIP = machineInfo.streamer_ip;
    }

    public void setStreamingPort(MachineInfo machineInfo) {
        try {
            streamingPort = Integer.parseInt(machineInfo.streamer_port);
        } catch (NumberFormatException e) {
            streamingPort = 0;
        }
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setHolePunch() {
        holePunch = true;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        surface = holder != null ? holder.getSurface() : null;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    /**
     * Synchronous prepare, like the fork's: the prepared callback runs before this returns. Without
     * a streamer address the error listener gets (1, 0) and the player stays idle.
     */
    public void _prepare() {
        if (state == STATE_RELEASED) {
            throw new IllegalStateException("released");
        }
        if (streamingIP == null || streamingIP.isEmpty()) {
            if (onErrorListener != null) {
                onErrorListener.onError(this, 1, 0);
            }
            return;
        }
        state = STATE_PREPARED;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    /** Starts (or resumes) playback; the "stream started" info follows on the main thread. */
    public void start() {
        if (state != STATE_PREPARED && state != STATE_PAUSED) {
            return;
        }
        state = STATE_STARTED;
        handler.post(() -> {
            if (state == STATE_STARTED && onInfoListener != null) {
                onInfoListener.onInfo(this, MEDIA_INFO_STREAM_STARTED, 0);
            }
        });
    }

    public void pause() {
        if (state == STATE_STARTED) {
            state = STATE_PAUSED;
        }
    }

    public void release() {
        state = STATE_RELEASED;
        handler.removeCallbacksAndMessages(null);
        display = null;
        surface = null;
        onPreparedListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
    }
}
