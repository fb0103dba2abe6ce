/*
 * Holds one queued song request, either a local file or a YouTube video, together with the name
 * and number of whoever asked for it. Callers create songs through localSong or youTubeSong, which
 * set the matching type flag and pass null for the other kind's fields. toString reads those flags
 * to choose the display text, and the constructor replaces a missing requesting name with a fixed
 * fallback.
 */
package chk.chk.partyplay;

/**
 * This class holds all information about Song list used in MyMediaPlayer
 * 
 *
 */
public class Song {

	/**
	 * Title shown in both the local and the YouTube display forms.
	 */
	String title;
	String artist;
	/**
	 * Download path for local songs; youTubeSong always passes null here.
	 */
	String url;
	String requestingName;
	String requestingNumber;
	/**
	 * YouTube-only fields; localSong passes null for youtubeUrl, requestPhrase, viewCount and
	 * songUploader.
	 */
	String youtubeUrl;
	String requestPhrase;
	/**
	 * Kept as text; SongList.formatNumber groups each digit run for display, so "1234567" is shown
	 * as "1,234,567".
	 */
	String viewCount;
	/**
	 * The factories set exactly one of these two flags to true, but the setters can change each
	 * flag on its own.
	 */
	boolean isLocalSong;
	boolean isYoutubeSong;
	String songUploader;


	/**
	 * Constructor used by the factory methods
	 * @param title title of Song
	 * @param artist artist of Song (only used for local songs)
	 * @param url download path to local song
	 * @param requestingName The name associated with requested number
	 * @param requestingNumber Requesting number
	 * @param isLocalSong If false Youtube song
	 */
	protected Song(String title, String artist, String url, String requestingName, String requestingNumber, String youtubeUrl, String requestPhrase, String viewCount, boolean isLocalSong, boolean isYouTubeSong, String songUploader) {

		this.title = title;
		this.artist = artist;
		this.url = url;
		// A null or empty name, or the literal text "null", becomes "Unknown Number", so
		// getRequestingName is non-null unless a caller later passes null to setRequestingName.
		if (requestingName == null || requestingName.equals("null") || requestingName.isEmpty())
			this.requestingName = "Unknown Number";
		else
			this.requestingName = requestingName;
		this.requestingNumber = requestingNumber;
		this.youtubeUrl = youtubeUrl;
		this.requestPhrase = requestPhrase;
		this.viewCount = viewCount;
		this.isLocalSong = isLocalSong;
		this.isYoutubeSong = isYouTubeSong;
		this.songUploader = songUploader;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	/**
	 * Gets local song type
	 * @return Song
	 */
	public static Song localSong(String title, String artist, String url, String requestingName, String requestingNumber) {
		return new Song(title, artist, url, requestingName, requestingNumber, null, null, null, true, false, null);
	}

	/**
	 * Gets Youtube song type
	 * @return Song
	 */
	public static Song youTubeSong(String title, String requestingNumber, String youtubeUrl, String requestingName, String requestPhrase, String viewCount, String songUploader) {
		// The parameter order differs from localSong: requestingNumber comes before youtubeUrl and
		// requestingName after it. Artist and url are null.
		return new Song(title, null, null, requestingName, requestingNumber, youtubeUrl, requestPhrase, viewCount, false, true, songUploader);
	}

	public String getRequestingName() {
		return requestingName;
	}

	public void setRequestingName(String requestingName) {
		this.requestingName = requestingName;
	}

	public String getRequestingNumber() {
		return requestingNumber;
	}

	public void setRequestingNumber(String requestingNumber) {
		this.requestingNumber = requestingNumber;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		// isLocalSong is checked first, so title "Song" with artist "Band" gives "Song - Band". A
		// YouTube title "Clip" gives Youtube - "Clip", and the fallback text appears only when
		// both flags are false.
		return isLocalSong ? title + " - " + artist : isYoutubeSong ? "Youtube - \"" + title + "\"" : "unknown song type!";
	}

	public String getYoutubeUrl() {
		return youtubeUrl;
	}

	public void setYoutubeUrl(String youtubeUrl) {
		this.youtubeUrl = youtubeUrl;
	}

	public boolean isLocalSong() {
		return isLocalSong;
	}

	public void setLocalSong(boolean isLocalSong) {
		this.isLocalSong = isLocalSong;
	}

	public boolean isYoutubeSong() {
		return isYoutubeSong;
	}

	public void setYoutubeSong(boolean isYoutubeSong) {
		this.isYoutubeSong = isYoutubeSong;
	}

	public String getSongUploader() {
		return songUploader;
	}

	public void setSongUploader(String songUploader) {
		this.songUploader = songUploader;
	}

	public String getRequestPhrase() {
		return requestPhrase;
	}

	public void setRequestPhrase(String requestPhrase) {
		this.requestPhrase = requestPhrase;
	}
}
