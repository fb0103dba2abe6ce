package chk.chk.partyplay;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Object to hold one list of song from one requesting number
 * 
 *
 */
public class SongList extends ArrayList<Song>{

	private static final long serialVersionUID = 1L;
	String phoneNumber;
	boolean youtubeList;

	/**
	 * Constructor
	 * @param phoneNumber
	 * @param youtubeList
	 */
	public SongList(String phoneNumber, boolean youtubeList) {
		super();

		this.phoneNumber = phoneNumber;
		this.youtubeList = youtubeList;

	}
	
	public SongList(boolean isYouTubeList) {
		super();
		this.youtubeList = isYouTubeList;

	}

	public boolean isYoutubeList() {
		return youtubeList;
	}

	public void setYoutubeList(boolean youtubeList) {
		this.youtubeList = youtubeList;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
		
	/**
	 * Returns list of songs from the SongList object and formats it as text
	 * @return String of formated songlist
	 */
	public String getSongList() {

		String songList = "";

		for(int i=0; i<this.size(); i++) {
			songList += i + ") " + get(i).getTitle() + "-" + get(i).getArtist();

			// Add line breaks
			if(i<this.size()-1)
				songList += "\n\n";
		}

		return songList;
	}

	/**
	 * Returns list of YouTube songs with their view counts, formatted as text
	 * @return String of formated songlist
	 */
	public String getYouTubeSongList() {

		String songList = "";

		for(int i=0; i<this.size(); i++) {
			songList += i + ") " + get(i).getTitle() + "\n- " + formatNumber(get(i).getViewCount()) + " Views";

			// Add line breaks
			if(i<this.size()-1)
				songList += "\n\n";
		}

		return songList;
	}

	// Groups each run of digits in the string by thousands (ie. "1234567" becomes "1,234,567")
	public String formatNumber(String input) {

		Pattern p = Pattern.compile("\\d+");
		Matcher m = p.matcher(input);
		NumberFormat nf = NumberFormat.getInstance(); 
		StringBuffer sb = new StringBuffer();

		while (m.find()) {
			String g = m.group();
			m.appendReplacement(sb, nf.format(Double.parseDouble(g)));
		}

		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Gets song number specific song in the list, returns null if number is out of bound
	 * @param integer number of song in list
	 * @return Song
	 */
	public Song getSongNumber(int integer) {

		return (this.size() > integer) ? get(integer) : null;

	}

}
