/*
 * Handles a tap that switches the seating chart into "P" note mode. The chosen mode is kept in the
 * chart's shared noteType field. The three labels act as a one-of-three selector: the first label
 * is drawn bold in the chart's P colour, and the other two are reset to plain grey.
 */
package app.dialogs;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Sets the note type to "P" and highlights the first label while greying the other two.
 */
public class PresentStatusListener implements View.OnClickListener {

    public final SeatingChartNew chart;
    /**
     * These three labels are the selector shown to the user; this listener always treats the first
     * one as the "P" choice.
     */
    public final TextView firstLabel;
    public final TextView secondLabel;
    public final TextView thirdLabel;

    public PresentStatusListener(SeatingChartNew chart, TextView firstLabel, TextView secondLabel, TextView thirdLabel) {
        this.chart = chart;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
    }

    @Override
    public void onClick(View v) {
        chart.noteType = "P";
        firstLabel.setTextColor(ContextCompat.getColor(chart, R.color.PColor));
        firstLabel.setTypeface(null, Typeface.BOLD);
        // Setting the other two labels back to grey (100,100,100) and normal weight clears
        // whichever label was selected before, so only one stays highlighted.
        secondLabel.setTextColor(Color.rgb(100, 100, 100));
        secondLabel.setTypeface(null, Typeface.NORMAL);
        thirdLabel.setTextColor(Color.rgb(100, 100, 100));
        thirdLabel.setTypeface(null, Typeface.NORMAL);
    }
}
