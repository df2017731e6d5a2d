/*
 * Shows a platform date picker for the progress report and writes the picked date into it. The
 * report's dateMode chooses which of three fields gets the date: a note's date, the custom start
 * date or the custom end date. The handler in pickerTarget is acted on only once; after that,
 * later picks only update the static date.
 */
package app.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.apps.ips.teacheraidepro3.ProgressReport;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date picker for the progress report; its target and initial date are static and must be set
 * before the dialog is shown.
 */
public class ProgressReportDatePickerFragment extends DialogFragment
{

    /**
     * mode is passed to getSharedPreferences, where 0 is Context.MODE_PRIVATE.
     */
    public int mode = 0;
    public SharedPreferences prefs;

    /**
     * This must actually be a ProgressReport.DatePickedHandler, because the date listener casts it
     * to that type.
     */
    public static ProgressReport.DatePickedListener pickerTarget;

    /**
     * The static date opens the picker and is overwritten by each pick, so a new picker starts on
     * the last picked date. Month is zero-based, as in Calendar.
     */
    public static int year;
    public static int month;
    public static int day;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        prefs = getActivity().getSharedPreferences("UserDB", mode);
        boolean darkAppearance = prefs.getBoolean("darkMode", false);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
        dialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);

        if(darkAppearance)
        {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        return dialog;
    }

    /**
     * The lambda parameters shadow the static fields, so the class-qualified names are needed to
     * store them.
     */
    public DatePickerDialog.OnDateSetListener dateSetListener = (view, year, month, day) ->
    {
        ProgressReportDatePickerFragment.year = year;
        ProgressReportDatePickerFragment.month = month;
        ProgressReportDatePickerFragment.day = day;

        Calendar thisCalendar;
        long tempLong;

        ProgressReport.DatePickedHandler target = (ProgressReport.DatePickedHandler) pickerTarget;

        // the handler only reacts to the first date set
        if(!target.handled)
        {
            Calendar now = Calendar.getInstance();

            if (target.report.dateMode.equals("notes"))
            {
                // Notes keep the current time of day, so a note gets the picked day at the current
                // clock time.
                int h = now.get(Calendar.HOUR_OF_DAY);
                int m = now.get(Calendar.MINUTE);
                int s = now.get(Calendar.SECOND);

                thisCalendar = Calendar.getInstance();
                thisCalendar.set(ProgressReportDatePickerFragment.year, ProgressReportDatePickerFragment.month, ProgressReportDatePickerFragment.day, h, m, s);
                tempLong = thisCalendar.getTimeInMillis();
                target.report.noteDates[ target.report.currentNoteIndex] = tempLong;
                target.report.saveNotes();
                target.report.refreshNotes();
            }
            if(target.report.dateMode.equals("startDate"))
            {
                thisCalendar = Calendar.getInstance();
                // The start date is midnight at the start of the picked day.
                thisCalendar.set(ProgressReportDatePickerFragment.year, ProgressReportDatePickerFragment.month, ProgressReportDatePickerFragment.day, 0, 0, 0);
                target.report.customStartDate = thisCalendar.getTimeInMillis();
                String startString = new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format( new Date(target.report.customStartDate )  );
                target.report.startDateText.setText(startString);
            }
            if(target.report.dateMode.equals("endDate"))
            {
                thisCalendar = Calendar.getInstance();
                thisCalendar.set(ProgressReportDatePickerFragment.year, ProgressReportDatePickerFragment.month, ProgressReportDatePickerFragment.day, 0,0,0);
                tempLong = thisCalendar.getTimeInMillis();
                // Adds 82800000 ms, which is 23 hours, so the end is 23:00 on the picked day.
                target.report.customEndDate = tempLong + 82800000  ;
                String endString = new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format( new Date(target.report.customEndDate )  );
                target.report.endDateText.setText(endString);
            }

            // This is set even when dateMode matches none of the three modes.
            target.handled = true;
        }
    };

}
