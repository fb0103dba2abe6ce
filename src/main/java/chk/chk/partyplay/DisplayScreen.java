/*
 * Shows a message that embeds the device's own phone number and keeps the screen awake while the
 * activity exists. The number comes from the telephony service, or from a fallback string resource
 * when it reports none. For English locales, fixed-offset color and size spans style parts of the
 * message, and other languages get plain text. The back control and system back both finish the
 * activity, and onDestroy clears the keep-awake flag set in onCreate.
 */
package chk.chk.partyplay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Locale;

public class DisplayScreen extends Activity {
	TextView tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.displayscreen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        tv  = findViewById(R.id.displayMessageTV);
        TelephonyManager tMgr =(TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber;
        // getLine1Number can return null when the number is unknown; the fallback stops
        // concatenation from inserting the word null.
        if (tMgr.getLine1Number() == null)
        	phoneNumber = getString(R.string.this_number);
        else phoneNumber = tMgr.getLine1Number();
        
        Spannable wordtoSpan = new SpannableString(getString(R.string.display_screen1) + phoneNumber + 
    			getString(R.string.display_screen2));
        
        String lang = Locale.getDefault().getLanguage();
        // Offsets assume the English wording of both resources, with the number starting at
        // character 63.
        if (lang.equals("en")) {
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 17, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.DKGRAY), 34, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 38, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.DKGRAY), 59, 62, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 63, 63 + phoneNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            wordtoSpan.setSpan(new RelativeSizeSpan(1.9f), 37, 59, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordtoSpan.setSpan(new RelativeSizeSpan(2.6f), 16, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // For a 10-digit number the red span covers 63 to 73 and this size span 62 to 75.
            wordtoSpan.setSpan(new RelativeSizeSpan(1.5f), 62, 64 + phoneNumber.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        tv.setText(wordtoSpan);
    }
    
    public void back(View v) {
    	this.onBackPressed();
    }
    
    @Override
    public void onPause() {
		super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	finish();
    }
}
