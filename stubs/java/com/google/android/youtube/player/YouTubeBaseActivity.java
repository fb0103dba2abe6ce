package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API's activity base, which no registry here serves.
 * The stand-in player view needs nothing from its activity.
 */
public class YouTubeBaseActivity extends Activity {
}
