/*
 * Turns a tapped backup destination into one of three fixed location keys for the settings
 * activity's chooseLocation. The listener identifies the choice by the label text at the tapped
 * index, not by the index itself.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

/** Stores activity and options; on click passes "Device"/"Dropbox"/"Drive" to the activity by matching the chosen option string */
public class BackupTargetClickListener
        implements DialogInterface.OnClickListener
{
    public final SettingsBackupRestore activity;
    public final String[] options;

    public BackupTargetClickListener(SettingsBackupRestore activity, String[] options)
    {
        this.activity = activity;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Matching compares localized label text, so the options array may be in any order; a
        // label equal to none of the three strings leaves the tap with no effect.
        if (options[which].equals(activity.getString(R.string.Device)))
        {
            activity.chooseLocation("Device");
        }
        if (options[which].equals(activity.getString(R.string.Dropbox)))
        {
            activity.chooseLocation("Dropbox");
        }
        if (options[which].equals(activity.getString(R.string.Drive)))
        {
            activity.chooseLocation("Drive");
        }
    }
}
