/*
 * Robolectric tests of the YouTube search that starts from the home-screen widget. Text searched
 * there ends with the first hit queued in the service, while empty text starts nothing.
 */
package chk.chk.partyplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class MyWidgetTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void widgetSearchQueuesTheFirstYouTubeHit() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widget = widgets.createWidget(MyWidget.class, R.layout.widget_file);
		// Clicking the widget's search field starts the search activity, which the test then
		// builds from that intent.
		widgets.getViewFor(widget).findViewById(R.id.searchYouTubeTextView).performClick();
		SearchYouTubeFromWidget search = Robolectric.buildActivity(SearchYouTubeFromWidget.class, shadowOf(app).getNextStartedActivity()).setup().get();

		EditText text = search.findViewById(R.id.youtube_edit_text);
		text.setText("paper lanterns");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(search.isFinishing());
		// Building the player screen from the intent the search started runs its widget search on
		// a background thread.
		Robolectric.buildActivity(MyMediaPlayer.class, shadowOf(app).getNextStartedActivity()).setup();
		// The search thread calls the local YouTube API server that Phone.setUp started, so the
		// test polls for the resulting service start.
		Phone.awaitService("PP_NEW_YOUTUBE_SONG");
		Phone.deliverToService();

		Song queued = MyMediaPlayer.SongQueue.getInstance().get(0);
		// The queued song carries the first hit's video id, title and view count.
		assertEquals("c2Hd9LmZt8u", queued.getYoutubeUrl());
		assertEquals("The Midnight Owls - Paper Lanterns (Official Video)", queued.getTitle());
		assertEquals("15560210", queued.getViewCount());
	}

	@Test
	public void emptySearchTextIsIgnored() {
		SearchYouTubeFromWidget search = Robolectric.buildActivity(SearchYouTubeFromWidget.class).setup().get();
		((ViewGroup) search.findViewById(R.id.youtube_edit_text).getParent()).getChildAt(1).performClick();
		assertFalse(search.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
