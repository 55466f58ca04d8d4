/*
 * Covers the path from the intent to the player: which item starts and when, URL mode with its
 * wait dialog and GBK encoding, and the network check. It also covers play, pause and stop,
 * previous and next, the trick-play speeds and their ticker, progress, the loop mode at the end of
 * the list, player errors, and the player instance recreated across a new intent, stop and start.
 * The player's calls are read back from its log through PlayerFixture.
 */
package com.eltavan.hsvideoplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ProgressBar;
import com.subtitleview.SubtitleView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlaybackTest extends PlayerFixture {

	@Test
	public void startsTheChosenItemHalfASecondAfterTheIntent() {
		Intent intent = PlayerLauncher.filesIntent(dir, "b.mp4", "a.mkv");
		// play_pos 1 picks the second entry of the list, a.mkv.
		intent.putExtra("play_pos", 1);
		start(intent);
		// Nothing has played 400 ms after the start. By 2.1 s a.mkv has started from 0 s and its
		// first cue shows.
		idle(400);
		assertFalse(playerLog().contains("playVideo"));
		idle(1700);
		assertTrue(playerLog().contains("playVideo " + dir + "a.mkv from 0s"));
		assertEquals("Hello", subtitleText());
	}

	@Test
	public void withoutExtrasPlaysTheBuiltInEntry() {
		// An intent with no extras falls back to a fixed path.
		start(new Intent());
		idle(600);
		assertTrue(playerLog().contains("playVideo /mnt/sdcard/111.mkv"));
	}

	@Test
	public void urlModeWaitsForThePlayerToStart() {
		start(PlayerLauncher.urlIntent("file:" + dir + "a.mkv"));
		// In URL mode a dialog shows while the player starts and is dismissed once it has started.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		idle(600);
		assertFalse(wait.isShowing());
		assertTrue(playerLog().contains("playVideo file:" + dir + "a.mkv"));
	}

	@Test
	public void urlsAreEncodedAsGbkBeforeTheyArePlayed() {
		start(PlayerLauncher.urlIntent("file:" + dir + "\u4e2d.mkv"));
		idle(600);
		// The non-ASCII name reaches the player percent-encoded as its GBK bytes, and the rest of
		// the URL is unchanged.
		assertTrue(playerLog().contains("playVideo file:" + dir + "%D6%D0.mkv"));
	}

	@Test
	public void withoutNetworkTheDialogFinishesThePlayer() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the start shows a dialog, and its positive button finishes the
		// activity.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		start(new Intent());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Network not ready", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(player.isFinishing());
	}

	@Test
	public void playPauseAndStop() {
		play("a.mkv");
		idle(1000);
		// Pausing one second in shows "Pause". Two seconds later the time still reads 00:00:01,
		// and one second after resuming it reads 00:00:02.
		key(102);
		assertEquals("Pause", text(R.id.speedText));
		assertTrue(shown(R.id.speedText));
		idle(2000);
		assertEquals("00:00:01|", text(R.id.playTime));
		key(102);
		idle(1000);
		assertEquals("00:00:02|", text(R.id.playTime));
		assertFalse(shown(R.id.speedText));
		click(R.id.stopButton);
		// Stop replaces the total time with dashes.
		assertEquals("--:--:--", text(R.id.totalTime));
		assertTrue(playerLog().endsWith("stopVideo\n"));
	}

	@Test
	public void previousAndNextWrapAround() {
		play("a.mkv", "b.mp4");
		// From the first item, previous wraps to the last, and next from the last wraps back to
		// the first.
		click(R.id.preButton);
		assertEquals(dir + "b.mp4", played());
		click(R.id.nextButton);
		assertEquals(dir + "a.mkv", played());
	}

	@Test
	public void trickPlayStepsThroughTheSpeeds() {
		play("a.mkv");
		idle(10000);
		// Forward presses step the speed through 2, 4 and 8, then back to normal (0), where the
		// speed label is hidden.
		String speeds[] = {"fastforward 2", "fastforward 4", "fastforward 8", "fastforward 0"};
		for (String speed : speeds) {
			key(101);
			assertTrue(playerLog().endsWith(speed + "\n"));
		}
		assertFalse(shown(R.id.speedText));
		click(R.id.backButton);
		assertEquals("2x", text(R.id.speedText));
		assertTrue(playerLog().endsWith("fastrewind 2\n"));
		// back while fast-forwarding lowers the forward speed
		key(101, 101, 101, 100);
		assertEquals("2x", text(R.id.speedText));
		assertTrue(playerLog().endsWith("fastforward 2\n"));
	}

	@Test
	public void trickPlayTickerMovesTheTimeBySpeedEachSecond() throws Exception {
		play("a.mkv");
		idle(1000);
		key(101);
		// The ticker adds the speed to the time once a second: at 2x the label goes 1 → 3 → 5, and
		// at 4x it goes 5 → 9.
		assertEquals("00:00:03|", timeLabelAfter("00:00:01|"));
		assertEquals("00:00:05|", timeLabelAfter("00:00:03|"));
		key(101);
		assertEquals("00:00:09|", timeLabelAfter("00:00:05|"));
	}

	/** Waits, in real time, until the time label moves on from the given time. */
	private String timeLabelAfter(String time) throws InterruptedException {
		// Polls at most 60 times at 50 ms, about three seconds, and runs posted work between
		// polls. On timeout it returns the unchanged label, and the caller's assertion fails.
		for (int i = 0; i < 60 && time.equals(text(R.id.playTime)); i++) {
			Thread.sleep(50);
			idle(0);
		}
		return text(R.id.playTime);
	}

	@Test
	public void rewindingToTheStartReturnsToNormalPlay() {
		play("a.mkv");
		idle(3000);
		// Three seconds in, a rewind shows the speed label, and two seconds later the label is
		// hidden again.
		key(100);
		assertTrue(shown(R.id.speedText));
		idle(2000);
		assertFalse(shown(R.id.speedText));
		// The trick-play Timer ticks in real time, and a tick landing at the start ends the new
		// rewind at once, so only what the press itself sent is checked.
		int logged = playerLog().length();
		key(100);
		assertTrue(playerLog().substring(logged).startsWith("fastrewind 2\n"));
	}

	@Test
	public void progressFollowsTheTimeMessages() {
		play("b.mp4");
		// b.mp4 lasts 3 s, so at 1 s the bar stands at a third of 100, rounded down to 33.
		assertEquals("00:00:03", text(R.id.totalTime));
		idle(1600);
		assertEquals("00:00:01|", text(R.id.playTime));
		assertEquals(33, ((ProgressBar) player.findViewById(R.id.processBar)).getProgress());
	}

	@Test
	public void endOfTheLastItemFollowsTheLoopMode() {
		// What follows c.mkv, the last item, in each mode: the first item, c.mkv again, nothing at
		// all (playback stops), and for the fourth mode no item is checked.
		String next[] = {dir + "b.mp4", dir + "c.mkv", dir + "c.mkv", null};
		for (int mode = 0; mode < 4; mode++) {
			Intent intent = PlayerLauncher.filesIntent(dir, "b.mp4", "c.mkv");
			intent.putExtra("play_pos", 1);
			start(intent);
			// the mode is read back from the last start: one step on each time
			settingsRow(0);
			if (mode > 0) {
				key(22);
			}
			// Back closes the settings panel. The 2.1 s then let the 1 s c.mkv end and whatever
			// follows it start.
			key(4);
			idle(2100);
			// split with -1 keeps trailing empty parts, so this counts each "playVideo ": two when
			// a next item plays, one when mode 2 stops.
			int plays = playerLog().split("playVideo ", -1).length - 1;
			assertEquals(mode == 2 ? 1 : 2, plays);
			if (next[mode] != null) {
				assertEquals(next[mode], played());
			}
			if (mode == 2) {
				// stopped after the last item: play starts it again
				key(102);
				assertTrue(playerLog().contains("stopVideo\nplayVideo " + dir + "c.mkv"));
			}
			stop();
		}
	}

	@Test
	public void playerErrorShowsAToastAndClosesSubtitles() {
		play("a.mkv", "missing.mkv");
		idle(500);
		assertEquals("Hello", subtitleText());
		click(R.id.nextButton);
		// The toast carries the player's error message, and the open subtitle is closed, which
		// empties the view.
		assertEquals("Cannot play: " + dir + "missing.mkv: No such file or directory!  [ID:2]",
				ShadowToast.getTextOfLatestToast());
		assertEquals("", subtitleText());
		// the player is stopped: play tries the item again
		key(102);
		// A second toast shows that the retry failed again.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void newIntentStopAndStartRecreateThePlayer() {
		play("a.mkv");
		SubtitleView first = subtitle();
		// A new intent removes the old subtitle view from the layout, then destroys and recreates
		// the player instance before playing b.mp4.
		controller.newIntent(PlayerLauncher.filesIntent(dir, "b.mp4"));
		assertNull(first.getParent());
		idle(600);
		assertTrue(playerLog().matches("(?s).*destroyInstance\ncreateInstance\n.*playVideo " + dir + "b.mp4 from 0s\n.*"));
		key(20);
		// Hiding the menu sets the mouse setting to 0. Stop sets it back to 1, and start creates
		// the instance again and switches it to full screen.
		assertEquals(0, mouse());
		stop();
		assertEquals(1, mouse());
		assertTrue(playerLog().endsWith("destroyInstance\n"));
		controller.start();
		assertTrue(playerLog().endsWith("createInstance\nfullscreen 32768\n"));
	}
}
