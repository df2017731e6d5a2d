/*
 * A dialog button with this listener only dismisses its dialog; the SettingsFolderStats argument
 * is not stored.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsFolderStats;

public class FolderStatsNoOpListener implements DialogInterface.OnClickListener {

    public FolderStatsNoOpListener(SettingsFolderStats stats) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
