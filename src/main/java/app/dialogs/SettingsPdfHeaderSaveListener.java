/*
 * Takes the PDF header text from a dialog field into SettingsPDFHeader, encoded for storage, and
 * shows the raw text in the header view.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.apps.ips.teacheraidepro3.SettingsPDFHeader;
import com.google.android.material.textfield.TextInputEditText;

public class SettingsPdfHeaderSaveListener implements DialogInterface.OnClickListener {

    private final SettingsPDFHeader header;
    private final TextInputEditText text;

    public SettingsPdfHeaderSaveListener(SettingsPDFHeader sph, TextInputEditText textInputEditText) {
        this.header = sph;
        this.text = textInputEditText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Commas become "*!" and newlines become "#!", so the encoded text holds neither, while
        // the view below still gets the unencoded text.
        header.headerText = text.getText().toString().replace(",", "*!");
        header.headerText = header.headerText.replace("\n", "#!");

        header.headerView.setText(text.getText().toString());

        InputMethodManager imm = (InputMethodManager) header.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard that was opened for the field.
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
