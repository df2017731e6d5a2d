/*
 * Waits for a WebView holding the seating chart to finish drawing, optionally rescales tall
 * content once, then prints it to a PDF under the chart's external files directory. Each
 * onNewPicture call is ignored until loading reaches 100 percent with a positive content height.
 * The rescale pass returns early and relies on the next picture callback to continue. The listener
 * then detaches itself before printing, and on success opens the PDF in a preferred viewer.
 */
package app.dialogs;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

import app.helpers.Helpers;

import java.io.File;

public class SeatingChartPictureListener
        implements WebView.PictureListener
 // watches for the moment when the WebView has rendered its content, then hands off to the PDF generation helper.
{
    public final SeatingChartNew chart;
    public final WebView webView;
    public final boolean openAfterSave;
    public final File pdfFile;
    /**
     * Keeps the rescale branch to one run; the next qualifying callback then proceeds to printing.
     */
    public boolean initialScaleDone;

    public SeatingChartPictureListener(SeatingChartNew chart, WebView webView, boolean openAfterSave, File pdfFile)
    {
        this.chart = chart;
        this.webView = webView;
        this.openAfterSave = openAfterSave;
        this.pdfFile = pdfFile;
        this.initialScaleDone = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture)
    {
        // Only act once content is fully rendered
        if (view.getProgress() != 100 || view.getContentHeight() <= 0)
        {
            return;
        }

        // Content taller than 1400 triggers a single rescale; returning here waits for the redraw
        // that invalidate requests.
        if (view.getContentHeight() > 1400 && !initialScaleDone)
        {
            int initialScale = Helpers.webViewScaledOffset(view,140000,1);
            view.setInitialScale(initialScale);
            view.getSettings().setLoadWithOverviewMode(false);
            view.getSettings().setUseWideViewPort(false);
            view.invalidate();
            initialScaleDone = true;
            return;
        }
        // Detaching first stops redraws during printing from starting another print.
        view.setPictureListener(null);
        // The file name is the current period's chart name with characters matching the class \ /
        // ? : " * > < | replaced by "-", placed under /PDF/SeatingCharts/ with the suffix
        // _SeatingChart.pdf.
        android.print.PdfPrint.print(chart, webView, chart.getExternalFilesDir(null), Helpers.appendReplacedRegex(chart.chartNames[chart.currentPeriod],"[\\\\/?:\"*><|]", "-", Helpers.newBuilderWith("/PDF/SeatingCharts/"), "_SeatingChart.pdf"), openAfterSave, new PdfSaveCallback()
        {

            @Override
            public void onReady(String savedFilePath)
            {
                // The URI is built from the pdfFile given to the constructor, not from
                // savedFilePath.
                Uri fileUri = FileProvider.getUriForFile(chart, "com.apps.ips.teacheraidepro3.provider", pdfFile);
                // Both flags are reset, then each package is probed; NameNotFoundException means
                // that app is not installed and the flag stays false.
                chart.hasAdobeReader = false;
                chart.hasPdfViewer = false;
                try
                {
                    chart.getPackageManager().getApplicationInfo("com.adobe.reader", 0);
                    chart.hasAdobeReader = true;
                }
                catch (PackageManager.NameNotFoundException ignored) {}
                try
                {
                    chart.getPackageManager().getApplicationInfo("com.google.android.apps.pdfviewer", 0);
                    chart.hasPdfViewer = true;
                }
                catch (PackageManager.NameNotFoundException ignored) {}
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(fileUri, "application/pdf");
                // Adobe Reader is preferred, then the Google PDF viewer; with neither installed no
                // package is set and the system picks a handler.
                if (chart.hasAdobeReader)
                {
                    intent.setPackage("com.adobe.reader");
                }
                else if (chart.hasPdfViewer)
                {
                    intent.setPackage("com.google.android.apps.pdfviewer");
                }
                // The read grant lets the chosen viewer open the content URI from the provider.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                chart.startActivity(intent);
            }
            // On error nothing is opened and no message is shown.
            @Override public void onError() {}
        });
    }
}
