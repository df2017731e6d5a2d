/*
 * Applies a popup-menu choice to one cell of the main activity's table. The chosen item's id
 * indexes both the stored values and the shown labels, so menu item ids must be 0-based positions
 * into both arrays.
 */
package app.dialogs;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class AttendanceCodeMenuListener implements PopupMenu.OnMenuItemClickListener {
	public final TeacherAidePro pro;
	public final int row;
	public final int column;
	public final String[] values;
	public final int valueColumn;
	public final String[] labels;

	public AttendanceCodeMenuListener(TeacherAidePro pro, int row, int column, String[] values, int valueColumn, String[] labels) {
		this.pro = pro;
		this.row = row;
		this.column = column;
		this.values = values;
		this.valueColumn = valueColumn;
		this.labels = labels;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The model value is stored before updateRow runs, and the label is written into the
		// separate valueColumn cell afterwards.
		pro.cellValues[row][column] = values[item.getItemId()];
		pro.updateRow(row);
		pro.cellViews[row][valueColumn].setText(labels[item.getItemId()]);
		// Only the "colors" cell type gets a per-cell recolor here, and refreshTable then redraws
		// the whole table.
		if (pro.cellType.equals("colors")) {
			pro.updateCellColor(row,column);
		} else if (pro.cellType.equals("textColors")) {
		}
		pro.refreshTable();
		return true;
	}
}
