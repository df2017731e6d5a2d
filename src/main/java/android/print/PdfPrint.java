package android.print;

import android.app.Activity;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.webkit.WebView;

import app.dialogs.PdfCallbackHolder;
import app.dialogs.PdfSaveCallback;

import java.io.File;
import java.io.IOException;

/**
 * Writes what a WebView shows to a PDF file through its print adapter. It sits in android.print
 * because the layout and write callbacks of PrintDocumentAdapter can only be subclassed here.
 */
public class PdfPrint {

    /**
     * Told when the PDF file has been written, or that it could not be.
     */
    public interface Callback {
        void onReady(String path);

        void onError();
    }

    /**
     * Lays the page out on A4 paper (turned when landscape) and writes it to dir + relPath,
     * making the folders first.
     */
    public static void print(Activity activity, WebView webView, File dir, String relPath, boolean landscape, PdfSaveCallback callback) {
        final Callback result = new PdfCallbackHolder(callback);
        final File file = new File(dir, relPath);
        file.getParentFile().mkdirs();
        final PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(file.getName());
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(landscape ? PrintAttributes.MediaSize.ISO_A4.asLandscape() : PrintAttributes.MediaSize.ISO_A4.asPortrait())
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
        adapter.onLayout(null, attributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final ParcelFileDescriptor descriptor;
                try {
                    descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (IOException e) {
                    result.onError();
                    return;
                }
                adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                close(descriptor);
                                result.onReady(file.getAbsolutePath());
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                close(descriptor);
                                result.onError();
                            }
                        });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                result.onError();
            }
        }, null);
    }

    static void close(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (IOException ignored) {
        }
    }
}
