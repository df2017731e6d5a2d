/*
 * Turns a loaded WebView page into a PDF and opens it in a viewer app. onNewPicture fires on every
 * redraw, but it acts only once loading reaches 100 and the page has some content. A tall page is
 * first rescaled once, and the method returns so that the next redraw happens at the new scale.
 * The listener then detaches itself and hands charts.pdfWebView to PdfPrint.print, whose callback
 * refreshes the chart and starts an ACTION_VIEW intent for pdfFile.
 */
package app.dialogs;

import android.content.Intent;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.Charts;

import java.io.File;

public class ChartsPictureListener implements WebView.PictureListener {

    public final Charts charts;
    public final String fileName;
    public final File pdfFile;
    /**
     * Set once the rescale pass has run, so the next qualifying redraw goes on to print instead of
     * rescaling again.
     */
    public boolean pictureRendered;

    public ChartsPictureListener(Charts charts, String fileName, File pdfFile) {
        this.charts = charts;
        this.fileName = fileName;
        this.pdfFile = pdfFile;
        pictureRendered = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture sender) {
        //allow multiple calls to this method
        if (view.getProgress() == 100 && view.getContentHeight() > 0) {
            // For example, a content height of 1500 triggers one rescale pass, while a height of
            // 900 prints straight away.
            if (view.getContentHeight() > 1200 && !pictureRendered) {
                view.setInitialScale(Helpers.webViewScaledOffset(view, 140000, 1));
                view.getSettings().setLoadWithOverviewMode(false);
                view.getSettings().setUseWideViewPort(false);
                view.invalidate();
                pictureRendered = true;
                return;
            }
            // Removed before printing so that later redraws cannot start a second export.
            view.setPictureListener(null);
            android.print.PdfPrint.print(charts, charts.pdfWebView, charts.getExternalFilesDir(null), fileName, false, new PdfSaveCallback() {

                @Override
                public void onReady(String htmlData) {
                    charts.refreshChart();
                    // The viewer is given pdfFile, not fileName, so the two constructor arguments
                    // must refer to the same output.
                    Uri uriFile = FileProvider.getUriForFile(charts, "com.apps.ips.teacheraidepro3.provider", pdfFile);
                    charts.detectPdfReaders();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uriFile, "application/pdf");
                    if (charts.adobeReaderInstalled) {
                        intent.setPackage("com.adobe.reader");
                    } else if (charts.pdfViewerInstalled) {
                        intent.setPackage("com.google.android.apps.pdfviewer");
                    }

                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    charts.startActivity(intent);
                }

                @Override
                public void onError() {
                }
            });
        }
    }
}
