/*
 * Fills list rows with app names, one AudioPlayerApp per position, using a single-TextView row
 * layout.
 */
package chk.chk.partyplay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class AudioPlayerAppsAdapter extends ArrayAdapter<AudioPlayerApp> {

    public AudioPlayerAppsAdapter(Context context, int resource, List<AudioPlayerApp> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AudioPlayerApp audioPlayerApp = getItem(position);

        if (audioPlayerApp != null) {
            // Inflates the row only when no recycled view is passed, otherwise reuses it; a null
            // item returns the given view unchanged.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.audio_player_apps_row, parent, false);
            }

            TextView name = convertView.findViewById(R.id.name);

            name.setText(audioPlayerApp.getAppName());

        }

        return convertView;
    }
}
