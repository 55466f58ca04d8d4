/*
 * Replacement for the subtitle library's SubtitleUtils (com.subtitleparser.SubtitleUtils), which
 * no registry serves: finds the subtitle files beside a video, the .srt files (any case) in its
 * folder whose name starts with the video's name without its extension, in name order.
 */
package com.subtitleparser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubtitleUtils {
	private final List<String> files = new ArrayList<String>();

	public SubtitleUtils(String videoPath) {
		File video = new File(videoPath);
		String name = video.getName();
		String base = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
		File folder = video.getAbsoluteFile().getParentFile();
		String found[] = folder.list();
		if (found != null) {
			for (String file : found) {
				if (file.startsWith(base) && file.toLowerCase().endsWith(".srt")) {
					files.add(new File(folder, file).getPath());
				}
			}
		}
		Collections.sort(files);
	}

	public int getSubTotal() {
		return files.size();
	}

	public SubID getSubID(int index) {
		return new SubID(files.get(index));
	}
}
