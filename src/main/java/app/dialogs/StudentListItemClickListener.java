package app.dialogs;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * StudentListItemClickListener — click listener for a row in a ManageStudentList
 * bottom-sheet dialog.
 * Calls importMasterList(position) and then dismisses the dialog.
 */
public class StudentListItemClickListener implements android.view.View.OnClickListener {

    public final ManageStudentList list;
    public final int position;
    public final BottomSheetDialog dialog;

    public StudentListItemClickListener(ManageStudentList list, int position, BottomSheetDialog dialog) {
        this.list = list;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(android.view.View view) {
        // The import runs first, so the sheet stays visible until importMasterList returns.
        // Dismissing happens only afterwards.
        list.importMasterList(position);
        dialog.dismiss();
    }
}
