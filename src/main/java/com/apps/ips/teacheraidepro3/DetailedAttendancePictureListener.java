/*
 * Waits until an attendance page has fully drawn in the WebView, rescales tall content once using
 * a caller-supplied offset, and then prints the held WebView to DetailedAttendance<pageIndex>.pdf.
 * The print gets a DetailedAttendanceMergeCallback that continues the page chain.
 */
package com.apps.ips.teacheraidepro3;

import android.graphics.Picture;
import android.webkit.WebView;


import app.helpers.Helpers;

public class DetailedAttendancePictureListener implements WebView.PictureListener {
    public final PDFTextReports reports;
    /**
     * Multiplied by 100 and passed to the scale helper in place of a fixed figure; an offset of
     * 1400 makes the same call the other report listeners make.
     */
    public final int offset;
    public final WebView webView;
    public boolean scaled;
    public final int pageIndex;

    public DetailedAttendancePictureListener(PDFTextReports reportsActivity, int offset,  WebView webView, int pageIndex) {
        this.reports = reportsActivity;
        this.offset = offset;
        this.webView = webView;
        this.pageIndex = pageIndex;
        this.scaled = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {

        if (view.getProgress() == 100 && view.getContentHeight() > 0) {
            // The height threshold stays 1400 whatever the offset; only the scale target depends
            // on it.
            if (view.getContentHeight() > 1400 && !scaled) {
                int initialScale = Helpers.webViewScaledOffset(view, offset * 100, 1);
                view.setInitialScale(initialScale);
                view.getSettings().setLoadWithOverviewMode(false);
                view.getSettings().setUseWideViewPort(false);
                view.invalidate();
                scaled = true;

            } else {
                // Detached before printing so that redraws during the print do not start another
                // one.
                view.setPictureListener(null);
                // The print uses the webView field given at construction, not the view argument.
                android.print.PdfPrint.print(reports, webView, reports.getExternalFilesDir(null), Helpers.appendIntAndString(Helpers.newBuilderWith("/PDF/DetailedAttendance"), pageIndex, ".pdf"), false, new DetailedAttendanceMergeCallback(this));
            }
        }
    }
}
