/*
 * Robolectric tests of how incoming text messages become replies and queued songs. Phone.text()
 * sends a message from a number, Phone.reply() returns what was answered, and
 * Phone.deliverToService() passes the resulting intents to the player service and returns them,
 * after which head() reads the front of the shared song queue. The tests cover play by title and
 * by numbered choice, an oversized choice list, YouTube search and selection, direct queueing
 * under YouTubeRevert, a failed search, and who is let in by PartyMode, unknownnumbers and
 * per-contact keys.
 */
package chk.chk.partyplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

	/**
	 * Opening and closing words shared by the single-match replies; the song or video sits between
	 * them.
	 */
	static final String PLACED = "Party Player has placed";
	static final String QUEUED = "in the queue to be played.";

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
	}

	/**
	 * Reads the shared queue, so it reflects requests only after deliverToService().
	 */
	Song head() {
		return MyMediaPlayer.SongQueue.getInstance().get(0);
	}

	@Test
	public void playTitleQueuesTheOneSongOnThePhone() throws Exception {
		// The command word is matched without regard to case, and the sender's number resolves to
		// the contact name Ann.
		Phone.text("5551234", "Play neon summer");
		assertEquals(PLACED + " \n\n(Neon Summer - The Midnight Owls)\n\n " + QUEUED, Phone.reply());
		Phone.deliverToService();
		assertEquals("Neon Summer", head().getTitle());
		assertEquals("Ann", head().getRequestingName());

		// With two Ruby Fox songs added, adding the artist with "by" narrows the request to one
		// song.
		Phone.addSong("Baby Blue", "Ruby Fox");
		Phone.addSong("Bad Moon", "Ruby Fox");
		Phone.text("5551234", "play baby blue by ruby fox");
		assertEquals(PLACED + " \n\n(Baby Blue - Ruby Fox)\n\n " + QUEUED, Phone.reply());
	}

	@Test
	public void playNumberQueuesFromTheSendersList() throws Exception {
		// "summer" matches two songs, so a choice list numbered from 0 is sent instead of
		// queueing.
		Phone.text("5551234", "play summer");
		assertTrue(Phone.reply().endsWith("play #\n(i.e. play 2)\n\n0) Neon Summer-The Midnight Owls\n\n1) Summer Rain-Ruby Fox"));

		// Index 5 is past the two-entry list, so no reply is expected.
		Phone.text("5551234", "play 5");
		assertNull(Phone.reply(0));
		Phone.text("5551234", "play 1");
		assertEquals("\"Summer Rain - Ruby Fox\" has been placed in the queue to be played.", Phone.reply());
		Phone.deliverToService();
		assertEquals("Summer Rain", head().getTitle());

		// With LocalAllowed set, a bare number picks from the list; Summer Rain still holds slot
		// 0, so Neon Summer lands in slot 1.
		Phone.prefs().edit().putBoolean("LocalAllowed", true).commit();
		Phone.text("5551234", "play summer");
		Phone.text("5551234", "0");
		assertEquals("\"Neon Summer - The Midnight Owls\" has been placed in the queue to be played.", Phone.reply());
		Phone.deliverToService();
		assertEquals("Neon Summer", MyMediaPlayer.SongQueue.getInstance().get(1).getTitle());
	}

	@Test
	public void aListOf600CharactersOrMoreIsNotSent() throws Exception {
		// Twenty titles with a long artist name make the choice list long enough that it is
		// replaced by the too-many message.
		for (int i = 0; i < 20; i++) {
			Phone.addSong("Love Song Number " + i, "The Very Long Named Orchestra");
		}
		Phone.text("5551234", "play love song");
		assertEquals("\nParty Player found too many songs matching your request. Please try again.", Phone.reply());
	}

	@Test
	public void playWithNoLocalMatchOffersYouTube() throws Exception {
		Phone.text("5551234", "play golden hour");
		// With no song on the phone, YouTube results are offered with view counts grouped by
		// commas.
		assertEquals("Party Player did not find \"golden hour\" on the phone. You may select a YouTube video to play by replying with the phrase \n\n"
				+ "youtube #\n(i.e. youtube 2)\n--------------------\n"
				+ "0) Ruby Fox - Golden Hour Drive (Official Music Video)\n- 203,941,556 Views\n\n"
				+ "1) Golden Hour Drive (Lyrics) - Ruby Fox\n- 4,720,118 Views", Phone.reply());
	}

	@Test
	public void youtubeQueryThenNumberQueuesTheVideo() throws Exception {
		Phone.text("5551234", "youtube paper lanterns");
		assertTrue(Phone.reply().endsWith("youtube #   (i.e. youtube 2)\n--------------------\n"
				+ "0) The Midnight Owls - Paper Lanterns (Official Video)\n- 15,560,210 Views\n\n"
				+ "1) Paper Lanterns - piano cover\n- 31,877 Views"));

		Phone.text("5551234", "youtube 1");
		assertEquals(PLACED + "\n\nYoutube: (Paper Lanterns - piano cover)\n\n " + QUEUED, Phone.reply());
		List<Intent> started = Phone.deliverToService();
		// The chosen video's id travels in the PP_NEW_YOUTUBE_SONG extra, and the queued song
		// keeps the view count without commas.
		assertEquals("Yk1vB6nRq3s", started.get(0).getStringExtra("PP_NEW_YOUTUBE_SONG"));
		assertEquals("Yk1vB6nRq3s", head().getYoutubeUrl());
		assertEquals("31877", head().getViewCount());

		// YouTubeAllowed lets a bare "0" choose from the YouTube list, and the video is queued
		// second.
		Phone.prefs().edit().putBoolean("YouTubeAllowed", true).commit();
		Phone.text("5551234", "youtube static hearts");
		Phone.reply();
		Phone.text("5551234", "0");
		assertTrue(Phone.reply().contains("Youtube: (Ruby Fox - Static Hearts (Audio))"));
		Phone.deliverToService();
		assertEquals("r9Eu4KsNh6w", MyMediaPlayer.SongQueue.getInstance().get(1).getYoutubeUrl());
	}

	@Test
	public void anExactOfficialMatchIsQueuedAtOnceWithYouTubeRevert() throws Exception {
		// With YouTubeRevert on, a query naming both artist and title is queued at once, with no
		// list sent.
		Phone.prefs().edit().putBoolean("YouTubeRevert", true).commit();
		Phone.text("5551234", "youtube the midnight owls neon summer");
		assertEquals(PLACED + "\n\nYoutube: (The Midnight Owls - Neon Summer (Official Video))\n\n " + QUEUED, Phone.reply());
		Phone.deliverToService();
		assertEquals("nS8mQx2bV1a", head().getYoutubeUrl());

		Phone.text("5551234", "youtube ruby fox static hearts");
		assertEquals(PLACED + "\n\nYoutube: (Ruby Fox - Static Hearts (Audio))\n\n " + QUEUED, Phone.reply());
	}

	@Test
	public void noYouTubeResultIsReportedAsANetworkIssue() throws Exception {
		Phone.text("5551234", "youtube zebra polka");
		// A search that finds nothing is answered as an internet problem on the host's phone and
		// also shown as a toast.
		assertEquals(":(\n\nParty Player was unable to find and play your request 'zebra polka'. There is an issue with the internet on the host's phone.", Phone.reply());
		assertEquals("YouTube request failed due to a network error.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void admission() throws Exception {
		// With PartyMode off, even a known contact gets no reply.
		Phone.prefs().edit().putBoolean("PartyMode", false).commit();
		Phone.text("5551234", "play neon summer");
		assertNull(Phone.reply(0));

		Phone.prefs().edit().putBoolean("PartyMode", true).commit();
		// A request from a hidden sender gets no reply, yet it still reaches the service, tagged
		// with the contact "unknown".
		Phone.text("Unknown", "play neon summer");
		assertNull(Phone.reply(0));
		assertEquals("unknown", Phone.deliverToService().get(0).getStringExtra("PP_REQUEST_CONTACT"));
		Phone.text("5550000", "play neon summer");
		assertTrue(Phone.reply(0).contains("Neon Summer"));
		// A number not in the contacts is answered only while unknownnumbers is set.
		Phone.prefs().edit().putBoolean("unknownnumbers", false).commit();
		Phone.text("5550000", "play neon summer");
		assertNull(Phone.reply(0));

		// Turning off one contact's key blocks only that number; 5551234 is still answered.
		Phone.prefs().edit().putBoolean("5555678", false).commit();
		Phone.text("5555678", "play neon summer");
		assertNull(Phone.reply(0));
		Phone.text("5551234", "play neon summer");
		assertTrue(Phone.reply(0).contains("Neon Summer"));
	}
}
