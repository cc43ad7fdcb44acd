package com.valnorex.rakuten.helper;

import android.os.CountDownTimer;

import java.util.Locale;

/**
 * Play timer of the game screen. startTimer(seconds) counts down once a second and reports the
 * remaining time as "mm:ss" through onTimerTic, then calls onTimerFinished when it reaches zero.
 * stopTimer cancels it without calling onTimerFinished.
 */
public class CountDownTimerHelperForGame {

	public interface TimerListener {
		void onTimerFinished();

		void onTimerTic(String time);
	}

	private TimerListener timerListener;
	private CountDownTimer countDownTimer;
	private boolean isRunning = false;

	public void setTimerListener(TimerListener listener) {
		this.timerListener = listener;
	}

	public void startTimer(int seconds) {
		stopTimer();
		isRunning = true;
		countDownTimer = new CountDownTimer(seconds * 1000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// 端数は切り上げ: 29.998 秒残りは "00:30"
				if (timerListener != null) {
					timerListener.onTimerTic(toMinSec((int) ((millisUntilFinished + 999) / 1000)));
				}
			}

			@Override
			public void onFinish() {
				isRunning = false;
				countDownTimer = null;
				if (timerListener != null) {
					timerListener.onTimerFinished();
				}
			}
		};
		countDownTimer.start();
	}

	public void stopTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		isRunning = false;
	}

	public boolean IsRunning() {
		return isRunning;
	}

	private static String toMinSec(int seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
