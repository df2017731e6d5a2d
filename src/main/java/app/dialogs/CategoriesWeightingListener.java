/*
 * Copies a stored weight string, keyed by the tapped item and the indexes given at construction,
 * into the current settings key. If nothing is stored, it shows an alert instead, then commits and
 * reloads the category screen either way.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;
import com.apps.ips.teacheraidepro3.R;

public class CategoriesWeightingListener implements DialogInterface.OnClickListener {
	public final CategoriesAndWeightingNew categories;
	public final int classIndex;
	public final int categoryIndex;

	public CategoriesWeightingListener(CategoriesAndWeightingNew c, int ci, int cat) {
		categories = c;
		classIndex = ci;
		categoryIndex = cat;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The source key is "w" plus a number that Helpers builds from categoryIndex, classIndex
		// and the tapped item; a missing key reads as the empty string.
		String copyWeight = Helpers.getPrefString("w", Helpers.multiplyAddOffset(categoryIndex, 100, 10000 * classIndex, which), categories.prefs, "");
		if(!copyWeight.equals("")) {
			SharedPreferences.Editor editor = categories.prefsEditor;
			Helpers.appendIntAndPutString(Helpers.newBuilderWith("w"), categories.settingsKey, editor, copyWeight);
		} else {
			categories.showAlert(categories.getString(R.string.Alert), categories.getString(R.string.ClassHasNoCategories));
		}
		// Commit, reload and visibility update run on both branches, so the screen refreshes even
		// after the alert.
		categories.prefsEditor.commit();
		categories.loadSettings();
		categories.updateVisibility();
	}
}
