/*
 * Handles the class choice while importing assignments from CSV. It builds the class key from
 * year, marking period and the chosen index, and reads that class's category flag and roster from
 * preferences. It then compares each imported row's first three columns with every roster entry to
 * record a roster index or -1, and colors the row. Finally it reveals the save row and swaps in
 * the explanation text, so rows must already be parsed into the column arrays before this runs.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.View;

import com.apps.ips.teacheraidepro3.ImportAssignmentsCSVAuto;
import com.apps.ips.teacheraidepro3.R;

import app.helpers.Helpers;

/** On class pick: stores the chosen index and name, shows the category view when categories are enabled,
 * loads the class roster and marks each imported row as matched (PColor) or unmatched (UAColor),
 * then shows the save row and the explanation text */
public class ImportAssignmentsCategoryListener
        implements DialogInterface.OnClickListener
{
    public final ImportAssignmentsCSVAuto activity;
    public final String[] items;

    public ImportAssignmentsCategoryListener(ImportAssignmentsCSVAuto activity, String[] items)
    {
        this.activity = activity;
        this.items = items;
    }

    @Override
    @SuppressWarnings({"all"})
    public void onClick(DialogInterface dialog, int which)
    {
        activity.selectedClassIndex = which;
        activity.selectedClass = items[which];
        // yearOffset is the year times 10000, e.g. year 3 gives 30000; it is combined with the
        // marking period and class index into the key suffix used by the preference names below.
        int yearOffset = activity.currentYear * 10000;
        int classKey;
        classKey = Helpers.multiplyAddOffset(activity.currentMarkingPeriod, 100, yearOffset, which);
        // categoriesEnabled holds the category-enabled flag, which controls whether the category view is
        // shown.
        activity.categoriesEnabled = activity.prefs.getBoolean("categoryEnabled" + classKey, false);
        if (activity.categoriesEnabled)
        {
            activity.categoryView.setVisibility(View.VISIBLE);
        }
        else
        {
            activity.categoryView.setVisibility(View.GONE);
        }
        String[] studentNames = Helpers.getPrefSplit("classStudentNames", classKey, activity.prefs, " , ", ",");
        int studentCount = studentNames.length;
        // The roster string holds four fields per student after a leading field, so e.g. 10 fields
        // give (10 - 2) / 4 = 2 students: student 0 reads fields 1 to 3 and student 1 reads fields
        // 5 to 7. Integer division drops any partial group.
        activity.rosterCount = (studentCount - 2) / 4;
        // The roster arrays must be large enough for rosterCount entries.
        for (int j = 0; j < activity.rosterCount; j++)
        {
            activity.rosterFirstNames[j] = studentNames[(j * 4) + 1];
            activity.rosterLastNames[j] = studentNames[(j * 4) + 2];
            activity.rosterIds[j] = studentNames[(j * 4) + 3];
        }
        for (int i = 0; i < activity.rowCount; i++)
        {
            boolean matched = false;
            // The search does not stop at a hit, so if several roster entries match the same first
            // name, last name and id, the last one's index is kept.
            for (int j = 0; j < activity.rosterCount; j++)
            {
                if (activity.firstColumn[i].equals(activity.rosterFirstNames[j]))
                {
                    if (activity.secondColumn[i].equals(activity.rosterLastNames[j]))
                    {
                        if (activity.thirdColumn[i].equals(activity.rosterIds[j]))
                        {
                            activity.rowValues[i] = j;
                            matched = true;
                        }
                    }
                }
            }
            if (matched)
            {
                activity.rowMatched[i] = true;
                // Matched rows color all four cells with PColor.
                activity.cellViews[i][0].setBackgroundColor(activity.getResources().getColor(R.color.PColor));
                activity.cellViews[i][1].setBackgroundColor(activity.getResources().getColor(R.color.PColor));
                activity.cellViews[i][2].setBackgroundColor(activity.getResources().getColor(R.color.PColor));
                activity.cellViews[i][3].setBackgroundColor(activity.getResources().getColor(R.color.PColor));
            }
            else
            {
                // -1 in rowValues marks a row with no roster student.
                activity.rowValues[i] = -1;
                activity.rowMatched[i] = false;
                activity.cellViews[i][0].setBackgroundColor(activity.getResources().getColor(R.color.UAColor));
                activity.cellViews[i][1].setBackgroundColor(activity.getResources().getColor(R.color.UAColor));
                activity.cellViews[i][2].setBackgroundColor(activity.getResources().getColor(R.color.UAColor));
                activity.cellViews[i][3].setBackgroundColor(activity.getResources().getColor(R.color.UAColor));
            }
        }
        // The button now shows the chosen class name in place of its prompt.
        activity.selectClassButton.setText(items[which]);
        activity.saveRow.setVisibility(View.VISIBLE);
        activity.instructionText.setText(activity.getString(R.string.ImportAssignmentCSVExplanation));
    }
}
