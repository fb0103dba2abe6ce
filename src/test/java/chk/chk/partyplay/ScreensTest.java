/*
 * Robolectric tests of the settings, display and about screens, each reached the way a user would,
 * through a menu item on the main screen, by open(). Before each test the Phone helper is set up
 * and its shared preferences are cleared, so every screen starts from its defaults. tap() clicks a
 * preference as a list row would, and redAt() reads which colour a character is drawn in. The
 * settings test then checks that the preferences those taps write change which texts get answered
 * and which player package receives the play press.
 */
package chk.chk.partyplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		// Clearing runs after Phone.setUp(), so the checkbox states asserted in the settings test
		// are the screen's own defaults rather than values left by an earlier test.
		Phone.prefs().edit().clear().commit();
		app = RuntimeEnvironment.getApplication();
	}

	/** Opens a screen from the main screen's menu. */
	<T extends Activity> T open(int menuItem, Class<T> screen) {
		// Clicking the menu item only queues an intent on the application; the screen is then
		// built from that same intent, so it receives whatever extras the main screen put on it.
		shadowOf(Robolectric.buildActivity(MyMediaPlayer.class).setup().get()).clickMenuItem(menuItem);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/**
	 * Finds the adapter position whose item is the very preference object for key and clicks that
	 * row, which toggles a checkbox or opens a list dialog; an unknown key matches no row and does
	 * nothing.
	 */
	static void tap(Settings settings, String key) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			if (screen.getRootAdapter().getItem(i) == settings.findPreference(key)) {
				screen.onItemClick(null, null, i, 0);
			}
		}
	}

	/**
	 * Of the colour spans covering the single character at offset, the last one's colour is
	 * returned; with no span there the array is empty and the index throws.
	 */
	static int redAt(TextView view, int offset) {
		ForegroundColorSpan[] spans = ((Spanned) view.getText()).getSpans(offset, offset + 1, ForegroundColorSpan.class);
		return spans[spans.length - 1].getForegroundColor();
	}

	@Test
	public void settingsWriteWhatTheReceiverAndServiceObey() throws Exception {
		ResolveInfo player = new ResolveInfo();
		player.activityInfo = new ActivityInfo();
		player.activityInfo.packageName = "com.example.player";
		player.nonLocalizedLabel = "Example Player";
		// Registers one app that can view audio files, so the player list shown for
		// MusicPlayerPackage has exactly one entry, which clickOnItem(0) later picks.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.fromFile(new File("/some/path/to/a/file")), "audio/*"), player);
		Settings settings = open(R.id.settings, Settings.class);
		assertTrue(((CheckBoxPreference) settings.findPreference("unknownnumbers")).isChecked());
		assertTrue(((CheckBoxPreference) settings.findPreference("5555678")).isChecked());
		assertEquals("Bob", settings.findPreference("5555678").getTitle());

		// PartyMode starts unchecked, so this first request gets no reply; after the tap the same
		// text is answered.
		Phone.text("5551234", "play neon summer");
		assertNull(Phone.reply(0));
		tap(settings, "PartyMode");
		Phone.text("5551234", "play neon summer");
		assertTrue(Phone.reply(0).contains("Neon Summer"));
		// Unchecking this contact's box stops its requests from being answered.
		tap(settings, "5555678");
		Phone.text("5555678", "play neon summer");
		assertNull(Phone.reply(0));
		for (String key : new String[] {"LocalAllowed", "YouTubeAllowed", "YouTubeRevert"}) {
			tap(settings, key);
			assertTrue(Phone.prefs().getBoolean(key, false));
		}

		tap(settings, "MusicPlayerPackage");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The song file is given a 1000 ms duration and music is reported active before the
		// request reaches the service, and the looper runs for one second, so the play press is
		// sent to the player chosen above.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/Neon Summer.mp3"), new MediaInfo(1000, 0));
		shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
		Phone.deliverToService();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("com.example.player", MyMediaPlayerServiceTest.playPresses(app).get(0).getPackage());
	}

	@Test
	public void displayScreenShowsThePhonesNumber() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5551234");
		DisplayScreen screen = open(R.id.display_screen, DisplayScreen.class);
		TextView text = screen.findViewById(R.id.displayMessageTV);
		assertEquals("To request, text play <song name>, or youtube <video name>, to 5551234.\n\nEnjoy the party!", text.getText().toString());
		// In the expected text, offset 17 is the p of play, 38 is the y of youtube and 63 is the
		// first digit of 5551234.
		assertEquals(Color.RED, redAt(text, 17));
		assertEquals(Color.RED, redAt(text, 38));
		assertEquals(Color.RED, redAt(text, 63));
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		((ViewGroup) text.getParent()).getChildAt(1).performClick();
		assertTrue(screen.isFinishing());

		// With no line number known, the message falls back to the words "to this number".
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(null);
		screen = Robolectric.buildActivity(DisplayScreen.class).setup().get();
		assertTrue(((TextView) screen.findViewById(R.id.displayMessageTV)).getText().toString().contains(", to this number."));
	}

	@Test
	public void aboutHighlightsTheCommandsAndRates() {
		About about = open(R.id.about, About.class);
		TextView text = about.findViewById(R.id.textView1);
		// Characters 229 to 271 are the 42-character command block; 229 starts play and 250 (229 +
		// 21) starts youtube.
		assertEquals("play <song title>\nor\nyoutube <video title>", text.getText().toString().substring(229, 271));
		assertEquals(Color.RED, redAt(text, 229));
		assertEquals(Color.RED, redAt(text, 250));
		((ViewGroup) text.getParent()).getChildAt(1).performClick();
		Intent rate = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=chk.chk.partyplay", rate.getDataString());
	}
}
