/*
 * Sets the template's total seat count from the chosen popup item and shows that count in the
 * given label.
 */
package app.dialogs;

import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

public class SeatingTemplateMenuListener implements PopupMenu.OnMenuItemClickListener {
	public final SeatingChartTemplate template;
	public final TextView label;

	public SeatingTemplateMenuListener(SeatingChartTemplate t, TextView l) {
		template = t;
		label = l;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Item ids are 0-based, so id 0 means one seat and id 29 means 30 seats.
		template.totalSeats = item.getItemId()+1;
		// The label text is a space followed by the count, for example " 12".
		label.setText(Helpers.newBuilderWith(" ").append(template.totalSeats).toString());
		return true;
	}
}
