package app.seating.ui.listeners;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Backing out of the saved-note list ends the selection, as choosing a note does.
 */
public class ImprovementNoteCancelListener implements DialogInterface.OnCancelListener {
    public final SeatingChartNew chart;

    public ImprovementNoteCancelListener(SeatingChartNew chart) {
        this.chart = chart;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (chart.actionMode != null) {
            chart.actionMode.finish();
            chart.actionMode = null;
        }
    }
}
