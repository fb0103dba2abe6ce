package chk.chk.partyplay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The main screen: shows the request queue and sends the controls to MyMediaPlayerService, whose
 * "MY_EVENT" broadcasts it follows.
 */
public class MyMediaPlayer extends Activity {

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
		public static SongQueue getInstance() {
			if (mInstance == null) {
				mInstance = new SongQueue();
			}
			return mInstance;
		}
	}

	SongListArrayAdapter adapter;
	Button playPauseButton;
	boolean playing;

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
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymediaplayer);
		adapter = new SongListArrayAdapter(this, R.layout.song_row, SongQueue.getInstance());
		((ListView) findViewById(R.id.queue)).setAdapter(adapter);
		playPauseButton = (Button) findViewById(R.id.play_pause);
		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("MY_EVENT"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
		sendToService(MyMediaPlayerService.ASKIFPLAYING);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	public void playPause(View v) {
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
		intent.putExtra(command, true);
		startService(intent);
	}
}
