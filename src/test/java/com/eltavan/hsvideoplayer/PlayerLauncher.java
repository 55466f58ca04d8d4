/*
 * Holds the steps the tests share: the intents a file browser or URL caller sends, key presses
 * with the window's arrow-key focus moves, advancing the main looper's clock and binding the UART
 * service. It also holds a run test that uses them by hand. run builds its intent from system
 * properties, starts HSVideoPlayer, then performs each comma-separated step (real-time wait, click
 * by resource name, or key press). After each step it prints the visible screen through print,
 * describe and rowTexts.
 */
package com.eltavan.hsvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.eltavan.uartservice.UartServiceBinder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the player the way the box does, with Robolectric as the host: it sends the intent of a
 * file browser, lets time run and performs the given steps, printing what the screen shows after
 * each. Run it with mvn -B test -Dtest=PlayerLauncher and the properties play.dir, play.files,
 * play.urls, play.3d and play.steps (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerLauncher {

	/** The intent a file browser sends for files in dir (ending with a separator). */
	static Intent filesIntent(String dir, String... files) {
		Intent intent = new Intent();
		intent.putExtra("directory", dir);
		intent.putStringArrayListExtra("play_list", new ArrayList<String>(Arrays.asList(files)));
		// Each file gets a start position of 0 in play_pos_list, so that list matches play_list in
		// length; play_pos 0 picks the first file.
		ArrayList<Integer> positions = new ArrayList<Integer>();
		for (String file : files) {
			positions.add(0);
		}
		intent.putIntegerArrayListExtra("play_pos_list", positions);
		intent.putExtra("play_pos", 0);
		return intent;
	}

	/** The intent for URL mode; the URLs stand in the play list too. */
	static Intent urlIntent(String... urls) {
		// An empty directory leaves each URL in play_list exactly as given.
		Intent intent = filesIntent("", urls);
		intent.putExtra("external_way", "url_way");
		intent.putStringArrayListExtra("url_list", new ArrayList<String>(Arrays.asList(urls)));
		return intent;
	}

	/** Answers the UART service's action with the stand-in, as the box's service app does. */
	static void installUartService() {
		// Binding an intent with this action now yields this component and a UartServiceBinder, so
		// the activity's bind by action connects.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.eltavan.uartservice.UartService"),
				new ComponentName("com.eltavan.uartservice", "com.eltavan.uartservice.UartService"),
				new UartServiceBinder());
	}

	/** Presses and releases a key; an arrow that nothing takes moves the focus, as the window does. */
	static void press(Activity activity, int keyCode) {
		// Only the down event's result decides the fallback: when a handler takes it, the focus is
		// not moved.
		boolean taken = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		View focus = activity.getWindow().getDecorView().findFocus();
		int direction[] = {View.FOCUS_UP, View.FOCUS_DOWN, View.FOCUS_LEFT, View.FOCUS_RIGHT};
		// DPAD_UP to DPAD_RIGHT are the consecutive codes 19 to 22, in the same order as
		// direction, so 21 − 19 = 2 gives FOCUS_LEFT. No other key moves the focus here.
		if (!taken && focus != null && keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT) {
			View next = focus.focusSearch(direction[keyCode - KeyEvent.KEYCODE_DPAD_UP]);
			if (next != null) {
				next.requestFocus();
			}
		}
		// Runs what the key posted, without moving the clock.
		idle(0);
	}

	static void idle(long millis) {
		// Moves the main looper's virtual clock forward and runs the tasks due by then. Threads
		// such as a java.util.Timer keep real time and are not moved.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void run() throws Exception {
		// Echoes every Log call, including the player's, to standard output.
		ShadowLog.stream = System.out;
		String dir = System.getProperty("play.dir", "");
		String files = System.getProperty("play.files", ""), urls = System.getProperty("play.urls", "");
		Intent intent = new Intent();
		// play.urls wins over play.files. With neither set, the intent has no extras and the
		// player falls back to its built-in entry.
		if (!urls.isEmpty()) {
			intent = urlIntent(urls.split(","));
		} else if (!files.isEmpty()) {
			// A missing trailing slash is added, since the file names are appended to dir.
			intent = filesIntent(dir.endsWith("/") ? dir : dir + "/", files.split(","));
		}
		if (Boolean.getBoolean("play.3d")) {
			installUartService();
			intent.putExtra("is_3d_mode", true);
		}
		ActivityController<HSVideoPlayer> controller = Robolectric.buildActivity(HSVideoPlayer.class, intent).setup();
		HSVideoPlayer player = controller.get();
		// One second of clock covers the 500 ms before the first item plays.
		idle(1000);
		print(player, "start");
		// An empty play.steps splits into a single empty step, which does nothing and prints
		// nothing.
		for (String step : System.getProperty("play.steps", "").split(",")) {
			if (step.startsWith("wait:")) {
				// wait:1.5 lasts 1500 ms: each pass sleeps 100 ms of real time and advances the
				// looper 100 ms, so real-time timers and posted work keep pace.
				for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(step.substring(5)) * 1000);
						System.currentTimeMillis() < end; ) {
					Thread.sleep(100);
					idle(100);
				}
			} else if (step.startsWith("click:")) {
				player.findViewById(player.getResources().getIdentifier(step.substring(6), "id", player.getPackageName()))
						.performClick();
				idle(0);
			} else if (!step.isEmpty()) {
				// A number is used as the key code as it is. A name is looked up as a KeyEvent
				// constant, with or without the KEYCODE_ prefix, and an unknown name throws
				// NoSuchFieldException, which ends the run.
				press(player, step.matches("[0-9]+") ? Integer.parseInt(step)
						: KeyEvent.class.getField(step.startsWith("KEYCODE_") ? step : "KEYCODE_" + step).getInt(null));
			}
			if (!step.isEmpty()) {
				print(player, step);
			}
		}
		// Pausing and stopping the activity first means the last print shows the screen after the
		// stop.
		controller.pause().stop();
		print(player, "stop");
	}

	/** Prints the visible panels and their rows, the visible texts and icons, the focus, the dialog and the latest toast. */
	static void print(Activity activity, String step) {
		StringBuilder screen = new StringBuilder("==== after " + step + " ====\n");
		describe(activity.getWindow().getDecorView(), screen);
		View focus = activity.getWindow().getDecorView().findFocus();
		// Views without an id are left out of the focus line, since getResourceEntryName needs a
		// real resource id.
		if (focus != null && focus.getId() > 0) {
			screen.append("focus: ").append(focus.getResources().getResourceEntryName(focus.getId())).append("\n");
		}
		// A dialog is printed only while it is showing, and an alert's message follows its title.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			screen.append("dialog: ").append(shadowOf(dialog).getTitle());
			if (dialog instanceof AlertDialog) {
				screen.append(" ").append(shadowOf((AlertDialog) dialog).getMessage());
			}
			screen.append("\n");
		}
		screen.append("latest toast: ").append(ShadowToast.getTextOfLatestToast()).append("\n");
		System.out.print(screen);
	}

	private static void describe(View view, StringBuilder screen) {
		// A hidden view hides its whole subtree, so nothing under it is printed.
		if (!view.isShown()) {
			return;
		}
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		// Every AbsoluteLayout except the root counts as a panel: its name is printed, then its
		// children.
		if (view instanceof AbsoluteLayout && !id.equals("rootLayout")) {
			screen.append("panel ").append(id).append("\n");
		} else if (view instanceof ListView) {
			ListView list = (ListView) view;
			// A list prints only its laid-out children, numbered from the first visible position.
			// It then returns, so its rows are not printed a second time as texts.
			for (int i = 0; i < list.getChildCount(); i++) {
				screen.append("  row ").append(list.getFirstVisiblePosition() + i).append(":");
				rowTexts(list.getChildAt(i), screen);
				screen.append("\n");
			}
			return;
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			screen.append(id.isEmpty() ? "text" : id).append(": ").append(((TextView) view).getText()).append("\n");
		} else if (view instanceof ImageView && !(view instanceof ImageButton)) {
			screen.append("icon ").append(id).append("\n");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), screen);
			}
		}
	}

	private static void rowTexts(View row, StringBuilder screen) {
		// Flattens a row into its texts in child order, each after a space.
		if (row instanceof TextView) {
			screen.append(" ").append(((TextView) row).getText());
		} else if (row instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
				rowTexts(((ViewGroup) row).getChildAt(i), screen);
			}
		}
	}
}
