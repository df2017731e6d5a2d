/*
 * Exports the student-photos page in webView to a PDF and opens it in a viewer. onNewPicture acts
 * only once loading reaches 100 and the page has content. A page taller than 1400 is rescaled
 * once, and the method returns to wait for the next redraw. After that, the listener removes
 * itself, prints to /PDF/StudentPhotos_ plus pdfName plus .pdf under the external files directory,
 * and the callback opens that file.
 */
package app.dialogs;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.StudentPhotos;

import java.io.File;

public class StudentPhotosPictureListener implements WebView.PictureListener {

    public final StudentPhotos photos;
    public final WebView webView;
    /**
     * Set when the single rescale pass runs, before printing, so a later tall redraw goes on to
     * print.
     */
    public boolean pdfCreated;

    public StudentPhotosPictureListener(StudentPhotos photos, WebView webView) {
        this.photos = photos;
        this.webView = webView;
        pdfCreated = false;
    }

    @Override
    public void onNewPicture(WebView view, Picture sender) {

        if (view.getProgress() == 100 && view.getContentHeight() > 0) {
            if (view.getContentHeight() > 1400 && !pdfCreated) {
                view.setInitialScale(Helpers.webViewScaledOffset(view, 140000, 1));
                view.getSettings().setLoadWithOverviewMode(false);
                view.getSettings().setUseWideViewPort(false);
                view.invalidate();
                pdfCreated = true;
                return;
            }
            // Cleared first so that redraws during printing cannot start another export.
            view.setPictureListener(null);
            android.print.PdfPrint.print(photos, webView, photos.getExternalFilesDir(null), Helpers.appendTwo(Helpers.newBuilderWith("/PDF/StudentPhotos_"), photos.pdfName, ".pdf"), false, new PdfSaveCallback() {

                @Override
                public void onReady(String htmlData) {
                    // Rebuilt from the same directory and name that were passed to print, so both
                    // must change together.
                    File file = new File(Helpers.appendTwo(new StringBuilder().append(photos.getExternalFilesDir(null)).append("/PDF/StudentPhotos_"), photos.pdfName, ".pdf"));
                    // The authority is the package name plus .provider; getUriForFile throws
                    // IllegalArgumentException if no FileProvider with that authority covers this
                    // path.
                    Uri uriFile = FileProvider.getUriForFile(photos, photos.getApplicationContext().getPackageName() + ".provider", file);

                    // Both flags are reset on each export so the choice reflects what is installed
                    // now. getApplicationInfo throws NameNotFoundException for a missing package,
                    // which leaves that package's flag false.
                    photos.adobeReaderInstalled = false;
                    photos.pdfViewerInstalled = false;
                    try {
                        photos.getPackageManager().getApplicationInfo("com.adobe.reader", 0);
                        photos.adobeReaderInstalled = true;
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                    try {
                        photos.getPackageManager().getApplicationInfo("com.google.android.apps.pdfviewer", 0);
                        photos.pdfViewerInstalled = true;
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uriFile, "application/pdf");
                    // The first detected viewer wins. With neither installed, no package is set,
                    // and Android lets any app that handles PDFs take the intent.
                    if (photos.adobeReaderInstalled) {
                        intent.setPackage("com.adobe.reader");
                    } else if (photos.pdfViewerInstalled) {
                        intent.setPackage("com.google.android.apps.pdfviewer");
                    }
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    photos.startActivity(intent);
                }

                @Override
                public void onError() {
                }
            });

        }
    }
}
