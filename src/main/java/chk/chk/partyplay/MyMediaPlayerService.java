/*
 * Runs the party queue in the background. Intents delivered to onStartCommand add local or youtube
 * songs to the shared SongQueue singleton, or carry play, pause, previous, next and status
 * commands, and progress goes back out as local broadcasts. Index 0 of the queue is the song now
 * playing. When a local song completes or NEXT is handled, onSongFinished starts index 1 and then
 * drops index 0; with one song or none left, endRequests clears the queue and releases audio
 * focus. On a first addition any other active player is paused and remembered in musicWasPlaying
 * so endRequests can try to resume it. Local songs play in this service's MediaPlayer under a
 * foreground notification, while for youtube songs the MyMediaPlayer activity is started with a
 * START_YOUTUBE flag.
 */
package chk.chk.partyplay;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.Toast;

import chk.chk.partyplay.MyApplication.TrackerName;
import chk.chk.partyplay.MyMediaPlayer.SongQueue;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;

public class MyMediaPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnPreparedListener {

    /**
     * Intent extra keys read by onStartCommand. NEW_SONG holds the local song's url and its
     * presence selects the local-song branch, while SONG_TITLE, SONG_ARTIST, REQUEST_CONTACT and
     * REQUEST_NUMBER fill in the Song built from it.
     */
    public final static String NEW_SONG = "PP_NEW_SONG";
	public final static String SONG_TITLE = "PP_SONG_TITLE";
	public final static String SONG_ARTIST = "PP_SONG_ARTIST";
	public final static String REQUEST_CONTACT = "PP_REQUEST_CONTACT";
	public final static String REQUEST_NUMBER = "PP_REQUEST_NUMBER";
	/**
	 * Boolean command extras. onStartCommand tests them after the two song extras in the order
	 * PARTY_PLAY, PAUSE, PREVIOUS, NEXT, ASKIFPLAYING, and acts only on the first one set to true.
	 */
	public final static String PARTY_PLAY = "PP_PARTY_PLAY";
	public final static String PAUSE = "PP_PAUSE";
	public final static String PREVIOUS = "PP_PREVIOUS";
	public final static String NEXT = "PP_NEXT";
	/**
	 * Holds the youtube video ID; REQUEST_TITLE, YOUTUBE_REQUEST_PHRASE and YOUTUBE_VIEW_COUNT are
	 * read only in that branch.
	 */
	public final static String NEW_YOUTUBE_SONG = "PP_NEW_YOUTUBE_SONG";
	public final static String REQUEST_TITLE = "PP_REQUEST_TITLE";
	public final static String ASKIFPLAYING = "PP_ASK_IF_PLAYING";
	public final static String YOUTUBE_REQUEST_PHRASE = "PP_YOUTUBE_REQUEST_PHRASE";
	public final static String YOUTUBE_VIEW_COUNT = "PP_YOUTUBE_VIEW_COUNT";
	
	public static String SENDSONG = "chk.chk.partyplay.SEND_SONG";
	/**
	 * Extra key under which SearchYouTubeFromWidget passes its search text to MyMediaPlayer.
	 */
	public static String FROM_WIDGET = "PP_FROM_WIDGET";

	
	/**
	 * Player for local songs only; created in onCreate and set to null by stop(), so code that can
	 * run after onDestroy checks it for null.
	 */
	private MediaPlayer mediaPlayer;
	private final IBinder mBinder = new MyBinder();
    private AudioManager am;
    /**
     * Guard for start(), set when a local song is started and cleared by onSongFinished and
     * stop(). It is separate from mediaPlayer.isPlaying(), and it also decides whether stop()
     * removes the foreground notification.
     */
    private boolean isPlaying = false;
    /**
     * Whether other audio was active when the first song of a session was queued; endRequests uses
     * it to decide whether to try resuming that player.
     */
    private boolean musicWasPlaying;
    /**
     * Result of the most recent focus request made on a first addition; youtube additions to a
     * non-empty queue check this stored value rather than asking again.
     */
    private int audioFocusRequestResult;
	
    
	/**
	 * Handed out by onBind so a bound client in this package can reach the service instance
	 * directly.
	 */
	private class MyBinder extends Binder {
        MyMediaPlayerService getService() {
            return MyMediaPlayerService.this;
        }
    }

	@Override
	public IBinder onBind(Intent arg0) {
        logMessage("Service bound");
		return mBinder;
	}

	
	@Override
	public void onCreate() {
		logMessage("Service OnCreate");
		am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
	    mediaPlayer = new MediaPlayer();
	    musicWasPlaying=false;
	    // Playback of a local song begins in onPrepared, not in start(), so the listener must be
	    // in place before the first song is prepared.
	    mediaPlayer.setOnPreparedListener(this);
	    
	    super.onCreate();
	}
	
	
	
	@Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        logMessage("Received an intent from outside this class.");

        
        // With START_STICKY the system may restart the service and call this with a null intent;
        // returning here skips all processing, including the completion listener setup.
        if (intent == null) {
        	logMessage("OnStartCommand was null. START_REDELIVER_INTENT!");
        	return START_REDELIVER_INTENT;
        }
    	
        Tracker tracker = ((MyApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
        
        if(intent.hasExtra(NEW_SONG)){
    		logMessage("MyMediaPlayerService has received a new local song.");
    		
            
    		//get song from intent
            Song s = Song.localSong(
            		intent.getStringExtra(SONG_TITLE), 
            		intent.getStringExtra(SONG_ARTIST),
    				intent.getStringExtra(NEW_SONG),
    				intent.getStringExtra(REQUEST_CONTACT),
    				intent.getStringExtra(REQUEST_NUMBER));
            
            boolean firstAdditionToQueue = false;
            
            
            //if this is the first addition to the queue
            if(SongQueue.getInstance().isEmpty()){
            	logMessage("The SongQueue is empty");
            	firstAdditionToQueue = true;
            	logMessage("Opening the Media Player"); 	
    			// The activity is opened before focus is requested, so it appears even if the
    			// request below is refused.
    			openMediaPlayer();
    		} else {
    			logMessage("The SongQueue is not empty");
    		}
    		
    		
    		if(firstAdditionToQueue){
        		logMessage("Determining if music is playing.");
        		// Checked before focus is requested and before this song starts.
        		determineIfMusicIsPlaying();
    			if(musicWasPlaying){
    				logMessage("Music was playing. Turning off music.");
    				turnMusicOff();
    			}
        		//request audio focus	
    			audioFocusRequestResult = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
    			logMessage("Requesting audio focus.");
            
	        	// If focus is refused the song is neither added nor started, so the queue stays
	        	// empty and the next incoming song is again treated as the first.
	        	if(audioFocusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
	        		logMessage("Audio focus request granted");
	        		logMessage("Adding song to SongQueue");
	        		tracker.send(new HitBuilders.EventBuilder()
	                .setCategory(AnalyticValues.CATEGORY)
	                .setAction(AnalyticValues.ACTION_SONG_ADDED)
	                .setLabel("YouTube: " + s.isYoutubeSong() + ". " + s.getTitle() + ".")
	                .setValue(1)
	                .build());
	        		SongQueue.getInstance().add(s);
	        		logMessage("SongQueue is now " + SongQueue.getInstance().toString());
            		logMessage("Starting local song");
                	// Prepare and start current song
                	start(SongQueue.getInstance().get(0).getUrl(), SongQueue.getInstance().get(0).getTitle(), SongQueue.getInstance().get(0).getArtist());
	        	}
        	} else {
        		logMessage("Adding song to SongQueue");
        		tracker.send(new HitBuilders.EventBuilder()
                .setCategory(AnalyticValues.CATEGORY)
                .setAction(AnalyticValues.ACTION_SONG_ADDED)
                .setLabel("YouTube: " + s.isYoutubeSong() + ". " + s.getTitle() + ".")
                .setValue(1)
                .build());
        		// Songs queued behind the current one only refresh the activity's list; they start
        		// later from onSongFinished.
        		SongQueue.getInstance().add(s);
        		logMessage("SongQueue is now " + SongQueue.getInstance().toString());
        		sendStringToActivity("UPDATE_QUEUE_ADAPTER");
        	}
    	} else if(intent.hasExtra(NEW_YOUTUBE_SONG)){
        	logMessage("MyMediaPlayerService has received the new youtube request " + intent.getStringExtra(NEW_YOUTUBE_SONG));
        	
        	
        	boolean firstAdditionToQueue = false;
        	
        	//if the queue is empty
        	if(SongQueue.getInstance().isEmpty()){
        		firstAdditionToQueue=true;
        		logMessage("This is the first addition to the queue.");
        	}else{
        		logMessage("This is not the first addition to the queue.");
        	}
        	
        	// Same first-addition setup as the local branch, but the player activity is opened
        	// only after the song is in the queue.
        	if(firstAdditionToQueue){
        		logMessage("Determining if music is playing.");
        		determineIfMusicIsPlaying();
    			if(musicWasPlaying){
    				logMessage("Music was playing. Turning off music.");
    				turnMusicOff();
    			}
        		//request audio focus	
    			audioFocusRequestResult = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
    			logMessage("MyMediaPlayerService is requesting audio focus.");
        	}
        	
        	
        	// For a non-first addition this compares the result stored by the last first addition;
        	// if that request was refused the song is dropped.
        	if(audioFocusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            	logMessage("AudioFocus has been granted.");
        		Song s = Song.youTubeSong(
        				//title of request
                		intent.getStringExtra(REQUEST_TITLE),
                		
                		//phone number of request
                		intent.getStringExtra(REQUEST_NUMBER), 
                		
                		//Youtube video ID
        				intent.getStringExtra(NEW_YOUTUBE_SONG),
        				
        				//request contact name
        				intent.getStringExtra(REQUEST_CONTACT),
        				
        				intent.getStringExtra(YOUTUBE_REQUEST_PHRASE), 
        				
        				intent.getStringExtra(YOUTUBE_VIEW_COUNT),
        				
        				"songUploader");
        		logMessage("Adding song to SongQueue.");
        		logMessage("SongQueue before " + SongQueue.getInstance().toString());
        		
        		//add to queue
        		tracker.send(new HitBuilders.EventBuilder()
                .setCategory(AnalyticValues.CATEGORY)
                .setAction(AnalyticValues.ACTION_SONG_ADDED)
                .setLabel("YouTube: " + s.isYoutubeSong() + ". " + s.getTitle() + ".")
                .setValue(1)
                .build());
        		SongQueue.getInstance().add(s);
        		logMessage("SongQueue is now " + SongQueue.getInstance().toString());
        		
        		//if this is the first addition to the queue
        		if(firstAdditionToQueue){
        			logMessage("This is the first youtube addition. starting media player GUI.");
        			//open the MyMediaPlayer
        			openMediaPlayer("START_YOUTUBE");
        		} else {
        			sendStringToActivity("UPDATE_QUEUE_ADAPTER");
        		}
        	}
        	
        } else if ( intent.getBooleanExtra(PARTY_PLAY, false)) {
			logMessage("Received message: PLAY");
			// Resumes whatever the local player holds; the queue is not touched.
			if(!mediaPlayer.isPlaying()){
				logMessage("MediaPlayer is not currently Playing.");
				 mediaPlayer.start();
				 logMessage("Starting MediaPlayer");
        	}
        } else if(intent.getBooleanExtra(PAUSE, false)){
        	if(mediaPlayer.isPlaying()){
        		mediaPlayer.pause();        		
        	}
        } else if (intent.getBooleanExtra(PREVIOUS, false)) {
			// Restarts the current song from its beginning; there is no step back to an earlier
			// queue entry.
			if(mediaPlayer.getCurrentPosition() !=0){
        		mediaPlayer.seekTo(0);
        	}
        }else if(intent.getBooleanExtra(NEXT, false)){
        	
        	//check if the song is a youtube song or a local song and act accordingly.
        	logMessage("Received message: NEXT");
        	if(SongQueue.getInstance().size()>0){
	        	
	        	if(SongQueue.getInstance().get(0).isLocalSong()){
	        		logMessage("Current Song is a local song.");
	        		// Seeking to one millisecond before the end and starting makes the local song
	        		// complete almost at once, so the completion listener runs onSongFinished and
	        		// the queue moves on by the normal path; a 180000 ms song seeks to 179999.
	        		mediaPlayer.seekTo(mediaPlayer.getDuration()-1);
	        		logMessage("Going to the end of the song and starting play.");
	        		mediaPlayer.start();
	        	} else {
	        		logMessage("Current song is a youtube request.");
	        		// A youtube song does not run in mediaPlayer, so no completion will arrive and
	        		// the queue is advanced directly.
	        		onSongFinished(mediaPlayer);
	        	}
        	}else{
        		// NEXT with an empty queue shuts down as if the last song had ended.
        		endRequests(mediaPlayer);
        	}
        	
        	
        } else if (intent.getBooleanExtra(ASKIFPLAYING, false)) {
			logMessage("Received Message: ASKIFPLAYING");
        	// Reports only the local player's state, as the broadcast message PLAYING or
        	// NOTPLAYING.
        	if(mediaPlayer.isPlaying()){
        		logMessage("MusicPlayer is Playing");
        		sendStringToActivity("PLAYING");
        	} else {
            	logMessage("MusicPlayer is not playing.");
            	sendStringToActivity("NOTPLAYING");
        	}
		}

        // Registered after every non-null intent; each registration replaces the earlier listener
        // with the same behaviour.
        createOnCompletionListener();
        
		// START_STICKY asks the system to recreate the service after it is killed, without
		// redelivering this intent.
		return START_STICKY;
    }

	/**
	 * Snapshots AudioManager.isMusicActive() into musicWasPlaying; called only on a first
	 * addition.
	 */
	private void determineIfMusicIsPlaying() {
		if(am.isMusicActive()){
			musicWasPlaying=true;
			logMessage("music is playing.");
		} else{
			musicWasPlaying=false;
			logMessage("Music is not playing.");
		}
	}

	
	
	
	/**
	 * Activities started from a service need FLAG_ACTIVITY_NEW_TASK; SINGLE_TOP reuses the player
	 * activity if it is already on top instead of stacking another.
	 */
	private void openMediaPlayer() {
		logMessage("Starting MyMediaPlayer with no arguments.");
		Intent dialogIntent = new Intent(this, MyMediaPlayer.class);
		dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		startActivity(dialogIntent);
	}
	/**
	 * Adds a boolean extra named chk.chk.partyplay. plus the argument, e.g. START_YOUTUBE gives
	 * chk.chk.partyplay.START_YOUTUBE set to true.
	 */
	private void openMediaPlayer(String extra) {
		logMessage("Starting MyMediaPlayer with " + extra + " as an argument.");
		Intent dialogIntent = new Intent(this, MyMediaPlayer.class);
		dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		dialogIntent.putExtra("chk.chk.partyplay."+extra, true);
		startActivity(dialogIntent);
	}

    /**
     * Loads a local url into mediaPlayer; does nothing while isPlaying is set, so a call made
     * before onSongFinished or stop() clears the flag is ignored.
     */
    private void start(String url, String title, String artist) {
    	logMessage("Starting new local song " + title + "-" + artist + " " + url);
    	 if (!isPlaying) {
             isPlaying = true;
             try {
            	 // reset() returns the player to idle so setDataSource can be called again after
            	 // an earlier song.
            	 mediaPlayer.reset();
                 mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(url));
                 // prepare() runs synchronously; playback itself starts from onPrepared.
                 mediaPlayer.prepare();
             } catch (IOException | RuntimeException e) {
            	 // A song that can't be opened ends at once: once this call has returned, the
            	 // queue moves on as it does when a song completes.
            	 new Handler().post(new Runnable() {
            		 @Override
            		 public void run() {
            			 if (mediaPlayer != null) onSongFinished(mediaPlayer);
            		 }
            	 });
             }
             // The url broadcast and the notification still follow a failure.
             sendStringToActivity(url);
             // Reusing the same id makes each new song replace the one foreground notification.
             startForeground(579, createLocalSongNotification(title, artist));
         }
    }

	/**
	 * Sends a local broadcast with action MY_EVENT and the text under extra
	 * chk.chk.partyplay.message; the messages used are words such as UPDATE_QUEUE_ADAPTER,
	 * PLAYING, DONEWITHQUEUE, START_PP_SONG, or a song url.
	 */
	private void sendStringToActivity(String message) {
		logMessage("Sending chk.chk.partyplay.message."+message+" broadcast.");
		Intent intent = new Intent("MY_EVENT");
        intent.putExtra("chk.chk.partyplay.message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
    
    /**
     * Ends the session. The player is reset rather than released so a new first song can use it,
     * and the queue is emptied so the next addition is treated as first.
     */
    void endRequests(MediaPlayer mp){
    	logMessage("No songs left to play. Shutting down.");
    	mp.reset();
    	
    	logMessage("Clearing SongQueue");
		SongQueue.getInstance().clear();
		
		
		// musicWasPlaying is set only on a first addition, so this reflects the audio state from
		// before the current session.
		if(musicWasPlaying){
			logMessage(getString(R.string.music_was_playing_before_queue_started_continuing_that_song));
			showToast(getString(R.string.music_was_playing_before_queue_started_continuing_that_song));
			
			// The player to resume is read as a package name from PartyPlayPrefs under
			// MusicPlayerPackage; one fixed package name gets key events aimed at a named receiver
			// component, and any other value goes to turnMusicBackOn.
			SharedPreferences prefs = getApplicationContext().getSharedPreferences("PartyPlayPrefs", Context.MODE_PRIVATE);
			String value = prefs.getString("MusicPlayerPackage", "");
			
			if(value.equals("com.spotify.music")){
				resumeSpotify();
			}else{
				turnMusicBackOn(value);
			}
			// DONEWITHQUEUE versus DONEWITHQUEUE_STAY_OPEN tells the activity whether other music
			// was playing before the session.
			sendStringToActivity("DONEWITHQUEUE");
		} else {
			logMessage("Music was not playing before queue started. Keeping window open.");
			sendStringToActivity("DONEWITHQUEUE_STAY_OPEN");
		}
		// Focus is released and the notification removed only after the resume attempts, which run
		// on this thread and can take several seconds.
		abandonAudioFocus();
		      stopForeground(true);

    }

	/**
	 * Tries up to four rounds to get the given package playing again. Each round sends a PLAY key
	 * down and up to that package with a wait on each side, and if music is still inactive also
	 * sends the generic music-service play command. The loop stops once AudioManager reports music
	 * active. A round takes 1 or 1.5 seconds on the calling thread, so four failed rounds take
	 * about six seconds.
	 */
	private void turnMusicBackOn(String value) {
		for(int i=0;i<4;i++){
			logMessage("Attempting to start background music.");
			logMessage("Attempting to toggle pause");

				// Both key events carry this same time, taken before the first wait.
				long eventtime = SystemClock.uptimeMillis();
				try {
	        		Thread.sleep(500);
	        	}catch(InterruptedException ie){
	        		ie.printStackTrace();
	        	}
				Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
				// setPackage limits the media button broadcast to the stored player instead of
				// every receiver.
				downIntent.setPackage(value);

				KeyEvent downEvent = new KeyEvent(eventtime, eventtime,
				KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY, 0);
				downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
				sendOrderedBroadcast(downIntent, null);

				Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
				upIntent.setPackage(value);
				KeyEvent upEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP,KeyEvent.KEYCODE_MEDIA_PLAY, 0);
				upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
				sendOrderedBroadcast(upIntent, null);

				
				try {
	        		Thread.sleep(500);
	        	}catch(InterruptedException ie){
	        		ie.printStackTrace();
	        	}

				if(!am.isMusicActive()){
					logMessage("toggling pause did not work. Trying com.android.music.musicservicecommand.play");
					try {
					// Fallback broadcast on the com.android.music.musicservicecommand action; any
					// exception from it is swallowed so the retry loop continues.
					Intent playIntent = new Intent("com.android.music.musicservicecommand");
					playIntent.putExtra("command", "play");
					sendBroadcast(playIntent);

					try {
		        		Thread.sleep(500);
		        	}catch(InterruptedException ie){
		        		ie.printStackTrace();
		        	}
	        		
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
				if(am.isMusicActive()){
					break;
				}
			
		}
	}

	/**
	 * Sends PLAY down and up once to a named media button receiver component, without checking
	 * whether music resumed.
	 */
	private void resumeSpotify() {
		Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
		i.setComponent(new ComponentName("com.spotify.music","com.spotify.music.internal.receiver.MediaButtonReceiver"));
		i.putExtra(Intent.EXTRA_KEY_EVENT,new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
		sendOrderedBroadcast(i, null);

		Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		upIntent.setComponent(new ComponentName("com.spotify.music","com.spotify.music.internal.receiver.MediaButtonReceiver"));
		upIntent.putExtra(Intent.EXTRA_KEY_EVENT,new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_MEDIA_PLAY));
		sendOrderedBroadcast(upIntent, null);
	}

	/**
	 * Advances the queue after the current song ends; called by the completion listener, by NEXT
	 * for a youtube song and by the failure path in start(). Index 0 is the finished song and
	 * index 1 the next. With one song or none left the session ends; otherwise the next song
	 * starts before index 0 is removed, so [A, B, C] starts B and leaves [B, C].
	 */
	void onSongFinished(MediaPlayer mp){
		
		logMessage("A song has finished.");
	    logMessage("Size of queue = " + SongQueue.getInstance().size());
	    logMessage("Queue contains " + SongQueue.getInstance().toString());
        
        // Cleared first so start() accepts the next song.
        isPlaying = false;
        if(SongQueue.getInstance().isEmpty()){
        	endRequests(mp);
        } else if(SongQueue.getInstance().size()==1){
            // A single entry is the song that just finished, so nothing remains to play.
            endRequests(mp);
            
        } else if (SongQueue.getInstance().size()>1){
			logMessage("SongQueue has more than 1 song left.");
			if(SongQueue.getInstance().get(1).isLocalSong){
				logMessage("The next song is a local song.");
				start(SongQueue.getInstance().get(1).getUrl(), SongQueue.getInstance().get(1).getTitle(), SongQueue.getInstance().get(1).getArtist());
				logMessage("Requesting audio focus.");
				// Focus is requested again for each following local song; the result is not
				// checked.
				am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			}else{
				logMessage("The next song is a youtube song.");
				openMediaPlayer("START_YOUTUBE");
			}
			logMessage("Removing previously playing song from SongQueue.");
			// Removed only after the next song was started from index 1, so both entries are
			// present while start() runs.
			SongQueue.getInstance().remove(0);

			logMessage("SongQueue now contains " + SongQueue.getInstance().toString());
			sendStringToActivity("UPDATE_QUEUE_ADAPTER");

			
		}
	}
	
	private void createOnCompletionListener(){
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				logMessage("Local Song has completed");
                onSongFinished(mp);
			}
		});
	}
	
	/**
	 * Tries to pause another player with up to five untargeted PAUSE key events, up on even rounds
	 * and down on odd ones, each followed by a 500 ms wait. It returns once music has been seen
	 * inactive on two checks, which need not be consecutive: active after rounds 0 and 1 and
	 * inactive after 2 and 3 returns after round 3, about two seconds.
	 */
	private void turnMusicOff(){
		logMessage("Attempting to stop music from playing");
		int numOfTimes = 0;
		for(int i=0;i<5;i++){
			logMessage( "Toggling pause");
			long eventtime = SystemClock.uptimeMillis();
			
			//alternate between key up and key down pause events.
			if(i%2==0){
				Intent upIntent = new Intent( Intent.ACTION_MEDIA_BUTTON, null );
				KeyEvent upEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP,KeyEvent.KEYCODE_MEDIA_PAUSE, 0);
				upIntent.putExtra( Intent.EXTRA_KEY_EVENT, upEvent );
				sendOrderedBroadcast( upIntent, null );
			
			}else{
				Intent downIntent = new Intent( Intent.ACTION_MEDIA_BUTTON, null );
				KeyEvent downEvent = new KeyEvent(eventtime, eventtime,KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE, 0);
				downIntent.putExtra( Intent.EXTRA_KEY_EVENT, downEvent );
				sendOrderedBroadcast( downIntent, null );
			}

        	try {
        		Thread.sleep(500);
        	}catch(InterruptedException ie){
        		ie.printStackTrace();
        	}
            if(!am.isMusicActive()){
            	numOfTimes++;
            	logMessage( "Music is not active for " + numOfTimes + " times." );
            	if(numOfTimes>=2){
            		logMessage("numOfTimes is 2. Done.");
            		return;
            	}
            }
		}
	}
	
	private void abandonAudioFocus(){
		logMessage("Abandoning Audio Focus.");
		am.abandonAudioFocus(this);
	}
	
	/**
	 * Builds the notification for startForeground; its text is playing, title, by, artist from
	 * string resources, and tapping it opens MyMediaPlayer.
	 */
	private Notification createLocalSongNotification(String title, String artist){
		
        Notification notification = new Notification(R.drawable.partyplay,
        		getString(R.string.playing) + " " + title + " " + getString(R.string.by) + " " + artist + ".",
                System.currentTimeMillis());
        // FLAG_ONGOING_EVENT keeps the user from dismissing it while the song plays.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        notification.setLatestEventInfo(
        		this,
        		this.getString(R.string.app_name),
        		getString(R.string.playing) + " " + title + " " + getString(R.string.by) + " " + artist + ".",
        		PendingIntent.getActivity(
                        this,
                        1,
                        new Intent(this, MyMediaPlayer.class),//needed to start the next activity onclick
                        0));
		return notification;
        
	}

	@Override
	public void onDestroy() {
		logMessage("Service onDestroy");

        super.onDestroy();
        // stop() releases mediaPlayer and sets it to null, which is why the posted callback in
        // start() checks for null.
        stop();
    }

    /**
     * The notification is removed here only while isPlaying is still set; endRequests removes it
     * on its own.
     */
    private void stop() {
        if (isPlaying) {
            isPlaying = false;
            stopForeground(true);
        }
        if (mediaPlayer != null) {
        	mediaPlayer.release();
        	mediaPlayer = null;
        }
        abandonAudioFocus();
    }

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			logMessage("AudioFocus has been lost.");
			// While a youtube song heads the queue a permanent loss is ignored and the queue is
			// kept.
			if(SongQueue.getInstance().size()>0){
				if(!SongQueue.getInstance().get(0).isYoutubeSong()){
					if(mediaPlayer != null){
						mediaPlayer.stop();
					}
					
					// The queue is emptied before stopSelf, and onDestroy then releases the
					// player.
					SongQueue.getInstance().clear();
					stopSelf();
				}
			} else {
				SongQueue.getInstance().clear();
				stopSelf();
			}
		} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			logMessage("AudioFocus has been gained.");
		}
	}

    private void attemptToStartMusicPlayer(){
	    Intent i = new Intent("android.intent.category.APP_MUSIC.");
	    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(i);
    }
    
    void showToast(final String toast){
    	Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
    }

	@Override
	public void onPrepared(MediaPlayer mp) {
		logMessage("MediaPlayer has been prepared.");
		logMessage("Starting mediaplayer");
		mediaPlayer.start();
		sendStringToActivity("START_PP_SONG");
		
	}
    

    void logMessage(String string){
    }

}
