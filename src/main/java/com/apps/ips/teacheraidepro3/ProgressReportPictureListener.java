/*
 * Waits for a student's progress report page to finish drawing, rescales tall content once on the
 * activity's reportView, and then prints that view to PDF/<pageIndex>.pdf. The print gets a
 * ProgressReportMergeCallback that continues the chain.
 */
package com.apps.ips.teacheraidepro3;

import android.graphics.Picture;
import android.webkit.WebView;


import app.helpers.Helpers;

public class ProgressReportPictureListener implements WebView.PictureListener {

    public final ProgressReport report;
    /**
     * Set at the start of the rescale branch so that the next complete picture goes to printing.
     */
    public boolean scaled;
    public final int pageIndex;

    public ProgressReportPictureListener(ProgressReport progressReportActivity, int pageIndex) {
        this.report = progressReportActivity;
        this.pageIndex = pageIndex;
        this.scaled = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        if (view.getProgress() == 100 && view.getContentHeight() > 0) {
            if (view.getContentHeight() > 1400 && !scaled) {
                scaled = true;
                int initialScale = Helpers.webViewScaledOffset(view, 1400 * 100, 1);
                // Scaling acts on report.reportView rather than the view argument, and it
                // invalidates before the new scale and settings are applied.
                report.reportView.invalidate();
                report.reportView.setInitialScale(initialScale);
                report.reportView.getSettings().setLoadWithOverviewMode(false);
                report.reportView.getSettings().setUseWideViewPort(false);

            } else {
                // Detached before printing so that a later picture cannot print this page again.
                view.setPictureListener(null);
                // Page files are named by index directly under PDF, which is where the callback
                // reads them back.
                android.print.PdfPrint.print(report, report.reportView, report.getExternalFilesDir(null), Helpers.appendIntAndString(Helpers.newBuilderWith("/PDF/"), pageIndex, ".pdf"), false, new ProgressReportMergeCallback(this));
            }
        }
    }
}
