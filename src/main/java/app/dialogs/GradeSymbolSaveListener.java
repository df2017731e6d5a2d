/*
 * Saves one edited grade symbol row when the dialog is confirmed. The symbol and description have
 * commas and line breaks stripped, and the points field is parsed as an integer. All three go into
 * the activity's arrays at the row index before saveValues and updateStandardLabels run, and the
 * soft keyboard is then hidden.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.helpers.Helpers;
import com.apps.ips.teacheraidepro3.SettingsGradeSymbols;

public class GradeSymbolSaveListener implements DialogInterface.OnClickListener {
    public final SettingsGradeSymbols symbols;
    public final int index;
    public final EditText symbolText;
    public final EditText descriptionText;
    public final EditText pointsText;

    public GradeSymbolSaveListener(SettingsGradeSymbols symbols, EditText s, int i, EditText d, EditText p) {
        this.symbols = symbols;
        this.symbolText = s;
        this.index = i;
        this.descriptionText = d;
        this.pointsText = p;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Save the symbol, removing commas and line breaks
        String symbolTitle = Helpers.replaceEditText(this.symbolText, ",", "", "\n", "");

        // Save the description, also removing commas and line breaks
        this.symbols.standardAbbreviations[this.index] = Helpers.replaceEditText(this.descriptionText, ",", "", "\n", "");

        // Save the points value
        String points = this.pointsText.getText().toString();
        int pointsInt;
        try {
            // Integer.parseInt rejects blanks, spaces and non-digits: "85" stores "85", "08"
            // stores "8", and "" or "8a" throws NumberFormatException and stores "0".
            pointsInt = Integer.parseInt(points);
            this.symbols.standardPercents[this.index] = "" + pointsInt;
        } catch (NumberFormatException e) {
            // Overwrite entry (in case it wasn't blank) with a zero
            this.symbols.standardPercents[this.index] = "0";
        }

        // The title is assigned before saveValues so that all three arrays are filled when they
        // are saved.
        this.symbols.standardTitles[this.index] = symbolTitle;

        // Save the values
        this.symbols.saveValues(this.symbols.mode);

        // Labels are rebuilt after saving so they show the updated arrays.
        this.symbols.updateStandardLabels();

        // Hide soft keyboard
        InputMethodManager imm = (InputMethodManager) this.symbols.getSystemService(this.symbols.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.symbolText.getWindowToken(), 0);
    }
}
