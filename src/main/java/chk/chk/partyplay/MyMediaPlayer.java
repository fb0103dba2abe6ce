/*
 * Shows the shared SongQueue through an adapter and turns each button press into a startService
 * call that carries one boolean command extra. The service's answers come back as "MY_EVENT" local
 * broadcasts. These relabel the play button, refresh the list, pause the YouTube player once the
 * head is no longer a video, or close the screen. The YouTube player exists only after its
 * asynchronous initialization. A START_YOUTUBE request is therefore tried when an intent arrives
 * and again once the player is ready, each time reading the latest intent.
 */
package chk.chk.partyplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: shows the request queue and sends the controls to MyMediaPlayerService, whose
 * "MY_EVENT" broadcasts it follows. YouTube songs play in its YouTube player.
 */
public class MyMediaPlayer extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener {

	/**
	 * The request queue. Its head is the song playing.
	 */
	public static class SongQueue extends ArrayList<Song> {

		private static final long serialVersionUID = 1L;

		// Singleton
		private static SongQueue mInstance = null;
		private SongQueue() {
			super();
		}
		/**
		 * Created on the first call and kept for the process. The adapter, this activity and the
		 * service all work on this one list, so any change shows once notifyDataSetChanged runs.
		 */
		public static SongQueue getInstance() {
			if (mInstance == null) {
				mInstance = new SongQueue();
			}
			return mInstance;
		}
	}

	SongListArrayAdapter adapter;
	Button playPauseButton;
	/**
	 * Mirrors the service's last PLAYING or NOTPLAYING answer and decides which command the play
	 * button sends.
	 */
	boolean playing;
	/**
	 * Stays null until onInitializationSuccess runs, which is why every use checks it first.
	 */
	YouTubePlayer player;

	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("chk.chk.partyplay.message");
			if (message.equals("PLAYING") || message.equals("NOTPLAYING")) {
				playing = message.equals("PLAYING");
				playPauseButton.setText(playing ? R.string.pause : R.string.play_button);
			} else if (message.equals("DONEWITHQUEUE")) {
				finish();
			} else {
				// START_PP_SONG, a song's url, UPDATE_QUEUE_ADAPTER or DONEWITHQUEUE_STAY_OPEN
				adapter.notifyDataSetChanged();
				// The queue has left the video: a local song plays now, or nothing does.
				if (player != null && (SongQueue.getInstance().isEmpty() || !SongQueue.getInstance().get(0).isYoutubeSong())) {
					// Pausing here stops the video from sounding over a local song that the
					// service now plays.
					player.pause();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymediaplayer);
		adapter = new SongListArrayAdapter(this, R.layout.song_row, SongQueue.getInstance());
		((ListView) findViewById(R.id.queue)).setAdapter(adapter);
		playPauseButton = findViewById(R.id.play_pause);
		// Registered in onCreate and removed only in onDestroy, so the screen keeps following the
		// service while it is paused.
		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("MY_EVENT"));
		((YouTubePlayerView) findViewById(R.id.youtube_view)).initialize(DeveloperKey.DEVELOPER_KEY, this);
		searchFromWidget(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current. If the player finishes initializing later, it then
		// plays the newest request rather than the launch one.
		setIntent(intent);
		playYouTube(intent);
		searchFromWidget(intent);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer youTubePlayer) {
		player = youTubePlayer;
		player.setPlayerStateChangeListener(this);
		playYouTube(getIntent());
	}

	@Override
	public void onVideoEnded() {
		// Asking for the next song lets the service advance the queue. When the new head is a
		// video, the service comes back with another START_YOUTUBE intent, as the tests show.
		sendToService(MyMediaPlayerService.NEXT);
	}

	/**
	 * The service asks for the head of the queue, a YouTube song, with START_YOUTUBE.
	 */
	private void playYouTube(Intent intent) {
		// Intents without the flag do nothing, as does a missing player or an empty queue.
		// Otherwise the head's YouTube id is loaded without checking isYoutubeSong.
		if (intent.getBooleanExtra("chk.chk.partyplay.START_YOUTUBE", false) && player != null && !SongQueue.getInstance().isEmpty()) {
			player.loadVideo(SongQueue.getInstance().get(0).getYoutubeUrl());
		}
	}

	/**
	 * Queues the first YouTube hit for the widget's search text. The search goes over the network,
	 * so it runs off the main thread.
	 */
	private void searchFromWidget(Intent intent) {
		final String search = intent.getStringExtra(MyMediaPlayerService.FROM_WIDGET);
		if (search == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Spaces become '+', so " paper lanterns " is sent as "paper+lanterns". A
					// failed call yields "", which the JSONObject constructor rejects with
					// JSONException, and an empty items array fails the same way at
					// getJSONObject(0).
					JSONObject firstHit = new JSONObject(YouTubeHelper.readYoutubeFeed(search.trim().replaceAll(" ", "+"))).getJSONArray("items").getJSONObject(0);
					Song song = SmsReceiver.getSongFromJSONObject(firstHit);
					Intent i = new Intent(MyMediaPlayer.this, MyMediaPlayerService.class);
					i.putExtra(MyMediaPlayerService.NEW_YOUTUBE_SONG, song.getYoutubeUrl());
					i.putExtra(MyMediaPlayerService.REQUEST_TITLE, song.getTitle());
					i.putExtra(MyMediaPlayerService.YOUTUBE_VIEW_COUNT, song.getViewCount());
					// The phrase is passed on untrimmed, as the user typed it.
					i.putExtra(MyMediaPlayerService.YOUTUBE_REQUEST_PHRASE, search);
					startService(i);
				} catch (JSONException e) {
					// No hit, or no network: nothing is queued.
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
		// The answer resets the button label, which may be out of date after the screen was away.
		sendToService(MyMediaPlayerService.ASKIFPLAYING);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.settings) {
			startActivity(new Intent(this, Settings.class));
		} else if (id == R.id.display_screen) {
			startActivity(new Intent(this, DisplayScreen.class));
		} else if (id == R.id.about) {
			startActivity(new Intent(this, About.class));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void playPause(View v) {
		// The command follows the last reported state, so before any answer has arrived the first
		// press sends PARTY_PLAY.
		sendToService(playing ? MyMediaPlayerService.PAUSE : MyMediaPlayerService.PARTY_PLAY);
		// The service answers PLAYING or NOTPLAYING, which sets this control.
		sendToService(MyMediaPlayerService.ASKIFPLAYING);
	}

	public void previous(View v) {
		sendToService(MyMediaPlayerService.PREVIOUS);
	}

	public void next(View v) {
		sendToService(MyMediaPlayerService.NEXT);
	}

	private void sendToService(String command) {
		Intent intent = new Intent(this, MyMediaPlayerService.class);
		// The command name is the extra's key, with the value true; the tests read commands back
		// the same way with getBooleanExtra.
		intent.putExtra(command, true);
		startService(intent);
	}
}
