/*
 * Sends the user to this app's system details settings screen when the dialog button is pressed.
 * Before opening it, a toast tells them to tap the permissions entry.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.R;

public class PermissionSettingsListener implements DialogInterface.OnClickListener {

    public final ManageStudentList list;

    public PermissionSettingsListener(ManageStudentList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Open this app's info settings panel, where user can set settings
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", this.list.getPackageName(), null));
        // FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own task rather than on this
        // app's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Instruct user to tap on Permissions box
        ManageStudentList.showToast(this.list, this.list.getString(R.string.TapOnPermissonsBox));
        this.list.startActivity(intent);
    }
}
