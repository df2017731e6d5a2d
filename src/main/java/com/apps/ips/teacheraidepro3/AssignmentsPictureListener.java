/*
 * Waits until a report WebView has finished drawing one page, shrinks tall content once, and then
 * prints the page to a numbered PDF file. The print is given an AssignmentsMergeCallback, which
 * carries the page chain forward.
 */
package com.apps.ips.teacheraidepro3;

import android.graphics.Picture;
import android.webkit.WebView;


import app.helpers.Helpers;

public class AssignmentsPictureListener implements WebView.PictureListener {

    public final PDFTextReports reports;
    /**
     * Set when the rescale runs so that the next full picture goes straight to printing instead of
     * rescaling again.
     */
    public boolean scaled;
    public final WebView webView;

    public final int pageIndex;

    public AssignmentsPictureListener(PDFTextReports assignmentsActivity, WebView webView, int pageIndex) {
        this.reports = assignmentsActivity;
        this.webView = webView;
        this.pageIndex = pageIndex;
        this.scaled = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        // Pictures that arrive while loading, or before the content has any height, are ignored.
        if (view.getProgress() == 100 && view.getContentHeight() > 0) {
            if (view.getContentHeight() > 1400 && !scaled) {
                scaled = true;
                int initialScale = Helpers.webViewScaledOffset(view, 1400 * 100, 1);
                view.setInitialScale(initialScale);
                view.getSettings().setLoadWithOverviewMode(false);
                view.getSettings().setUseWideViewPort(false);
                view.invalidate();
                scaled = true;

            } else {
                // Detaching the listener first stops later pictures of the same page from starting
                // a second print.
                view.setPictureListener(null);
                android.print.PdfPrint.print(reports, webView, reports.getExternalFilesDir(null), Helpers.appendIntAndString(Helpers.newBuilderWith("/PDF/AllAssignments"), pageIndex, ".pdf"), false, new AssignmentsMergeCallback(this));
            }
        }
    }
}
