/*
 * Dialog button handler that keeps no reference and runs no code when a button is pressed.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsAdvisors;

public class SettingsAdvisorsClickListener implements DialogInterface.OnClickListener {
    public SettingsAdvisorsClickListener(SettingsAdvisors settingsAdvisors) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

    }
}
