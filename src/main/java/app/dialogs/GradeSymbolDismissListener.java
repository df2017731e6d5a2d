/*
 * Hides the soft keyboard when this dialog button is pressed, using the window token of the text
 * field given to the constructor; nothing is saved.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsGradeSymbols;

public class GradeSymbolDismissListener implements DialogInterface.OnClickListener {

    public final SettingsGradeSymbols symbols;
    public final EditText text;

    public GradeSymbolDismissListener(SettingsGradeSymbols symbols, EditText t) {
        this.symbols = symbols;
        this.text = t;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Hide soft keyboard
        InputMethodManager imm = (InputMethodManager) this.symbols.getSystemService(this.symbols.INPUT_METHOD_SERVICE);
        // The field's window token tells the input manager which window's keyboard to close; flag
        // 0 hides it without requiring it to have been shown implicitly.
        imm.hideSoftInputFromWindow(this.text.getWindowToken(), 0);
    }
}
