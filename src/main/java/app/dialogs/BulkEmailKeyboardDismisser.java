/*
 * Dialog button listener for the bulk email options screen that closes the soft keyboard opened
 * for the given EditText, whichever button was pressed.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsBulkEmailOptions;

public class BulkEmailKeyboardDismisser implements DialogInterface.OnClickListener {
    public final SettingsBulkEmailOptions options;
    public final EditText text;

    public BulkEmailKeyboardDismisser(SettingsBulkEmailOptions options, EditText text) {
        this.options = options;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) options.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The EditText's window token names the window whose input method is hidden, and flag 0
        // asks for no special hiding behaviour.
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
