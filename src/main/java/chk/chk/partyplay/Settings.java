/*
 * Keeps its values in the "PartyPlayPrefs" file and lists every phone contact as a guest checkbox.
 * It also lets the user pick the music player from a dialog of installed audio apps.
 */
package chk.chk.partyplay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Writes into "PartyPlayPrefs" the settings that SmsReceiver and MyMediaPlayerService read.
 */
public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before addPreferencesFromResource, or the preferences would load from and save
		// to the default file.
		getPreferenceManager().setSharedPreferencesName("PartyPlayPrefs");
		addPreferencesFromResource(R.xml.settings);
		// Runs after the XML is inflated, because the "guests" category it fills is declared in
		// that resource.
		addGuests();
		findPreference("MusicPlayerPackage").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				pickMusicPlayer(preference);
				return true;
			}
		});
	}

	/**
	 * One box per contact, keyed as SmsReceiver looks the contact up: the number reduced to digits.
	 */
	private void addGuests() {
		PreferenceCategory guests = (PreferenceCategory) findPreference("guests");
		Cursor contacts = getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
		// A null cursor leaves the category with only what the XML declares.
		if (contacts == null) {
			return;
		}
		while (contacts.moveToNext()) {
			CheckBoxPreference guest = new CheckBoxPreference(this);
			guest.setKey(SmsReceiver.getIntegerString(contacts.getString(1)));
			guest.setTitle(contacts.getString(0));
			guest.setSummary(contacts.getString(1));
			// A contact that was never toggled reads as checked.
			guest.setDefaultValue(true);
			guests.addPreference(guest);
		}
		contacts.close();
	}

	private void pickMusicPlayer(final Preference preference) {
		final AudioPlayerAppsAdapter apps = new AudioPlayerAppsAdapter(this, R.layout.audio_player_apps_row, HelperMethods.getAllAudioPlayerAppsInstalled(this));
		new AlertDialog.Builder(this).setTitle(R.string.music_player).setAdapter(apps, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Saved under the preference's own key, so the stored value is the package name
				// while the summary shows the app's label.
				preference.getEditor().putString("MusicPlayerPackage", apps.getItem(which).getPackageName()).commit();
				preference.setSummary(apps.getItem(which).getAppName());
			}
		}).show();
	}
}
