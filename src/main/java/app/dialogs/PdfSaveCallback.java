package app.dialogs;

/**
 * Callback for the result of exporting a WebView page to a PDF file.
 */
public interface PdfSaveCallback {
    /**
     * Called once the PDF has been written.
     */
    void onReady(String htmlData);

    void onError();
}
