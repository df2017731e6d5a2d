/*
 * Switches the main screen to year index 2 and reloads everything for it. The current state is
 * saved before currentYear changes, and the new year is committed to prefs. Then the year, class
 * settings and student data are loaded, the labels and the table are rebuilt, a LoadDataTask is
 * started and the dialog is closed.
 */
package app.dialogs;

import android.app.Dialog;
import android.view.View;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class YearResetClickListener implements View.OnClickListener {
    public final TeacherAidePro teacherAide;
    public final Dialog dialog;

    public YearResetClickListener(TeacherAidePro teacherAide, Dialog dialog) {
        this.teacherAide = teacherAide;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        teacherAide.progressDialog.show();
        teacherAide.saveState();
        teacherAide.currentYear = 2;
        teacherAide.prefsEditor.putInt("currentYear", 2);
        teacherAide.prefsEditor.commit();
        teacherAide.invalidateOptionsMenu();
        teacherAide.loadYear();
        // classKey packs year, term and class as digits; for example, year 2, term 1 and class 4
        // give 20104. The fields stay apart only while term and class are below 100.
        teacherAide.classKey = (teacherAide.currentYear * 10000) + (teacherAide.currentTerm * 100) + teacherAide.currentClass;
        teacherAide.loadClassSettings();
        teacherAide.loadStudentData();
        teacherAide.yearTextView.setText(teacherAide.yearNames[teacherAide.currentYear]);
        // Stored names hold "*!" in place of commas, and these are turned back into commas for
        // display.
        teacherAide.termTextView.setText(teacherAide.termNames[teacherAide.currentTerm].replace("*!", ","));
        teacherAide.classTextView.setText(teacherAide.classNames[teacherAide.currentClass].replace("*!", ","));
        teacherAide.selectedRow = -1;
        teacherAide.selectedColumn = -1;
        teacherAide.buildTable();
        teacherAide.new LoadDataTask(null).execute("hi", null, null);
        teacherAide.updateMenus();
        teacherAide.showPanel(true);
        dialog.dismiss();
    }
}
