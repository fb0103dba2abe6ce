/*
 * Robolectric tests of the player screen. The first builds it over a hand-filled queue and plays
 * the service's part with "MY_EVENT" broadcasts, while reading back the commands the screen
 * starts. The second runs the real service through Phone.deliverToService, so YouTube and local
 * songs pass between screen and service.
 */
package chk.chk.partyplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MyMediaPlayerTest {

	Application app;
	ListView queue;

	@Before
	public void setUp() throws Exception {
		// Resets the shared queue, song lists and preferences that both tests depend on.
		Phone.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	String row(int position, int id) {
		// Builds a fresh row view at the position, as the list would, so its text reflects the
		// adapter's current data.
		View row = queue.getAdapter().getView(position, null, queue);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	void serviceSays(String message) {
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("MY_EVENT").putExtra("chk.chk.partyplay.message", message));
		// Local broadcasts are delivered through the main looper, so idling runs the receiver
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent nextCommand() {
		// Pops the oldest service start not yet read, so calls must follow the order in which the
		// screen sent them.
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void showsTheQueueAndFollowsTheService() {
		MyMediaPlayer.SongQueue.getInstance().add(Song.localSong("One", "The Band", "/music/one.mp3", "Ann", "5551234"));
		MyMediaPlayer.SongQueue.getInstance().add(Song.youTubeSong("Clip", "5559876", "vid1", "unknown", "clip", "12", "Chan"));
		MyMediaPlayer activity = Robolectric.buildActivity(MyMediaPlayer.class).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		queue = (ListView) activity.findViewById(R.id.queue);
		// The first start comes from onResume asking whether the service is playing.
		assertTrue(nextCommand().getBooleanExtra("PP_ASK_IF_PLAYING", false));
		ViewGroup controls = (ViewGroup) activity.findViewById(R.id.play_pause).getParent();
		int[] controlsAt = new int[2];
		controls.getLocationInWindow(controlsAt);
		assertTrue(queue.getHeight() > 0);
		// The bottom edge of the controls must lie within the window, so the list cannot push them
		// off screen.
		assertTrue(controlsAt[1] + controls.getHeight() <= activity.getWindow().getDecorView().getHeight());
		assertEquals(2, queue.getCount());
		assertEquals("Playing (One - The Band)", row(0, R.id.txtTitle));
		assertEquals("Requested by: Ann", row(0, R.id.txtRequestNumber));
		assertEquals("1. Youtube - \"Clip\"", row(1, R.id.txtTitle));
		assertEquals("Requested by: Unknown Number", row(1, R.id.txtRequestNumber));

		Button playPause = activity.findViewById(R.id.play_pause);
		serviceSays("PLAYING");
		assertEquals("Pause", playPause.getText().toString());
		// Because the label says Pause, the click sends PAUSE and then the state question.
		playPause.performClick();
		assertTrue(nextCommand().getBooleanExtra("PP_PAUSE", false));
		assertTrue(nextCommand().getBooleanExtra("PP_ASK_IF_PLAYING", false));
		serviceSays("NOTPLAYING");
		assertEquals("Play", playPause.getText().toString());
		playPause.performClick();
		assertTrue(nextCommand().getBooleanExtra("PP_PARTY_PLAY", false));
		// Drops the state question that follows PARTY_PLAY.
		nextCommand();
		// Child 0 of the controls sends PREVIOUS and child 2 sends NEXT.
		controls.getChildAt(0).performClick();
		assertTrue(nextCommand().getBooleanExtra("PP_PREVIOUS", false));
		controls.getChildAt(2).performClick();
		assertTrue(nextCommand().getBooleanExtra("PP_NEXT", false));

		MyMediaPlayer.SongQueue.getInstance().remove(0);
		// The list picks up the shortened queue when this message arrives.
		serviceSays("UPDATE_QUEUE_ADAPTER");
		assertEquals(1, queue.getCount());
		assertEquals("Playing (Youtube - \"Clip\")", row(0, R.id.txtTitle));

		serviceSays("DONEWITHQUEUE_STAY_OPEN");
		assertFalse(activity.isFinishing());
		serviceSays("DONEWITHQUEUE");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void youTubeSongsPlayInThePlayerAndTheQueueMovesOn() {
		for (String video : new String[] {"vid1", "vid2"}) {
			app.startService(new Intent(app, MyMediaPlayerService.class).putExtra("PP_NEW_YOUTUBE_SONG", video).putExtra("PP_REQUEST_TITLE", video));
		}
		// The service queues both videos and starts the screen for the first one. That recorded
		// activity intent builds the screen below.
		Phone.deliverToService();

		ActivityController<MyMediaPlayer> controller = Robolectric.buildActivity(MyMediaPlayer.class, shadowOf(app).getNextStartedActivity()).setup();
		MyMediaPlayer activity = controller.get();
		assertEquals("vid1", activity.player.getVideoId());

		// Ending the video makes the screen send NEXT. Delivered to the service, it becomes
		// another screen start for vid2.
		activity.player.endVideo();
		Phone.deliverToService();
		// newIntent reaches onNewIntent, which loads the new head into the existing player.
		controller.newIntent(shadowOf(app).getNextStartedActivity());
		assertEquals("vid2", activity.player.getVideoId());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/one.mp3"), new MediaInfo(60000, 0));
		app.startService(new Intent(app, MyMediaPlayerService.class).putExtra("PP_NEW_SONG", "/music/one.mp3").putExtra("PP_SONG_TITLE", "One"));
		Phone.deliverToService();
		shadowOf(Looper.getMainLooper()).idle();
		// The played vid1 is gone, leaving vid2 and the local song.
		assertEquals(2, ((ListView) activity.findViewById(R.id.queue)).getCount());

		((ViewGroup) activity.findViewById(R.id.play_pause).getParent()).getChildAt(2).performClick();
		Phone.deliverToService();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("One", MyMediaPlayer.SongQueue.getInstance().get(0).getTitle());
		// Once a local song heads the queue, the screen's receiver pauses the YouTube player.
		assertFalse(activity.player.isPlaying());
		assertTrue(shadowOf(Phone.service.get()).getLastForegroundNotification().tickerText.toString().startsWith("Playing One"));
	}
}
