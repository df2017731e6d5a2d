package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class RateAppListener implements DialogInterface.OnClickListener {

    public final TeacherAidePro app;

    public RateAppListener(TeacherAidePro app) {
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Remember this prompt for later then send user to the store
        long durationLong = 1000L * 60 * 60 * 24 * 180; //180 days from now
        // Pushes the next review prompt 180 days out: 1000 * 60 * 60 * 24 * 180 = 15,552,000,000
        // ms.
        app.editor.putLong("lastReviewPromptMS", (System.currentTimeMillis() + durationLong));
        // commit() writes synchronously, so the value is stored before the store app opens.
        app.editor.commit();
        // Load the correct Play/App store
        Uri uri;
        if (app.market.equals("Google")) {
            uri = Uri.parse("market://details?id=com.apps.ips.teacheraidepro3");
        } else if (app.market.equals("Amazon")) {
            uri = Uri.parse("amzn://apps/android?p=com.apps.ips.teacheraidepro3");
        } else {
            // Any market other than Google or Amazon falls through to the Samsung store.
            uri = Uri.parse("samsungapps://ProductDetail/com.apps.ips.teacheraidepro3");
        }
        app.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        if (app.market.equals("Google")) {
            //Instruct user to scroll down to rate
            app.showMessage(app.getString(R.string.ScrollDownToRateApp));
        }
    }
}
