package chk.chk.partyplay;

/**
 * A compile-time constant read directly by callers, so changing it needs a rebuild.
 */
public class DeveloperKey {
	// Enter your Google Developer Key in the following format:
	// "<your key here>"
	public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";                        
}
