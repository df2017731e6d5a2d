/*
 * Shows a date picker seeded from the static year, month and day fields, and applies the chosen
 * date to the attendance state held in the static dateState. The caller must set dateState to an
 * AttendanceDateState, and should set the three date fields, before the dialog is created, because
 * the listener casts dateState at callback time. In add mode the listener opens a new column,
 * fills its comments and marks, then saves and refreshes the grid. In edit mode it overwrites the
 * date at the owner's dateIndex, saves and refreshes the date headers.
 */
package app.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.DatePicker;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

import java.util.Calendar;

/** DatePickerDialog for an attendance date.
 * When a date is being added, appends a new column with blank comments and default marks
 * ("D" for inactive students); then stores the chosen date and refreshes the view */
public class AttendanceDatePickerFragment
        extends DialogFragment
{
    /**
     * Static, so it is shared by every instance and outlives any one fragment; the listener reads
     * it only when a date is set.
     */
    public static TeacherAidePro.DateState dateState = null;
    public SharedPreferences prefs;
    public int prefsMode = Context.MODE_PRIVATE;
    /**
     * Static picker seed in Calendar's zero-based month convention; onDateSet overwrites all
     * three, so a later opening starts at the last chosen date unless the caller resets them.
     */
    public static int year;
    public static int month;
    public static int day;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        prefs = getActivity().getSharedPreferences("UserDB", prefsMode);
        boolean darkMode = prefs.getBoolean("darkMode", false);
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
        // 2 is Calendar.MONDAY, so calendar weeks start on Monday.
        datePicker.getDatePicker().setFirstDayOfWeek(2);
        if (darkMode)
        {
            datePicker.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return datePicker;
    }

    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @SuppressWarnings("all")
        @Override
        public void onDateSet(DatePicker view, int tempYear, int tempMonth, int tempDay)
        {
            year = tempYear;
            month = tempMonth;
            day = tempDay;
            TeacherAidePro.AttendanceDateState state = (TeacherAidePro.AttendanceDateState) dateState;
            // handle only the first callback
            if (!state.done)
            {
                if (state.owner.addingDate)
                {
                    // The new column's index is the old count; e.g. with 5 dates, dateIndex
                    // becomes 5, dateCount 6 and selectedColumn 5, so all three point at the new
                    // column.
                    state.owner.dateIndex = state.owner.dateCount;
                    state.owner.dateCount++;
                    state.owner.selectedColumn = state.owner.dateCount - 1;
                    int student;
                    // The comment and mark arrays must already have room for column dateCount - 1
                    // for every student.
                    for (student = 0; student < state.owner.studentCount; student++)
                    {
                        state.owner.attendanceComments[student][state.owner.dateCount - 1] = "";
                        // Inactive students get "D" whatever the default code is.
                        if (state.owner.studentStatus[student].equals("inactive"))
                        {
                            state.owner.attendanceMarks[student][state.owner.dateCount - 1] = "D";
                        }
                        else
                        {
                            // -1 means no default code is set, so active students start with a
                            // blank mark.
                            if (state.owner.defaultCodeIndex == -1)
                            {
                                state.owner.attendanceMarks[student][state.owner.dateCount - 1] = "";
                            }
                            else
                            {
                                state.owner.attendanceMarks[student][state.owner.dateCount - 1] = state.owner.attendanceCodes[state.owner.defaultCodeIndex];
                            }
                        }
                    }
                    Calendar c = Calendar.getInstance();
                    // set(year, month, day) keeps the current time of day from getInstance, so the
                    // stored millis carry the moment of choosing, not midnight.
                    c.set(year, month, day);

                    state.owner.attendanceDates[state.owner.dateIndex] = c.getTimeInMillis();

                    state.owner.saveAttendance();
                    state.owner.refreshGrid(true);
                    // Setting done after saving means any later callback on this state does
                    // nothing, so one pick cannot add two columns.
                    state.done = true;
                }
                else
                {
                    Calendar c = Calendar.getInstance();
                    c.set(year, month, day);

                    // Edit mode replaces only the timestamp; that column's marks and comments stay
                    // as they were.
                    state.owner.attendanceDates[state.owner.dateIndex] = c.getTimeInMillis();
                    state.owner.saveAttendance();
                    state.owner.refreshDates();
                    state.done = true;
                }
            }
        }
    };
}
