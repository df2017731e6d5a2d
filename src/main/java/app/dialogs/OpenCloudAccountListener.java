/*
 * Opens the cloud account settings screen from a dialog button, passing the main activity's scale,
 * device type, market and dark mode as intent extras. The button index is ignored, so any button
 * wired to this listener has the same effect.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.teacheraidepro3.SettingsCloudAccount;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

/** On click launches SettingsCloudAccount, forwarding the scale, device type, market and dark mode extras */
public class OpenCloudAccountListener
        implements DialogInterface.OnClickListener
{
    public final TeacherAidePro app;

    public OpenCloudAccountListener(TeacherAidePro app)
    {
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Intent startQuickNotes = new Intent(app, SettingsCloudAccount.class);
        startQuickNotes.putExtra("scale", app.scale);
        startQuickNotes.putExtra("deviceType", app.deviceType);
        startQuickNotes.putExtra("market", app.market);
        startQuickNotes.putExtra("darkMode", app.darkMode);
        app.startActivity(startQuickNotes);
    }
}
