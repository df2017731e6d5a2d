/*
 * Receives a year, month and day from a date selection and records them as the substitute report's
 * date, accepting only the first callback for each listener instance.
 */
package app.dialogs;

import androidx.core.content.ContextCompat;

import com.apps.ips.teacheraidepro3.PDFSubstituteReports;
import com.apps.ips.teacheraidepro3.PDFTextReports;
import com.apps.ips.teacheraidepro3.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** On the first chosen date stores it in the report, shows it formatted in the date text
 * and colors the text for dark or light mode */
public class SubstituteReportDateListener
        implements PDFTextReports.SelectionListener
{
    public final PDFSubstituteReports owner;
    /**
     * Once true, later selections on this instance are ignored.
     */
    public boolean dateChosen;

    public SubstituteReportDateListener(PDFSubstituteReports owner)
    {
        this.owner = owner;
        this.dateChosen = false;
    }

    @Override
    public void onValues(int int1, int int2, int int3)
    {
        if (!dateChosen)
        {
            Calendar calendar = Calendar.getInstance();
            // The pattern gives an abbreviated month, an unpadded day and a four-digit year in the
            // default locale.
            SimpleDateFormat humanReadableDate = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
            // int2 follows Calendar's zero-based months, and the time is fixed at 00:00:01 local
            // time; e.g. (y, 0, 15) records January 15 at one second past midnight.
            calendar.set(int1, int2, int3, 0, 0, 1);

            owner.reportDate = calendar.getTimeInMillis();
            Date summaryDate = new Date(owner.reportDate);
            owner.dateText.setText(humanReadableDate.format(summaryDate));
            if (owner.darkMode)
            {
                owner.dateText.setTextColor(ContextCompat.getColor(owner, R.color.ToolBarColorDark));
            }
            else
            {
                owner.dateText.setTextColor(ContextCompat.getColor(owner, R.color.ToolBarColor));
            }
            dateChosen = true;
        }
    }
}
