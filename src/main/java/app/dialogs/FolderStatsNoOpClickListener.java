/*
 * Dialog button listener that does nothing when clicked; the constructor takes a
 * SettingsFolderStats but keeps no reference to it.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;

/**
 * No-op click listener for a SettingsFolderStats dialog.
 */
public class FolderStatsNoOpClickListener implements android.content.DialogInterface.OnClickListener {

    public FolderStatsNoOpClickListener(SettingsFolderStats activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
