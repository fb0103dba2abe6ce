/*
 * Takes a search typed from the home-screen widget; the keyboard's search action or the click
 * handler passes non-empty text to MyMediaPlayer under the FROM_WIDGET extra and closes this
 * screen.
 */
package chk.chk.partyplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class SearchYouTubeFromWidget extends Activity{

	EditText searchEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchyoutube);
		
		searchEditText = this.findViewById(R.id.youtube_edit_text);
		
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {   
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;                                      
	            // Only the search action is consumed; returning false leaves other editor actions
	            // to default handling.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	            	sendYouTubeSong();
	                handled = true;
	            }
	            return handled;
	        }
	    });
	}

	private void sendYouTubeSong() {
		// Empty text is ignored and the screen stays open.
		if(!searchEditText.getText().toString().equals("")){

			Intent intent = new Intent(this,
	                MyMediaPlayer.class);
			intent.putExtra(MyMediaPlayerService.FROM_WIDGET, searchEditText.getText().toString());
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Public with a single View parameter, the signature an android:onClick layout attribute
	 * requires.
	 */
	public void playYouTubeVideoClicked(View v) {
		sendYouTubeSong();
		
	}
	

}
