/*
 * Robolectric tests that drive MyMediaPlayerService through start commands and check its queue,
 * its MediaPlayer, its audio focus, its notification and the "MY_EVENT" messages it broadcasts.
 * Each test starts from an empty shared queue and one freshly created service. Time moves only
 * when idle advances the main looper clock, which is how songs 60000 ms long reach their end.
 */
package chk.chk.partyplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MyMediaPlayerServiceTest {

	Application app;
	ShadowAudioManager audio;
	ServiceController<MyMediaPlayerService> service;
	MediaPlayer player;
	final List<String> messages = new ArrayList<String>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The queue is a process-wide singleton, so without this it would carry songs over from an
		// earlier test.
		MyMediaPlayer.SongQueue.getInstance().clear();
		audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
		// Keeps the most recently created MediaPlayer, so the player field refers to the service's
		// latest one.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
		for (String song : new String[] {"/music/one.mp3", "/music/two.mp3"}) {
			// Each of these paths reports a length of 60000 ms to the shadow player.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new MediaInfo(60000, 0));
		}
		// Records every message the service broadcasts, in order, so tests can check the last one.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				messages.add(intent.getStringExtra("chk.chk.partyplay.message"));
			}
		}, new IntentFilter("MY_EVENT"));
		service = Robolectric.buildService(MyMediaPlayerService.class).create();
	}

	/** Sends a local song as SmsReceiver does. */
	void sendSong(String url, String title) {
		Intent i = new Intent(app, MyMediaPlayerService.class);
		i.putExtra("PP_NEW_SONG", url);
		i.putExtra("PP_SONG_TITLE", title);
		i.putExtra("PP_SONG_ARTIST", "The Band");
		i.putExtra("PP_REQUEST_CONTACT", "Ann");
		i.putExtra("PP_REQUEST_NUMBER", "5551234");
		// Every command uses flags 0 and start id 1. The idle(0) that follows runs posted
		// main-thread work without moving the clock.
		service.withIntent(i).startCommand(0, 1);
		idle(0);
	}

	void command(String command) {
		service.withIntent(new Intent(app, MyMediaPlayerService.class).putExtra(command, true)).startCommand(0, 1);
		idle(0);
	}

	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	String notificationText() {
		return shadowOf(service.get()).getLastForegroundNotification().tickerText.toString();
	}

	@Test
	public void twoLocalSongsPlayOneAfterTheOther() {
		sendSong("/music/one.mp3", "One");
		// The first song also opens the player screen.
		assertEquals(MyMediaPlayer.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The service asks for lasting focus rather than a transient one.
		assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);
		assertTrue(player.isPlaying());
		assertEquals("Playing One by The Band.", notificationText());
		assertTrue(messages.contains("/music/one.mp3"));
		assertTrue(messages.contains("START_PP_SONG"));

		sendSong("/music/two.mp3", "Two");
		assertEquals(2, MyMediaPlayer.SongQueue.getInstance().size());
		// Queuing a second song leaves the current one playing and the notification unchanged.
		assertEquals("Playing One by The Band.", notificationText());

		// Advancing exactly one song length ends One, after which Two is at the head and playing.
		idle(60000);
		assertEquals("Two", MyMediaPlayer.SongQueue.getInstance().get(0).getTitle());
		assertEquals(1, MyMediaPlayer.SongQueue.getInstance().size());
		assertTrue(player.isPlaying());
		assertEquals("Playing Two by The Band.", notificationText());
		assertTrue(messages.contains("UPDATE_QUEUE_ADAPTER"));
	}

	@Test
	public void controlsPauseResumeRestartSkipAndAnswer() {
		sendSong("/music/one.mp3", "One");
		sendSong("/music/two.mp3", "Two");

		command("PP_PAUSE");
		command("PP_ASK_IF_PLAYING");
		assertFalse(player.isPlaying());
		assertEquals("NOTPLAYING", messages.get(messages.size() - 1));

		command("PP_PARTY_PLAY");
		command("PP_ASK_IF_PLAYING");
		assertTrue(player.isPlaying());
		assertEquals("PLAYING", messages.get(messages.size() - 1));

		// Playing five seconds first gives PREVIOUS a position to rewind from; the assert expects
		// position 0 in the same song.
		idle(5000);
		command("PP_PREVIOUS");
		assertEquals(0, player.getCurrentPosition());

		command("PP_NEXT");
		// A few milliseconds of idle time let the switch to the next song finish before the
		// checks.
		idle(10);
		assertEquals("Two", MyMediaPlayer.SongQueue.getInstance().get(0).getTitle());
		assertEquals("Playing Two by The Band.", notificationText());
	}

	/** Plays one song to its end with music playing before, and the player given chosen. */
	List<Intent> endWithMusicPlayingBefore(String musicPlayer) {
		app.getSharedPreferences("PartyPlayPrefs", Context.MODE_PRIVATE).edit().putString("MusicPlayerPackage", musicPlayer).commit();
		// Tells the service that music was already playing when it took focus. That is what makes
		// it close the screen and press play at the end.
		audio.setIsMusicActive(true);
		sendSong("/music/one.mp3", "One");
		idle(60000);
		assertTrue(MyMediaPlayer.SongQueue.getInstance().isEmpty());
		assertEquals("DONEWITHQUEUE", messages.get(messages.size() - 1));
		// The service abandons focus with itself as the listener, giving back the focus it
		// requested.
		assertEquals(service.get(), audio.getLastAbandonedAudioFocusListener());
		return playPresses(app);
	}

	/** The media-button broadcasts that press play, as a music player receives them. */
	static List<Intent> playPresses(Application app) {
		List<Intent> presses = new ArrayList<Intent>();
		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			KeyEvent key = broadcast.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Broadcasts without a key event, and other media keys, are skipped.
			if (key != null && key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {
				presses.add(broadcast);
			}
		}
		return presses;
	}

	@Test
	public void endOfQueueResumesTheChosenPlayerAndClosesTheScreen() {
		assertEquals("com.example.player", endWithMusicPlayingBefore("com.example.player").get(0).getPackage());
	}

	@Test
	public void endOfQueueResumesSpotifyThroughItsReceiver() {
		// For this package the press is addressed to a component inside it, so the test reads the
		// component's package instead.
		assertEquals("com.spotify.music", endWithMusicPlayingBefore("com.spotify.music").get(0).getComponent().getPackageName());
	}

	@Test
	public void endOfQueueWithoutEarlierMusicKeepsTheScreenOpen() {
		sendSong("/music/one.mp3", "One");
		// Skipping the only song empties the queue as its end would.
		command("PP_NEXT");
		idle(10);

		assertTrue(MyMediaPlayer.SongQueue.getInstance().isEmpty());
		// No music was active before, so the service leaves the screen open.
		assertEquals("DONEWITHQUEUE_STAY_OPEN", messages.get(messages.size() - 1));
		assertEquals(service.get(), audio.getLastAbandonedAudioFocusListener());
	}

	@Test
	public void aSongThatCannotBeOpenedIsSkipped() {
		// Opening this path makes the shadow player throw IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/music/broken.mp3"), new IOException("unreadable"));
		sendSong("/music/broken.mp3", "Broken");
		sendSong("/music/two.mp3", "Two");

		// The unreadable song is dropped, so the second request becomes the head and plays.
		assertEquals("Two", MyMediaPlayer.SongQueue.getInstance().get(0).getTitle());
		assertTrue(player.isPlaying());
	}

	@Test
	public void lastingLossOfAudioFocusStopsAndClears() {
		sendSong("/music/one.mp3", "One");
		sendSong("/music/two.mp3", "Two");

		// Calls the listener from the last focus request, as the system would on a lasting loss.
		audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);

		assertFalse(player.isPlaying());
		assertTrue(MyMediaPlayer.SongQueue.getInstance().isEmpty());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
