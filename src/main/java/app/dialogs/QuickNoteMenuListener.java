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

    public QuickNoteMenuListener(SeatingChartNew scn, int position, String[] notes)
    {
        this.chart = scn;
        this.position = position;
        this.notes = notes;
    }

    @Override
    @SuppressWarnings({"all"})
    public boolean onMenuItemClick(MenuItem item)
    {
        // The existing notes for this student are read under sNotes + year + term + class +
        // student, with " , " as the default.
        String studentNames = chart.prefs.getString(Helpers.newBuilderWith("sNotes").append(chart.currentYear).append(chart.termIds[position]).append(chart.classIds[position]).append(chart.studentIds[position]).toString(), " , ").trim();
        // Commas in the note become "*!" and newlines become "|", so the stored comma-separated
        // record keeps its shape. Each new entry adds a timestamp and an N flag.
        String jNudge = Helpers.appendReplaced(notes[item.getItemId()].replace(",","*!"),"\n","|", Helpers.newBuilderPair(" ", studentNames).append(System.currentTimeMillis()).append(","),",N, ");
        Helpers.putKeyedString(Helpers.newBuilderWith("sNotes").append(chart.currentYear).append(chart.termIds[position]).append(chart.classIds[position]), chart.studentIds[position], chart.editor, jNudge);
        // commit writes synchronously, so the note is stored before the menu closes.
        chart.editor.commit();
        return true;
    }
}
