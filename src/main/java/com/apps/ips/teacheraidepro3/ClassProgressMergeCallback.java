/*
 * Carries the per-class progress report through its pages and then delivers the merged result.
 * Each printed page's callback either asks the ProgressReport activity to render the next page
 * with the same action, or, after the last page, merges every ProgressReports/<i>.pdf. The merged
 * file is named from the selected subject, term and year. It is then opened in a viewer when the
 * action is "view" and handed to shareReport otherwise. Failures show a toast.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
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

public class ClassProgressMergeCallback implements PdfSaveCallback {
    /**
     * The listener of the page just printed; it supplies the page index, the action string and the
     * ProgressReport activity whose fields name and deliver the file.
     */
    public final ClassProgressPictureListener listener;

    public ClassProgressMergeCallback(ClassProgressPictureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReady(String file) {
        try {
            // Each page except the last passes its action to renderReport, so the final choice
            // between viewing and sharing survives the whole chain. With totalReports 2, page 0
            // renders page 1 and page 1 merges.
            if (listener.pageIndex < listener.report.totalReports - 1) {
                // Logs the index of the page about to be rendered.
                Log.e("TAPro33", Helpers.newBuilderWith("mul ").append(listener.pageIndex + 1).toString());
                listener.report.renderReport(listener.action, listener.pageIndex + 1);
            } else {
                ArrayList<InputStream> inputStreams = new ArrayList<>();
                for (int i = 0; i < listener.report.totalReports; i++) {
                    // Page files are named by index only inside ProgressReports, such as 0.pdf and
                    // 1.pdf; a missing one is skipped.
                    File pageFile = new File(listener.report.getExternalFilesDir(null) + "/PDF/ProgressReports/" + i + ".pdf");
                    if (pageFile.exists()) {
                        inputStreams.add(new FileInputStream(pageFile));
                    }
                }

                // Subject, term and year all come from the same selectedIndex and are sanitized
                // for file names. Subject "S", term "T" and year "A/B" give
                // "S_T_A-B_All_Classes_Progress_Report.pdf".
                String subject = listener.report.subjectNames[listener.report.selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                String term = listener.report.termNames[listener.report.selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                String year = listener.report.yearNames[listener.report.selectedIndex].replaceAll("[\\\\/?:\"*><|]", "-");
                File reportFile = new File(listener.report.getExternalFilesDir(null) + "/PDF/ProgressReports/" +
                        subject + "_" +
                        term + "_" +
                        year + "_All_Classes_Progress_Report" + ".pdf");
                // The stream opens a File built from the same path string as reportFile, so the
                // URI below refers to the merged output.
                FileOutputStream outputStream = new FileOutputStream(
                        new File(listener.report.getExternalFilesDir(null) + "/PDF/ProgressReports/" +
                                subject + "_" +
                                term + "_" +
                                year + "_All_Classes_Progress_Report" + ".pdf"));


                ProgressReport.mergePdfs(inputStreams, outputStream);

                Uri reportUri = FileProvider.getUriForFile(
                        listener.report,
                        listener.report.getApplicationContext().getPackageName() +
                                ".provider",
                        reportFile
                );

                // The action is compared with equals: "view" opens a viewer, and any other value
                // passes the URI to shareReport.
                if (listener.action.equals("view")) {
                    listener.report.checkPdfViewers();
                    Intent openIntent = new Intent(Intent.ACTION_VIEW);
                    openIntent.setDataAndType(reportUri, "application/pdf");

                    // A preferred reader package is targeted when flagged, else the named viewer
                    // if installed, else any handler the system picks.
                    if (listener.report.useAdobeReader) {
                        openIntent.setPackage("com.adobe.reader");

                    } else {
                        if (listener.report.googlePdfViewerInstalled) {
                            openIntent.setPackage("com.google.android.apps.pdfviewer");
                        }
                    }
                    openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    listener.report.startActivity(openIntent);

                } else {
                    listener.report.shareReport(reportUri);
                }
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
            // Raised by startActivity when no app can take the view intent.
            Toast.makeText(listener.report, "No PDF reader available.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError() {

    }
}
