package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.ProgressReport;

/**
 * Adds the chosen preset text as a new progress report entry of type "P", stamped with the current
 * time.
 */
public class ProgressReportItemListener implements DialogInterface.OnClickListener {

    public final String[] choices;
    public final ProgressReport report;


    public ProgressReportItemListener(ProgressReport progressReport,String[] entries) {
        report = progressReport;
        choices = entries;
    }

    @Override
    public void onClick(DialogInterface dialog, int position) { // Sets all required data for the new indicated progress report entry
        // Writes at entryCount, so the arrays must have room for one more entry.
        report.entryTimes[report.entryCount] = System.currentTimeMillis(); // epoch time long
        // Commas become "*!" and newlines "|" so the note does not break the stored field and line
        // format.
        report.entryNotes[report.entryCount] = choices[position].replace(",","*!").replace("\n","|"); // entry note
        report.entryTypes[report.entryCount] = "P";  // type code
        report.entryCount++;
        report.buildEntryTable();
        // The table is reset only when the first entry appears.
        if (report.entryCount == 1) {  // If this is the first entry to appear
            report.resetTable();
        }
        report.saveEntries();
    }
}
