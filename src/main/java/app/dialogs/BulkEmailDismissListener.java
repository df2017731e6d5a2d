/*
 * Dialog click listener whose handler takes no action, so pressing its button has no effect of its
 * own.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsBulkEmailOptions;

public class BulkEmailDismissListener implements DialogInterface.OnClickListener {

    public BulkEmailDismissListener(SettingsBulkEmailOptions options) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing here
    }
}
