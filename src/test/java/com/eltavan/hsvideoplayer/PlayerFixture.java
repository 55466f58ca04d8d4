package com.eltavan.hsvideoplayer;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.subtitleview.SubtitleView;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts HSVideoPlayer as a file browser does, on media made with ffmpeg: a.mkv (65 s, h264
 * 320x240, aac and ac3 tracks, one internal subtitle, a.srt and the GBK a.zh.srt beside it), b.mp4
 * (3 s, mpeg4 176x144, mp3, beside b.srt that holds no cue) and c.mkv (1 s, codecs the box does not
 * name).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerFixture {
	static String dir;
	ActivityController<HSVideoPlayer> controller;
	HSVideoPlayer player;
	boolean stopped;

	@BeforeClass
	public static void makeMedia() throws Exception {
		if (dir != null) {
			return;
		}
		File folder = Files.createTempDirectory("hsvideo").toFile();
		dir = folder.getPath() + "/";
		Files.writeString(new File(folder, "a.srt").toPath(),
				"1\n00:00:00,500 --> 00:00:02,000\nHello\n\n2\n00:00:02,500 --> 00:00:04,000\nWorld\n");
		Files.write(new File(folder, "a.zh.srt").toPath(), "1\n00:00:00,000 --> 00:01:00,000\n\u4f60\u597d\n".getBytes("GBK"));
		Files.writeString(new File(folder, "b.srt").toPath(), "1\n00:00:00 -> 00:00:09\nBroken\n");
		String sine = "-f lavfi -i sine -t ";
		ffmpeg(folder, "-f lavfi -i testsrc=size=320x240:rate=2 " + sine + "65 -f lavfi -i sine=f=880 -i a.srt -t 65 "
				+ "-map 0 -map 1 -map 2 -map 3 -c:v libx264 -preset ultrafast -c:a:0 aac -c:a:1 ac3 -c:s srt a.mkv");
		ffmpeg(folder, "-f lavfi -i testsrc=size=176x144:rate=2 " + sine + "3 -t 3 -c:v mpeg4 -c:a libmp3lame b.mp4");
		ffmpeg(folder, "-f lavfi -i testsrc=size=64x48:rate=2 " + sine + "1 -t 1 -c:v ffv1 -c:a pcm_s24le c.mkv");
	}

	private static void ffmpeg(File folder, String args) throws Exception {
		Process ffmpeg = new ProcessBuilder(("ffmpeg -v error -y " + args).split(" ")).directory(folder).inheritIO().start();
		assertTrue(args, ffmpeg.waitFor() == 0);
	}

	void start(Intent intent) {
		ShadowLog.clear();
		controller = Robolectric.buildActivity(HSVideoPlayer.class, intent).setup();
		player = controller.get();
		stopped = false;
	}

	/** Starts on the files and lets the first item start (it is played 500 ms after the start). */
	void play(String... files) {
		start(PlayerLauncher.filesIntent(dir, files));
		idle(600);
	}

	void stop() {
		controller.pause().stop();
		stopped = true;
	}

	@After
	public void release() {
		if (controller != null && !stopped) {
			stop();
		}
	}

	void idle(long millis) {
		PlayerLauncher.idle(millis);
	}

	void key(int... keyCodes) {
		for (int keyCode : keyCodes) {
			PlayerLauncher.press(player, keyCode);
		}
	}

	void click(int id) {
		player.findViewById(id).performClick();
		idle(0);
	}

	String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	boolean shown(int id) {
		return player.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The text of a row of a panel's list (its second column). */
	String row(int list, int position) {
		ListView view = player.findViewById(list);
		ViewGroup row = (ViewGroup) view.getChildAt(position - view.getFirstVisiblePosition());
		return ((TextView) row.getChildAt(1)).getText().toString();
	}

	/** Opens the settings panel and moves to a row. */
	void settingsRow(int position) {
		if (!shown(R.id.settingLayout)) {
			click(R.id.settingButton);
		}
		((ListView) player.findViewById(R.id.settingList)).setSelection(position);
		idle(0);
	}

	/** The box's mouse setting, which the player switches with the menu bar. */
	int mouse() {
		return Settings.System.getInt(player.getContentResolver(), "inputdev.enable.mouse", -1);
	}

	/** What the player was told, one call a line. */
	String playerLog() {
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MediaPlayer")) {
			log.append(item.msg).append("\n");
		}
		return log.toString();
	}

	/** What the player was last told to play. */
	String played() {
		String log = playerLog();
		int at = log.lastIndexOf("playVideo ");
		return log.substring(at + 10, log.indexOf(" from ", at));
	}

	SubtitleView subtitle() {
		ViewGroup root = player.findViewById(R.id.rootLayout);
		return (SubtitleView) root.getChildAt(root.getChildCount() - 1);
	}

	/** The cue the subtitle view shows now. */
	String subtitleText() {
		return subtitle().getText().toString();
	}
}
