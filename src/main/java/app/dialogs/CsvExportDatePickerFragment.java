package app.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.DatePicker;

import com.apps.ips.teacheraidepro3.SettingsCSVExport;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a date picker for the CSV export and writes the chosen start or end date back to the
 * export screen.
 */
public class CsvExportDatePickerFragment extends DialogFragment {
    /**
     * Static fields must be set before the dialog is shown; onCreateDialog reads the date from
     * them.
     */
    public SharedPreferences prefs;
    public static SettingsCSVExport.DateSetCallback exportSettings; // notified when a date is selected
    public int mode = Context.MODE_PRIVATE;
    public static int year;
    public static int month;
    public static int day;
    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Keeps the picked date so the next picker opens on it.
            CsvExportDatePickerFragment.year = year;
            CsvExportDatePickerFragment.month = month;
            CsvExportDatePickerFragment.day = day;
            SettingsCSVExport.ExportDateCallback callback = (SettingsCSVExport.ExportDateCallback) CsvExportDatePickerFragment.exportSettings;
            // The handled flag makes sure only the first date-set event per callback is applied.
            if (!callback.handled) { // limit to 1 call
                // Save the date and update the text view with a localized format
                if (callback.exporter.dateTarget.equals("startDate")) {
                    // Set to midnight for that day
                    Calendar chosenDate = Calendar.getInstance();
                    // Calendar months are zero-based, the same as the month passed in by the
                    // picker.
                    chosenDate.set(year, month, day, 0, 0, 0);
                    callback.exporter.startDateMillis = chosenDate.getTimeInMillis();
                    String dateString = new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(new Date(callback.exporter.startDateMillis));
                    callback.exporter.startDateView.setText(dateString);
                }
                if (callback.exporter.dateTarget.equals("endDate")) {
                    // Set to 11:00 pm for that day
                    Calendar chosenDate = Calendar.getInstance();
                    chosenDate.set(year, month, day, 0, 0, 0);
                    // 82,800,000 ms = 23 hours, so the end date falls at 23:00 local time on the
                    // chosen day.
                    callback.exporter.endDateMillis = (chosenDate.getTimeInMillis() + 82800000); // 23 hrs later in millis
                    String dateString = new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(new Date(callback.exporter.endDateMillis));
                    callback.exporter.endDateView.setText(dateString);
                }
                callback.handled = true;
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Check dark mode preference
        prefs = getActivity().getSharedPreferences("UserDB", mode);
        boolean pDarkMode = prefs.getBoolean("darkMode", false);
        // Open the picker on the stored date
        DatePickerDialog picker = new DatePickerDialog(getActivity(), this.dateSetListener, year, month,
                day);
        // Weeks are laid out starting on Monday, regardless of locale.
        picker.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
        if (pDarkMode) {
            // In dark mode the window background is cleared so the themed picker shows through.
            picker.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Return the DatePickerDialog
        return picker;
    }

}
