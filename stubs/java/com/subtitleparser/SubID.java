/*
 * Replacement for the subtitle library's SubID (com.subtitleparser.SubID), which no registry
 * serves: names one subtitle file found beside a video.
 */
package com.subtitleparser;

public class SubID {
	public final String filename;

	public SubID(String filename) {
		this.filename = filename;
	}

	public String toString() {
		return filename;
	}
}
