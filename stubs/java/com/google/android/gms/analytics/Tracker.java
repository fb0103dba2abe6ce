package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for an Analytics tracker: it sends nothing.
 */
public class Tracker {

	public void send(Map<String, String> hit) {
	}
}
