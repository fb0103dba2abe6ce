/*
 * Shows the play queue as list rows, reusing each row's views through a holder stored in the row's
 * tag. Row 0 is drawn as the song now playing, with the playing string before it, black text and a
 * faint white background. Every other row shows its position number in dark gray on a transparent
 * background. Under each title a caption shows who requested the song, and every row is disabled,
 * so the list doesn't respond to taps.
 */
package chk.chk.partyplay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Locale;

public class SongListArrayAdapter extends ArrayAdapter<Song> {

	Context context; 
	int layoutResourceId;    
	/**
	 * getView reads each song from this queue by its position.
	 */
	MyMediaPlayer.SongQueue data = null;

	public SongListArrayAdapter(Context context, int layoutResourceId, MyMediaPlayer.SongQueue songQueue) {
		super(context, layoutResourceId, songQueue);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = songQueue;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		RowHolder holder = null;

		if(row == null)
		{
			// The cast needs the context to be an Activity; any other Context throws
			// ClassCastException here.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new RowHolder();

			holder.txtTitle = row.findViewById(R.id.txtTitle);
			holder.txtContact = row.findViewById(R.id.txtRequestNumber);
			// Storing the holder lets recycled rows skip findViewById.
			row.setTag(holder);
		}
		else
		{
			holder = (RowHolder)row.getTag();
		}

		// If its playing
		if(position == 0) {
			Spannable spanPlaying = new SpannableString(context.getString(R.string.playing) + " (" + data.get(position).toString() + ")");

			if (Locale.getDefault().getLanguage().equals("")) {
				spanPlaying.setSpan(new ForegroundColorSpan(Color.RED), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanPlaying.setSpan(new RelativeSizeSpan(1.3f), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (Locale.getDefault().getLanguage().equals("")) {
				spanPlaying.setSpan(new ForegroundColorSpan(Color.RED), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanPlaying.setSpan(new RelativeSizeSpan(1.3f), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (Locale.getDefault().getLanguage().equals("")) {
				spanPlaying.setSpan(new ForegroundColorSpan(Color.RED), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanPlaying.setSpan(new RelativeSizeSpan(1.3f), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.txtTitle.setText(spanPlaying);

			holder.txtTitle.setTextColor(Color.BLACK);
			holder.txtContact.setTextColor(Color.BLACK);
			// Alpha 75 out of 255 makes the white about 29% opaque.
			row.setBackgroundColor(Color.argb(75, 255, 255, 255));
		} else {
			// A recycled row may still have the playing row's styling, so both branches reset the
			// background and both text colors.
			row.setBackgroundColor(Color.TRANSPARENT);
			// For example, position 2 holding local song "Song" by "Band" reads "2. Song - Band".
			holder.txtTitle.setText(position + ". " + data.get(position).toString());
			holder.txtTitle.setTextColor(Color.DKGRAY);
			holder.txtContact.setTextColor(Color.DKGRAY);

		}
		row.setEnabled(false);
		row.setFocusable(false);
		// The caption is the requested_by string, then ": ", then the text from getRequestString.
		holder.txtContact.setText(context.getString(R.string.requested_by) + ": " + getRequestString(data.get(position).getRequestingName(), data.get(position).getRequestingNumber()));

		return row;
	}

	public String getRequestString(String name, String number) {

		String contactString = "";

		// The match on "unknown" is exact and case-sensitive. A null name would throw
		// NullPointerException, but Song's constructor supplies a non-null fallback.
		if(name.equals("unknown"))
			contactString = context.getString(R.string.unknown_number);
		else
			contactString = name;

		return contactString;
	}

	static class RowHolder
	{
		TextView txtContact;
		TextView txtTitle;
	}


	@Override
	public boolean isEnabled(int position) {
		// Returns false for every position, so no row can be selected.
		return false;
	}

}
