/*
 * Shows an about screen built from three string resources, enlarges and recolors two ranges of it
 * by fixed character offsets, and opens this app's store page when the rate action is used.
 */
package chk.chk.partyplay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

public class About extends Activity {
    TextView tv1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        tv1 = findViewById(R.id.textView1);
        Spannable wordtoSpan = new SpannableString(getString(R.string.about1) + getString(R.string.play) + " " + getString(R.string.about2));
        // These offsets are fixed positions in the joined text, so they line up only while the
        // resources keep their current lengths; each range is red then black, under one size span.
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 227, 233, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 234, 246, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new RelativeSizeSpan(1.6f), 227, 246, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 249, 257, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 258, 271, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new RelativeSizeSpan(1.6f), 249, 271, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        tv1.setText(wordtoSpan);
    }
    
    public void rate (View v) {
		// ActivityNotFoundException is thrown if no installed app handles the market URI scheme.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=chk.chk.partyplay")));
	}
}
