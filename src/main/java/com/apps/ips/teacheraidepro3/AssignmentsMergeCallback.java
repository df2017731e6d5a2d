/*
 * Turns the assignment report, printed one PDF page at a time, into a single file and opens it.
 * Each page's print gets a new instance of this class. Its onReady either asks the reports
 * activity to render the next page or, after the last page, merges every AllAssignments<i>.pdf
 * into one file. The merged file is then opened through a content URI in a PDF viewer. Errors are
 * reported to the user as a toast.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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

public class AssignmentsMergeCallback implements PdfSaveCallback {

    /**
     * Listener for the page just printed; it supplies the page index and the reports activity,
     * whose pageCount, class names and viewer flags drive the merge.
     */
    public final AssignmentsPictureListener listener;

    public AssignmentsMergeCallback(AssignmentsPictureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReady(String file) {
        try {
            // While a later page exists, only the next render is requested and nothing is merged.
            // With pageCount 3, page 0 asks for page 1 and page 1 asks for page 2; only page 2
            // reaches the merge branch.
            if (listener.pageIndex < listener.reports.pageCount - 1) {
                listener.reports.renderPage(listener.pageIndex + 1);
            } else {
                ArrayList<InputStream> inputStreams = new ArrayList<>();
                for (int i = 0; i < listener.reports.pageCount; i++) {
                    File pageFile = new File(listener.reports.getExternalFilesDir(null) + "/PDF/AllAssignments" + i + ".pdf");
                    // A missing page file is skipped, so the merged report lacks that page rather
                    // than failing.
                    if (pageFile.exists()) {
                        inputStreams.add(new FileInputStream(pageFile));
                    }
                }

                // File-name-illegal characters in the class name become dashes, so class "Math
                // 7/8" gives "Math 7-8_Assignments.pdf".
                File reportFile = new File(listener.reports.getExternalFilesDir(null) + "/PDF/" + listener.reports.classNames[listener.reports.classIndex]
                        .replaceAll("[\\\\/?:\"*><|]", "-") +
                        "_Assignments.pdf");

                FileOutputStream outputStream = new FileOutputStream(reportFile);

                PDFTextReports.mergePdfs(inputStreams, outputStream);
                // The content URI uses the app's "<package>.provider" authority; the
                // read-permission flag set below lets the viewer app open it.
                Uri reportUri = FileProvider.getUriForFile(listener.reports,
                        listener.reports.getApplicationContext().getPackageName() + ".provider", reportFile);

                listener.reports.checkPdfViewers();
                Intent openIntent = new Intent(Intent.ACTION_VIEW);
                openIntent.setDataAndType(reportUri, "application/pdf");

                // A preferred reader package is targeted when its flag is set, otherwise the named
                // viewer if installed; with neither, the system chooses the handler.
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
            Toast.makeText(listener.reports, "Unable to create the assignments report", Toast.LENGTH_LONG).show();
        } catch (DocumentException e) {
            e.printStackTrace();
            Toast.makeText(listener.reports, "Unable to create the assignments report", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(listener.reports, "Unable to create the assignments report", Toast.LENGTH_LONG).show();
        } catch (ActivityNotFoundException e) {
            // startActivity throws this when no installed app matches the intent, including when a
            // set package is absent.
            Toast.makeText(listener.reports, "No PDF reader available.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError() {

    }
}
