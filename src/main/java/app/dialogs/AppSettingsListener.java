package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.EditStudent;
import com.apps.ips.teacheraidepro3.R;

/**
 * Sends the user to this app's system details page so the denied contacts permission can be
 * granted there; the EditStudent twin of PermissionSettingsListener.
 */
public class AppSettingsListener implements DialogInterface.OnClickListener {

    public final EditStudent student;

    public AppSettingsListener(EditStudent student) {
        this.student = student;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", student.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EditStudent.showToast(student, student.getString(R.string.TapOnPermissonsBox));
        student.startActivity(intent);
    }
}
