package app.dialogs;

/**
 * Holder for the callback.
 */
public final class PdfCallbackHolder implements a.a.b_2.a_2 {
    public final PdfSaveCallback callback;

    /**
     * Only stores the callback.
     */
    public PdfCallbackHolder(PdfSaveCallback callback) {
        this.callback = callback;
    }
}
