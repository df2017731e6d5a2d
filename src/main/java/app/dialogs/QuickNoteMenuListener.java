package app.dialogs;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

import app.helpers.Helpers;

public class QuickNoteMenuListener
        implements PopupMenu.OnMenuItemClickListener
{
    public final SeatingChartNew chart;
    public final int position;
    public final String[] notes;
    public final String flag;

    public QuickNoteMenuListener(SeatingChartNew scn, int position, String[] notes, String flag)
    {
        this.chart = scn;
        this.position = position;
        this.notes = notes;
        this.flag = flag;
    }

    @Override
    @SuppressWarnings({"all"})
    public boolean onMenuItemClick(MenuItem item)
    {
        // The existing notes for this student are read under sNotes + class key + first name +
        // last name + id, with " , " as the default.
        String studentNames = chart.prefs.getString(Helpers.newBuilderWith("sNotes").append(chart.chartKey).append(chart.firstNames[position]).append(chart.lastNames[position]).append(chart.studentIds[position]).toString(), " , ").trim();
        // Commas in the note become "*!" and newlines become "|", so the stored comma-separated
        // record keeps its shape. Each new entry adds a timestamp and the flag (P or N).
        String jNudge = Helpers.appendReplaced(notes[item.getItemId()].replace(",","*!"),"\n","|", Helpers.newBuilderPair(" ", studentNames).append(System.currentTimeMillis()).append(","),"," + flag + ", ");
        Helpers.appendAndPutString(Helpers.newBuilderWith("sNotes").append(chart.chartKey).append(chart.firstNames[position]).append(chart.lastNames[position]), chart.studentIds[position], chart.prefsEditor, jNudge);
        // commit writes synchronously, so the note is stored before the menu closes.
        chart.prefsEditor.commit();
        return true;
    }
}
