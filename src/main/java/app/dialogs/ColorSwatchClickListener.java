package app.dialogs;

import android.view.View;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SettingsAttendance;

/**
 * Marks the tapped palette swatch with an "X" and keeps its palette index (the view tag) as the
 * attendance screen's selected colour until the dialog's OK applies it.
 */
public class ColorSwatchClickListener implements View.OnClickListener {

    public final SettingsAttendance attendance;
    public final TextView[] swatches;

    public ColorSwatchClickListener(SettingsAttendance attendance, TextView[] swatches) {
        this.attendance = attendance;
        this.swatches = swatches;
    }

    @Override
    public void onClick(View view) {
        attendance.selectedColorIndex = (int) view.getTag();
        for (int i = 0; i < swatches.length; i++) {
            swatches[i].setText("");
        }
        ((TextView) view).setText("X");
    }
}
