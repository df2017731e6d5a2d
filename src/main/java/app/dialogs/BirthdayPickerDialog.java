package app.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.apps.ips.teacheraidepro3.EditStudent;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Date picker for a student's birthday. Its settings are static and must be set before the
 * dialog is shown; the picked date goes to the student's birthMillis and birthday label.
 */
public class BirthdayPickerDialog extends DialogFragment {

    public static EditStudent activity;
    public static EditStudentCallback callback;
    public static int year, month, day;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(activity, dateListener, year, month, day);
    }

    public DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int p1, int p2, int p3) {
            year = p1;
            month = p2;
            day = p3;
            // Only the first date set per callback is taken.
            if (!callback.pending) {
                Calendar c = Calendar.getInstance();
                c.set(p1, p2, p3);
                callback.student.birthMillis = c.getTimeInMillis();
                callback.student.birthdayView.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(c.getTime()));
                callback.pending = true;
            }
        }
    };
}
