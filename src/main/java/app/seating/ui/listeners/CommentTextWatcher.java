package app.seating.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Watches the comment field of a grade dialog and marks the chart as holding an unsaved edit.
 */
public class CommentTextWatcher implements TextWatcher {
    public final SeatingChartNew chart;

    public CommentTextWatcher(SeatingChartNew chart) {
        this.chart = chart;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        chart.pendingSave = true;
    }
}
