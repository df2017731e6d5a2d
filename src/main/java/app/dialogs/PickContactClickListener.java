/*
 * Opens the system contact picker for EditStudent once READ_CONTACTS is available. Before API 23
 * the permission is granted at install, so the picker starts directly. From API 23 on it checks
 * the runtime grant, shows an explanation dialog when the platform says a rationale is due, and
 * otherwise requests the permission. A picked contact returns to EditStudent's onActivityResult
 * with request code 10, and a direct permission answer goes to onRequestPermissionsResult with
 * code 101.
 */
package app.dialogs;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.apps.ips.teacheraidepro3.EditStudent;
import com.apps.ips.teacheraidepro3.R;

public class PickContactClickListener implements DialogInterface.OnClickListener {

    public final EditStudent student;

    public PickContactClickListener(EditStudent student) {
        this.student = student;
    }

    @Override
    public void onClick(DialogInterface dlg2, int c) {

        // this part is used to get the contact info
        if (Build.VERSION.SDK_INT < 23) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            student.startActivityForResult(intent, 10);

        } else if (ContextCompat.checkSelfPermission(student, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            student.startActivityForResult(intent, 10);

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(student, Manifest.permission.READ_CONTACTS)) {

            // permission was denied previously so an explanation is needed
            String permissionNecessaryPart1 = student.getString(R.string.ApproveContacts);
            String permissionNecessaryPart2 = student.getString(R.string.AreYouSureDenyPermission);

            String mainMessage = permissionNecessaryPart1 + "\n\n" + permissionNecessaryPart2;
            AlertDialog.Builder builder = new AlertDialog.Builder(student);
            builder.setTitle(student.getString(R.string.PermissionDenied));
            // Retry gets the same permission and request code 101 as the direct request in the
            // last branch, and the negative button gets StudentEditDismissListener.
            builder.setMessage(mainMessage).setCancelable(true)
                    .setPositiveButton(student.getString(R.string.Retry), new PermissionRequestListener(student, Manifest.permission.READ_CONTACTS, 101))
                    .setNegativeButton(student.getString(R.string.ImSure), new StudentEditDismissListener(student));
            AlertDialog alertDialog = builder.create();
            // show the alert
            alertDialog.show();


        } else {
            // Reached on a first request, or after a denial marked as final, in which case the
            // system may answer without showing any prompt.
            ActivityCompat.requestPermissions(student, new String[]{Manifest.permission.READ_CONTACTS},
                    101);
        }
    }
}
