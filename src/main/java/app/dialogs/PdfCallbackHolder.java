/*
 * Adapts a PdfSaveCallback to PdfPrint.Callback, forwarding onReady's path and onError unchanged
 * to the wrapped callback.
 */
package app.dialogs;

/**
 * Holder for the callback.
 */
public final class PdfCallbackHolder implements android.print.PdfPrint.Callback {
    public final PdfSaveCallback callback;

    public PdfCallbackHolder(PdfSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReady(String path) {
        callback.onReady(path);
    }

    @Override
    public void onError() {
        callback.onError();
    }
}
