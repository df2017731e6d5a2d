/*
 * Waits for a WebView showing one class period's attendance page to finish rendering. Very tall
 * pages are rescaled once first. The view is then passed to PdfPrint.print with a per-period PDF path and a
 * callback. Each time the callback reports ready, the next period's export is started on the
 * shared TeacherAidePro, so one listener exists per period and the periods run in index order.
 * After the last period, every per-period PDF that exists is merged into one report, which is then
 * opened in a PDF viewer. The chain depends on teacherAidePro.periodCount and periodNames staying
 * unchanged while it runs.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import com.lowagie.text.DocumentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.helpers.Helpers;
import app.dialogs.PdfSaveCallback;

public class AttendancePdfListener implements WebView.PictureListener {
    public final TeacherAidePro teacherAidePro;
    public final int periodIndex;
    public final String periodName;
    public final String exportFileName;
    public final WebView webView;
    /**
     * Set on the first tall picture so the rescale happens once; the redraw it causes then goes to
     * the export branch.
     */
    public boolean scaleApplied;

    public AttendancePdfListener(TeacherAidePro teacherAidePro, WebView webView, String periodName, int periodIndex, String exportFileName) {
        this.teacherAidePro = teacherAidePro;
        this.webView = webView;
        this.periodName = periodName;
        this.periodIndex = periodIndex;
        this.exportFileName = exportFileName;
        scaleApplied = false;
    }

    @Override
    public void onNewPicture(WebView webView, Picture picture) {
        // Pictures arrive repeatedly while the page loads; nothing happens until loading reaches
        // 100 and the content has a non-zero height.
        if (webView.getProgress() == 100) {
            if (webView.getContentHeight() > 0) {
                // For example, a height of 2000 first triggers the rescale and a return, and the
                // next picture then exports. A height of 900 exports immediately.
                if (webView.getContentHeight() > 1400 && scaleApplied == false) {
                    scaleApplied = true;

                    // The double result is truncated to an int scale percentage.
                    int scale = Helpers.webViewScaledOffset(webView, 140000, 1);

                    // Invalidating the view and turning off overview mode and the wide viewport
                    // let the initial scale take effect. The resulting redraw delivers a new
                    // picture back to this method.
                    this.webView.invalidate();
                    this.webView.setInitialScale(scale);
                    this.webView.getSettings().setLoadWithOverviewMode(false);
                    this.webView.getSettings().setUseWideViewPort(false);
                }
                else {
                    // The listener is removed before saving, so later redraws cannot start a
                    // second export of the same period.
                    webView.setPictureListener(null);

                    // The output path is the app's external files directory plus /PDF/, the period
                    // name and _Attendance.pdf. The merge step rebuilds this path from the
                    // stripped entry in periodNames, so the caller must pass a name stripped the
                    // same way, or that period is left out of the merge.
                    android.print.PdfPrint.print(teacherAidePro, this.webView, teacherAidePro.getExternalFilesDir(null), Helpers.appendTwo(Helpers.newBuilderWith("/PDF/"), this.periodName, "_Attendance.pdf"), false, new PdfSaveCallback() {
                        @Override
                        public void onReady(String fileLocn) {
                            // Starts the next period's export. The merge only happens when the
                            // last index reports ready.
                            if (periodIndex < teacherAidePro.periodCount - 1) {
                                teacherAidePro.exportAttendancePdf(periodIndex + 1, exportFileName);
                            }
                            else {
                                //All pdf's have been exported so time to merge them
                                //into one large pdf
                                ArrayList<InputStream> inputStreams = new ArrayList<InputStream>();
                                try {
                                    for (int i = 0; i < teacherAidePro.periodCount; i++) {
                                        String periodName = teacherAidePro.periodNames[i];
                                        // strip characters not allowed in file names
                                        periodName = periodName.replaceAll("[\\\\/?:\"*><|]", "");

                                        File pdfToMerge = new File(teacherAidePro.getExternalFilesDir(null) + "/PDF/" + periodName + "_Attendance.pdf");

                                        // Missing files are skipped, so a period that produced no
                                        // PDF is left out rather than stopping the merge.
                                        if (pdfToMerge.exists()) {
                                            inputStreams.add(new FileInputStream(pdfToMerge));
                                        }
                                    }

                                    //Create output file location
                                    OutputStream outputStream = new FileOutputStream(
                                            new File(teacherAidePro.getExternalFilesDir(null) + "/PDF/" + exportFileName + "_Attendance_Report_All_Classes.pdf"));

                                    TeacherAidePro.mergePdfs(inputStreams, outputStream);

                                    // Uri of the merged file so a PDF viewer can open it
                                    File output = new File(teacherAidePro.getExternalFilesDir(null) + "/PDF/" + exportFileName + "_Attendance_Report_All_Classes.pdf");
                                    // The authority must match the FileProvider declared for the
                                    // package with the ".provider" suffix. A content URI is used
                                    // because file URIs cannot be handed to other apps on newer
                                    // Android versions.
                                    Uri uri = androidx.core.content.FileProvider.getUriForFile(teacherAidePro, teacherAidePro.getApplicationContext().getPackageName() + ".provider", output);

                                    // Called before the two viewer flags below are read.
                                    teacherAidePro.detectPdfApps();

                                    final Intent optionsPick = new Intent(Intent.ACTION_VIEW);

                                    optionsPick.setDataAndType(uri, "application/pdf");

                                    //Try Adobe Reader first if installed.
                                    if (teacherAidePro.hasAdobeReader) {
                                        // The first preferred viewer is tried, then the second. If
                                        // neither flag is set, no package is set and the system
                                        // chooses any PDF handler.
                                        optionsPick.setPackage("com.adobe.reader");
                                    }
                                    else if (teacherAidePro.hasGoogleViewer) {
                                        //Else use Google's Viewer
                                        optionsPick.setPackage("com.google.android.apps.pdfviewer");
                                    }

                                    // The read grant lets the chosen viewer open the content URI.
                                    optionsPick.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    teacherAidePro.startActivity(optionsPick);
                                } catch (FileNotFoundException e) {
                                    // Failures are printed to the stack trace and a short
                                    // message is shown to the user.
                                    e.printStackTrace();
                                    Toast.makeText(teacherAidePro, "Unable to create the attendance report", Toast.LENGTH_LONG).show();
                                } catch (DocumentException documentException) {
                                    documentException.printStackTrace();
                                    Toast.makeText(teacherAidePro, "Unable to create the attendance report", Toast.LENGTH_LONG).show();
                                } catch (IOException ioException) {
                                    ioException.printStackTrace();
                                    Toast.makeText(teacherAidePro, "Unable to create the attendance report", Toast.LENGTH_LONG).show();
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(teacherAidePro, "No PDF reader available.", Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        // Empty, so a period that fails to save ends the chain, and neither the
                        // later periods nor the merge run.
                        @Override
                        public void onError() {

                        }
                    });
                }
            }
        }
    }
}
