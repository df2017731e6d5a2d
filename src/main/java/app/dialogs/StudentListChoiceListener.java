/*
 * Stores the tapped row in selectedFileIndex and then starts a DropboxDownloadTask bound to the
 * same ManageStudentList, so the index is already set when the task begins.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

public class StudentListChoiceListener implements DialogInterface.OnClickListener {

    public final ManageStudentList list;

    public StudentListChoiceListener(ManageStudentList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dlg, int index) {
        list.selectedFileIndex = index;
        list.new DropboxDownloadTask().execute("hi", null, null);
    }
}
