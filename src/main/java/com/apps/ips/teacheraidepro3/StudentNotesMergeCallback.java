/*
 * Collects per-student note pages into one class PDF. Each printed page's callback either loads
 * the next student's notes, or, at the last student, merges every PDF/<i>.pdf into
 * "<class>_Student_Notes.pdf". The merged file is then opened in a PDF viewer through a content
 * URI. Failures show a toast.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.helpers.Helpers;
import app.dialogs.PdfSaveCallback;

import com.lowagie.text.DocumentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StudentNotesMergeCallback implements PdfSaveCallback {

    /**
     * The listener of the page just printed; it provides the page index and the PDFTextReports
     * activity with studentCount, class data and viewer flags.
     */
    public final StudentNotesPictureListener listener;

    public StudentNotesMergeCallback(StudentNotesPictureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReady(String file) {
        try {
            // The merge runs only when the index equals studentCount - 1; any other index loads
            // the next student. With 4 students, indexes 0 to 2 load 1 to 3, and index 3 merges.
            if (listener.pageIndex == listener.reports.studentCount - 1) {
                // The class name is sanitized and wrapped with the PDF prefix and the
                // "_Student_Notes.pdf" suffix by Helpers.appendReplaced.
                File reportFile = new File(Helpers.appendReplaced(
                        listener.reports.classNames[listener.reports.classIndex],
                        "[\\\\/?:\"*><|]", "-",
                        new StringBuilder().append(listener.reports.getExternalFilesDir(null)).append("/PDF/"),
                        "_Student_Notes.pdf"));

                ArrayList<InputStream> inputStreams = new ArrayList<>();
                for (int i = 0; i < listener.reports.studentCount; i++) {
                    // Note pages use plain index names in the base PDF folder; a missing index is
                    // skipped.
                    File pageFile = new File(listener.reports.getExternalFilesDir(null) + "/PDF/" + i + ".pdf");
                    if (pageFile.exists()) {
                        inputStreams.add(new FileInputStream(pageFile));
                    }
                }

                FileOutputStream outputStream = new FileOutputStream(reportFile);
                PDFTextReports.mergePdfs(inputStreams, outputStream);
                // The merged file is shared through the "<package>.provider" authority, and the
                // read grant below lets the viewer open it.
                Uri reportUri = FileProvider.getUriForFile(
                        listener.reports,
                        listener.reports.getApplicationContext().getPackageName() +
                                ".provider",
                        reportFile
                );

                listener.reports.checkPdfViewers();
                Intent openIntent = new Intent(Intent.ACTION_VIEW);
                openIntent.setDataAndType(reportUri, "application/pdf");
                // A preferred reader package is used when flagged, else the named viewer if
                // installed, else any matching app.
                if (listener.reports.useAdobeReader) {
                    openIntent.setPackage("com.adobe.reader");

                } else {
                    if (listener.reports.googlePdfViewerInstalled) {
                        openIntent.setPackage("com.google.android.apps.pdfviewer");
                    }
                }
                openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                listener.reports.startActivity(openIntent);

            } else {
                // The next student's notes are loaded, which leads in turn to that page's print
                // and callback.
                listener.reports.loadStudentNotes(listener.pageIndex + 1);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(listener.reports, "Unable to create the student notes report", Toast.LENGTH_LONG).show();
        } catch (DocumentException e) {
            e.printStackTrace();
            Toast.makeText(listener.reports, "Unable to create the student notes report", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(listener.reports, "Unable to create the student notes report", Toast.LENGTH_LONG).show();
        } catch (ActivityNotFoundException e) {
            // startActivity throws this when no app can take the intent.
            Toast.makeText(listener.reports, "No PDF reader available.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError() {

    }
}
