/*
 * Hands out Google Analytics trackers, one per TrackerName, each made on its first request and
 * then reused for the life of the application.
 */
package chk.chk.partyplay;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Keeps one Analytics tracker per TrackerName for the whole app.
 */
public class MyApplication extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	synchronized Tracker getTracker(TrackerName trackerId) {
		// Because the method is synchronized, two threads asking at once still create only one
		// tracker per id.
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTrackers.put(trackerId, analytics.newTracker(R.xml.global_tracker));
		}
		return mTrackers.get(trackerId);
	}
}
