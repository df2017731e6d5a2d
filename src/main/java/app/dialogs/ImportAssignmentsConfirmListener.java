/*
 * Confirms an assignment CSV import. If categories are enabled but none is chosen, it only shows
 * an alert. Otherwise it appends one new assignment to the stored per-class lists for title, max
 * points, date, category and classroom id, and appends each row's score and an empty comment to
 * that student's lists. It then commits, closes the import screen and relaunches the app.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.ImportAssignmentsCSVAuto;
import com.apps.ips.teacheraidepro3.R;

import app.helpers.Helpers;

public class ImportAssignmentsConfirmListener implements DialogInterface.OnClickListener {
    public final ImportAssignmentsCSVAuto activity;

    public ImportAssignmentsConfirmListener(ImportAssignmentsCSVAuto activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Works out to categoriesEnabled and an empty selectedCategoryName; only then an alert asks for a category
        // and nothing is saved.
        if (activity.categoriesEnabled && activity.selectedCategoryName.equals("")) {
            final AlertDialog.Builder finalAlertBuilder = new AlertDialog.Builder(activity);
            finalAlertBuilder.setTitle(activity.getString(R.string.Alert));
            finalAlertBuilder.setMessage(activity.getString(R.string.SetAssignmentCategoryMessage));
            finalAlertBuilder.setPositiveButton(activity.getString(R.string.Dismiss), new ImportAssignmentsAutoNoOpListener(activity));
            finalAlertBuilder.show();
        } else {
            // Storage key packs year, marking period and class as digits, e.g. 2, 3, 7 gives
            // 20307.
            int titleKey = (activity.currentYear * 10000) + (activity.currentMarkingPeriod * 100) + activity.selectedClassIndex;

            // Each previous list defaults to " , " and is trimmed before the new entry is added
            // after it.
            String previousTitles = activity.prefs.getString("title" + titleKey, " , ").trim();
            String previousMaxPoints = activity.prefs.getString("mxp" + titleKey, " , ").trim();
            String previousDates = activity.prefs.getString("Adate" + titleKey, " , ").trim();
            String previousCategories = activity.prefs.getString("Acat" + titleKey, " , ").trim();
            String previousClassroomIds = activity.prefs.getString("AclassroomId" + titleKey, "").trim();

            String titles = Helpers.appendReplaced(activity.titleLine, ",", "*!", Helpers.newBuilderPair(" ", previousTitles), ", ");
            String maxPoints = Helpers.appendTwo(Helpers.newBuilderPair(" ", previousMaxPoints), activity.maxPoints, ", ");
            // The date entry is the current time in milliseconds at confirmation, not a date taken
            // from the CSV.
            String dates = Helpers.newBuilderPair(" ", previousDates).append(System.currentTimeMillis()).append(", ").toString();
            // With categories off, an empty category entry is appended, so this list still gains
            // one entry like the others.
            String categories = activity.categoriesEnabled
                    ? Helpers.appendTwo(Helpers.newBuilderPair(" ", previousCategories), activity.selectedCategoryName, ", ")
                    : Helpers.concatThree(" ", previousCategories, ", ");
            String classroomIds = Helpers.concatThree(" ", previousClassroomIds, ", ");

            Helpers.putPrefString("title", titleKey, activity.prefsEditor, titles);
            Helpers.putPrefString("mxp", titleKey, activity.prefsEditor, maxPoints);
            Helpers.putPrefString("Adate", titleKey, activity.prefsEditor, dates);
            Helpers.putPrefString("Acat", titleKey, activity.prefsEditor, categories);
            Helpers.putPrefString("AclassroomId", titleKey, activity.prefsEditor, classroomIds);

            for (int r = 0; r < activity.rowCount; r++) {
                // The student key joins the three name columns with no separator, so scores live
                // under "as" plus titleKey plus that key.
                String nameIndex = activity.firstColumn[r] + activity.secondColumn[r] + activity.thirdColumn[r];

                String previousValue = activity.prefs.getString("assignmentCom" + titleKey + nameIndex, " , ").trim();
                String previousScoreValue = activity.prefs.getString("as" + titleKey + nameIndex, " , ").trim();
                // Unmatched rows still get an empty score entry, so each student's list keeps one
                // entry per assignment.
                if (activity.rowMatched[r]) {
                    activity.prefsEditor.putString(Helpers.concatIntSuffix("as", titleKey, nameIndex),  Helpers.newBuilderPair(" ", previousScoreValue).append(activity.fourthColumn[r]).append(", ").toString());
                } else {
                    activity.prefsEditor.putString(Helpers.concatIntSuffix("as", titleKey, nameIndex), " " + previousScoreValue + ", ");
                }

                // Every row gets an empty comment entry for the new assignment.
                activity.prefsEditor.putString(Helpers.concatIntSuffix("assignmentCom", titleKey, nameIndex), " " + previousValue + ", ");

            }

            // currentPeriod is set to the class the assignment was imported into.
            activity.prefsEditor.putInt("currentPeriod", activity.selectedClassIndex);

            // All writes are committed synchronously before the activity finishes and the app is
            // relaunched.
            activity.prefsEditor.commit();

            activity.finish();
            Intent intent;
            // The launch intent of the app's own package restarts it at its launcher screen once
            // this screen has finished.
            intent = activity.getPackageManager().getLaunchIntentForPackage("com.apps.ips.teacheraidepro3");
            activity.startActivity(intent);

        }
    }
}
