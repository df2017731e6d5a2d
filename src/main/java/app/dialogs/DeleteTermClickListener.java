package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SettingsTermNames;

/**
 * Deletes all data of one term of the selected year: for each of its 20 classes
 * (classKey = year*10000 + term*100 + class) the roster, attendance days, class notes,
 * assignments, grading settings and seating/group data, and for each student on the roster the
 * attendance, comments, scores and notes; then the term's class names and Classroom ids
 * (termKey = year*100 + term) and the term's name, so its row shows the default name again.
 */
public class DeleteTermClickListener implements DialogInterface.OnClickListener {

    public final SettingsTermNames names;
    public final int term;

    public static final String[] classKeys = {"classStudentNames", "date", "classNotes", "title", "Adescription", "Adate",
            "mxp", "Acat", "AclassroomId", "categoryEnabled", "weightingEnabled", "standardEnabled", "w", "customGrades",
            "gradeScale", "seatCoordinates", "seatCoordinatesTwo", "seatingChartTemplateInt", "seatingChartTemplateIntTwo",
            "groupStudents"};
    public static final String[] studentKeys = {"attendance", "attendanceCom", "as", "assignmentCom", "sNotes"};

    public DeleteTermClickListener(SettingsTermNames names, int term) {
        this.names = names;
        this.term = term;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int termKey = names.selectedYear * 100 + term;
        for (int c = 0; c < 20; c++) {
            int classKey = termKey * 100 + c;
            String[] roster = names.prefs.getString("classStudentNames" + classKey, " , ").split(",");
            // Four fields per student: first, last, id, status.
            for (int s = 0; s < (roster.length - 2) / 4; s++) {
                String studentKey = roster[s * 4 + 1] + roster[s * 4 + 2] + roster[s * 4 + 3];
                for (String key : studentKeys) {
                    names.prefsEditor.remove(key + classKey + studentKey);
                }
            }
            for (String key : classKeys) {
                names.prefsEditor.remove(key + classKey);
            }
        }
        names.prefsEditor.remove("cn" + termKey);
        names.prefsEditor.remove("classClassroomIds" + termKey);

        String key = "termNames" + names.selectedYear;
        String[] termArray = names.prefs.getString(key, " ,,,,,,, ").split(",");
        termArray[term + 1] = "";
        names.prefsEditor.putString(key, String.join(",", termArray));
        names.prefsEditor.commit();

        names.loadTermNames();
        names.termViews[term].setText(names.termNames[term].replace("*!", ","));
    }
}
