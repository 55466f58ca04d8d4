/*
 * Stand-in for the set-top box's hardware player (com.eltavan.media.MediaPlayer), a device that
 * these machines lack. It renders nothing: it reads each item's real streams and duration with
 * Debian's ffprobe (see MediaInfo), keeps a simulated play clock on the looper of the Handler it
 * is given, and sends that Handler the messages that the box's player sends. Every command is
 * logged with android.util.Log under the tag "MediaPlayer".
 */
package com.eltavan.media;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;

public class MediaPlayer {

	private static final String TAG = "MediaPlayer";

	// messages to the Handler: arg2 carries the value
	private static final int TIME_CHANGED = 8210;	// position in ms
	private static final int TOTAL_TIME = 8211;		// duration in seconds
	private static final int ERROR = 8212;			// negative error id, obj says what failed
	private static final int STATE_CHANGED = 8216;	// the new state

	// states
	private static final int STATE_IDLE = 0;
	private static final int STATE_ERROR = -1;
	private static final int STATE_INITOK = 65539;
	private static final int STATE_PLAYING = 131073;
	private static final int STATE_PAUSED = 131075;
	private static final int STATE_STARTED = 131078;
	private static final int STATE_FF_END = 131079;
	private static final int STATE_FB_START = 131080;
	private static final int STATE_PLAYEND = 196610;

	/** Error id of an item that cannot be opened. */
	private static final int ERROR_OPEN = -2;
	/** The clock moves and the position is reported every TICK_MS. */
	private static final int TICK_MS = 500;

	private static MediaPlayer instance = null;

	private final Handler handler;
	private int status = STATE_IDLE;
	private MediaInfo info = null;
	private int positionMs = 0;
	/** Play speed: 1 normal, n > 1 fast-forward, n < 0 rewind. */
	private int speed = 1;
	private final Runnable clock = new Runnable() {
		public void run() {
			tick();
		}
	};

	private MediaPlayer(Handler handler) {
		this.handler = handler;
	}

	public static void createInstance(Handler handler) {
		Log.d(TAG, "createInstance");
		destroyInstance();
		instance = new MediaPlayer(handler);
	}

	public static MediaPlayer instance() {
		return instance;
	}

	public static void destroyInstance() {
		if (instance != null) {
			Log.d(TAG, "destroyInstance");
			instance.handler.removeCallbacks(instance.clock);
			instance = null;
		}
	}

	public static void fullscreen(int mode) {
		Log.d(TAG, "fullscreen " + mode);
	}

	public static void setVideoWin(int x, int y, int width, int height) {
		Log.d(TAG, "setVideoWin " + x + "," + y + " " + width + "x" + height);
	}

	public void playVideo(String path, int startSeconds) {
		Log.d(TAG, "playVideo " + path + " from " + startSeconds + "s");
		handler.removeCallbacks(clock);
		speed = 1;
		positionMs = startSeconds * 1000;
		try {
			info = new MediaInfo(path);
		} catch (IOException e) {
			info = null;
			status = STATE_ERROR;
			send(ERROR, ERROR_OPEN, e.getMessage());
			return;
		}
		status = STATE_INITOK;
		send(STATE_CHANGED, STATE_INITOK, null);
	}

	public void start() {
		Log.d(TAG, "start");
		if (info == null) {
			return;
		}
		status = STATE_PLAYING;
		send(STATE_CHANGED, STATE_STARTED, null);
		send(TOTAL_TIME, info.getDuration(), null);
		run();
	}

	public void pause() {
		Log.d(TAG, "pause");
		if (status == STATE_PLAYING) {
			status = STATE_PAUSED;
			handler.removeCallbacks(clock);
		}
	}

	public void resume() {
		Log.d(TAG, "resume");
		if (status == STATE_PAUSED) {
			status = STATE_PLAYING;
			run();
		}
	}

	public void stopVideo() {
		Log.d(TAG, "stopVideo");
		handler.removeCallbacks(clock);
		status = STATE_IDLE;
		info = null;
	}

	public void seek(int seconds) {
		Log.d(TAG, "seek " + seconds + "s");
		positionMs = seconds * 1000;
	}

	/** n times normal speed forward; 0 returns to normal speed. */
	public void fastforward(int n) {
		Log.d(TAG, "fastforward " + n);
		speed = n == 0 ? 1 : n;
	}

	/** n times normal speed backward. */
	public void fastrewind(int n) {
		Log.d(TAG, "fastrewind " + n);
		speed = -n;
	}

	public int getStatus() {
		return status;
	}

	public Object getMetaInfo() {
		return info;
	}

	public void setAudioTrack(int uid) {
		Log.d(TAG, "setAudioTrack " + uid);
	}

	private void run() {
		handler.removeCallbacks(clock);
		handler.postDelayed(clock, TICK_MS);
	}

	/** Moves the clock by one tick at the current speed and reports where it is. */
	private void tick() {
		positionMs += TICK_MS * speed;
		if (positionMs <= 0 && speed < 0) {
			// rewound to the start: play on at normal speed
			positionMs = 0;
			speed = 1;
			send(STATE_CHANGED, STATE_FB_START, null);
		} else if (info.durationMs > 0 && positionMs >= info.durationMs) {
			positionMs = info.durationMs;
			if (speed > 1) {
				send(STATE_CHANGED, STATE_FF_END, null);
			}
			speed = 1;
			status = STATE_PLAYEND;
			send(TIME_CHANGED, positionMs, null);
			send(STATE_CHANGED, STATE_PLAYEND, null);
			return;
		}
		send(TIME_CHANGED, positionMs, null);
		run();
	}

	private void send(int what, int arg2, Object obj) {
		handler.sendMessage(handler.obtainMessage(what, 0, arg2, obj));
	}
}
