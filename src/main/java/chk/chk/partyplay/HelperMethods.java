/*
 * Finds installed apps that can play audio by asking the package manager which activities accept a
 * view intent for an audio file. Each match becomes an AudioPlayerApp holding its label and
 * package name. One further fixed package is then appended if a lookup by name finds it installed.
 */
package chk.chk.partyplay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HelperMethods {

    public static ArrayList<AudioPlayerApp> getAllAudioPlayerAppsInstalled(Context context) {
        ArrayList<AudioPlayerApp> audioPlayerApps = new ArrayList<AudioPlayerApp> ();
        PackageManager packageManager = context.getPackageManager();
        Intent resolve_intent = new Intent();
        resolve_intent.setAction(Intent.ACTION_VIEW);
        // Resolution matches on the file scheme and the audio MIME type, so the path need not
        // exist.
        resolve_intent.setDataAndType(Uri.fromFile(new File("/some/path/to/a/file")), "audio/*");
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(resolve_intent,0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            audioPlayerApps.add(new AudioPlayerApp(resolveInfo.loadLabel(packageManager).toString(), resolveInfo.activityInfo.packageName));
        }
        //check and add spotify as app
        if (HelperMethods.isPackageInstalled("com.spotify.music", context)) {
            audioPlayerApps.add(new AudioPlayerApp("Spotify", "com.spotify.music"));
        }
        return audioPlayerApps;
    }


    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Throws NameNotFoundException for an absent package, the only way to get false; the
            // returned info is discarded.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
