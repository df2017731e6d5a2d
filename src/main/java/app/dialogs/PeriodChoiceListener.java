/*
 * Applies a dialog choice to one period by storing choiceValues[which] in periodValues[index] and
 * saving it, then refreshes the period views and the screen.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ManageClassroom;
import com.apps.ips.teacheraidepro3.R;

public class PeriodChoiceListener implements DialogInterface.OnClickListener {

    public final ManageClassroom classroom;
    public final int index;

    public PeriodChoiceListener(ManageClassroom classroom, int index) {
        this.classroom = classroom;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        
        classroom.periodValues[index] = classroom.choiceValues[which];
        // The name is replaced only while it still reads as the default: the Period string plus a
        // space and index+1, so index 2 ends in " 3". A renamed period keeps its name, and *! in
        // the choice name becomes a comma again.
        if (classroom.periodNames[index].equals(classroom.getString(R.string.Period) + " " + (index+1))) {
            classroom.periodNames[index] = classroom.choiceNames[which].replace("*!", ",");
            classroom.savePeriodNames();
        }
        classroom.savePeriodValues();
        classroom.updatePeriodViews();
        classroom.refreshScreen();
    }
}
