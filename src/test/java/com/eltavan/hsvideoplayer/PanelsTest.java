/*
 * Drives the four panels opened from the menu bar (clock, program list, info and settings) with
 * the keys the box sends, and checks what each shows and what it tells the player through the log.
 * The clock turns its three fields into one seek, and the settings rows cycle their choices and
 * are saved when the panel closes. Back closes an open panel before it closes the player.
 */
package com.eltavan.hsvideoplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ListView;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PanelsTest extends PlayerFixture {

	/**
	 * Errors are reported in an alert dialog, so the title of the latest one carries the message.
	 */
	private String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void clockSeeksToTheTimeSetWithTheKeys() {
		play("a.mkv");
		click(R.id.clockButton);
		assertTrue(shown(R.id.clockLayout));
		// A seek to 62 s is 00:01:02: the up presses set the minute to 01 and the second to 02,
		// and the last right reaches the button.
		key(21, 21, 19, 22, 19, 19, 22);
		assertTrue(player.findViewById(R.id.btnClock).hasFocus());
		key(66);
		assertTrue(playerLog().endsWith("seek 62s\n"));
		assertFalse(shown(R.id.clockLayout));
		click(R.id.clockButton);
		// The extra lefts stop at the hour field. An hour of 01 is past the 65 s of a.mkv, so
		// enter brings an error dialog instead of a seek, and the panel stays open.
		key(21, 21, 21, 21, 19, 22, 22, 22, 22);
		assertEquals("01", text(R.id.hourEdit));
		assertTrue(player.findViewById(R.id.btnClock).hasFocus());
		key(66);
		assertEquals("Time error: value out of range", dialogTitle());
		assertTrue(shown(R.id.clockLayout));
	}

	@Test
	public void clockFieldsWrap() {
		play("a.mkv");
		click(R.id.clockButton);
		int fields[] = {R.id.secEdit, R.id.minEdit, R.id.hourEdit};
		String below[] = {"59", "59", "99"};
		// Each field wraps both ways: down from 00 gives its top value (59 for seconds and
		// minutes, 99 for hours), and up from there returns to 00.
		for (int i = 0; i < 3; i++) {
			player.findViewById(fields[i]).requestFocus();
			key(20);
			assertEquals(below[i], text(fields[i]));
			key(19);
			assertEquals("00", text(fields[i]));
		}
	}

	@Test
	public void programListPlaysTheClickedItem() {
		play("a.mkv", "c.mkv");
		idle(500);
		assertEquals("Hello", subtitleText());
		key(101);
		click(R.id.itemButton);
		// Row 1 is the second item. At the top of the list the up arrow is hidden and the down
		// arrow shown, and one down swaps them.
		assertEquals("c.mkv", row(R.id.programList, 1));
		assertFalse(shown(R.id.upImage));
		assertTrue(shown(R.id.downImage));
		key(20);
		assertTrue(shown(R.id.upImage));
		assertFalse(shown(R.id.downImage));
		ListView list = player.findViewById(R.id.programList);
		// Clicking row 1 stops a.mkv and plays c.mkv. Since c.mkv has no subtitle, the view is
		// cleared and the panel closes.
		list.performItemClick(list.getChildAt(1), 1, 0);
		idle(0);
		assertEquals(dir + "c.mkv", played());
		assertTrue(playerLog().contains("stopVideo\nplayVideo " + dir + "c.mkv"));
		assertEquals("", subtitleText());
		assertFalse(shown(R.id.porgramLayout));
	}

	@Test
	public void infoPanelShowsTheStreamsOfTheItem() {
		play("a.mkv");
		click(R.id.informationButton);
		// The rows follow the streams of a.mkv: its first audio track is AAC, its video is 320x240
		// H264, and 00:01:05 is its 65 s.
		String info[] = {"AAC", "H264", "320X240", "00:01:05", "2", "1", "0"};
		for (int i = 0; i < info.length; i++) {
			assertEquals(info[i], row(R.id.infoList, i));
		}
	}

	@Test
	public void infoPanelShowsUnknownFormatsAndNoMetadata() {
		play("c.mkv");
		click(R.id.informationButton);
		// The ffv1 video and pcm_s24le audio of c.mkv match no entry in MediaInfo's format tables,
		// which gives -1 and is shown as unknown. The size still comes through.
		assertEquals("unknown", row(R.id.infoList, 0));
		assertEquals("unknown", row(R.id.infoList, 1));
		assertEquals("64X48", row(R.id.infoList, 2));
		click(R.id.stopButton);
		click(R.id.informationButton);
		// After stop no item is loaded, so every row reads unknown.
		for (int i = 0; i < 7; i++) {
			assertEquals("unknown", row(R.id.infoList, i));
		}
	}

	@Test
	public void settingsPanelChangesLoopScaleAudioAndSubtitle() {
		play("a.mkv");
		settingsRow(0);
		key(22);
		assertEquals("Repeat one", row(R.id.settingList, 0));
		settingsRow(1);
		key(22);
		assertEquals("Original size", row(R.id.settingList, 1));
		// The original-size window is centred: (1280 − 320) / 2 = 480 and (720 − 240) / 2 = 240.
		assertTrue(playerLog().endsWith("setVideoWin 480,240 320x240\n"));
		settingsRow(2);
		key(22);
		assertEquals("Audio track 2", row(R.id.settingList, 2));
		assertTrue(playerLog().endsWith("setAudioTrack 2\n"));
		settingsRow(3);
		// The subtitle row cycles over three choices and comes back to the first.
		String subtitles[] = {"Subtitle 2", "Subtitle off", "Subtitle 1"};
		for (String choice : subtitles) {
			key(22);
			assertEquals(choice, row(R.id.settingList, 3));
		}
	}

	@Test
	public void settingsRowsWrapAndTheDelayStops() {
		play("a.mkv");
		int rows[] = {0, 1, 5, 6};
		String left[] = {"Random", "Double size", "Small", "Blue"};
		for (int i = 0; i < rows.length; i++) {
			settingsRow(rows[i]);
			// Left from each row's starting choice wraps round to the far end of its choices.
			key(21);
			assertEquals(left[i], row(R.id.settingList, rows[i]));
		}
		// Double size is centred the same way: (1280 − 640) / 2 = 320 and (720 − 480) / 2 = 120.
		assertTrue(playerLog().endsWith("setVideoWin 320,120 640x480\n"));
		assertEquals(20f, subtitle().getTextSize(), 0);
		assertEquals(Color.BLUE, subtitle().getCurrentTextColor());
		settingsRow(5);
		key(22);
		assertEquals("Large", row(R.id.settingList, 5));
		settingsRow(7);
		// Five lefts stop at -3.0s and nine rights stop at 3.0s, so the delay is held at both ends
		// rather than wrapping.
		key(21, 21, 21, 21, 21);
		assertEquals("-3.0s", row(R.id.settingList, 7));
		key(22, 22, 22, 22, 22, 22, 22, 22, 22);
		assertEquals("3.0s", row(R.id.settingList, 7));
	}

	/** Opens the position dialog from row 8 and confirms the entry. */
	private void enterPosition(String entry) {
		settingsRow(8);
		ListView list = player.findViewById(R.id.settingList);
		list.performItemClick(list.getChildAt(8), 8, 0);
		idle(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.time_pos)).setText(entry);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	@Test
	public void subtitlePositionTakesDigitsUpTo680() {
		play("a.mkv");
		enterPosition("600");
		assertEquals("600pix", row(R.id.settingList, 8));
		// 900 is over the limit and is cut to 680, which also sets the subtitle view's y.
		enterPosition("900");
		assertEquals("680pix", row(R.id.settingList, 8));
		assertEquals(680, ((AbsoluteLayout.LayoutParams) subtitle().getLayoutParams()).y);
		// A minus sign is refused with the error dialog, and the last position is kept.
		enterPosition("-5");
		assertEquals("Time error: value out of range", dialogTitle());
		assertEquals("680pix", row(R.id.settingList, 8));
	}

	@Test
	public void settingsAreSavedOnCloseAndReadBackAtTheNextStart() {
		play("a.mkv");
		int rows[] = {0, 5, 6, 7};
		for (int position : rows) {
			settingsRow(position);
			key(22);
		}
		enterPosition("600");
		// Back closes the settings panel, which saves the values; the next start must read them
		// back.
		key(4);
		stop();
		play("a.mkv");
		// One right on each of these rows gave Medium, Yellow and 0.5s; they come back as text
		// size 24, the yellow colour and a layout y of 600.
		assertEquals(24f, subtitle().getTextSize(), 0);
		assertEquals(Color.YELLOW, subtitle().getCurrentTextColor());
		assertEquals(600, ((AbsoluteLayout.LayoutParams) subtitle().getLayoutParams()).y);
		settingsRow(0);
		String saved[] = {"Repeat one", "Medium", "Yellow", "0.5s"};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(saved[i], row(R.id.settingList, rows[i]));
		}
		assertEquals("600pix", row(R.id.settingList, 8));
	}

	@Test
	public void backClosesTheOpenPanelThenThePlayer() {
		play("a.mkv");
		int buttons[] = {R.id.clockButton, R.id.itemButton, R.id.settingButton, R.id.informationButton};
		int panels[] = {R.id.clockLayout, R.id.porgramLayout, R.id.settingLayout, R.id.infoLayout};
		for (int i = 0; i < buttons.length; i++) {
			click(buttons[i]);
			assertTrue(shown(panels[i]));
			key(4);
			assertFalse(shown(panels[i]));
			// Closing a panel gives the focus back to the button that opened it.
			assertTrue(player.findViewById(buttons[i]).isFocused());
		}
		// With no panel open, back finishes the activity.
		key(4);
		assertTrue(player.isFinishing());
	}
}
