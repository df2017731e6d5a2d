/*
 * Opens the app's store listing for rating, choosing the store by the activity's market value.
 * "Google" opens the Play Store only after confirming it is installed, "Amazon" opens the Amazon
 * Appstore, and any other value does nothing.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

import java.util.List;

/**
 * RateAppClickListener — opens the app's listing in the Google Play Store or
 * the Amazon Appstore, depending on the activity's market.
 */
public class RateAppClickListener implements android.content.DialogInterface.OnClickListener {

    public final TeacherAidePro activity;

    public RateAppClickListener(TeacherAidePro activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.market.equals("Google")) {
            // Check whether the Play Store is among the apps handling market:// links
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dummy"));
            PackageManager packageManager = activity.getPackageManager();
            boolean playStoreFound = false;
            List<ResolveInfo> list = packageManager.queryIntentActivities(marketIntent, 0);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).activityInfo.packageName.startsWith("com.android.vending")) {
                        playStoreFound = true;
                        break;
                    }
                }
            }
            if (playStoreFound) {
                Uri uri = Uri.parse("market://details?id=com.apps.ips.teacheraidepro3");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } else {
                // Without the Play Store, the user gets an alert instead of a link that another
                // store app would open.
                activity.showAlert(activity.getString(R.string.Alert),
                        activity.getString(R.string.NoPlayStoreAccess));
            }
        } else if (activity.market.equals("Amazon")) {
            Uri uri = Uri.parse("amzn://apps/android?p=com.apps.ips.teacheraidepro3");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }
}
