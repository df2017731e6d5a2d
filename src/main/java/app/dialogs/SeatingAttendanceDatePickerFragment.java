/*
 * A date picker that adds a new attendance day to the seating chart. The static date fields seed
 * the picker and receive the chosen date. The static chartHolder supplies the chart and a done
 * flag. On the first date set, the new day goes in at the end of the parallel day arrays, and the
 * days are then bubble sorted by timestamp. Dates, notes and per-student rows are written to the
 * chart's preferences editor and committed. The chart then reloads and its info bar is refreshed;
 * done stops the same holder from adding the day twice.
 */
package app.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.DatePicker;

import static app.helpers.Helpers.appendAndPutString;
import static app.helpers.Helpers.appendIntAndPutString;
import static app.helpers.Helpers.appendLongAndString;
import static app.helpers.Helpers.appendTwo;
import static app.helpers.Helpers.concatStrings;
import static app.helpers.Helpers.newBuilderWith;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

import java.util.Calendar;

public class SeatingAttendanceDatePickerFragment extends DialogFragment{
    public int prefsMode = Context.MODE_PRIVATE;
    /**
     * Must be set before the dialog is shown and must really be an AttendanceHolder, because
     * onDateSet casts it and would throw ClassCastException otherwise.
     */
    public static SeatingChartNew.DateSetCallback chartHolder;
    public SharedPreferences prefs;
    /**
     * Static, so the last chosen date survives fragment recreation and becomes the picker's
     * starting date; the month is 0-based, as DatePickerDialog uses it.
     */
    public static int selectedYear;
    public static int selectedMonth;
    public static int selectedDay;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        prefs = getActivity().getSharedPreferences("UserDB", prefsMode);
        // Only the dark-mode flag is read here, to decide the window background below.
        boolean darkMode = prefs.getBoolean("darkMode", false);

        // dateSetListener is a field initialiser, so it is already assigned when onCreateDialog
        // runs.
        DatePickerDialog date =  new DatePickerDialog(getActivity(), dateSetListener, selectedYear, selectedMonth, selectedDay);
        date.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
        if (darkMode) {
            date.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return date;
    }
    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The chosen date is stored even when done is already true, so the next open of the
            // picker starts there.
            selectedYear = year;
            selectedMonth = month;
            selectedDay = day;
        // done is set true only at the end of this block, so a second onDateSet for the same
        // holder changes nothing but the static date.
        if(!((AttendanceHolder)chartHolder).done){
            // The stored int indexes attendanceKeys; with nothing stored it is 0, the first key.
            int defaultAttendance = ((AttendanceHolder) chartHolder).chart.prefs.getInt("defaultAttendanceIntValue", 0);

            // add the new date with default attendance for every student
            Calendar calendar = Calendar.getInstance();
            // set(year, month, day) leaves the current hour, minute and second in the Calendar, so
            // the timestamp includes the time of day the day was added.
            calendar.set(year, month, day);
            ((AttendanceHolder) chartHolder).chart.timestamps[((AttendanceHolder) chartHolder).chart.attendanceDayCount] = calendar.getTimeInMillis();
            ((AttendanceHolder) chartHolder).chart.classNotes[((AttendanceHolder) chartHolder).chart.attendanceDayCount] = "";
            // The new day always goes into column attendanceDayCount, so every per-day array needs
            // room beyond the current count or the writes throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < ((AttendanceHolder) chartHolder).chart.studentCount; i++) {
                // Active students get the default key; every other status is recorded as "D".
                if (((AttendanceHolder) chartHolder).chart.studentStatuses[i].equals("active")) {
                    ((AttendanceHolder) chartHolder).chart.attendance[i][((AttendanceHolder) chartHolder).chart.attendanceDayCount] = ((AttendanceHolder) chartHolder).chart.attendanceKeys[defaultAttendance];
                } else {
                    ((AttendanceHolder) chartHolder).chart.attendance[i][((AttendanceHolder) chartHolder).chart.attendanceDayCount] = "D";
                }
                ((AttendanceHolder) chartHolder).chart.attendanceCommentGrid[i][((AttendanceHolder) chartHolder).chart.attendanceDayCount] = "";
            }
                ((AttendanceHolder) chartHolder).chart.attendanceDayIndex = ((AttendanceHolder) chartHolder).chart.attendanceDayCount;
                ((AttendanceHolder) chartHolder).chart.attendanceDayCount++;
                // keep the dates sorted, following the new date's position
                boolean done = false;
                // Example: timestamps [10, 30, 20] with the new day at index 2. The pass swaps
                // positions 1 and 2, index drops to 1, and the array becomes [10, 20, 30]; the
                // next pass makes no swap and ends the loop.
                while(!done) {
                    done = true;
                    // attendanceDayCount has already been incremented, so the sort covers the new
                    // day too.
                    for (int i = 0; i < ((AttendanceHolder) chartHolder).chart.attendanceDayCount - 1; i++) {
                        if (((AttendanceHolder) chartHolder).chart.timestamps[i] > ((AttendanceHolder) chartHolder).chart.timestamps[i + 1]) {

                            // Follows the new day as it moves, so after sorting attendanceDayIndex
                            // still points at the date the user picked.
                            if (((AttendanceHolder) chartHolder).chart.attendanceDayIndex == i) {
                                ((AttendanceHolder) chartHolder).chart.attendanceDayIndex++;
                            } else if (((AttendanceHolder) chartHolder).chart.attendanceDayIndex == i + 1) {
                                ((AttendanceHolder) chartHolder).chart.attendanceDayIndex--;
                            }
                            Long temp2 = ((AttendanceHolder) chartHolder).chart.timestamps[i + 1];
                            ((AttendanceHolder) chartHolder).chart.timestamps[i + 1] = ((AttendanceHolder) chartHolder).chart.timestamps[i];
                            ((AttendanceHolder) chartHolder).chart.timestamps[i] = temp2;

                            // Notes move with their timestamps so each day's note stays on the
                            // same date.
                            String temp3 = ((AttendanceHolder) chartHolder).chart.classNotes[i + 1];
                            ((AttendanceHolder) chartHolder).chart.classNotes[i + 1] = ((AttendanceHolder) chartHolder).chart.classNotes[i];
                            ((AttendanceHolder) chartHolder).chart.classNotes[i] = temp3;

                            // Every student's attendance and comment for the two days are swapped
                            // as well, keeping each column tied to its date.
                            for (int j = 0; j < ((AttendanceHolder) chartHolder).chart.studentCount; j++) {
                                String temp1 = ((AttendanceHolder) chartHolder).chart.attendance[j][i + 1];
                                ((AttendanceHolder) chartHolder).chart.attendance[j][i + 1] = ((AttendanceHolder) chartHolder).chart.attendance[j][i];
                                ((AttendanceHolder) chartHolder).chart.attendance[j][i] = temp1;
                                String temp = ((AttendanceHolder) chartHolder).chart.attendanceCommentGrid[j][i + 1];
                                ((AttendanceHolder) chartHolder).chart.attendanceCommentGrid[j][i + 1] = ((AttendanceHolder) chartHolder).chart.attendanceCommentGrid[j][i];
                                ((AttendanceHolder) chartHolder).chart.attendanceCommentGrid[j][i] = temp;

                            }
                            // Any swap forces another pass; the loop ends after a pass that swaps
                            // nothing.
                            done = false;
                        }
                    }

                }

                // Both lists start with " ," and get a trailing " " after the loop, and the loop
                // adds one comma-separated entry per day in sorted order; the chart reads these
                // back from this format.
                String dat = " ,";
                String not = " ,";
                for (int i =0;  i < ((AttendanceHolder) chartHolder).chart.attendanceDayCount; i++){
                    dat = appendLongAndString(newBuilderWith(dat), ((AttendanceHolder) chartHolder).chart.timestamps[i],  ",");
                    not = appendTwo(newBuilderWith(not), ((AttendanceHolder) chartHolder).chart.classNotes[i], ",");
                }
                dat = concatStrings(dat, " ");
                not = concatStrings(not, " ");
                // Keys are "date" or "classNotes" followed by chartKey; all writes go through the
                // shared editor and are committed together below.
                appendIntAndPutString(newBuilderWith("date"), ((AttendanceHolder) chartHolder).chart.chartKey, ((AttendanceHolder) chartHolder).chart.prefsEditor, dat);
                appendIntAndPutString(newBuilderWith("classNotes"), ((AttendanceHolder) chartHolder).chart.chartKey, ((AttendanceHolder) chartHolder).chart.prefsEditor, not);

                // Each student gets one attendance row and one comment row, framed the same way as
                // the date list and holding one entry per day.
                for (int i =0; i < ((AttendanceHolder) chartHolder).chart.studentCount; i++){
                    // Rows are rebuilt from scratch for every student, so all stored rows have
                    // exactly attendanceDayCount entries after the sort.
                    String att = " ,";
                    String com = " ,";
                    for (int j =0;  j < ((AttendanceHolder) chartHolder).chart.attendanceDayCount; j++){
                        att = appendTwo( newBuilderWith(att), ((AttendanceHolder) chartHolder).chart.attendance[i][j], ",");
                        com = appendTwo( newBuilderWith(com), ((AttendanceHolder) chartHolder).chart.attendanceCommentGrid[i][j], ",");
                    }
                    att = concatStrings(att, " ");
                    com = concatStrings(com, " ");
                    // The attendance key is "attendance" + chartKey + first name + last name, with
                    // the id appended by the helper; the comment key is built the same way
                    // with "attendanceCom".
                    appendAndPutString(newBuilderWith("attendance").append(((AttendanceHolder) chartHolder).chart.chartKey).append(((AttendanceHolder) chartHolder).chart.firstNames[i]).append(((AttendanceHolder) chartHolder).chart.lastNames[i]), ((AttendanceHolder) chartHolder).chart.studentIds[i], ((AttendanceHolder) chartHolder).chart.prefsEditor, att);
                    ((AttendanceHolder) chartHolder).chart.prefsEditor.putString(newBuilderWith("attendanceCom").append(((AttendanceHolder) chartHolder).chart.chartKey).append(((AttendanceHolder) chartHolder).chart.firstNames[i]).append(((AttendanceHolder) chartHolder).chart.lastNames[i]).append(((AttendanceHolder) chartHolder).chart.studentIds[i]).toString(), com);

                }
                ((AttendanceHolder) chartHolder).chart.prefsEditor.commit();

            // loadAttendance resets attendanceDayIndex, so it is saved before and put back after.
            int index = ((AttendanceHolder) chartHolder).chart.attendanceDayIndex;
                ((AttendanceHolder) chartHolder).chart.loadAttendance();
                ((AttendanceHolder) chartHolder).chart.attendanceDayIndex = index;
                ((AttendanceHolder) chartHolder).chart.updateInfoBar();
                ((AttendanceHolder)chartHolder).done = true;
            }
        }
    };
}
