package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageStudentList;

public class StudentListSortListener implements DialogInterface.OnClickListener {

    public final ManageStudentList list;

    public StudentListSortListener(ManageStudentList list) {
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dlg, int index) {
        list.selectedFileIndex = index;
        // The download task reads selectedFileIndex, so it must be set first.
        list.new DriveMasterListDownloadTask().execute("hi", null, null);
    }
}
