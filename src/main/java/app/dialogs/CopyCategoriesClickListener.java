/*
 * Reacts to picking a source entry by loading that entry's six term names from preferences. It
 * then opens a second list of its visible terms, and the choice from that list goes to
 * CopyCategoriesDialogListener together with the entry index.
 */
package app.dialogs;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import static app.helpers.Helpers.getPrefSplit;

import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;
import com.apps.ips.teacheraidepro3.R;

/**
 * CopyCategoriesClickListener — loads the term names of the chosen entry and
 * shows a dialog listing its visible terms to copy categories from.
 */
public class CopyCategoriesClickListener implements android.content.DialogInterface.OnClickListener {

    public final CategoriesAndWeightingNew categories;

    public CopyCategoriesClickListener(CategoriesAndWeightingNew categories) {
        this.categories = categories;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The key is "termNames" plus the chosen index; fields 1 to 6 hold the names and field 0
        // is skipped.
        String[] s = getPrefSplit("termNames", which, categories.prefs, " ,,,,,,, ", ",");
        for (int i = 0; i < 6; i++) {
            if (s[i + 1].equals("")) {
                // A blank name gets a numbered default, e.g. an empty field at i = 2 becomes the
                // Term string followed by " 3".
                categories.unusedNames[i] = categories.getString(R.string.Term) + " " + (i + 1);
            } else {
                categories.unusedNames[i] = s[i + 1];
            }
        }
        // Defaults to 6 when no count is stored, and only the first visibleTerms names are
        // offered.
        int visibleTerms = categories.prefs.getInt("visibleTerms" + which, 6);
        String[] visibleUnusedNames = new String[visibleTerms];
        for (int i = 0; i < visibleTerms; i++) {
            visibleUnusedNames[i] = categories.unusedNames[i];
        }
        AlertDialog.Builder termDialog = new AlertDialog.Builder(categories);
        termDialog.setTitle(categories.getString(R.string.CopyCategoriesTermMessage));
        termDialog.setItems(visibleUnusedNames, new CopyCategoriesDialogListener(categories, which));
        AlertDialog alert = termDialog.create();
        alert.show();
    }
}
