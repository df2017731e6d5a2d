/*
 * Finishes the per-student progress report for one class. Each printed student page's callback
 * either asks the ProgressReport activity to render the next page, or, after the last page, merges
 * every PDF/<i>.pdf into "<class>_All_Students_Progress_Reports.pdf" under ProgressReports. The
 * result is opened in a PDF viewer through a content URI. Failures show a toast.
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

public class ProgressReportMergeCallback implements PdfSaveCallback {
    /**
     * The listener of the page just printed; it provides the page index and the activity holding
     * studentReports, the class names and the viewer flags.
     */
    public final ProgressReportPictureListener listener;

    public ProgressReportMergeCallback(ProgressReportPictureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReady(String file) {
        try {
            // studentReports is the page count. With 3 students, pages 0 and 1 render the next
            // page and page 2 merges.
            if (listener.pageIndex < listener.report.studentReports - 1) {
                listener.report.renderPage(listener.pageIndex + 1);
            } else {
                // Built with Helpers.appendReplaced from the class name, the sanitizing pattern,
                // the ProgressReports prefix and the suffix. Only this File is used for the
                // content URI below.
                File reportFile = new File(Helpers.appendReplaced(
                        listener.report.classNames[listener.report.classIndex],
                        "[\\\\/?:\"*><|]", "-",
                        new StringBuilder().append(listener.report.getExternalFilesDir(null)).append("/PDF/ProgressReports/"),
                        "_All_Students_Progress_Reports.pdf"));

                ArrayList<InputStream> inputStreams = new ArrayList<>();
                for (int i = 0; i < listener.report.studentReports; i++) {
                    // Student pages are read from PDF/<i>.pdf in the base folder, not from the
                    // ProgressReports subfolder the result is written to.
                    File pageFile = new File(listener.report.getExternalFilesDir(null) + "/PDF/" + i + ".pdf");
                    if (pageFile.exists()) {
                        inputStreams.add(new FileInputStream(pageFile));
                    }
                }

                // The merged output is written to this path, built inline with the same pattern,
                // prefix and suffix.
                File file1 = new File(listener.report.getExternalFilesDir(null) + "/PDF/ProgressReports/" +
                        listener.report.classNames[listener.report.classIndex]
                                .replaceAll("[\\\\/?:\"*><|]", "-") +
                        "_All_Students_Progress_Reports.pdf");
                FileOutputStream outputStream = new FileOutputStream(file1);

                ProgressReport.mergePdfs(inputStreams, outputStream);

                // The authority is the app package plus ".provider"; the read grant below lets the
                // viewer open the file.
                Uri reportUri = FileProvider.getUriForFile(
                        listener.report,
                        listener.report.getApplicationContext().getPackageName() +
                                ".provider",
                        reportFile
                );

                listener.report.checkPdfViewers();
                Intent openIntent = new Intent(Intent.ACTION_VIEW);
                openIntent.setDataAndType(reportUri, "application/pdf");
                // A preferred reader package is used when flagged, else the named viewer if
                // installed, else whatever app the system resolves.
                if (listener.report.useAdobeReader) {
                    openIntent.setPackage("com.adobe.reader");

                } else {
                    if (listener.report.googlePdfViewerInstalled) {
                        openIntent.setPackage("com.google.android.apps.pdfviewer");
                    }
                }
                openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                listener.report.startActivity(openIntent);

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(listener.report, "Unable to create the progress report", Toast.LENGTH_LONG).show();
        } catch (DocumentException e) {
            e.printStackTrace();
            Toast.makeText(listener.report, "Unable to create the progress report", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(listener.report, "Unable to create the progress report", Toast.LENGTH_LONG).show();
        } catch (ActivityNotFoundException e) {
            // startActivity throws this when no app can handle the intent.
            Toast.makeText(listener.report, "No PDF reader available.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError() {

    }
}
