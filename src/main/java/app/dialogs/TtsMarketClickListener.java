package app.dialogs;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

/**
 * TtsMarketClickListener — opens the Google Play Store listing for the
 * com.google.android.tts package.
 */
public class TtsMarketClickListener implements android.content.DialogInterface.OnClickListener {

    public final TeacherAidePro activity;

    public TtsMarketClickListener(TeacherAidePro activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("market://details?id=com.google.android.tts");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no store app available
        }
    }
}
