package chk.chk.partyplay;

import java.util.ArrayList;

/**
 * Holds all arrays of SongArrays in queue
 * 
 *
 */
public class SongListFactory extends ArrayList<SongList>{

	private static final long serialVersionUID = 1L;
	SongList songLists;

	// Singleton
	private static SongListFactory mInstance= null;
	private SongListFactory(){
		super();

	}
	public static SongListFactory getInstance(){
		if(mInstance == null)
		{
			mInstance = new SongListFactory();
		}
		return mInstance;
	}
	
	/**
	 * Gets songlist from queue with the given phones number
	 * @param phoneNumberRequesting
	 * @return String of songlist
	 */
	public String getMessageForNumber(String phoneNumberRequesting) {
		
		for (int i=0; i<size(); i++){
			if (get(i).getPhoneNumber().equals(phoneNumberRequesting))
				return get(i).getSongList();
			
		}
		return null;
	}

	/**
	 * Determines wether list with the given phone number exists
	 * @param originatingAddress
	 * @return boolean true if phone number has list in queue
	 */
	public boolean hasListWithPhoneNumber(String originatingAddress) {

		for (int i=0; i<size(); i++){
			
			if (get(i).getPhoneNumber().equals(originatingAddress)){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Get song list for the given phone number
	 * @param originatingAddress
	 * @return song list, or null if none exists
	 */
	public SongList getSongListWithPhoneNumber(String originatingAddress) {
		for (int i=0; i<size(); i++){
			
			if (get(i).getPhoneNumber().equals(originatingAddress)){
				return get(i);
			}
		}
		
		return null;
	}
}
