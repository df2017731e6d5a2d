/*
 * Holds an EditStudent screen and a pending flag that starts false; no callback methods are
 * overridden here.
 */
package app.dialogs;

import com.apps.ips.teacheraidepro3.EditStudent;

public class EditStudentCallback implements EditStudent.UploadCallback {

    public final EditStudent student;
    public boolean pending;

    public EditStudentCallback(EditStudent student) {
        this.student = student;
        pending=false;
    }

}
