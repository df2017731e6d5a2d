/*
 * Swaps every dot typed into one EditText for a comma. Only afterTextChanged acts; the other two
 * callbacks are left empty.
 */
package app.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * For keyboards that ignore the digits filter: turns a typed "." into the locale's decimal comma.
 */
public class DecimalCommaWatcher implements TextWatcher {
    public final SeatingChartNew chart;
    public final EditText editText;

    public DecimalCommaWatcher(SeatingChartNew chart, EditText editText) {
        this.chart = chart;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The setText call below fires this watcher again, but that pass finds no dot and stops,
        // so the rewrite cannot loop.
        if (s.toString().contains(".")) {
            editText.setText(s.toString().replace(".", ","));
            // setText resets the cursor, so it is moved back to the end of the new text.
            editText.setSelection(editText.getText().length());
        }
    }
}
