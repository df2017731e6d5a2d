/*
 * A dialog button with this listener only dismisses its dialog; the StudentPhotos argument is not
 * stored.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.StudentPhotos;

public class StudentPhotosNoOpListener implements DialogInterface.OnClickListener {

    public StudentPhotosNoOpListener(StudentPhotos screen) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
