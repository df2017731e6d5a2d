/*
 * Dialog button listener that does nothing when clicked; the constructor takes a SettingsTermNames
 * but keeps no reference to it.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsTermNames;

/**
 * No-op click listener for a SettingsTermNames dialog.
 */
public class SettingsTermNamesNoOpClickListener implements android.content.DialogInterface.OnClickListener {

    public SettingsTermNamesNoOpClickListener(SettingsTermNames names) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
