/*
 * Replacement for the subtitle library's SubtitleView (com.subtitleview.SubtitleView), which no
 * registry serves: a TextView that reads the SRT cues of a subtitle file and shows the cue that
 * covers the play time it is ticked with.
 */
package com.subtitleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.subtitleparser.SubID;
import com.subtitleparser.Subtitle;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubtitleView extends TextView {
	private static final Pattern TIMES = Pattern.compile(
			"(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+).*");

	/** One cue: shown from start to end (ms). */
	private static class Cue {
		int start, end;
		String text = "";
	}

	private final List<Cue> cues = new ArrayList<Cue>();
	private int delay = 0;
	private boolean on = false;

	public SubtitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Reads the file in the given charset; SUB_INVALID when it cannot be read or holds no cue. */
	public Subtitle.SUBTYPE setFile(SubID id, String charset) {
		cues.clear();
		String lines[];
		try {
			lines = new String(Files.readAllBytes(Paths.get(id.filename)), Charset.forName(javaCharset(charset)))
					.split("\r?\n");
		} catch (IOException e) {
			return Subtitle.SUBTYPE.SUB_INVALID;
		}
		Cue cue = null;
		for (String line : lines) {
			String text = line.trim();
			Matcher times = TIMES.matcher(text);
			if (times.matches()) {
				cue = new Cue();
				cue.start = ms(times, 1);
				cue.end = ms(times, 5);
				cues.add(cue);
			} else if (text.isEmpty()) {
				cue = null;
			} else if (cue != null) {
				cue.text = cue.text.isEmpty() ? line : cue.text + "\n" + line;
			}
		}
		return cues.isEmpty() ? Subtitle.SUBTYPE.SUB_INVALID : Subtitle.SUBTYPE.SUB_SUBRIP;
	}

	/** The Java name of the charsets that the player names otherwise (Windows code pages). */
	private static String javaCharset(String name) {
		switch (name) {
		case "cp932":
			return "windows-31j";
		case "cp949":
			return "x-windows-949";
		case "iso88591":
			return "ISO-8859-1";
		default:
			return name;
		}
	}

	private static int ms(Matcher m, int group) {
		return ((Integer.parseInt(m.group(group)) * 60 + Integer.parseInt(m.group(group + 1))) * 60
				+ Integer.parseInt(m.group(group + 2))) * 1000 + Integer.parseInt(m.group(group + 3));
	}

	/** Shows the cue that covers ms less the delay, or nothing between cues. */
	public void tick(int ms) {
		if (!on) {
			return;
		}
		int time = ms - delay;
		String text = "";
		for (Cue cue : cues) {
			if (cue.start <= time && time < cue.end) {
				text = cue.text;
				break;
			}
		}
		if (!text.contentEquals(getText())) {
			setText(text);
		}
	}

	public void setDelay(int ms) {
		delay = ms;
	}

	public void closeSubtitle() {
		cues.clear();
	}

	public void setViewStatus(boolean on) {
		this.on = on;
	}
}
