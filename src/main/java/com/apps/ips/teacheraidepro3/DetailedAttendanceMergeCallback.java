/*
 * Builds the detailed attendance report from pages printed one at a time. Each page's callback
 * either asks the reports activity for the next scaled page, or, after the last page, merges every
 * DetailedAttendance<i>.pdf into "<class>_Attendance_Detailed.pdf". The merged file is then opened
 * in a PDF viewer through a content URI. The page input streams are closed after the merge, and
 * failures are logged and shown as a toast.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.dialogs.PdfSaveCallback;

import com.lowagie.text.DocumentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DetailedAttendanceMergeCallback implements PdfSaveCallback {

    /**
     * The listener of the page just printed; it provides the page index and the PDFTextReports
     * activity with the page count and class data.
     */
    public final DetailedAttendancePictureListener listener;

    public DetailedAttendanceMergeCallback(DetailedAttendancePictureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReady(String file) {
        try {
            // Pages use renderScaledPage here rather than renderPage. With pageCount 3, indexes 0
            // and 1 request the next page and index 2 merges.
            if (listener.pageIndex < listener.reports.pageCount - 1) {
                listener.reports.renderScaledPage(listener.pageIndex + 1);
            } else {
                ArrayList<InputStream> inputStreams = new ArrayList<>();
                for (int i = 0; i < listener.reports.pageCount; i++) {
                    // Page files sit directly in the PDF folder as DetailedAttendance0.pdf,
                    // DetailedAttendance1.pdf and so on.
                    File pageFile = new File(
                            listener.reports.getExternalFilesDir(null) +
                                    "/PDF/DetailedAttendance" + i + ".pdf"
                    );
                    if (pageFile.exists()) {
                        inputStreams.add(new FileInputStream(pageFile));
                        // Logs each page index that was found and added to the merge.
                        Log.e("TAPRO33", "Merge - Add" + i);
                    }
                }

                // Class name characters illegal in file names become dashes before the suffix is
                // added.
                File reportFile = new File(
                        listener.reports.getExternalFilesDir(null) +
                                "/PDF/" + listener.reports.classNames[listener.reports.classIndex]
                                .replaceAll("[\\\\/?:\"*><|]", "-") + "_Attendance_Detailed.pdf"
                );
                // The finally block closes every opened page stream whether or not the merge
                // throws. Each close error is swallowed so the remaining streams still get closed.
                try {
                    FileOutputStream outputStream = new FileOutputStream(reportFile);
                    Log.e("TAPRO33", "Here");
                    PDFTextReports.mergePdfs(inputStreams, outputStream);
                } finally {
                    for (InputStream stream : inputStreams) {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

                // The URI is granted for reading below, so the external viewer can open the
                // app-owned file.
                Uri reportUri = FileProvider.getUriForFile(
                        listener.reports,
                        listener.reports.getApplicationContext().getPackageName() +
                                ".provider",
                        reportFile
                );
                listener.reports.checkPdfViewers();
                Intent openIntent = new Intent(Intent.ACTION_VIEW);
                openIntent.setDataAndType(reportUri, "application/pdf");

                if (listener.reports.useAdobeReader) {
                    openIntent.setPackage("com.adobe.reader");

                } else {
                    if (listener.reports.googlePdfViewerInstalled) {
                        openIntent.setPackage("com.google.android.apps.pdfviewer");
                    }
                }
                openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                listener.reports.startActivity(openIntent);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("TAPRO33", e.toString());
            Toast.makeText(listener.reports, "Unable to create the attendance report", Toast.LENGTH_LONG).show();
        } catch (DocumentException e) {
            // A merge DocumentException is only logged and shown to the user; no stack trace is
            // printed.
            Log.e("TAPRO33", e.toString());
            Toast.makeText(listener.reports, "Unable to create the attendance report", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("TAPRO33", e.toString());
            Toast.makeText(listener.reports, "Unable to create the attendance report", Toast.LENGTH_LONG).show();
        } catch (ActivityNotFoundException e) {
            // startActivity throws this when no installed app, or no app with the set package,
            // accepts the intent.
            Toast.makeText(listener.reports, "No PDF reader available.", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onError() {

    }
}
