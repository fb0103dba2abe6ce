/*
 * Tests call setUp first. It refills the static contact and song rows and registers this class as
 * the provider for both authorities. It also fakes the SMS service binder, clears the shared queue
 * and song list, and points YouTubeHelper at a local API server. Guest texts are built as PDUs and
 * broadcast; reply and awaitService poll for work done on search threads; deliverToService feeds
 * each recorded service start into one service controller. All of this state is static, shared by
 * every test in the run.
 */
package chk.chk.partyplay;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;

import youtubeapi.YouTubeDataApiServer;

/**
 * The host's phone in tests: its contacts and music (served as a phone's providers serve them),
 * texts arriving from guests, the replies sent and the service that the app starts.
 */
public class Phone extends ContentProvider {

	static final List<String[]> contacts = new ArrayList<String[]>();
	static final List<String[]> songs = new ArrayList<String[]>();
	/**
	 * Base address of the local YouTube API server, started by the first setUp and kept for every
	 * later test.
	 */
	static String youTube;
	/**
	 * Set to null by each setUp and created by the first deliverToService, so each test gets its
	 * own service.
	 */
	static ServiceController<MyMediaPlayerService> service;

	/** Ann and Bob are contacts; three songs are on the phone; party mode is on. */
	static void setUp() throws Exception {
		contacts.clear();
		contacts.add(new String[] {"Ann", "5551234"});
		contacts.add(new String[] {"Bob", "5555678"});
		songs.clear();
		addSong("Neon Summer", "The Midnight Owls");
		addSong("Summer Rain", "Ruby Fox");
		addSong("Last Train Home", "Marlow Street Band");
		Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
		// One provider class serves both authorities; query tells contacts from music by the
		// authority.
		Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
		// The phone's SMS service, which SmsManager asks for the subscription when it divides a long text.
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] {ISms.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : new Binder()));
		SongListFactory.getInstance().clear();
		MyMediaPlayer.SongQueue.getInstance().clear();
		service = null;
		prefs().edit().putBoolean("PartyMode", true).commit();
		if (youTube == null) {
			// Port 0 lets the system choose a free port, which is read back from the bound
			// address.
			youTube = "http://127.0.0.1:" + YouTubeDataApiServer.start(0).getAddress().getPort();
		}
		// Set on every setUp, since YouTubeHelper reads the property on each call.
		System.setProperty(YouTubeHelper.API_PROPERTY, youTube);
	}

	static void addSong(String title, String artist) {
		// For example, "Neon Summer" becomes "/music/Neon Summer.mp3", registered as 60000 ms
		// long.
		String path = "/music/" + title + ".mp3";
		songs.add(new String[] {title, artist, path});
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new MediaInfo(60000, 0));
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PartyPlayPrefs", Context.MODE_PRIVATE);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Columns follow the caller's projection; a column this provider does not know stays null.
		MatrixCursor cursor = new MatrixCursor(projection);
		boolean music = uri.getAuthority().equals(MediaStore.AUTHORITY);
		for (String[] row : music ? songs : contacts) {
			// A phone_lookup query keeps only rows whose number equals the last path segment, so
			// ".../phone_lookup/5555678" returns only the second contact. Other paths return every
			// row; selection and sort order are ignored.
			if (uri.getPath().startsWith("/phone_lookup/") && !row[1].equals(uri.getLastPathSegment())) {
				continue;
			}
			Map<String, String> values = music ? Map.of("title", row[0], "artist", row[1], "_data", row[2])
					: Map.of("display_name", row[0], "data1", row[1]);
			Object[] columns = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				columns[i] = values.get(projection[i]);
			}
			cursor.addRow(columns);
		}
		return cursor;
	}

	/** A guest's text arrives as the phone delivers it: SMS_RECEIVED with a GSM deliver PDU. */
	static void text(String from, String body) {
		// Clearing both sent-message records makes reply see only what answers this text.
		sms().clearLastSentTextMessageParams();
		sms().clearLastSentMultipartTextMessageParams();
		Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu(from, body)});
		RuntimeEnvironment.getApplication().sendBroadcast(received);
		// Idling runs the broadcast's receivers on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/** The text sent back, waiting for a search to finish; null when none comes. */
	static String reply(long waitMillis) throws InterruptedException {
		// Polls until a text is sent or the wait runs out, then idles so that pending main-thread
		// work runs.
		waitFor(() -> sent() != null, waitMillis);
		shadowOf(Looper.getMainLooper()).idle();
		return sent();
	}

	static String reply() throws InterruptedException {
		return reply(10000);
	}

	private static String sent() {
		if (sms().getLastSentMultipartTextMessageParams() != null) {
			// A long reply is sent in parts; joining them gives back the whole text.
			return String.join("", sms().getLastSentMultipartTextMessageParams().getParts());
		}
		return sms().getLastSentTextMessageParams() == null ? null : sms().getLastSentTextMessageParams().getText();
	}

	/** Waits for a search thread to start the service with the extra. */
	static void awaitService(String extra) throws InterruptedException {
		// Looks at every service start recorded so far without consuming any, so deliverToService
		// still sees them.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream().anyMatch(i -> i.hasExtra(extra)), 10000);
	}

	private static void waitFor(BooleanSupplier done, long waitMillis) throws InterruptedException {
		// Checks every 50 ms. On timeout it returns without failing, and the caller sees null or a
		// failed assert.
		for (long waited = 0; !done.getAsBoolean() && waited < waitMillis; waited += 50) {
			Thread.sleep(50);
		}
	}

	/** Hands each intent that the app started to MyMediaPlayerService, as Android would. */
	static List<Intent> deliverToService() {
		List<Intent> delivered = new ArrayList<Intent>();
		if (service == null) {
			service = Robolectric.buildService(MyMediaPlayerService.class).create();
		}
		// Pops started services in order until none is left, passing each to the same controller.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			service.withIntent(i).startCommand(0, 1);
			delivered.add(i);
		}
		return delivered;
	}

	static byte[] pdu(String from, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		boolean number = from.matches("\\d+");
		byte[] address = number ? semiOctets(from) : septets(from);
		// The length byte counts digits for a number, 7 for "5551234". For an n-letter name it is
		// (n*7+3)/4, which gives 6 for three letters.
		pdu.writeBytes(new byte[] {0, 4, (byte) (number ? from.length() : (from.length() * 7 + 3) / 4), (byte) (number ? 0x81 : 0xD0)});
		pdu.writeBytes(address);
		// The last byte is the body's length in characters, one septet each.
		pdu.writeBytes(new byte[] {0, 0, 0x62, 0x21, 0x71, 0, 0, 0, 0, (byte) body.length()});
		pdu.writeBytes(septets(body));
		return pdu.toByteArray();
	}

	private static byte[] semiOctets(String digits) {
		byte[] octets = new byte[(digits.length() + 1) / 2];
		for (int i = 0; i < digits.length(); i++) {
			// Even positions fill the low half of a byte and odd ones the high half, so "5551234"
			// gives 0x55, 0x15, 0x32, 0x04.
			octets[i / 2] |= (digits.charAt(i) - '0') << (i % 2 * 4);
		}
		if (digits.length() % 2 == 1) {
			// An odd count fills the unused high half with 0xF, turning that last 0x04 into 0xF4.
			octets[octets.length - 1] |= 0xF0;
		}
		return octets;
	}

	/** GSM 7-bit packing: letters, digits and spaces are the same in the GSM alphabet. */
	private static byte[] septets(String text) {
		// n characters need n*7 bits, rounded up to whole bytes: three characters take 21 bits in
		// 3 bytes.
		byte[] packed = new byte[(text.length() * 7 + 7) / 8];
		for (int i = 0, bit = 0; i < text.length(); i++, bit += 7) {
			packed[bit / 8] |= text.charAt(i) << (bit % 8);
			// A character that starts at bit offset 0 or 1 fits in its byte; from offset 2 on, its
			// top bits spill into the next byte. For example, "ab" packs to 0x61, 0x31.
			if (bit % 8 > 1) {
				packed[bit / 8 + 1] |= text.charAt(i) >> (8 - bit % 8);
			}
		}
		return packed;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes are not kept: insert gives null, and delete and update report no rows changed.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
