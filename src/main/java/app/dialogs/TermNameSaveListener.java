package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import static app.helpers.Helpers.replaceEditText;

import com.apps.ips.teacheraidepro3.SettingsTermNames;

/**
 * Saves the entered name of one term of the selected year into "termNames{year}"
 * (" ,T1,T2,T3,T4,T5,T6, ", commas stored as *!), reloads the names, updates the term's row and
 * hides the keyboard. An empty name shows the default "Term n" again.
 */
public class TermNameSaveListener implements DialogInterface.OnClickListener {

    public final SettingsTermNames names;
    public final int term;
    public final EditText input;

    public TermNameSaveListener(SettingsTermNames names, int term, EditText input) {
        this.names = names;
        this.term = term;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String key = "termNames" + names.selectedYear;
        String[] termArray = names.prefs.getString(key, " ,,,,,,, ").split(",");
        termArray[term + 1] = replaceEditText(input, ",", "*!", "\n", "").replace("\r", "");
        names.prefsEditor.putString(key, String.join(",", termArray));
        names.prefsEditor.commit();

        names.loadTermNames();
        names.termViews[term].setText(names.termNames[term].replace("*!", ","));

        InputMethodManager imm = (InputMethodManager) names.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
