/*
 * Stand-in for the metadata of the set-top box's hardware player (com.eltavan.media.MediaInfo).
 * The box's player is a device that these machines lack; this class describes the item that the
 * stand-in MediaPlayer has loaded, read from the real file or URL with Debian's ffprobe.
 */
package com.eltavan.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaInfo {

	/** Codec names by the position of the player's audio format numbers; "" has no codec. */
	private static final String AUDIO_FORMATS[] = {"mp3|mp2", "pcm_s16le", "aac", "ac3", "pcm_alaw",
			"pcm_mulaw", "dts", "pcm_s16be", "flac", "cook", "pcm_u8", "adpcm.*", "amr.*", "",
			"wmav2", "wmapro"};
	/** Codec names by the position of the player's video format numbers. */
	private static final String VIDEO_FORMATS[] = {"mpeg1video|mpeg2video", "mpeg4", "h264", "mjpeg",
			"rv40", "", "vc1", "cavs"};

	public static class VideoTrack {
		private final int format, width, height;

		VideoTrack(int format, int width, int height) {
			this.format = format;
			this.width = width;
			this.height = height;
		}

		public int getVideoFormat() { return format; }
		public int getVideoWidth() { return width; }
		public int getVideoHeight() { return height; }
	}

	public static class AudioTrack {
		private final int format, uid;

		AudioTrack(int format, int uid) {
			this.format = format;
			this.uid = uid;
		}

		public int getAudioFormat() { return format; }
		public int getUid() { return uid; }
	}

	private final VideoTrack videoTracks[];
	private final AudioTrack audioTracks[];
	private int subtitleCount = 0;
	/** Length of the item in milliseconds, 0 when ffprobe gives none (a live stream). */
	final int durationMs;

	/**
	 * Reads the streams and duration of a file or URL with ffprobe. A failure, for example a
	 * missing file, throws with ffprobe's own message.
	 */
	MediaInfo(String path) throws IOException {
		Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
				"stream=index,codec_type,codec_name,width,height:format=duration", "-of", "csv=p=0", path)
				.start();
		String out = read(ffprobe.getInputStream()), err = read(ffprobe.getErrorStream());
		try {
			if (ffprobe.waitFor() != 0) {
				throw new IOException(err.trim());
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		int duration = 0;
		List<VideoTrack> videos = new ArrayList<VideoTrack>();
		List<AudioTrack> audios = new ArrayList<AudioTrack>();
		// stream lines are "index,codec_name,codec_type[,width,height]", the format line is the duration
		for (String line : out.split("\n")) {
			String field[] = line.trim().split(",");
			if (field.length == 1 && field[0].matches("[0-9.]+")) {
				duration = (int) (Double.parseDouble(field[0]) * 1000);
			} else if (field.length >= 5 && field[2].equals("video")) {
				videos.add(new VideoTrack(format(VIDEO_FORMATS, field[1]),
						Integer.parseInt(field[3]), Integer.parseInt(field[4])));
			} else if (field.length >= 3 && field[2].equals("audio")) {
				audios.add(new AudioTrack(format(AUDIO_FORMATS, field[1]), Integer.parseInt(field[0])));
			} else if (field.length >= 3 && field[2].equals("subtitle")) {
				subtitleCount++;
			}
		}
		durationMs = duration;
		videoTracks = videos.toArray(new VideoTrack[0]);
		audioTracks = audios.toArray(new AudioTrack[0]);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}

	/** The position of the codec in the table, or -1, which the player's callers show as unknown. */
	private static int format(String table[], String codec) {
		for (int i = 0; i < table.length; i++) {
			if (codec.matches(table[i])) {
				return i;
			}
		}
		return -1;
	}

	public VideoTrack[] getVideoTracks() { return videoTracks; }
	public AudioTrack[] getAudioTracks() { return audioTracks; }
	/** Length in seconds. */
	public int getDuration() { return durationMs / 1000; }
	public int getInternalSubtitleCount() { return subtitleCount; }
}
