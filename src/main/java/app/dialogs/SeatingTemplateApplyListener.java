/*
 * Lays out a new seating template from the chosen seat and row counts. It removes every seat from
 * the canvas and places totalSeats seat views in a grid, rowCount seats across, with seat 0 in the
 * bottom-left corner. Each seat's position is worked out from the seat size and gap. After the
 * layout, it updates the seat count label, saves and reloads the positions, and scrolls to the
 * lowest seat.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

import app.helpers.Helpers;

public class SeatingTemplateApplyListener implements android.content.DialogInterface.OnClickListener {

    public final SeatingChartTemplate template;
    public final TextView view;

    public SeatingTemplateApplyListener(SeatingChartTemplate layoutView, TextView tv) {
        template = layoutView;
        view = tv;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        // Both counts must be positive; a zero rowCount would divide by zero below.
        if (template.rowCount > 0 && template.totalSeats > 0) {

            template.seatCount = template.totalSeats; // number of seats on canvas
            int hteroffset = (int)(20 * template.scale);
            // Clearing the canvas before adding seatViews again lets the same views be placed once
            // more.
            template.seatCanvas.removeAllViews();

            // Rows are rounded up: 25 seats with rowCount 6 gives 4 full rows plus 1 partial, so 5
            // rows.
            int rows = template.seatCount / template.rowCount; // number of rows of seats
            if (template.seatCount % template.rowCount > 0) {
                rows++;
            }

            int colwidth = (template.seatWidth + template.cellGap) * template.rowCount; // get total room width
            int colheight = (template.seatHeight);
            int canvashteroff = 0;
            // The seats are centered when narrower than the scroll view: a width of 1000 and
            // colwidth 600 give an offset of 200.
            if (colwidth < template.seatScroll.getWidth()) { // center the seats when they are narrower than the view
                canvashteroff = (template.seatScroll.getWidth() - colwidth)/2;
            }

            // Template seat loop
            for (int n=0; n <template.seatCount; n++) {

                // Calculate required position parameters for the new seat n
                int c = n / template.rowCount; // row position
                int r = n % template.rowCount; // column position

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(template.seatWidth, template.seatHeight);
                params.leftMargin = (template.seatWidth + template.cellGap) * r + canvashteroff + template.cellGap;
                // Rows fill from the bottom: with 5 rows, seats 0 to 5 go in row 4, the lowest,
                // and seat 7 (c 1, r 1) goes one row above them.
                params.topMargin = (template.seatHeight + template.cellGap) * (rows - c - 1) + hteroffset;
                template.seatCanvas.addView(template.seatViews[n], params);
            }
            view.setText(Helpers.newBuilderWith(" ").append(template.seatCount).toString());

            template.saveSeatPositions();
            template.loadSeatPositions();
            template.scrollToLowestSeat();
        }
    }
}
