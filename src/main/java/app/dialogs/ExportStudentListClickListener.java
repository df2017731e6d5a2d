/*
 * Exports the master student list and offers it for sharing. The list is read from preferences one
 * student at a time and written to a CSV file in the app's external files folder. The file is then
 * passed through a FileProvider URI to an ACTION_SEND chooser, with a subject, a body text and a
 * time stamp. Writing comes first, and a failed write stops the export before anything is shared.
 */
package app.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.helpers.Helpers;

public class ExportStudentListClickListener implements View.OnClickListener {

    public final ManageStudentList list;
    public final BottomSheetDialog dialog;

    public ExportStudentListClickListener(ManageStudentList studentList, BottomSheetDialog mBottomSheetDialog) {
        list = studentList;
        dialog = mBottomSheetDialog;
    }

    @Override
    public void onClick(View v) {

        // The sheet is closed first, so it is gone whether or not the export succeeds.
        dialog.dismiss();
        // Output is a header line followed by one line for each stored record, each ending in a
        // newline.
        String itemdata = "Teacher Aide Pro Master Student List\n" ;
        String studentinfo = "";
        for (int a=0; a < list.studentCount; a++) {
            // Each record is looked up under "year" plus the year, first name, last name and student id joined
            // together; a missing key gives an empty string and is skipped.
            studentinfo = list.prefs.getString(Helpers.newBuilderWith("year").append(list.currentYear).append(list.studentFirstNames[a]).append(list.studentLastNames[a]).append(list.studentIds[a]).toString(), "");
            if (!studentinfo.equals("")) {
                itemdata = Helpers.concatThree(itemdata,studentinfo,"\n");
            }
        }

        // Create the CSV file
        File tempExportFile;
        // The CSVExport folder is made by the main screen at start.
        tempExportFile = new File(list.getExternalFilesDir(null) + "/CSVExport/" + "MasterStudentList.csv");
        // Writing replaces any earlier MasterStudentList.csv at this path.
        try {
            BufferedWriter softwareOutput = new BufferedWriter
                    (new FileWriter(tempExportFile));
            softwareOutput.write(itemdata);
            softwareOutput.flush();
            softwareOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(list, "The student list could not be exported.", Toast.LENGTH_LONG).show();
            // Returning here means no share intent is sent for a file that could not be written.
            return;
        }

        // Uses the device locale and a 12-hour clock without an AM/PM marker.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
        String formattedDate = dateFormat.format(new Date(System.currentTimeMillis()));
        // The authority must match the package name plus ".provider" for FileProvider to issue the
        // URI.
        Uri uri = FileProvider.getUriForFile(list, list.getApplicationContext().getPackageName() + ".provider",tempExportFile);
        Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
        mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Master student list");
        mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, list.getString(R.string.MasterStudentListEmailBody) + "\n" + "\n" + formattedDate);
        mailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        mailIntent.setType("text/plain");
        // Lets the app that receives the intent read the file through the content URI.
        mailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        list.startActivity(mailIntent);
    }
}
