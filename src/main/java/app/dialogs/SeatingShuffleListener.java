package app.dialogs;

import android.content.DialogInterface;
import android.widget.RelativeLayout;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

import java.text.Collator;
import java.util.Random;

/**
 * Reseats students by dialog choice: 0 shuffles, 1 keeps list order, 2 sorts by last name, then
 * saves the chart.
 */
public class SeatingShuffleListener implements DialogInterface.OnClickListener {

    public final SeatingChartNew chart;

    public SeatingShuffleListener(SeatingChartNew chart) {
        this.chart = chart;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == 0){//Fully Randomize
            chart.saveSeatPositions();
            int[] ran = new int[chart.studentCount];
            for(int c=0; c<chart.studentCount; c++){
                ran[c] = c;
            }
            Random rnd = new Random();
            // Fisher-Yates shuffle: every permutation of seat views is equally likely.
            for (int i = ran.length - 1; i > 0; i--)
            {
                int index = rnd.nextInt(i + 1);
                int a = ran[index];
                ran[index] = ran[i];
                ran[i] = a;
            }
            // Template seats are used only when a template is shown and has a seat for every
            // student; otherwise the students' current positions are used.
            if (chart.chartTemplate != 0 && chart.templateObjectCount >= chart.studentCount) {
                chart.chartContainer.removeAllViews();
                chart.loadTemplate();
                for (int i=0; i<chart.studentCount; i++) {

                    if (chart.studentStatuses[ran[i]].equals("active")) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(chart.seatWidth, chart.seatHeight);
                        // The 3 pixel offset is applied to every seat placement in this class so
                        // all choices line up the same way.
                        lp.leftMargin = chart.extraSeatGrid[i][0] - 3;
                        lp.topMargin = chart.extraSeatGrid[i][1] - 3;

                        // Seat i keeps its position while the view of student ran[i] is placed
                        // there; the active check uses student ran[i], the one being placed.
                        chart.chartContainer.addView(chart.seatViews[ran[i]], lp);
                    }
                }
            } else {
                chart.chartContainer.removeAllViews();
                chart.loadTemplate();
                int seat = 0;
                for (int i=0; i<chart.studentCount; i++) {
                    if (chart.studentStatuses[ran[i]].equals("active")) {
                        // Only active students have a seat position, so the next active student's
                        // position is taken.
                        while (!chart.studentStatuses[seat].equals("active")) seat++;
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(chart.seatWidth, chart.seatHeight);

                        lp.leftMargin = chart.seatPositions[seat][0] - 3;
                        lp.topMargin = chart.seatPositions[seat][1] - 3;
                        seat++;
                        chart.chartContainer.addView(chart.seatViews[ran[i]], lp);
                    }
                }
            }
            chart.saveSeatPositions();
            chart.saveSeatCoordinates();
        }
        if(which == 1){//Keep current arrangement and seat students in list order
            chart.saveSeatPositions();
            int[] ran = new int[chart.studentCount];
            for(int c=0; c<chart.studentCount; c++){
                ran[c] = c;
            }

            if (chart.chartTemplate != 0 && chart.templateObjectCount >= chart.studentCount) {
                chart.chartContainer.removeAllViews();
                chart.loadTemplate();
                for (int i=0; i<chart.studentCount; i++) {
                    if (chart.studentStatuses[i].equals("active")) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(chart.seatWidth, chart.seatHeight);
                        lp.leftMargin = chart.extraSeatGrid[i][0] - 3;
                        lp.topMargin = chart.extraSeatGrid[i][1] - 3;
                        chart.chartContainer.addView(chart.seatViews[ran[i]], lp);
                    }
                }
            } else {
                chart.chartContainer.removeAllViews();
                chart.loadTemplate();
                for (int i=0; i<chart.studentCount; i++) {

                    if (chart.studentStatuses[i].equals("active")) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(chart.seatWidth, chart.seatHeight);
                        lp.leftMargin = chart.seatPositions[i][0] - 3;
                        lp.topMargin = chart.seatPositions[i][1] - 3;
                        chart.chartContainer.addView(chart.seatViews[ran[i]], lp);
                    }
                }
            }
            chart.saveSeatPositions();
            chart.saveSeatCoordinates();
        }
        // The Reset menu offers this choice only when a template has a seat for every student, so
        // extraSeatGrid is always used.
        if(which == 2){//Sort by last name
            chart.saveSeatPositions();
            int[] ran = new int[chart.studentCount];
            for(int c=0; c<chart.studentCount; c++){
                ran[c] = c;
            }
            boolean done = false;
            Collator collator = Collator.getInstance();
            while(!done){
                done = true;
                for(int a=0; a<chart.studentCount -1; a++){
                    // Collator gives locale-aware ordering, so case and accents sort as the user
                    // expects.
                    // Only ran is sorted, so every student keeps their own names, data and seat
                    // view, and ran[i] is the student seated at template seat i.
                    if (collator.compare(chart.lastNames[ran[a]], chart.lastNames[ran[a+1]]) > 0) {
                        int temp = ran[a];
                        ran[a] = ran[a+1];
                        ran[a+1] = temp;
                        done = false;
                    }
                }
            }
            chart.chartContainer.removeAllViews();
            chart.loadTemplate();
            for (int i=0; i<chart.studentCount; i++) {
                if (chart.studentStatuses[ran[i]].equals("active")) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(chart.seatWidth, chart.seatHeight);
                    lp.leftMargin = chart.extraSeatGrid[i][0] - 3;
                    lp.topMargin = chart.extraSeatGrid[i][1] - 3;
                    chart.chartContainer.addView(chart.seatViews[ran[i]], lp);
                }
            }
            chart.saveSeatPositions();
            chart.saveSeatCoordinates();
        }
    }
}
