/*
 * Dialog click listener that opens the bulk email options settings screen, forwarding the
 * launching activity's display and market settings as intent extras.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.teacheraidepro3.SettingsBulkEmailOptions;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

/**
 * BulkEmailOptionsLauncher — click listener that launches SettingsBulkEmailOptions.
 */
public class BulkEmailOptionsLauncher implements android.content.DialogInterface.OnClickListener {

    public final TeacherAidePro activity;

    public BulkEmailOptionsLauncher(TeacherAidePro activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, SettingsBulkEmailOptions.class);
        // The receiving activity reads these four values by the keys "scale", "deviceType",
        // "market" and "darkMode", so the key strings must match on both sides.
        intent.putExtra("scale", activity.scale);
        intent.putExtra("deviceType", activity.deviceType);
        intent.putExtra("market", activity.market);
        intent.putExtra("darkMode", activity.darkMode);
        activity.startActivity(intent);
    }
}
