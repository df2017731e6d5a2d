/*
 * Saves the edited name of the current class period. It then rebuilds the comma-joined list of all
 * maxPeriods names and commits it under a key for the current year and term.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.ManageStudentList;

public class ManageStudentListSaveListener implements DialogInterface.OnClickListener {

    private final ManageStudentList list;
    private final EditText text;

    public ManageStudentListSaveListener(ManageStudentList msl, EditText editText) {
        list = msl;
        text = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The helper is passed comma to "*!" and newline to empty, and carriage returns are
        // stripped, so one name cannot split the comma-joined list.
        list.periodNames[list.currentClass] = Helpers.replaceEditText(this.text, ",", "*!", "\n", "").replace("\r", "");

        list.classSelectorText.setText(text.getText().toString());

        String s = " ,";

        for (int i = 0; i < list.maxPeriods; i++) {
            s = Helpers.appendTwo(Helpers.newBuilderWith(s), list.periodNames[i], ",");
        }

        // Year 2 and term 3 give 203, the number appended to "cn" to form the preference key.
        int term = list.currentYear * 100 + list.currentTerm;

        Helpers.putPrefConcat(s, " ", list.prefsEditor, Helpers.concatInt("cn", term));

        list.prefsEditor.commit();

        InputMethodManager imm = (InputMethodManager) list.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.text.getWindowToken(), 0);
    }
}
