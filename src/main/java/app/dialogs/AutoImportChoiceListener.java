/*
 * Handles a tap on one item of a category list dialog for the CSV assignment import screen. It
 * stores the chosen category name on the importer, shows it in the importer's category view and
 * colours that text to match the light or dark theme.
 */
package app.dialogs;

import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import com.apps.ips.teacheraidepro3.ImportAssignmentsCSVAuto;
import com.apps.ips.teacheraidepro3.R;

public class AutoImportChoiceListener implements DialogInterface.OnClickListener {

    public final ImportAssignmentsCSVAuto importer;
    public final String[] choices;

    public AutoImportChoiceListener(ImportAssignmentsCSVAuto importer, String[] choices) {
        this.importer = importer;
        this.choices = choices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog index 'which' picks straight from choices, so the array must list the
        // categories in the same order the dialog shows them.
        importer.selectedCategoryName = choices[which];
        importer.categoryView.setText(importer.selectedCategoryName);
        if(importer.darkMode)
            importer.categoryView.setTextColor(ContextCompat.getColor(importer, R.color.ToolBarColorDark));
        else
            importer.categoryView.setTextColor(ContextCompat.getColor(importer, R.color.ToolBarColor));
    }
}
