/*
 * First step of copying categories. When an item is tapped, it opens a second list of visible
 * class names, and CategoriesWeightingListener handles the choice made there.
 */
package app.dialogs;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;
import com.apps.ips.teacheraidepro3.R;

public class CopyCategoriesDialogListener implements DialogInterface.OnClickListener {
	public final CategoriesAndWeightingNew categories;
	public final int position;

	public CopyCategoriesDialogListener(CategoriesAndWeightingNew c, int pos) {
		categories = c;
		position = pos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Period names are reloaded first so periodLabels is current; only the first
		// visibleClassCount labels are listed.
		categories.loadPeriodNames();
		String[] items = new String[categories.visibleClassCount];
		for (int i = 0; i < categories.visibleClassCount; i++) {
			items[i] = categories.periodLabels[i];
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(categories);
		builder.setTitle(categories.getString(R.string.CopyCategoriesClassMessage));
		// The position given at construction becomes the next listener's classIndex, and this
		// tap's which becomes its categoryIndex.
		builder.setItems(items, new CategoriesWeightingListener(categories, position, which));
		builder.create().show();
	}
}
