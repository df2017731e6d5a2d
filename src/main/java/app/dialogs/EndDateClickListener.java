package app.dialogs;

import android.view.View;

import com.apps.ips.teacheraidepro3.SettingsCSVExport;

/** On click marks the end date as the date being picked, starts the calendar at the saved end date
 * (or now when none is set) and shows the picker */
public class EndDateClickListener
        implements View.OnClickListener
{
    public final SettingsCSVExport activity;

    public EndDateClickListener(SettingsCSVExport activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // dateTarget tells the shared date picker callback which field to fill.
        activity.dateTarget = "endDate";
        // start at the saved end date or the current time
        if (activity.endDateMillis == 0)
        {
            activity.pickerCalendar.setTimeInMillis(System.currentTimeMillis());
        }
        else
        {
            activity.pickerCalendar.setTimeInMillis(activity.endDateMillis);
        }
        activity.showDatePicker();
    }
}
