/*
 * Closes the soft keyboard for an EditText on the seating chart screen when a dialog button is
 * pressed.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

public class SeatingChartKeyboardHideListener implements DialogInterface.OnClickListener {

    private final SeatingChartNew chart;
    private final EditText text;

    public SeatingChartKeyboardHideListener(SeatingChartNew sc, EditText editText) {
        this.chart = sc;
        this.text = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        //Hide keyboard
        InputMethodManager imm = (InputMethodManager) chart.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs the field's window token, and flag 0 sets no restriction on when the
        // keyboard may be hidden.
        imm.hideSoftInputFromWindow(this.text.getWindowToken(), 0);
    }
}
