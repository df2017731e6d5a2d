/*
 * Shows a date picker for an assignment's due date and writes the pick back through
 * assignmentCallback, cast to AssignmentChangeListener. The static year, month and day seed the
 * picker, and each pick overwrites them, so callers set them before showing it. Only the first
 * pick is applied, because the listener's changed flag then blocks the rest.
 */
package app.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.DatePicker;

import com.apps.ips.teacheraidepro3.EditAssignment;

import java.util.Calendar;

public class AssignmentDatePickerDialog extends DialogFragment {

    public SharedPreferences prefs;
    public int prefMode = Context.MODE_PRIVATE;

    public static EditAssignment.Callback2 assignmentCallback;
    /**
     * These fields are shared by every instance. Month is zero-based, as in Calendar.MONTH, which
     * is what DatePickerDialog expects.
     */
    public static int year, month, day;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        prefs = getActivity().getSharedPreferences("UserDB", prefMode);

        boolean darkModeOn = prefs.getBoolean("darkMode", false);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateListener, year, month, day);
        // Calendar.MONDAY is 2, so weeks in the picker start on Monday.
        datePickerDialog.getDatePicker().setFirstDayOfWeek(2);

        if (darkModeOn) {
            datePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        return datePickerDialog;

    }

    public DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int p1, int p2, int p3) {

            year = p1;
            month = p2;
            day = p3;

            // The current hour, minute and second are kept, so the due date carries the chosen day
            // at the time of the pick.
            Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            int minute = now.get(Calendar.MINUTE);
            int seconds = now.get(Calendar.SECOND);

            Calendar c = Calendar.getInstance();

            AssignmentChangeListener callback = (AssignmentChangeListener)assignmentCallback;

            // Once changed is true, later picks leave the due date as it is.
            if(!callback.changed) {
                c.set(p1, p2, p3, hour, minute, seconds);

                callback.assignment.dueDate = c.getTimeInMillis();

                callback.assignment.updateDateText();

                callback.changed = true;
            }
        }
    };
}
