/*
 * Saves an edited year name from a dialog. The text is stored with its commas escaped and shown
 * with them restored, all three year names are rewritten to the "yearNames" preference, and the
 * keyboard is hidden.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import static app.helpers.Helpers.appendTwo;
import static app.helpers.Helpers.concatStrings;
import static app.helpers.Helpers.newBuilderWith;
import static app.helpers.Helpers.replaceEditText;

import com.apps.ips.teacheraidepro3.SettingsTermNames;

/**
 * SaveTermNamesClickListener — saves the entered year name (via EditText input
 * sanitisation) into yearNames[], updates the year label, saves all year names
 * to SharedPreferences and hides the keyboard.
 */
public class SaveTermNamesClickListener implements android.content.DialogInterface.OnClickListener {

    public final SettingsTermNames names;
    public final EditText input;

    public SaveTermNamesClickListener(SettingsTermNames names, EditText input) {
        this.names = names;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Commas are replaced by "*!" because commas separate the stored fields, and line breaks
        // are removed; e.g. "Year A, B" is stored as "Year A*! B".
        names.yearNames[names.selectedYear] = replaceEditText(input, ",", "*!", "\n", "").
                replace("\r", "");
        names.yearNameView.setText(names.yearNames[names.selectedYear].replace("*!", ","));
        String yearString = " ,";
        // Exactly three names are written in order after a leading " ," field, whichever year was
        // edited.
        for (int i = 0; i < 3; i++) {
            yearString = appendTwo(newBuilderWith(yearString), names.yearNames[i], ",");
        }
        String yearString2 = concatStrings(yearString, " ");
        names.prefsEditor.putString("yearNames", yearString2);
        names.prefsEditor.commit();
        InputMethodManager imm = (InputMethodManager) names.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the input's window token, so the keyboard opened for this field is the one closed.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
