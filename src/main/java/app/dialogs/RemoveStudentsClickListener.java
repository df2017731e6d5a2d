package app.dialogs;

import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * "Remove students" in the master-list sheet: deletes from this year's master list every student
 * that no class of the year holds, together with the student's profile.
 */
public class RemoveStudentsClickListener implements View.OnClickListener {

    public final ManageStudentList list;
    public final BottomSheetDialog sheet;

    public RemoveStudentsClickListener(ManageStudentList list, BottomSheetDialog sheet) {
        this.list = list;
        this.sheet = sheet;
    }

    @Override
    public void onClick(View v) {
        sheet.dismiss();
        String kept = " ,";
        for (int s = 0; s < list.studentCount; s++) {
            String studentInfo = list.studentFirstNames[s] + "," + list.studentLastNames[s] + "," + list.studentIds[s] + ",";
            // The same search as removeStudent: every term and period of the current year.
            boolean inClass = false;
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < list.maxPeriods; j++) {
                    int key = 10000 * list.currentYear + i * 100 + j;
                    if (list.prefs.getString("classStudentNames" + key, " , ").contains("," + studentInfo)) {
                        inClass = true;
                    }
                }
            }
            if (inClass) {
                kept = kept + studentInfo;
            } else {
                list.prefsEditor.remove("year" + list.currentYear + list.studentFirstNames[s] + list.studentLastNames[s] + list.studentIds[s]);
            }
        }
        list.prefsEditor.putString("allStudentsList" + list.currentYear, kept + " ");
        list.prefsEditor.commit();

        list.loadStudentLists();
        list.filterStudents(list.searchField.getText().toString());
        list.updateRowColors();
    }
}
