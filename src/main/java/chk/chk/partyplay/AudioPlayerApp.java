package chk.chk.partyplay;

/**
 * An installed app that plays audio: its label and its package name.
 */
public class AudioPlayerApp {

	private final String appName;
	private final String packageName;

	public AudioPlayerApp(String appName, String packageName) {
		this.appName = appName;
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public String getPackageName() {
		return packageName;
	}
}
