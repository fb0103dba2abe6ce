package chk.chk.partyplay;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Arrays;

/**
 * Every instance of this widget gets the same click action, which opens the YouTube search screen.
 */
public class MyWidget extends AppWidgetProvider{

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
        Log.i("ExampleWidget", "Updating widgets " + Arrays.toString(appWidgetIds));

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];

          // Create an Intent to launch SearchYouTubeFromWidget
    		Intent intent = new Intent(context, SearchYouTubeFromWidget.class);
   			// NEW_TASK is needed outside an activity context. CLEAR_TASK starts the search in a
   			// fresh task.
   			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            // Get the layout for the App Widget and attach an on-click listener
            // to the search text view
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_file);
            views.setOnClickPendingIntent(R.id.searchYouTubeTextView, pendingIntent);

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
	}
	
	
	

}
