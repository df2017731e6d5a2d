/*
 * A date picker fragment for the PDF text reports screen that reports each pick to a
 * SelectionListener. newInstance stores the listener and the start date in static fields that
 * onCreateDialog reads. These are therefore shared by all instances, and a re-created fragment
 * opens on the last values. Each pick updates the static date and then calls onValues.
 */
package app.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.DatePicker;

import com.apps.ips.teacheraidepro3.PDFTextReports;

import java.util.Calendar;

public class PdfTextReportsDatePickerDialog extends DialogFragment {

    public SharedPreferences prefs;
    public int prefMode = Context.MODE_PRIVATE;

    public static PDFTextReports.SelectionListener callback;
    public static int year, month, day;


    /**
     * The empty constructor lets the framework re-create the fragment. It sets nothing, so the
     * statics keep whatever was last written.
     */
    public PdfTextReportsDatePickerDialog() {}


    /**
     * Use this instead of the constructor: it fills the static callback and date fields
     * that onCreateDialog reads.
     */
    public static PdfTextReportsDatePickerDialog newInstance(PDFTextReports.SelectionListener callback, Calendar calendar) {
        PdfTextReportsDatePickerDialog dp = new PdfTextReportsDatePickerDialog();

        PdfTextReportsDatePickerDialog.callback = callback;
        PdfTextReportsDatePickerDialog.year = calendar.get(Calendar.YEAR);
        PdfTextReportsDatePickerDialog.month = calendar.get(Calendar.MONTH);
        PdfTextReportsDatePickerDialog.day = calendar.get(Calendar.DAY_OF_MONTH);

        // The Bundle is empty; nothing is passed through the arguments.
        dp.setArguments(new Bundle());
        return dp;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        prefs = getActivity().getSharedPreferences("UserDB", prefMode);
        boolean darkModeOn = prefs.getBoolean("darkMode", false);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateListener, year, month, day);
        // Calendar.MONDAY is 2, so the picker's weeks start on Monday.
        datePickerDialog.getDatePicker().setFirstDayOfWeek(2);

        if(darkModeOn) {
            datePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        return datePickerDialog;
    }


    public DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // The parameters shadow the static fields, which is why the class-qualified names are
            // needed.
            PdfTextReportsDatePickerDialog.year = year;
            PdfTextReportsDatePickerDialog.month = monthOfYear;
            PdfTextReportsDatePickerDialog.day = dayOfMonth;

            callback.onValues(year, monthOfYear, dayOfMonth);
        }
    };
}
