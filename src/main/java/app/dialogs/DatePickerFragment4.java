package app.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.DatePicker;

import static app.helpers.Helpers.appendAndPutString;
import static app.helpers.Helpers.appendLongAndString;
import static app.helpers.Helpers.appendTextAndPutString;
import static app.helpers.Helpers.appendTwo;
import static app.helpers.Helpers.concatStrings;
import static app.helpers.Helpers.newBuilderWith;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

import java.util.Calendar;

/**
 * Date picker that, on confirmation, inserts one new attendance date into the chart held by
 * chartHolder, keeps dates sorted, and persists everything. Year, month and day are static so the
 * next dialog opens on the last chosen date.
 */
public class DatePickerFragment4 extends DialogFragment{
    public int prefsMode = Context.MODE_PRIVATE;
    public static Context appContext;
    public static SeatingChartNew.DateSetCallback chartHolder;
    public SharedPreferences prefs;
    public static int selectedYear;
    public static int selectedMonth;
    public static int selectedDay;
    @Override
    public Dialog onCreateDialog(Bundle savedInsatnceState) {
        // appContext must be set before the dialog is created, or this throws a
        // NullPointerException.
        prefs = appContext.getSharedPreferences("UserDB", prefsMode);
        boolean darkMode = prefs.getBoolean("darkMode", false);

        // The month passed here is zero-based, as DatePickerDialog and Calendar both expect.
        DatePickerDialog date =  new DatePickerDialog(appContext, dateSetListener, selectedYear, selectedMonth, selectedDay);
        date.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
        if (darkMode) {
            // In dark mode the window background is cleared so the themed picker is not drawn on a
            // light frame.
            date.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return date;
    }
    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            selectedYear = year;
            selectedMonth = month;
            selectedDay = day;
        // The done flag on the holder makes the insert run once per holder; a second onDateSet
        // call is ignored.
        if(!((AttendanceHolder)chartHolder).done){
            int defaultAttendance = ((AttendanceHolder) chartHolder).chart.prefs.getInt("defaultAttendanceIntValue", 0);

            // add the new date with default attendance for every student
            Calendar calendar = Calendar.getInstance();
            // Only the date fields are set, so hour, minute and second keep the current time of
            // day; two dates on the same day can differ in millis.
            calendar.set(year, month, day);
            ((AttendanceHolder) chartHolder).chart.dates[((AttendanceHolder) chartHolder).chart.dateIndex] = calendar.getTimeInMillis();
            ((AttendanceHolder) chartHolder).chart.notes[((AttendanceHolder) chartHolder).chart.dateIndex] = "";
            // Inactive students get "D" instead of the default code for the new column.
            for (int i = 0; i < ((AttendanceHolder) chartHolder).chart.studentCount; i++) {
                if (((AttendanceHolder) chartHolder).chart.statuses[i].equals("active")) {
                    ((AttendanceHolder) chartHolder).chart.attendance[i][((AttendanceHolder) chartHolder).chart.dateIndex] = ((AttendanceHolder) chartHolder).chart.codes[defaultAttendance];
                } else {
                    ((AttendanceHolder) chartHolder).chart.attendance[i][((AttendanceHolder) chartHolder).chart.dateIndex] = "D";
                }
                ((AttendanceHolder) chartHolder).chart.comments[i][((AttendanceHolder) chartHolder).chart.dateIndex] = "";
            }
                ((AttendanceHolder) chartHolder).chart.savedIndex = ((AttendanceHolder) chartHolder).chart.dateIndex;
                ((AttendanceHolder) chartHolder).chart.dateIndex++;
                // keep the dates sorted, following the new date's position
                boolean done = false;
                // Bubble sort over the first dateIndex dates; each swap moves the note, every
                // student's attendance and comment with the date so columns stay aligned.
                while(!done) {
                    done = true;
                    for (int i = 0; i < ((AttendanceHolder) chartHolder).chart.dateIndex - 1; i++) {
                        if (((AttendanceHolder) chartHolder).chart.dates[i] > ((AttendanceHolder) chartHolder).chart.dates[i + 1]) {

                            // If the new date sits in slot i it moves to i+1; if it sits in i+1 it
                            // moves to i.
                            if (((AttendanceHolder) chartHolder).chart.savedIndex == i) {
                                ((AttendanceHolder) chartHolder).chart.savedIndex++;
                            } else if (((AttendanceHolder) chartHolder).chart.savedIndex == i + 1) {
                                ((AttendanceHolder) chartHolder).chart.savedIndex--;
                            }
                            Long temp2 = ((AttendanceHolder) chartHolder).chart.dates[i + 1];
                            ((AttendanceHolder) chartHolder).chart.dates[i + 1] = ((AttendanceHolder) chartHolder).chart.dates[i];
                            ((AttendanceHolder) chartHolder).chart.dates[i] = temp2;

                            String temp3 = ((AttendanceHolder) chartHolder).chart.notes[i + 1];
                            ((AttendanceHolder) chartHolder).chart.notes[i + 1] = ((AttendanceHolder) chartHolder).chart.notes[i];
                            ((AttendanceHolder) chartHolder).chart.notes[i] = temp3;

                            for (int j = 0; j < ((AttendanceHolder) chartHolder).chart.studentCount; j++) {
                                String temp1 = ((AttendanceHolder) chartHolder).chart.attendance[j][i + 1];
                                ((AttendanceHolder) chartHolder).chart.attendance[j][i + 1] = ((AttendanceHolder) chartHolder).chart.attendance[j][i];
                                ((AttendanceHolder) chartHolder).chart.attendance[j][i] = temp1;
                                String temp = ((AttendanceHolder) chartHolder).chart.comments[j][i + 1];
                                ((AttendanceHolder) chartHolder).chart.comments[j][i + 1] = ((AttendanceHolder) chartHolder).chart.comments[j][i];
                                ((AttendanceHolder) chartHolder).chart.comments[j][i] = temp;

                            }
                            done = false;
                        }
                    }

                }

                // Each list is stored as " ," followed by one "value," per date and a trailing "
                // ", for example " ,1700000000000,1700086400000, ".
                String dat = " ,";
                String not = " ,";
                for (int i =0;  i < ((AttendanceHolder) chartHolder).chart.dateIndex; i++){
                    dat = appendLongAndString(newBuilderWith(dat), ((AttendanceHolder) chartHolder).chart.dates[i],  ",");
                    not = appendTwo(newBuilderWith(not), ((AttendanceHolder) chartHolder).chart.notes[i], ",");
                }
                dat = concatStrings(dat, " ");
                not = concatStrings(not, " ");
                // Keys are "date" or "classNotes" followed by classId; all writes go through the
                // shared editor and are committed together below.
                appendAndPutString(newBuilderWith("date"), ((AttendanceHolder) chartHolder).chart.classId, ((AttendanceHolder) chartHolder).chart.editor, dat);
                appendAndPutString(newBuilderWith("classNotes"), ((AttendanceHolder) chartHolder).chart.classId, ((AttendanceHolder) chartHolder).chart.editor, not);

                for (int i =0; i < ((AttendanceHolder) chartHolder).chart.studentCount; i++){
                    String att = " ,";
                    String com = " ,";
                    for (int j =0;  j < ((AttendanceHolder) chartHolder).chart.dateIndex; j++){
                        att = appendTwo( newBuilderWith(att), ((AttendanceHolder) chartHolder).chart.attendance[i][j], ",");
                        com = appendTwo( newBuilderWith(com), ((AttendanceHolder) chartHolder).chart.comments[i][j], ",");
                    }
                    att = concatStrings(att, " ");
                    com = concatStrings(com, " ");
                    // The attendance key is "attendance" + classId + first name + last name, with
                    // the period appended by the helper; the comment key is built the same way
                    // with "attendanceCom".
                    appendTextAndPutString(newBuilderWith("attendance").append(((AttendanceHolder) chartHolder).chart.classId).append(((AttendanceHolder) chartHolder).chart.firstNames[i]).append(((AttendanceHolder) chartHolder).chart.lastNames[i]), ((AttendanceHolder) chartHolder).chart.periods[i], ((AttendanceHolder) chartHolder).chart.editor, att);
                    ((AttendanceHolder) chartHolder).chart.editor.putString(newBuilderWith("attendanceCom").append(((AttendanceHolder) chartHolder).chart.classId).append(((AttendanceHolder) chartHolder).chart.firstNames[i]).append(((AttendanceHolder) chartHolder).chart.lastNames[i]).append(((AttendanceHolder) chartHolder).chart.periods[i]).toString(), com);

                }
                ((AttendanceHolder) chartHolder).chart.editor.commit();

            // refreshDates may reset savedIndex, so it is saved before and put back after.
            int index = ((AttendanceHolder) chartHolder).chart.savedIndex;
                ((AttendanceHolder) chartHolder).chart.refreshDates();
                ((AttendanceHolder) chartHolder).chart.savedIndex = index;
                ((AttendanceHolder) chartHolder).chart.refreshView();
                ((AttendanceHolder)chartHolder).done = true;
            }
        }
    };
}
