package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube player, which is a renderer: it keeps the video that it is asked to
 * load, and tells its listener when that video ends.
 */
public class YouTubePlayer {

	public interface OnInitializedListener {
		void onInitializationSuccess(YouTubePlayer player);
	}

	public interface PlayerStateChangeListener {
		void onVideoEnded();
	}

	private String videoId;
	private PlayerStateChangeListener listener;

	public void loadVideo(String videoId) {
		this.videoId = videoId;
	}

	public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
		this.listener = listener;
	}

	/** The video loaded last, where a screen would show it. */
	public String getVideoId() {
		return videoId;
	}

	/** The loaded video plays to its end. */
	public void endVideo() {
		listener.onVideoEnded();
	}
}
