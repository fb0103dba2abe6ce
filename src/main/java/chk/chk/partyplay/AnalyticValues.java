/*
 * Shared string constants: one event category name and a set of action labels, each a fixed
 * readable value.
 */
package chk.chk.partyplay;

public class AnalyticValues {
	//categories
	public static final String CATEGORY = "Party Player";
	
	//actions
	public static final String SHARE = "Share";
	public static final String TRIAL_REQUEST = "Trial";
	public static final String LOCAL_PLAY_REQUEST = "Local Play Request";
	public static final String YOUTUBE_PLAY_REQUEST = "YouTube Play Request";
	public static final String DISPLAY_SCREEN = "Display Screen";
	public static final String ACTION_SONG_ADDED = "Song Added";
	public static final String CLEAR_QUEUE = "Clear Queue";
}
