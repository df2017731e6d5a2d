/*
 * Closes the given BottomSheetDialog on click, and the ManageStudentList argument is not kept.
 * this.view is needed because the onClick parameter shadows the field.
 */
package app.dialogs;

import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class DismissSheetListener implements android.view.View.OnClickListener {
    public final BottomSheetDialog view;

    public DismissSheetListener(ManageStudentList list, BottomSheetDialog view) {
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        this.view.dismiss();
    }
}
