/*
 * Handles the two popup menu choices for one category row: item 0 opens the edit dialog, and item
 * 1 deletes the row by rewriting the stored category list without it, then reloading the in-memory
 * names and weights from preferences. The position given at construction indexes categoryNames and
 * categoryWeights, and any other item id does nothing but is still reported as handled.
 */
package app.dialogs;

import android.view.MenuItem;

import static app.helpers.Helpers.appendIntPrefSplit;
import static app.helpers.Helpers.appendTwo;
import static app.helpers.Helpers.newBuilderWith;
import static app.helpers.Helpers.putPrefConcat;

import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;

/**
 * CategoriesMenuClickListener — popup menu item click listener for a category
 * row in CategoriesAndWeightingNew.
 * item 0 = edit, item 1 = delete.
 */
public class CategoriesMenuClickListener implements android.widget.PopupMenu.OnMenuItemClickListener {

    public final CategoriesAndWeightingNew categories;
    public final int position;

    public CategoriesMenuClickListener(CategoriesAndWeightingNew categories, int position) {
        this.categories = categories;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 0) {
            categories.showEditCategoryDialog(position);
        }
        if (item.getItemId() == 1) {
            // Delete/remove category
            String categoriesString = " ,";
            // Serialises every category except the deleted one as name,weight pairs after a
            // leading " ," field, so the later entries shift down by one.
            for (int k = 0; k < categories.categoryCount; k++) {
                if (k != position) {
                    String s2 = appendTwo(newBuilderWith(categoriesString).append(categories.categoryNames[k]).append(","), categories.categoryWeights[k], ",");
                    categoriesString = s2;
                }
            }
            putPrefConcat(categoriesString, " ", categories.prefsEditor, newBuilderWith("w").append(categories.settingsKey).toString());
            categories.prefsEditor.commit();
            String[] returnValues = appendIntPrefSplit(newBuilderWith("w"), categories.settingsKey, categories.prefs, " , ", ",");
            // Field 0 is the leading placeholder and each category takes two fields; e.g. a split
            // of four fields (leading, name, weight, trailing) gives n = (4 - 2) / 2 = 1.
            int n = (returnValues.length - 2) / 2;
            categories.categoryCount = 0;
            for (int p = 0; p < n; p++) {
                // Pairs with an empty name are skipped, and categoryCount is rebuilt from zero so
                // the arrays stay packed from index 0.
                if (!returnValues[2 * p + 1].equals("")) {
                    categories.categoryNames[categories.categoryCount] = returnValues[2 * p + 1];
                    categories.categoryWeights[categories.categoryCount] = returnValues[2 * p + 2];
                    categories.categoryCount++;
                }
            }
            categories.refreshCategoryList();
        }
        return true;
    }
}
