/*
 * Replacement for the subtitle library's Subtitle (com.subtitleparser.Subtitle), which no registry
 * serves: the subtitle formats that it reads.
 */
package com.subtitleparser;

public class Subtitle {
	public enum SUBTYPE {
		SUB_INVALID,
		SUB_SUBRIP
	}
}
