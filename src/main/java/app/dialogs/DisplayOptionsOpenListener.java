/*
 * Opens the display options settings screen when the dialog button is pressed. It passes the main
 * activity's scale, device type, market, dark mode flag and current year as intent extras, under
 * keys of the same names.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.teacheraidepro3.SettingsDisplayOptions;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class DisplayOptionsOpenListener implements DialogInterface.OnClickListener {

    public final TeacherAidePro app;

    public DisplayOptionsOpenListener(TeacherAidePro app) {
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intentOptions = new Intent(app, SettingsDisplayOptions.class);
        intentOptions.putExtra("scale", app.scale);
        intentOptions.putExtra("deviceType", app.deviceType);
        intentOptions.putExtra("market", app.market);
        intentOptions.putExtra("darkMode", app.darkMode);
        intentOptions.putExtra("currentYear", app.currentYear);
        app.startActivity(intentOptions);
    }
}
