/*
 * Checks the player's effects outside the panels: subtitle cues against the playback clock, the
 * subtitle delay, the menu bar's auto-hide and the box mouse setting it switches, the gesture keys
 * and their icons, and the UART messages of 3D mode. Each test starts through PlayerFixture, so
 * the cue times come from the a.srt it writes.
 */
package com.eltavan.hsvideoplayer;

import static org.junit.Assert.*;

import android.content.Intent;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class DevicesTest extends PlayerFixture {

	@Test
	public void subtitlesFollowPlaybackAndTheChosenFile() {
		play("a.mkv");
		// a.mkv starts 500 ms after the intent, so the clock is near 0.6 s and inside Hello (0.5
		// to 2.0 s). At about 2.1 s it is in the gap before World (2.5 s), and at about 2.6 s
		// World shows.
		idle(500);
		assertEquals("Hello", subtitleText());
		idle(1500);
		assertEquals("", subtitleText());
		idle(500);
		assertEquals("World", subtitleText());
		settingsRow(3);
		// Right on the subtitle row moves to a.zh.srt, whose single cue spans the first minute, so
		// it shows at once.
		key(22);
		idle(500);
		assertEquals("\u4f60\u597d", subtitleText());
	}

	@Test
	public void subtitleDelayShowsTheCuesLater() {
		play("a.mkv");
		settingsRow(7);
		// One right sets the delay to 0.5 s, so Hello runs from 1.0 s to 2.5 s: it is not shown
		// yet at about 0.6 s, and it is shown at about 2.1 s.
		key(22);
		idle(500);
		assertEquals("", subtitleText());
		idle(1500);
		assertEquals("Hello", subtitleText());
	}

	@Test
	public void missingOrCuelessSubtitleFilesShowNone() {
		// b.srt's only cue is written with "->" and no milliseconds, so the row still names a file
		// but no text ever shows. c.mkv has no file beside it and no internal track.
		play("b.mp4");
		settingsRow(3);
		assertEquals("Subtitle 1", row(R.id.settingList, 3));
		idle(1000);
		assertEquals("", subtitleText());
		stop();
		play("c.mkv");
		settingsRow(3);
		assertEquals("No subtitle", row(R.id.settingList, 3));
	}

	@Test
	public void menuHidesAfterEightSecondsAndAKeyBringsItBack() throws Exception {
		long started = System.currentTimeMillis();
		play("a.mkv");
		// The hide is timed in real time, not by the looper clock, so the loop sleeps for up to
		// ten seconds and idle(0) runs what the timer posts.
		for (int i = 0; i < 100 && shown(R.id.menuLayout); i++) {
			Thread.sleep(100);
			idle(0);
		}
		assertTrue(System.currentTimeMillis() - started > 7500);
		assertFalse(shown(R.id.menuLayout));
		assertEquals(0, mouse());
		key(20);
		assertFalse(shown(R.id.menuLayout));
		key(19);
		assertTrue(shown(R.id.menuLayout));
		assertEquals(1, mouse());
		key(20);
		assertFalse(shown(R.id.menuLayout));
		assertEquals(0, mouse());
	}

	@Test
	public void gestureKeysFlashTheirIconsAndAct() {
		play("a.mkv");
		assertNotNull(player.vgr_ctrl);
		idle(3000);
		// Each of the three keys flashes its icon and sends its act: fast-forward at 2x, back to
		// normal speed, and pause. A second later all three icons are gone.
		int keys[] = {101, 100, 102}, icons[] = {R.id.icon_right, R.id.icon_left, R.id.icon_tap};
		String acts[] = {"fastforward 2", "fastforward 0", "pause"};
		for (int i = 0; i < keys.length; i++) {
			key(keys[i]);
			assertTrue(shown(icons[i]));
			assertTrue(playerLog().endsWith(acts[i] + "\n"));
		}
		idle(1000);
		for (int icon : icons) {
			assertFalse(shown(icon));
		}
		key(106);
		assertTrue(shown(R.id.icon_active));
		key(107);
		assertFalse(shown(R.id.icon_active));
	}

	@Test
	public void threeDModeSwitchesThePanelOnAndOff() {
		PlayerLauncher.installUartService();
		Intent intent = PlayerLauncher.filesIntent(dir, "a.mkv");
		intent.putExtra("is_3d_mode", true);
		start(intent);
		idle(0);
		// Starting in 3D mode sends exactly one message to the panel, and stopping sends a second.
		assertEquals(1, ShadowLog.getLogsForTag("UartService").size());
		assertEquals("sendData 5", ShadowLog.getLogsForTag("UartService").get(0).msg);
		stop();
		assertEquals("sendData 4", ShadowLog.getLogsForTag("UartService").get(1).msg);
	}
}
