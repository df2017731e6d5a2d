/*
 * Dialog button listener for the PDF header settings screen that hides the soft keyboard shown for
 * the given text field, whichever button is pressed.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.apps.ips.teacheraidepro3.SettingsPDFHeader;
import com.google.android.material.textfield.TextInputEditText;

public class PdfHeaderKeyboardDismisser implements DialogInterface.OnClickListener {
    public final SettingsPDFHeader header;
    public final TextInputEditText text;

    public PdfHeaderKeyboardDismisser(SettingsPDFHeader header, TextInputEditText text) {
        this.header = header;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) header.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token to hide the input method; flag 0 asks for no special
        // hiding behaviour.
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
