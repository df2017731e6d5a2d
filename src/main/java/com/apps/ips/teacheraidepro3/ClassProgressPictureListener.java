/*
 * Waits for the progress report WebView to finish drawing a class page, rescales tall content
 * once, and then prints the activity's reportView to ProgressReports/<pageIndex>.pdf. The print
 * gets a ClassProgressMergeCallback that continues the chain.
 */
package com.apps.ips.teacheraidepro3;

import android.graphics.Picture;
import android.webkit.WebView;


import app.helpers.Helpers;

public class ClassProgressPictureListener implements WebView.PictureListener {
    public final ProgressReport report;
    public boolean scaled;
    public final int pageIndex;
    /**
     * Passed unchanged to the callback, which uses it to choose between viewing and sharing the
     * merged file.
     */
    public final String action;

    public ClassProgressPictureListener(ProgressReport progressReportActivity, int pageIndex, String action) {
        this.report = progressReportActivity;
        this.pageIndex = pageIndex;
        this.action = action;
        this.scaled = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        if (view.getProgress() == 100 && view.getContentHeight() > 0) {
            // The rescale runs at most once per listener; after scaled is set, the next complete
            // picture is printed.
            if (view.getContentHeight() > 1400 && !scaled) {
                int initialScale = Helpers.webViewScaledOffset(view, 1400 * 100, 1);
                view.setInitialScale(initialScale);
                view.getSettings().setLoadWithOverviewMode(false);
                view.getSettings().setUseWideViewPort(false);
                view.invalidate();
                scaled = true;

            } else {
                // Removing the listener before printing stops further pictures from printing this
                // page again.
                view.setPictureListener(null);
                // The page is printed from report.reportView, not the view argument, under the
                // same index-only name that the callback later reads back.
                android.print.PdfPrint.print(report, report.reportView, report.getExternalFilesDir(null), Helpers.appendIntAndString(Helpers.newBuilderWith("/PDF/ProgressReports/"), pageIndex, ".pdf"), false, new ClassProgressMergeCallback(this));
            }
        }
    }
}
