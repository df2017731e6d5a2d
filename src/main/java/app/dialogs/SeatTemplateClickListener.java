/*
 * Handles a tap on one seat of the seating template by showing the remove-seat popup anchored to
 * that seat's view.
 */
package app.dialogs;

import android.view.View;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

public class SeatTemplateClickListener implements View.OnClickListener {
	public final SeatingChartTemplate template;
	public final int seatIndex;

	public SeatTemplateClickListener(SeatingChartTemplate s, int seat) {
		template = s;
		seatIndex = seat;
	}

	@Override
	public void onClick(View v) {
		// seatIndex is fixed at creation, so it must remain a valid index into seatViews.
		template.showRemoveSeatPopup(template.seatViews[seatIndex]);
	}
}
