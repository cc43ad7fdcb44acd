/*
 * Plays the app's mp3 assets and drives the device vibrator and music volume. Three MediaPlayer
 * fields are kept: a looping background track named by nowPlayingBgm, an effect player whose
 * stopping is gated by is_down_stop, and a looping joystick sound gated by is_play_sound. Each
 * track method opens its asset, builds a fresh player and starts it, and most return early when
 * MyApplication reports the activity hidden. Vibration goes through two Handlers: timerHandler
 * polls isButtonDown for held vibration, and vibeHandler repeats or fires single pulses by message
 * code.
 */
package com.valnorex.rakuten.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.SparseArray;

import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.utils.UtilLog;

import java.io.IOException;

public class SoundHelper {
	private Context context;
	private SparseArray<Integer> soundPoolMap;
	private MediaPlayer mediaPlayer;
	private MediaPlayer effectPlayer;
	private MediaPlayer joystickPlayer;
	private AudioManager am;

	/**
	 * Saved by setMuteVolume. restoreVolume treats 0 as unset and uses index 2 in its place.
	 */
	public int volBeforeMute=0;

	private Vibrator vibe;

	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that builds this
	 * SoundHelper.
	 */
	private Handler timerHandler = new Handler();

	/**
	 * Read by vibrateRunnable every 50 ms. Set it false to end a vibration started by playVibe(2).
	 */
	public boolean isButtonDown = false;
	/**
	 * While isButtonDown stays true it reposts itself every 50 ms. Once it is false it cancels the
	 * vibrator, so the endless pattern from playVibe(2) lasts as long as the button is held.
	 */
	final Runnable vibrateRunnable = new Runnable() {

		@Override
		public void run() {
			if (isButtonDown) {
				timerHandler.postDelayed(this, 50); // ボタンを押している間繰り返し処理する
			}else{
				timerHandler.removeCallbacks(vibrateRunnable);
				vibe.cancel();
			}
		}
	};
	/**
	 * Runs once, 50 ms after playVibe(1), and cancels the repeating pattern to leave a short
	 * pulse.
	 */
	final Runnable vibrateRunnableOneShot = new Runnable() {

		@Override
		public void run() {
			timerHandler.removeCallbacks(vibrateRunnable);
			vibe.cancel();
		}
	};

	private int[] levelToMagnitude = new int[] { 2000, 4000, 6000, 8000, 10000 };
	/**
	 * Vibrator pattern of 0 ms off, then 5000 ms on. With repeat index 0 it loops until it is
	 * cancelled.
	 */
	private long[] pattern5 = {
			0, 5000
	};

	/**
	 * When true, stopEffectSound leaves the effect player alone. The start, prize and down-stop
	 * effects set it, and the looping move effects and the joystick sound clear it.
	 */
	private boolean is_down_stop = false;
	/**
	 * While true, playJoyStickEffect returns at once. stopJoyStickEffect clears it, and
	 * vibeHandler sets it.
	 */
	private boolean is_play_sound = false;

	/**
	 * When true, the next nextStepStop call only clears this flag and stops nothing.
	 */
	public boolean is_yWaiting = false;
	
	/**
	 * Message 1 vibrates 100 ms and queues itself again after 700 ms, so it pulses until
	 * stopJoyStickVibe empties the queue. Message 2 gives one 50 ms pulse.
	 */
	@SuppressLint("HandlerLeak")
	private Handler vibeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
					// Setting is_play_sound here makes a later playJoyStickEffect return early
					// until stopJoyStickEffect resets it.
					is_play_sound = true;
				vibe.vibrate(100);
					vibeHandler.sendEmptyMessageDelayed(1, 700);
				break;
					case 2:is_play_sound = true;
					vibe.vibrate(50);
						break;
		}
		}
	};
	/**
	 * initSounds runs here because the volume and vibration methods dereference am and vibe.
	 */
	public SoundHelper(Context context) {
      this.context = context;
      initSounds();
	}
	
	/**
	 * Index on the STREAM_MUSIC scale. The plus and minus methods step it by one.
	 */
	public int getVolumeLevel() {
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

	public void initSounds() {
		am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public boolean isPlayingBGM() {
		// ビジー状態チェック
		if (mediaPlayer == null) {
			return false;
		}else if (mediaPlayer.isPlaying()) {
			return true;
		} else {
			return false;
		}
	}
	public boolean isPlayingEffect() {
		// ビジー状態チェック
		if (effectPlayer == null) {
			return false;
		}else if (effectPlayer.isPlaying()) {
			return true;
		} else {
			return false;
		}
	}
	public void pauseBGM() {
		if (mediaPlayer != null)
			mediaPlayer.pause();
	}
	/**
	 * Sets is_down_stop so stopEffectSound leaves this effect playing to the end. Any earlier effect
	 * player, playing or finished, is released first.
	 */
	public void playDownStopEffect() {
		// When the activity is hidden it returns before touching is_down_stop or any player.
		if (!MyApplication.isActivityVisible())
			return;
		is_down_stop = true;
		if (effectPlayer != null) {
			effectPlayer.release();
			effectPlayer = null;
		}
		try
		{
			AssetFileDescriptor descriptor = context.getAssets().openFd("se_down_stop.mp3");
			effectPlayer = new MediaPlayer();
			// The asset may sit inside a larger file, so offset and length mark where this track
			// lies. The descriptor is closed once the player holds the source.
			effectPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			// prepare is synchronous, so start can follow on this thread. If openFd throws,
			// effectPlayer stays null. If prepare throws, effectPlayer is left as an unstarted
			// player.
			effectPlayer.prepare();
			effectPlayer.setLooping(false);
			effectPlayer.start();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Tag of the looping track last requested. Its play method returns early on a repeat request,
	 * and playOnResume nulls it to force a restart.
	 */
	private String nowPlayingBgm = null;
	public void playGamer() {
		if (!MyApplication.isActivityVisible())
			return;

		// Calling playGamer twice keeps the first player running, because the second call sees
		// GAMER and returns.
		if (nowPlayingBgm!=null) {
			if (nowPlayingBgm.equals("GAMER")) {
				return;
			}
		}
		// The tag is set before the asset loads, so a failed load still makes later GAMER requests
		// return early.
		nowPlayingBgm = "GAMER";
		// The old player is released before being replaced, playing or not.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		try
	    {
			AssetFileDescriptor descriptor = context.getAssets().openFd("bgm_player.mp3");
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
	    }
	    catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as playGamer, with the HOME tag and bgm_home.mp3.
	 */
	public void playHome() {
		if (!MyApplication.isActivityVisible())
			return;

		if (nowPlayingBgm!=null) {
			if (nowPlayingBgm.equals("HOME")) {
				return;
			}
		}
		nowPlayingBgm = "HOME";
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		try
	    {
			AssetFileDescriptor descriptor = context.getAssets().openFd("bgm_home.mp3");
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
	    }
	    catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Plays once on the background music player without updating nowPlayingBgm. A later request for
	 * the track named there returns early.
	 */
	public void playJingle() {
		if (!MyApplication.isActivityVisible())
			return;

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		try
	    {
			AssetFileDescriptor descriptor = context.getAssets().openFd("jingle.mp3");
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			mediaPlayer.prepare();
			// Not looped, so it stops at its end, and the player is kept until the next background
			// call releases it.
			mediaPlayer.setLooping(false);
			mediaPlayer.start();
	    }
	    catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Both flags are set before the visibility check. A call while the activity is hidden plays
	 * nothing yet still blocks later calls until stopJoyStickEffect.
	 */
	public void playJoyStickEffect() {
		if (is_play_sound)
			return;
		is_play_sound = true;
		is_down_stop = false;

		if (MyApplication.isActivityVisible()) {
			try
		    {
				if (joystickPlayer != null) {
					if (joystickPlayer.isLooping() || joystickPlayer.isPlaying()) {
						joystickPlayer.stop();
						joystickPlayer.release();
						joystickPlayer = null;
						is_play_sound = false;
					}
				}
				// Uses the same asset as playSW2Effect but on its own player, so the two can sound
				// together.
				AssetFileDescriptor descriptor = context.getAssets().openFd("se_y_move.mp3");
				joystickPlayer = new MediaPlayer();
				joystickPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				descriptor.close();
				joystickPlayer.prepare();
				joystickPlayer.setLooping(true);
				joystickPlayer.start();
		    }
		    catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Pattern 1 starts the 700 ms repeating pulse, and any other value gives one short pulse.
	 * Sending 1 twice starts two independent chains.
	 */
	public void playJoyStickVibe (int vibePattern) {
		switch (vibePattern) {
			case 1:vibeHandler.sendEmptyMessageDelayed(1, 0);
				break;
		default:vibeHandler.sendEmptyMessageDelayed(2, 0);
		}
	}
	
	/**
	 * Clearing nowPlayingBgm defeats the same-track check, so the chosen track restarts from the
	 * beginning. 1 is gamer, 2 viewer and 3 home, and any other value plays nothing.
	 */
	public void playOnResume (int bgmType) {
		nowPlayingBgm = null;
		switch (bgmType) {
		case 1:
			playGamer();
			break;
		case 2:
			playViewer();
			break;
		case 3:
			playHome();
			break;
		}
	}
	/**
	 * Sets is_down_stop like the start and down-stop effects, so stopEffectSound lets it play out.
	 */
	public void playPrizeEffect() {
		if (!MyApplication.isActivityVisible())
			return;
		is_down_stop = true;
		if (effectPlayer != null) {
			effectPlayer.release();
			effectPlayer = null;
		}
		try
		{
			AssetFileDescriptor descriptor = context.getAssets().openFd("se_prize_get.mp3");
			effectPlayer = new MediaPlayer();
			effectPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			effectPlayer.prepare();
			effectPlayer.setLooping(false);
			effectPlayer.start();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A looping effect with is_down_stop cleared. It plays until stopEffectSound or another effect
	 * releases it.
	 */
	public void playRotateEffect() {
	
		if (!MyApplication.isActivityVisible())
			return;
		is_down_stop = false;
		
		if (effectPlayer != null) {
			effectPlayer.release();
			effectPlayer = null;
		}
		try
		{
			AssetFileDescriptor descriptor = context.getAssets().openFd("se_rotate_move.mp3");
			effectPlayer = new MediaPlayer();
			effectPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			effectPlayer.prepare();
			effectPlayer.setLooping(true);
			effectPlayer.start();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same looping flow as playRotateEffect, with se_x_move.mp3.
	 */
	public void playSW1Effect() {
		if (!MyApplication.isActivityVisible())
			return;
		is_down_stop = false;
		if (effectPlayer != null) {
			effectPlayer.release();
			effectPlayer = null;
		}
		try
		{
			AssetFileDescriptor descriptor = context.getAssets().openFd("se_x_move.mp3");
			effectPlayer = new MediaPlayer();
			effectPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			effectPlayer.prepare();
			effectPlayer.setLooping(true);
			effectPlayer.start();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same looping flow as playRotateEffect, with se_y_move.mp3 on the shared effect player.
	 */
	public void playSW2Effect() {
		if (!MyApplication.isActivityVisible())
			return;
		is_down_stop = false;
		if (effectPlayer != null) {
			effectPlayer.release();
			effectPlayer = null;
		}
		try
		{
			AssetFileDescriptor descriptor = context.getAssets().openFd("se_y_move.mp3");
			effectPlayer = new MediaPlayer();
			effectPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			effectPlayer.prepare();
			effectPlayer.setLooping(true);
			effectPlayer.start();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void playStartEffect() {
		if (!MyApplication.isActivityVisible())
			return;
		is_down_stop = true;
		if (effectPlayer != null) {
			effectPlayer.release();
			effectPlayer = null;
		}
		try
		{
			AssetFileDescriptor descriptor = context.getAssets().openFd("se_start.mp3");
			effectPlayer = new MediaPlayer();
			effectPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			effectPlayer.prepare();
			effectPlayer.setLooping(false);
			effectPlayer.start();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both patterns start the endless 5 s loop. Pattern 1 cancels it after 50 ms, and pattern 2
	 * keeps it while isButtonDown is true, checked every 50 ms, so about 300 ms of holding gives
	 * about six checks. Other values do nothing.
	 */
	public void playVibe (int vibePattern) {
		switch (vibePattern) {
		case 1:
			vibe.vibrate(pattern5, 0);
			timerHandler.postDelayed(vibrateRunnableOneShot, 50);
			break;
		case 2:
		    vibe.vibrate(pattern5, 0); // 無限ループ
		    
			
			timerHandler.postDelayed(vibrateRunnable, 50);
			break;
		}
	}
	public void playViewer() {
		if (!MyApplication.isActivityVisible())
			return;
		if (nowPlayingBgm!=null) {
			if (nowPlayingBgm.equals("VIEWER")) {
				return;
			}
		}

		nowPlayingBgm = "VIEWER";
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		try
	    {
			AssetFileDescriptor descriptor = context.getAssets().openFd("bgm_advertise.mp3");
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
	    }
	    catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resumes the player left by pauseBGM, and does nothing after stopAll has released it.
	 */
	public void restartBGM() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}
	/**
	 * A saved 0, from never muting or from muting while already silent, comes back as index 2. For
	 * example, muting at level 5 stores 5, and this call sets the stream back to 5.
	 */
	public void restoreVolume () {
		if (volBeforeMute==0) 
			volBeforeMute = 2;
		
		UtilLog.info("volBeforeMute : "+volBeforeMute);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, volBeforeMute,0);
	}

	/**
	 * Stops at 0, so it never passes a negative index. Flag 0 asks for no volume UI.
	 */
	public void setMinusVolume () {
		if (getVolumeLevel()==0)
			return;
		am.setStreamVolume(AudioManager.STREAM_MUSIC, getVolumeLevel()-1,0);		
	}
	/**
	 * Calling it twice overwrites the saved level with 0, so restoreVolume then falls back to 2.
	 */
	public void setMuteVolume () {
		volBeforeMute = getVolumeLevel();
		UtilLog.info("volBeforeMute : "+volBeforeMute);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 0,0);
	}
	/**
	 * At 14 with a maximum of 15 it sets 15, and later calls return unchanged.
	 */
	public void setPlusVolume () {
		if (getVolumeLevel()==am.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
			return;
		am.setStreamVolume(AudioManager.STREAM_MUSIC, getVolumeLevel()+1,0);		
	}
	/**
	 * effectPlayer and nowPlayingBgm are left as they are, so replaying the same track afterwards
	 * needs playOnResume.
	 */
	public void stopAll() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (joystickPlayer != null) {
			joystickPlayer.release();
			joystickPlayer = null;
		}
	}
	/**
	 * Keeps the player and nowPlayingBgm, so a later request for the same track returns early
	 * without restarting it.
	 */
	public void stopBGM() {
		if (mediaPlayer != null)
			mediaPlayer.stop();
	}
	/**
	 * Only effects started with is_down_stop false are released. The start, prize and down-stop
	 * effects keep playing and stay assigned.
	 */
	public void stopEffectSound() {
		if (effectPlayer != null) {
			if (!is_down_stop) {
				is_down_stop = false;
				effectPlayer.release();
				effectPlayer = null;
			}
		}
	}
	/**
	 * A call used up by is_yWaiting skips every stop. Otherwise it stops, in order, the vibrator,
	 * the looping effect, queued joystick pulses and the joystick sound.
	 */
	public void nextStepStop() {
		if (is_yWaiting) {
			is_yWaiting = false;
			return;
		}
		stopVibe(1);
		stopEffectSound();
		stopJoyStickVibe();
		stopJoyStickEffect();
	}
	public void stopJoyStickEffect() {
		
		is_play_sound = false;
		if (joystickPlayer != null) {
			joystickPlayer.stop();
			joystickPlayer.release();
			joystickPlayer = null;
		}
	}
	public void stopJoyStickVibe () {

		// A null token removes every pending message, which ends the repeating message-1 chain.
		vibeHandler.removeCallbacksAndMessages(null);
	}
	/**
	 * Any positive pattern cancels the vibrator, and 0 or less does nothing. vibrateRunnable is
	 * not removed, so it keeps reposting while isButtonDown is true.
	 */
	public void stopVibe(int vibePattern) {
		if (vibePattern>0) {
			if (vibe!=null)
				vibe.cancel();
		}
	}
}
