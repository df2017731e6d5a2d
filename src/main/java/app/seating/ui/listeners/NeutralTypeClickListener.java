/*
 * Clears the chart's note type, so notes saved afterwards carry an empty flag field, and restyles
 * the three type labels so the third one reads as selected.
 */
package app.seating.ui.listeners;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Sets the note type to "" and highlights the third label while greying the other two.
 */
public class NeutralTypeClickListener implements View.OnClickListener {

    public final SeatingChartNew chart;
    public final TextView firstLabel;
    public final TextView secondLabel;
    public final TextView thirdLabel;

    public NeutralTypeClickListener(SeatingChartNew chart, TextView firstLabel, TextView secondLabel, TextView thirdLabel) {
        this.chart = chart;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
    }

    @Override
    public void onClick(View v) {
        // An empty type leaves the stored flag blank, so a note "ok" saved at time 1000 ends as
        // "1000,ok,, " rather than "1000,ok,N, ".
        chart.noteType = "";
        // The selected label uses a fixed near-black in either theme, unlike the accent color of
        // the N label.
        thirdLabel.setTextColor(Color.rgb(30, 30, 30));
        thirdLabel.setTypeface(null, Typeface.BOLD);
        firstLabel.setTextColor(Color.rgb(100, 100, 100));
        firstLabel.setTypeface(null, Typeface.NORMAL);
        secondLabel.setTextColor(Color.rgb(100, 100, 100));
        secondLabel.setTypeface(null, Typeface.NORMAL);
    }
}
