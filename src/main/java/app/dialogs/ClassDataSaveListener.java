/*
 * Copies a class's stored setup from the previous term into the current class when the dialog
 * button is pressed. Source keys end in year*10000 + (term-1)*100 + class; for year 3, term 2,
 * class 4, that is 30104. Each value is written under the same prefix followed by the activity's
 * classKey, through the shared editor. The class name is carried over first, then student names,
 * seating data, grading switches, weights, custom grades and grade scales. The edits then go to
 * commitAndCreateRefreshTask, and refreshClassLabels and loadClass(true) run afterwards.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.helpers.Helpers;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class ClassDataSaveListener implements DialogInterface.OnClickListener {
    public final TeacherAidePro teacher;

    public ClassDataSaveListener(TeacherAidePro teacher) {
        this.teacher = teacher;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index of the class whose stored data is copied
        int newIndex = (this.teacher.currentTerm - 1) * 100 + this.teacher.currentYear * 10000 + this.teacher.currentClass;
        // Class-name list of the previous term, which is copied from: key year*100 + (term - 1),
        // so year 3, term 2 reads 301.
        int oldIndex = this.teacher.currentTerm - 1 + this.teacher.currentYear * 100;
        // Stored class names
        String[] oldArray = Helpers.getPrefSplit("cn", oldIndex, this.teacher.prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        // Field 0 of the split list is the leading blank, so class c sits at field c + 1. An empty
        // field means no name was stored and leaves the current name unchanged.
        if (!oldArray[this.teacher.currentClass + 1].equals("")) {
            this.teacher.classNames[this.teacher.currentClass] = oldArray[this.teacher.currentClass + 1];
            // Stored names keep commas encoded as *!, so they are turned back into commas only for
            // the title view; classNames keeps the encoded form.
            this.teacher.classTitleView.setText(this.teacher.classNames[this.teacher.currentClass].replace("*!", ","));
            String studentNames = " ";
            // The rebuilt list always holds all 20 class names and starts from a single space,
            // keeping the layout the read above expects (class c at field c + 1).
            for (int i = 0; i < 20; i++) {
                studentNames = Helpers.newBuilderPair(studentNames, ",").append(this.teacher.classNames[i]).toString();
            }
            // The name list is written under the current term's key, year*100 + term (302 in the
            // example above), the key every other reader of "cn" uses.
            oldIndex = this.teacher.currentYear * 100 + this.teacher.currentTerm; // reuse var when no longer needed
            String outString = Helpers.concatInt("cn", oldIndex);
            Helpers.putPrefConcat(studentNames, ", ", this.teacher.editor, outString);
        }
        String oldString;
        SharedPreferences.Editor editor;
        // Student full names
        oldString = Helpers.getPrefString("classStudentNames", newIndex, this.teacher.prefs, " , ");
        editor = this.teacher.editor;
        Helpers.appendIntAndPutString(Helpers.newBuilderWith("classStudentNames"), this.teacher.classKey, editor, oldString);
        // Seating coordinates
        oldString = Helpers.getPrefString("seatCoordinates", newIndex, this.teacher.prefs, " , ");
        editor = this.teacher.editor;
        Helpers.appendIntAndPutString(Helpers.newBuilderWith("seatCoordinates"), this.teacher.classKey, editor, oldString);
        // Second set of seat coordinates
        if (this.teacher.prefs.contains("seatCoordinatesTwo" + newIndex)) {
            oldString = Helpers.getPrefString("seatCoordinatesTwo", newIndex, this.teacher.prefs, " , ");
            editor = this.teacher.editor;
            Helpers.appendIntAndPutString(Helpers.newBuilderWith("seatCoordinatesTwo"), this.teacher.classKey, editor, oldString);
        }
        // Seating chart template IDs
        if (this.teacher.prefs.contains("seatingChartTemplateInt" + newIndex)) {
            // Template IDs are stored as ints, so they are copied with getInt and putInt; the 0
            // fallback is never reached because contains was checked first.
            int stringInt = this.teacher.prefs.getInt("seatingChartTemplateInt" + newIndex, 0);
            this.teacher.editor.putInt(Helpers.newBuilderWith("seatingChartTemplateInt").append(this.teacher.classKey).toString(), stringInt);
        }
        if (this.teacher.prefs.contains("seatingChartTemplateIntTwo" + newIndex)) {
            int stringInt = this.teacher.prefs.getInt("seatingChartTemplateIntTwo" + newIndex, 0);
            this.teacher.editor.putInt(Helpers.newBuilderWith("seatingChartTemplateIntTwo").append(this.teacher.classKey).toString(), stringInt);
        }
        // Standards / Weighted / Categories enable or disable
        boolean oldBoolean = this.teacher.prefs.getBoolean("standardEnabled" + newIndex, false);
        this.teacher.editor.putBoolean(Helpers.newBuilderWith("standardEnabled").append(this.teacher.classKey).toString(), oldBoolean);
        oldBoolean = this.teacher.prefs.getBoolean("weightingEnabled" + newIndex, false);
        this.teacher.editor.putBoolean(Helpers.newBuilderWith("weightingEnabled").append(this.teacher.classKey).toString(), oldBoolean);
        oldBoolean = this.teacher.prefs.getBoolean("categoryEnabled" + newIndex, false);
        this.teacher.editor.putBoolean(Helpers.newBuilderWith("categoryEnabled").append(this.teacher.classKey).toString(), oldBoolean);
        // Weighted values
        oldString = Helpers.getPrefString("w", newIndex, this.teacher.prefs, " , ");
        editor = this.teacher.editor;
        Helpers.appendIntAndPutString(Helpers.newBuilderWith("w"), this.teacher.classKey, editor, oldString);
        // Custom grades
        if (this.teacher.prefs.contains("customGrades" + newIndex)) {
            oldString = Helpers.getPrefString("customGrades", newIndex, this.teacher.prefs, " , ");
            editor = this.teacher.editor;
            Helpers.appendIntAndPutString(Helpers.newBuilderWith("customGrades"), this.teacher.classKey, editor, oldString);
        }
        // Grade scales
        if (this.teacher.prefs.contains("gradeScale" + newIndex)) {
            oldString = Helpers.getPrefString("gradeScale", newIndex, this.teacher.prefs, " , ");
            editor = this.teacher.editor;
            Helpers.appendIntAndPutString(Helpers.newBuilderWith("gradeScale"), this.teacher.classKey, editor, oldString);
        }
        // Run the follow-up task with the pending edits
        Helpers.commitAndCreateRefreshTask(teacher.editor, teacher, teacher, null).execute(new String[]{"hi", null, null});

        teacher.refreshClassLabels();
        teacher.loadClass(true);
    }
}
