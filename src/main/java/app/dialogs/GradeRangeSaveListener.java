package app.dialogs;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SettingsGradeSymbols;

/**
 * Stores the entered lower bound of one grade-colour range, saves the ranges to
 * "gradeRangeValues", refreshes the range labels and hides the keyboard. Input that is not a
 * whole number is stored as "0", as the grade symbol dialog does.
 */
public class GradeRangeSaveListener implements DialogInterface.OnClickListener {
    public final SettingsGradeSymbols symbols;
    public final EditText text;
    public final int index;

    public GradeRangeSaveListener(SettingsGradeSymbols symbols, EditText t, int i) {
        this.symbols = symbols;
        this.text = t;
        this.index = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            symbols.gradeRangeBounds[index] = "" + Integer.parseInt(text.getText().toString());
        } catch (NumberFormatException e) {
            symbols.gradeRangeBounds[index] = "0";
        }
        symbols.saveValues("points");
        symbols.updateRangeLabels();

        InputMethodManager imm = (InputMethodManager) symbols.getSystemService(symbols.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
