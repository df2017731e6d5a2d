/*
 * Asks the system for one runtime permission on behalf of the student edit screen when the dialog
 * button is pressed. The result reaches that activity's permission callback, tagged with the
 * stored request code.
 */
package app.dialogs;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.apps.ips.teacheraidepro3.EditStudent;

public class PermissionRequestListener implements DialogInterface.OnClickListener {

    public final EditStudent student;
    public final String permission;
    public final int requestCode;

    public PermissionRequestListener(EditStudent student, String permission, int requestCode) {
        this.student = student;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Request the permission
        ActivityCompat.requestPermissions(student, new String[]{this.permission}, this.requestCode);
    }
}
