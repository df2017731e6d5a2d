package app.dialogs;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Holds the seating chart for SeatingAttendanceDatePickerFragment; done keeps one date pick from adding the new
 * attendance day twice.
 */
public class AttendanceHolder implements SeatingChartNew.DateSetCallback {
    public boolean done = false;
    public final SeatingChartNew chart;

    public AttendanceHolder(SeatingChartNew chart) {
        this.chart = chart;
    }
}
