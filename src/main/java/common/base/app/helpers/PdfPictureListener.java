package common.base.app.helpers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.dialogs.PdfSaveCallback;
import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.CombineTermGrades;

import java.io.File;

/**
 * Waits for the final grades page to finish rendering, scales it once if it is tall, then saves it
 * as pdfFile and opens it in a PDF viewer.
 */
public class PdfPictureListener implements WebView.PictureListener {
    public final CombineTermGrades grades;
    public final WebView webView;
    public final File pdfFile;
    public boolean scaled;

    public PdfPictureListener(CombineTermGrades grades, WebView webView, File pdfFile) {
        this.grades = grades;
        this.webView = webView;
        this.pdfFile = pdfFile;
        scaled = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        // Frames are ignored until loading reaches 100% and the content has height.
        if (view.getProgress() != 100 || view.getContentHeight() <= 0) {
            return;
        }
        if (view.getContentHeight() > 1400 && !scaled) {
            scaled = true;
            webView.invalidate();
            webView.setInitialScale(Helpers.webViewScaledOffset(view, 140000, 1));
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setUseWideViewPort(false);
        } else {
            // Removed first so that later pictures start no second save.
            view.setPictureListener(null);
            android.print.PdfPrint.print(grades, webView, pdfFile.getParentFile(), "/" + pdfFile.getName(), false, new PdfSaveCallback() {

                @Override
                public void onReady(String fileLocation) {
                    Uri path = FileProvider.getUriForFile(grades, grades.getApplicationContext().getPackageName() + ".provider", pdfFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, "application/pdf");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        grades.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(grades, "No PDF reader available.", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError() {
                }
            });
        }
    }
}
