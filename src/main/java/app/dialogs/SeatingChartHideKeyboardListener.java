/*
 * Hides the soft keyboard when a dialog button is clicked. It uses the window token of the
 * dialog's text field.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingChartHideKeyboardListener implements android.content.DialogInterface.OnClickListener {

    public final EditText text;
    public final SeatingChartNew seatingChart;

    public SeatingChartHideKeyboardListener(SeatingChartNew seatingChartView, EditText input) {
        text = input;
        seatingChart = seatingChartView;

    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        InputMethodManager imm = (InputMethodManager) seatingChart.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token of the field the keyboard is attached to is used; the AlertDialog closes
        // itself after the button click.
        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }
}
