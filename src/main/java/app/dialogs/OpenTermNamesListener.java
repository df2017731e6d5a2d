/*
 * Bound to a view inside a dialog built by the main activity; a click starts the term names screen
 * and then closes that dialog, which is why both references are kept. Unlike the cloud account
 * launcher, it passes the current year in place of the market value.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.apps.ips.teacheraidepro3.SettingsTermNames;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

/** On click launches SettingsTermNames, forwarding the scale, device type, current year and dark mode extras, then dismisses the dialog */
public class OpenTermNamesListener
        implements View.OnClickListener
{
    public final TeacherAidePro app;
    public final Dialog dialog;

    public OpenTermNamesListener(TeacherAidePro app, Dialog dialog)
    {
        this.app = app;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        Intent startTermNames = new Intent(app, SettingsTermNames.class);
        startTermNames.putExtra("scale", app.scale);
        startTermNames.putExtra("deviceType", app.deviceType);
        startTermNames.putExtra("currentYear", app.currentYear);
        startTermNames.putExtra("darkMode", app.darkMode);
        app.startActivity(startTermNames);
        // The dialog is dismissed after the launch call, so it closes once the new screen has been
        // requested.
        dialog.dismiss();
    }
}
