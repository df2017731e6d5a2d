package app.dialogs;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * StudentListDismissListener — click listener for a ManageStudentList
 * bottom-sheet dialog.
 * Dismisses the dialog and starts the list's background task.
 */
public class StudentListDismissListener implements android.view.View.OnClickListener {

    public final ManageStudentList list;
    public final BottomSheetDialog dialog;

    public StudentListDismissListener(ManageStudentList list, BottomSheetDialog dialog) {
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public void onClick(android.view.View view) {
        // The sheet is dismissed before the task starts. The task is the Drive file listing, and "hi" is
        // passed as its first parameter.
        dialog.dismiss();
        list.new DriveFileListTask().execute("hi", null, null);
    }
}
