/*
 * Turns incoming text messages into song requests for a party player and answers each guest by SMS
 * and the host by toast. onReceive checks the PartyMode and sender preferences, then sorts the
 * body into a play, YouTube or bare-number request. Play requests search the device's music in
 * MediaStore and fall back to a YouTube search through YouTubeHelper on a worker thread. One
 * match, or a perfect YouTube match, is queued by an intent to MyMediaPlayerService. Several
 * matches are stored in the SongListFactory singleton under the sender's number and listed back,
 * so a later numbered reply can pick one. onReceive must set the static context, preferences and
 * tracker before any helper runs.
 */
package chk.chk.partyplay;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsReceiver extends BroadcastReceiver {
    /**
     * Action strings for the PendingIntents that report sent and delivered status of single-part
     * messages.
     */
    private static final String SENT = "SMS_SENT";
    private static final String DELIVERED = "SMS_DELIVERED";
    /**
     * Replies longer than this many characters are split by SmsManager and sent as a multipart
     * message.
     */
    private static final int MAX_SMS_MESSAGE_LENGTH = 160;
	/**
	 * Static so the static helpers sendSMS and showToast can reach it. Each broadcast overwrites
	 * it, and worker threads started by this receiver read it later.
	 */
	private static Context myContext;
	/**
	 * Set in onReceive from the "PartyModePrefs"-style private store "PartyPlayPrefs"; every
	 * preference check in this class reads this field, so it is null until onReceive has run.
	 */
	private SharedPreferences sharedPrefs;
	private Tracker tracker;

	/**
	 * Kind of an incoming message body, as chosen by getRequestType; UNKNOWN bodies are ignored.
	 */
	public enum RequestType {
		PLAY, YOUTUBE, NUMBER, UNKNOWN
	}

	/**
	 * Only the first PDU in the "pdus" extra is decoded, so the body and sender come from that one
	 * segment.
	 */
	private SmsMessage getMessageFromIntent(Intent intent) {
		Bundle myBundle = intent.getExtras();
	    Object[] pdus = (Object[]) myBundle.get("pdus");
	    return SmsMessage.createFromPdu((byte[]) pdus[0]);
	}
	
	/**
	 * A known contact passes only if the preference keyed by the digits of their number is true;
	 * an absent key counts as true. A number with no contact match passes only if "unknownnumbers"
	 * is true, also true by default. For example, "+1 555-0100" is looked up under the key
	 * "15550100".
	 */
	private boolean isRequestAllowed(SmsMessage message) {
		// guest is allowed if they are in contacts and their name is checked in the allowed guests list, or if they are not a contact but unknown numbers are allowed.
		boolean isContactAllowed = isAContact(myContext, message.getOriginatingAddress()) && sharedPrefs.getBoolean(getIntegerString(message.getOriginatingAddress()), true);
		return isAContact(myContext, message.getOriginatingAddress()) == false && sharedPrefs.getBoolean("unknownnumbers", true) || isContactAllowed;
	}
	
	/**
	 * Runs on every received SMS but does nothing unless PartyMode is true (default false).
	 * Preferences and the tracker are fetched before the check so the helpers below can use them.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
        logMessage("received text");
		myContext = context;
		String requestString;
		sharedPrefs = context.getApplicationContext().getSharedPreferences("PartyPlayPrefs", Context.MODE_PRIVATE);
		tracker = getTracker(
				MyApplication.TrackerName.APP_TRACKER); // Get tracker.

		if (isPartyModeOn()) {
			SmsMessage message = getMessageFromIntent(intent);
			requestString = message.getMessageBody();
			if(isRequestAllowed(message)) {
				switch (getRequestType(requestString)) {
				case PLAY:
					handlePlayRequest(message.getOriginatingAddress(), requestString);
					break;
				case YOUTUBE:
					logMessage("youtube request");
					handleYoutubeRequest(message.getOriginatingAddress(), requestString); 
					break;
				// A bare number is a reply that picks an item from a list sent earlier; it is only
				// acted on when the sender already has a stored list. The YouTubeAllowed and
				// LocalAllowed flags, both false by default, gate only this reply path in this
				// method.
				case NUMBER:
					SongListFactory songListFactory = SongListFactory.getInstance();
					if (songListFactory.hasListWithPhoneNumber(message
							.getOriginatingAddress())) { // if the guest requesting a play request already has a song list.

						if (songListFactory.getSongListWithPhoneNumber(
								message.getOriginatingAddress())
								.isYoutubeList()) {
							logMessage("youtube request");
							if (sharedPrefs.getBoolean("YouTubeAllowed", false))
							handleYoutubeRequest(message.getOriginatingAddress(), requestString);
						} else { // The song list is a normal song list.
							if (sharedPrefs.getBoolean("LocalAllowed", false))
							handlePlayRequest(message.getOriginatingAddress(), requestString);
						}

					}
					break;
				default:
					break;
				}
				
			}
			
		
		}}

	/**
	 * Checks in a fixed order: the localized play word plus a space, then "youtube " plus a space,
	 * then a whole integer. For example, "YouTube Hello" lowercases to "youtube hello" and gives
	 * YOUTUBE; " 2 " gives NUMBER because isInteger trims; "play" with no space gives UNKNOWN.
	 */
	private RequestType getRequestType(String requestString) {
		String lowerMessage = requestString.toLowerCase(Locale.getDefault());		
		if (lowerMessage.startsWith(myContext.getString(R.string.play) + " ")) {
			return RequestType.PLAY;
		} else if (lowerMessage.startsWith("youtube ")) {
			return RequestType.YOUTUBE;
		} else if (isInteger(lowerMessage)) {
			return RequestType.NUMBER;
		} else {
		return RequestType.UNKNOWN;
		}
				
	}
	
  private boolean isPartyModeOn() {
	    return sharedPrefs.getBoolean("PartyMode", false);		
	}
	
/**
 * Because the map is local to the call, containsKey is always false and a tracker is built from
 * R.xml.global_tracker each time this runs.
 */
synchronized Tracker getTracker(MyApplication.TrackerName trackerId) {
    HashMap<MyApplication.TrackerName, Tracker> mTrackers = new HashMap<MyApplication.TrackerName, Tracker>();
    if (!mTrackers.containsKey(trackerId)) {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(myContext.getApplicationContext());

        Tracker t = analytics.newTracker(R.xml.global_tracker);
        mTrackers.put(trackerId, t);

    }
    return mTrackers.get(trackerId);
  }


	/**
	 * Only the first "youtube " is removed, after lowercasing; a bare reply such as "3" passes
	 * through unchanged.
	 */
	private String getActualYouTubeRequestString(String message) {
		return message.toLowerCase(Locale.getDefault()).replaceFirst("youtube ", "");
	}

	/**
	 * A text search drops any earlier list from this sender before a new one is built. A number
	 * with an existing list selects from it; the number must be at least zero and below the list
	 * size, and the chosen song needs a YouTube URL, otherwise nothing is sent. Any other case,
	 * including a number with no stored list, becomes a search on a new thread so the network
	 * calls stay off the receiver's thread.
	 */
	private void handleYoutubeRequest(String originatingAddress,
			String message) {
		logMessage("handling youtube request for" + message);

		// Build and send an Event.
		tracker.send(new HitBuilders.EventBuilder()
		.setCategory(AnalyticValues.CATEGORY)
		.setAction(AnalyticValues.YOUTUBE_PLAY_REQUEST)
		.setLabel(message)
		.setValue(1)
	    .build());
		
		
		String actualMessage = getActualYouTubeRequestString(message);
		SongListFactory songListFactory = SongListFactory.getInstance();


		if (!isInteger(actualMessage) && songListFactory.hasListWithPhoneNumber(originatingAddress)) {
			// a new search replaces the requester's previous song list
			songListFactory.getSongListWithPhoneNumber(originatingAddress).clear();
			songListFactory.remove(songListFactory.getSongListWithPhoneNumber(originatingAddress));
		}
		
		if(songListFactory.hasListWithPhoneNumber(originatingAddress) && isInteger(actualMessage)) {
            logMessage("This YouTube requester already has a song list and the Youtube request is for number " + actualMessage);
				SongList usersSongList = songListFactory.getSongListWithPhoneNumber(originatingAddress);
				Integer requestSongNumber = Integer.parseInt(actualMessage);
				if (requestSongNumber >= 0 && usersSongList.size() > requestSongNumber) {
		            logMessage("This request is smaller than the size of the request list.");
					Song usersSong = usersSongList.getSongNumber(requestSongNumber);
					if (usersSong.getYoutubeUrl() != null) {
					// Send the song in List# to the queue
					String youtubeUrl = usersSong.getYoutubeUrl();
					String title = usersSong.getTitle();
					String viewCount = usersSong.getViewCount();
					SendYoutubeSongToQueue(youtubeUrl,	getContactName(myContext, originatingAddress), originatingAddress, title, viewCount, actualMessage);
					// The list is used up once a song is chosen, so a later number from this
					// sender starts over.
					usersSongList.clear();
					songListFactory.remove(usersSongList);
					}
				}
			

		} else {
		Thread t = new Thread(new Runnable() {

		      @Override
		      public void run() {
					generateAYouTubeList(originatingAddress, actualMessage, true);
		      }
		});

		t.start();
		
		}

				
	}

	/**
	 * Reads title, channel and video id from one search result, then makes a second network call
	 * for that video's view count. Any JSON error keeps the fields read so far and leaves the rest
	 * as empty strings, so a Song is always returned. It blocks on the network, so it runs only on
	 * the worker threads that call generateAYouTubeList.
	 */
	static Song getSongFromJSONObject(JSONObject songJSONObject) {		
		String songUploader = "";
		String title =  "";
		String id = "";
		String videoViews = "";
		try {
			JSONObject snippet = songJSONObject.getJSONObject("snippet");
			
			songUploader = snippet.getString("channelTitle");

			title = snippet.getString("title");

			JSONObject idObject = songJSONObject.getJSONObject("id");
			id = idObject.getString("videoId");
			String viewCountData = YouTubeHelper.makeVideoViewCountCall(id);
			JSONObject viewCountResponse = new JSONObject(viewCountData);
			JSONArray items = viewCountResponse.getJSONArray("items");
			JSONObject item = (JSONObject) items.get(0);
			JSONObject statistics = item.getJSONObject("statistics");
			videoViews = statistics.getString("viewCount");			
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return Song.youTubeSong(title, "", id, "", "", videoViews, songUploader);
	}
	
	
	/**
	 * Runs on a worker thread. directYouTubeRequest is true for a "youtube" text and false when a
	 * local play search found nothing, which changes the wording of the replies. The query is
	 * trimmed, then each space is replaced by '+'. A parse or network error leaves the list
	 * holding whatever items were added before it.
	 */
	void generateAYouTubeList(String phoneNumberRequesting, String request, boolean directYouTubeRequest) {
		logMessage("generating a youtube list.");
		String lowerRequest = request.toLowerCase(Locale.getDefault());
		
		logMessage("request is " + lowerRequest);
		String query = lowerRequest.trim().replaceAll(" ", "+");
		String jsonData = YouTubeHelper.readYoutubeFeed(query);
		Log.i("GETYOUTUBEVIDEOID", jsonData);

		SongList myYouTubeSongList = new SongList(phoneNumberRequesting, true);
		String contactName = getContactName(myContext, phoneNumberRequesting);

		try {
			JSONObject searchResponse = new JSONObject(jsonData);
			JSONArray myArray = searchResponse.getJSONArray("items");

			for (int i = 0; i < myArray.length(); i++) {
				JSONObject jo = (JSONObject) myArray.get(i);
				Song song = getSongFromJSONObject(jo);
				song.setRequestingName(contactName);
				song.setRequestingNumber(phoneNumberRequesting);
				song.setRequestPhrase(lowerRequest);
				myYouTubeSongList.add(song);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("GETYOUTUBEVIDEOID", "error occurred");
		}
		
		// Starts true and is cleared by any failed test, so all tests must pass for the first
		// result to be queued without asking.
		boolean foundThePerfectSong = true;
		// If the first video by vevo with
		// title matches to a tee, send it

		if(myYouTubeSongList.size() > 0) {
	
					Song firstSong = myYouTubeSongList.get(0);
					// Each request word, with the localized by-word removed, must appear in the
					// first title after both are stripped by removeExcess. For example, words
					// "hello" and "adele" both appear in the stripped title
					// "adelehelloofficialvideo", so this test passes.
					for (String word : lowerRequest
							.replaceAll("\\b" + myContext.getString(R.string.by) + " ", "")
							.split(" ")) {
						logMessage(word.toLowerCase(Locale.getDefault()) + " " + firstSong.getTitle()
								.toLowerCase(Locale.getDefault()));
						if (!removeExcess(firstSong.getTitle().toLowerCase(Locale.getDefault())).contains(removeExcess(word.toLowerCase(Locale.getDefault()))))
							foundThePerfectSong = false;
					}
		
					// The uploader must also contain "vevo", and the YouTubeRevert preference must
					// be on.
					if (!myYouTubeSongList.get(0).getSongUploader()
							.toLowerCase(Locale.getDefault()).contains("vevo"))
						foundThePerfectSong = false;
					if (!sharedPrefs.getBoolean("YouTubeRevert", false))
						foundThePerfectSong = false;
		} else { 			foundThePerfectSong = false;
		}

		// Perfect match: queued at once. This list was never put into SongListFactory, so clearing
		// it is enough.
		if (foundThePerfectSong && sharedPrefs.getBoolean("YouTubeRevert", false)) {
			SendYoutubeSongToQueue(
					myYouTubeSongList.get(0).getYoutubeUrl(), contactName, phoneNumberRequesting, myYouTubeSongList.get(0).getTitle(), 
					myYouTubeSongList.get(0).getViewCount(), lowerRequest);
			myYouTubeSongList.clear();
            logMessage("perfect song found");
		} else if (myYouTubeSongList.size() == 0) { // if there are no items in the JSON results, then let the guest know their request was not found.
				// An empty result on a direct YouTube request is reported to the guest as a
				// network problem on the host's phone; after a failed local search it is reported
				// as "not found".
				if(directYouTubeRequest) {
				sendSMS(
					phoneNumberRequesting,
					":("+"\n\n"+myContext.getString(R.string.party_player_was_unable_to_find_and_play_your_request) + " '" + lowerRequest + "'. "
							+ myContext.getString(R.string.there_is_an_issues_with_the_internet_on_the_hosts_phone));
				showToast(myContext.getString(R.string.youtube_request_failed_due_to_network_error), true);
				} else {
					sendSMS(
							phoneNumberRequesting, ":(\n\n" +
									myContext.getString(R.string.party_player_did_not_find_any_songs_with_the_name) + " '" + lowerRequest + "'. "
									+ myContext.getString(R.string.try_again));
				showToast ("New song request \"" + lowerRequest + "\" from "+ contactName +" does not match any songs.", false);

				}
			
		} else if (myYouTubeSongList.size() > 0) {
			// The list is stored before the length check, so a numbered reply can select from it.
			// The full listing is only texted back while the factory's message for this number is
			// under 600 characters; otherwise the guest is asked to try again.
			SongListFactory.getInstance().add(
					myYouTubeSongList);
			
			if (SongListFactory.getInstance().getMessageForNumber(phoneNumberRequesting).length() < 600) 
			{
				if(directYouTubeRequest) {
					sendSMS(phoneNumberRequesting, "\n\"" + lowerRequest + "\"\n"
							+ myContext.getString(R.string.select_a_song_to_play_by_replying_with_the_phrase)
							+ "\n\nyoutube #   (i.e. youtube 2)\n--------------------\n"
							+ SongListFactory.getInstance()
							.getSongListWithPhoneNumber(phoneNumberRequesting).getYouTubeSongList());
					showToast("New song request \"" + lowerRequest + "\" has found multiple YouTube songs. Asking guest to select one.", false);
				} else {

						sendSMS(
								phoneNumberRequesting, 
								myContext.getString(R.string.party_player_did_not_find) + " \"" + lowerRequest + "\" " + myContext.getString(R.string.on_the_phone_you_may_select_a_youtube_video_to_play_by_replying_with_the_phrase) 
								+ " \n\nyoutube #\n(i.e. youtube 2)\n--------------------\n" 
								+ SongListFactory.getInstance()
								.getSongListWithPhoneNumber(phoneNumberRequesting).getYouTubeSongList());
						showToast("New song request \"" + lowerRequest + "\" was not found on the phone. Asking user to select a YouTube video.", false);
					}
			} else {		
					sendSMS(
							phoneNumberRequesting,
							"\n" + myContext.getString(R.string.party_player_found_too_many_songs_matching_your_request_please_try_again));
				showToast("New song request \"" + lowerRequest + "\" matches too many songs.", false);
			}


		} 

	}

    

	private String getActualPlayRequestString(String message) {
		// Removes the play prefix, then keeps only the text before the first whole by-word followed
		// by a space, because local search compares titles only. For example, "play get lucky by daft
		// punk" leaves "get lucky ", and removeExcess later drops the trailing space. Text that
		// starts with the by-word is kept whole.
		String lowerMessage = message.toLowerCase(Locale.getDefault()).replaceFirst(myContext.getString(R.string.play) + " ", "");
		
		if(!lowerMessage.startsWith(myContext.getString(R.string.by))) {
			return lowerMessage.split("\\b" + myContext.getString(R.string.by) + " ")[0];
		} 
			return lowerMessage;

	}

	/**
	 * A number with an existing list selects from it; the number is passed to getSongNumber as is
	 * and must be below the list size, and the song must have a local URL, otherwise no reply is
	 * sent. Anything else, including "play 2" with no stored list, clears any old list and
	 * searches the library for the text.
	 */
	void handlePlayRequest(String originatingAddress, String message) {
		// Build and send an Event.
		tracker.send(new HitBuilders.EventBuilder()
		.setCategory(AnalyticValues.CATEGORY)
		.setAction(AnalyticValues.LOCAL_PLAY_REQUEST)
		.setLabel(message)
		.setValue(1)
	    .build());
		
		SongListFactory songListFactory = SongListFactory.getInstance();

		String actualRequestString = getActualPlayRequestString(message);
			
        logMessage("Play request is " + actualRequestString);
			// clear/clean up previous song lists for this requester

			if(songListFactory.hasListWithPhoneNumber(originatingAddress) && isInteger(actualRequestString)) {
				
				    SongList usersSongList = songListFactory.getSongListWithPhoneNumber(originatingAddress);
				    Integer requestInteger = Integer.parseInt(actualRequestString);
				    if (requestInteger >= 0 && usersSongList.size() > requestInteger && usersSongList.getSongNumber(requestInteger).getUrl() != null) {
					Song usersSong = usersSongList.getSongNumber(requestInteger); 
					handleSuccessfulLocalRequest(originatingAddress, usersSong);
					} 
			} else {
				clearList(originatingAddress);
				searchSongs(actualRequestString, originatingAddress);
			}

	}

	/**
	 * Queues the chosen song with the requester name and number saved on the song at search time,
	 * confirms to the guest and host, then drops the sender's list so a new number cannot reuse
	 * it.
	 */
	private void handleSuccessfulLocalRequest(String originatingAddress, Song usersSong) {		
		String songUrl = usersSong.getUrl();
		String songTitle = usersSong.getTitle();
		String songArtist = usersSong.getArtist();
		String songRequestingName = usersSong.getRequestingName();
		String songRequestingNumber = usersSong.getRequestingNumber();
		SendSongToQueue(songUrl, songTitle, songArtist, songRequestingName,
				songRequestingNumber);
		sendSMS(originatingAddress, "\"" + songTitle + " - "
				+ songArtist + "\" " + myContext.getString(R.string.has_been_placed_in_the_queue_to_be_played));
		showToast(songTitle+" - "+ songArtist + "\" has been added to the request queue.", false);
		// clear/clean up previous song lists for this requester
		clearList(originatingAddress);
	}

	/**
	 * Empties the sender's list and removes it from the factory; a number with no list is left as
	 * is.
	 */
	private void clearList(String originatingAddress) {
		
		if (SongListFactory.getInstance().hasListWithPhoneNumber(originatingAddress)) {
			SongListFactory.getInstance().getSongListWithPhoneNumber(originatingAddress).clear();
			SongListFactory.getInstance().remove(SongListFactory.getInstance().getSongListWithPhoneNumber(originatingAddress));
		}
	}

	/**
	 * Runs on the thread that called it and walks the whole music library. Cursor columns follow
	 * the projection: 1 is artist, 2 is title, 3 is the file path used as the song URL. A title
	 * matches when its stripped form contains the stripped request. removeExcess keeps only ASCII
	 * letters and digits, so an empty request, or one written only in other scripts, strips to ""
	 * and matches every title.
	 */
	void searchSongs(final String song, final String phoneNumberRequesting) {
		String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
		String[] projection = {
		        MediaStore.Audio.Media._ID,
		        MediaStore.Audio.Media.ARTIST,				
		        MediaStore.Audio.Media.TITLE,
		        MediaStore.Audio.Media.DATA,
		        MediaStore.Audio.Media.DISPLAY_NAME,
		        MediaStore.Audio.Media.DURATION,
		};


		ContentResolver musicResolver = myContext.getContentResolver();
		
		Cursor musicCursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projection, selection, null, null);
		SongList mySongList = new SongList(phoneNumberRequesting, false);
		
		if (musicCursor != null) {
            while (musicCursor.moveToNext()) {
		
                if(removeExcess(musicCursor.getString(2).toLowerCase(Locale.getDefault())).contains(removeExcess(song.toLowerCase(Locale.getDefault())))) {
					mySongList.add(Song.localSong(musicCursor.getString(2), musicCursor.getString(1), musicCursor.getString(3), getContactName(myContext, phoneNumberRequesting), phoneNumberRequesting));
				}
            }
            musicCursor.close();
		}
		
		// No match falls back to YouTube with directYouTubeRequest false; one match is queued at
		// once; several are stored and listed, with the same 600-character limit as the YouTube
		// path.
		if (mySongList.size() == 0) {
			Thread t = new Thread(new Runnable() {

			      @Override
			      public void run() {
							generateAYouTubeList(phoneNumberRequesting, song, false);
			      }
			});

			t.start();
		} else if (mySongList.size() == 1) {
                SendSongToQueue(mySongList.get(0).url, mySongList.get(0)
                        .getTitle(), mySongList.get(0).getArtist(),
                        getContactName(myContext, phoneNumberRequesting),
                        phoneNumberRequesting);
				sendSMS(phoneNumberRequesting, myContext.getString(R.string.party_player_has_placed) + " \n\n(" + mySongList.get(0).getTitle() + " - "
						+ mySongList.get(0).getArtist() + ")\n\n "
						+ myContext.getString(R.string.in_the_queue_to_be_played));
				showToast(getContactName(myContext, phoneNumberRequesting) +"(" + phoneNumberRequesting + ") "
						+ myContext.getString(R.string.has_requested_the_song) + " '" + mySongList.get(0).getTitle() + " " + myContext.getString(R.string.by) + " " + mySongList.get(0).getArtist() + ".", false);
		} else if (mySongList.size() > 1) {
			SongListFactory.getInstance().add(
					mySongList);
			if (SongListFactory.getInstance().getMessageForNumber(phoneNumberRequesting).length() < 600) 
				{
					sendSMS(
							phoneNumberRequesting,
							"\n" +
									myContext.getString(R.string.please_reply_with_a_more_descriptive_name_or_select_a_song_by_messaging_back) + " \n\n" +
									myContext.getString(R.string.play) + " #\n(i.e. "
									+ myContext.getString(R.string.play) + " 2)\n\n" + SongListFactory
									.getInstance()
									.getMessageForNumber(phoneNumberRequesting));
				showToast("New song request \"" + song + "\" has found multiple matching songs. Confirming song with guest.", false);

				} else {		
					sendSMS(
							phoneNumberRequesting,
							"\n" + myContext.getString(R.string.party_player_found_too_many_songs_matching_your_request_please_try_again)); 
					showToast("New song request \"" + song + "\" matches too many songs.", false);
				}
							
		}
		
		
	}
  /**
   * Hands a local song to MyMediaPlayerService through intent extras; startService delivers it to
   * the running service or starts one.
   */
  private void SendSongToQueue(String url, String title, String artist,
			String contactName, String contactNumber) {
		logMessage("Sending local song to MyMediaPlayerService "+ url + title + artist + contactName + contactNumber);
	 	Intent i = new Intent(myContext.getApplicationContext(), MyMediaPlayerService.class);
	    i.putExtra(MyMediaPlayerService.NEW_SONG, url);
	    i.putExtra(MyMediaPlayerService.SONG_TITLE, title);
	    i.putExtra(MyMediaPlayerService.SONG_ARTIST, artist);
	    i.putExtra(MyMediaPlayerService.REQUEST_CONTACT, contactName);
	    i.putExtra(MyMediaPlayerService.REQUEST_NUMBER, contactNumber);
	    myContext.startService(i);
		
	}


  /**
   * The guest's SMS and the host's toast are sent before the service is started, with the view
   * count and request phrase passed along as extras.
   */
  private void SendYoutubeSongToQueue(String youtubeUrl, String contactName,
			String contactNumber, String youtubeTitle, String viewCount, String requestPhrase) {
		logMessage("Sending Youtube song to MyMediaPlayerService " + youtubeUrl + contactName + contactNumber
                + youtubeTitle + viewCount + requestPhrase);

		sendSMS(contactNumber, myContext.getString(R.string.party_player_has_placed) + "\n\nYoutube: (" + youtubeTitle + ")\n\n "
				+ myContext.getString(R.string.in_the_queue_to_be_played));
		showToast ("Youtube: (" + youtubeTitle + ") has been added to the request queue.", false);
        logMessage("attempt to send " + youtubeUrl + " to MyMediaPlayerService");
        Intent i = new Intent(myContext.getApplicationContext(), MyMediaPlayerService.class);
	    i.putExtra(MyMediaPlayerService.NEW_YOUTUBE_SONG, youtubeUrl);
	    i.putExtra(MyMediaPlayerService.REQUEST_CONTACT, contactName);
	    i.putExtra(MyMediaPlayerService.REQUEST_TITLE, youtubeTitle);
	    i.putExtra(MyMediaPlayerService.REQUEST_NUMBER, contactNumber);
	    i.putExtra(MyMediaPlayerService.YOUTUBE_REQUEST_PHRASE, requestPhrase);
	    i.putExtra(MyMediaPlayerService.YOUTUBE_VIEW_COUNT, viewCount);
	    myContext.startService(i);
		
	}

// Logging is disabled.
private static void logMessage(String str) {
}
	
	/**
	 * Numbers containing "unknown" in any case are skipped. Messages over 160 characters are
	 * divided by SmsManager and sent without status intents; shorter ones report through the SENT
	 * and DELIVERED broadcasts. Any exception while sending is logged and swallowed, so callers
	 * never see a failure.
	 */
	private static void sendSMS(String phoneNumber, String message)
    {
        logMessage("Sending message: " + message + " to " + phoneNumber);

        // Don't attempt to send a message if the phone number is unknown
        if (phoneNumber.toLowerCase(Locale.getDefault()).contains("unknown") == false) {
            try {
                PendingIntent piSent = PendingIntent.getBroadcast(myContext, 0, new Intent(SENT), 0);
                PendingIntent piDelivered = PendingIntent.getBroadcast(myContext, 0, new Intent(DELIVERED), 0);

                SmsManager smsManager = SmsManager.getDefault();

                if (message.length() > MAX_SMS_MESSAGE_LENGTH) {
                    //If the message is longer than a Standard SMS message, break it up into 2 or more messages
                    ArrayList<String> messagelist = smsManager.divideMessage(message);
                    smsManager.sendMultipartTextMessage(phoneNumber, null, messagelist, null, null);

                } else {

                    smsManager.sendTextMessage(phoneNumber, null, message, piSent, piDelivered);
                }

            } catch (Exception e) {
                Log.e("SendSMS","There was an issue sending a text message!");
                e.printStackTrace();
            }
        }else {
            logMessage("The SMS Message will not be sent because the phone number is unknown.");
        }
    }
	

	/**
	 * True only when the trimmed text is exactly one token that parses as an int in the radix. For
	 * example, "12" is true, "12 3" is false because a token remains, and "99999999999" is false
	 * because it overflows int.
	 */
	private static boolean isInteger(String s, int radix) {
	    Scanner sc = new Scanner(s.trim());
	    if(!sc.hasNextInt(radix)) { 
	    	sc.close(); 
	    	return false; 
	    }
	    // we know it starts with a valid int, now make sure
	    // there's nothing left!
	    sc.nextInt(radix);
	    boolean response = !sc.hasNext();	    
	    sc.close();
		return (response);
	}

	private static boolean isInteger(String s) {
		return isInteger(s,10);
	}
	
	/**
	 * Keeps only digits, so "+1 555-0100" becomes "15550100"; used as the per-contact preference
	 * key.
	 */
	static String getIntegerString(String s) {
		return s.replaceAll("[\\D]", "");
	}
	
	/**
	 * Drops every character that is not an ASCII letter or digit, including spaces, so "Get Lucky
	 * (Live)" becomes "GetLuckyLive" before lowercase comparisons.
	 */
	String removeExcess(String s) {
		return s.replaceAll("[^a-zA-Z0-9]+","");
	}
	
	/**
	 * Matches through the PhoneLookup filter URI, which compares phone numbers rather than exact
	 * strings; any returned row counts as a contact, and a null cursor gives false.
	 */
	private boolean isAContact(Context context, String phoneNumber) {
		boolean isAContact = false;
		 String[] projection = new String[] {
          ContactsContract.PhoneLookup.DISPLAY_NAME, // The contact's display name
          ContactsContract.PhoneLookup._ID, // The ID 
		 };
				 Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
         Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
         
        if (cursor != null) {
         if (cursor.moveToFirst()) {
             cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
             isAContact = true;
         } else {
        	 isAContact = false;
         } 
             
         cursor.close();
        }

         return isAContact;
	}
	
	
	/**
	 * Returns the display name of the first matching contact, or "unknown" when there is no match
	 * or the query returns a null cursor. That word then shows up in toasts and as the requester
	 * name on queued songs.
	 */
	private String getContactName(Context context, String phoneNumber) {
		 String[] projection = new String[] {
          ContactsContract.PhoneLookup.DISPLAY_NAME, // The contact's display name
          ContactsContract.PhoneLookup._ID,
		 };

		 String contactName = null;
				 Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
         Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
         
         if (cursor != null) {
         if (cursor.moveToFirst()) {
             contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
         }
         cursor.close();
         }
         if(contactName == null) {
         	contactName = "unknown";
         }

       
         return contactName;
	}
	
	/**
	 * Posts to the main looper because callers include the worker threads started for YouTube
	 * searches. true gives a short toast, false a long one.
	 */
	private static void showToast(final String message, final boolean toastLengthShort) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if(toastLengthShort) {
                    Toast.makeText(myContext, message, Toast.LENGTH_SHORT).show();

                } else
                    Toast.makeText(myContext, message, Toast.LENGTH_LONG).show();

            }

        });
    }
	
}
