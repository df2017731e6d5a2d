/*
 * Switches the app to year 0 from a dialog button. It saves the current state, commits the new
 * year, and reloads year settings, class settings and students using a combined year, term and
 * class key. It then resets the selection, refreshes the views and dismisses the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.view.View;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class YearZeroClickListener implements View.OnClickListener {

    private final TeacherAidePro teacherAide;
    private final Dialog dialog;

    public YearZeroClickListener(TeacherAidePro teacherAide, Dialog dialog) {this.teacherAide = teacherAide; this.dialog = dialog;}

    @Override
    public void onClick(View v) {

        teacherAide.loadingDialog.show();

        // The save must come before currentYear changes so the data lands under the previous year.
        teacherAide.saveState();

        teacherAide.currentYear = 0;
        teacherAide.prefsEditor.putInt("currentYear", teacherAide.currentYear);
        teacherAide.prefsEditor.commit();

        teacherAide.invalidateOptionsMenu();

        teacherAide.loadYearSettings();

        // Year, term and class combined into a single key
        teacherAide.classKey = teacherAide.currentYear*10000+teacherAide.currentTerm*100+teacherAide.currentClass;

        // This needs classKey set first. Year 0, term 1 and class 4 give 104, and the parts stay
        // distinct only while term and class are below 100.
        teacherAide.loadClassSettings();

        teacherAide.loadStudents();

        teacherAide.yearText.setText(teacherAide.yearNames[teacherAide.currentYear]);
        teacherAide.termText.setText(teacherAide.termNames[teacherAide.currentTerm].replace("*!", ","));
        teacherAide.classText.setText(teacherAide.classNames[teacherAide.currentClass].replace("*!", ","));

        teacherAide.selectedRow = -1;
        teacherAide.selectedColumn = -1;

        teacherAide.refreshGrid();

        // A fresh task instance is needed because an AsyncTask can be executed only once.
        teacherAide.new LoadDataTask().execute("hi", null, null);

        teacherAide.updateLayout();

        teacherAide.refreshViews(true);

        dialog.dismiss();
    }
}
