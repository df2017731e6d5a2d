/*
 * Waits until a student's notes have fully drawn in the WebView, rescales tall content once using
 * the caller's offset, and then prints the held WebView to PDF/<pageIndex>.pdf. The print gets a
 * StudentNotesMergeCallback, which loads the next student or merges.
 */
package com.apps.ips.teacheraidepro3;

import android.graphics.Picture;
import android.webkit.WebView;


import app.helpers.Helpers;

public class StudentNotesPictureListener implements WebView.PictureListener {
    public final PDFTextReports reports;
    public boolean scaled;
    /**
     * Multiplied by 100 and passed as the scale helper's target; an offset of 1400 reproduces the
     * fixed call used by the other listeners.
     */
    public final int offset;
    public final WebView webView;

    public final int pageIndex;

    public StudentNotesPictureListener(PDFTextReports studentNotesPagerActivity, int offset, WebView webView, int pageIndex) {
        this.reports = studentNotesPagerActivity;
        this.offset = offset;
        this.webView = webView;
        this.pageIndex = pageIndex;
        this.scaled = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        if (view.getProgress() == 100 && view.getContentHeight() > 0) {

            // Content taller than 1400 is rescaled on the first complete picture only; scaled then
            // sends the next picture to printing.
            if (view.getContentHeight() > 1400 && !scaled) {
                int initialScale = Helpers.webViewScaledOffset(view, offset * 100, 1);
                view.setInitialScale(initialScale);
                view.getSettings().setLoadWithOverviewMode(false);
                view.getSettings().setUseWideViewPort(false);
                view.invalidate();
                scaled = true;

            } else {
                // Detached before printing so that further redraws do not print this page twice.
                view.setPictureListener(null);
                // The webView field, not the view argument, is printed, and the file is named by
                // pageIndex so that the callback's merge loop can find it.
                android.print.PdfPrint.print(reports, webView, reports.getExternalFilesDir(null), Helpers.appendIntAndString(Helpers.newBuilderWith("/PDF/"), pageIndex, ".pdf"), false, new StudentNotesMergeCallback(this));
            }
        }
    }
}
