package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube player, which is a renderer: it keeps the video that it is asked to
 * load, whether it is playing, and tells its listener when that video ends.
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
	private boolean playing;

	public void loadVideo(String videoId) {
		this.videoId = videoId;
		playing = true;
	}

	public void pause() {
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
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
		playing = false;
		listener.onVideoEnded();
	}
}
