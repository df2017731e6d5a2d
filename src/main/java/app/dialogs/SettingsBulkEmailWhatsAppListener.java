/*
 * Saves the country calling code typed into a dialog. The trimmed text is stored and committed
 * first. A non-empty code is then shown with a leading "+", while an empty one is replaced in
 * memory by the code for the device locale's country.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.SettingsBulkEmailOptions;

public class SettingsBulkEmailWhatsAppListener implements DialogInterface.OnClickListener {

    private final SettingsBulkEmailOptions options;
    private final EditText text;

    public SettingsBulkEmailWhatsAppListener(SettingsBulkEmailOptions edo, EditText editText) {
        this.options = edo;
        this.text = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        options.whatsAppCode = text.getText().toString().trim();

        options.prefsEditor.putString("whatsAppCode", options.whatsAppCode);

        options.prefsEditor.commit();

        // The fallback runs after the commit, so preferences keep the empty string, and the view
        // is not updated for the derived code.
        if (options.whatsAppCode.equals("")) {
            if (options.whatsAppCode.equals("")) {

                String countryName = options.getResources().getConfiguration().locale.getCountry();

                options.whatsAppCode = options.getCallingCode(countryName);
            }
        } else  {
            Helpers.appendAndSetText(Helpers.newBuilderWith("+"), options.whatsAppCode, options.whatsAppCodeView);
        }

        InputMethodManager imm = (InputMethodManager) options.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
