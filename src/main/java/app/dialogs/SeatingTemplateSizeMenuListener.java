package app.dialogs;

import android.view.MenuItem;
import android.widget.TextView;

import static app.helpers.Helpers.newBuilderWith;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

/**
 * SeatingTemplateSizeMenuListener — popup menu item click listener in
 * SeatingChartTemplate.
 * Sets rowCount from the chosen item and shows it in the label.
 */
public class SeatingTemplateSizeMenuListener implements android.widget.PopupMenu.OnMenuItemClickListener {

    public final SeatingChartTemplate template;
    public final TextView label;

    public SeatingTemplateSizeMenuListener(SeatingChartTemplate template, TextView label) {
        this.template = template;
        this.label = label;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Item ids start at 0 and map to row counts from 4 upward. For example, id 2 gives 6 rows.
        template.rowCount = item.getItemId() + 4;
        label.setText(newBuilderWith(" ").append(template.rowCount).toString());
        return true;
    }
}
