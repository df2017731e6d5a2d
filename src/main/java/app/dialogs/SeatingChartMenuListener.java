/*
 * Handles the action menu for one seat of the seating chart. Items 0 and 1 gather the non-empty
 * entries among the first ten positive or needs-improvement note templates and show them as a
 * second popup at the seat. Item 2 opens a dialog to write a note and pick its type. Item 3 opens
 * ProgressReport in notes mode for the student in that seat.
 */
package app.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SeatingChartNew;

import app.seating.ui.listeners.ImprovementTypeClickListener;
import app.seating.ui.listeners.NeutralTypeClickListener;
import app.seating.ui.listeners.SaveNoteListener;

public class SeatingChartMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final SeatingChartNew seatingChart;
    /**
     * position indexes the seat arrays seatViews, seatOrder, firstNames, lastNames and studentIds.
     */
    public final int position;

    public SeatingChartMenuListener(SeatingChartNew seatingChart, int position) {
        this.seatingChart = seatingChart;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 0) {
            // Only slots 0 to 9 are read, so positiveNotes needs at least ten non-null entries.
            int templateCount = 0;
            for (int i = 0; i < 10; i++) {
                if (!seatingChart.positiveNotes[i].equals("")) {
                    templateCount++;
                }
            }
            // The array is sized to the count so the filled templates sit with no gaps; for
            // example, filled slots 0, 3 and 7 become templates 0, 1 and 2.
            String[] templates = new String[templateCount];
            int index = 0;
            for (int i = 0; i < 10; i++) {
                if (!seatingChart.positiveNotes[i].equals("")) {
                    // stored text uses "*!" for commas and "|" for line breaks
                    templates[index] = seatingChart.positiveNotes[i].replace("*!", ",").replace("|", "\n");
                    index++;
                }
            }
            PopupMenu templateMenu = new PopupMenu(seatingChart, seatingChart.seatViews[position]);
            for (int i = 0; i < index; i++) {
                // Item id i matches templates[i], and the same array goes to
                // QuickNoteMenuListener.
                templateMenu.getMenu().add(Menu.NONE, i, Menu.NONE, templates[i]);
            }
            // The "P" tag is passed here; the improvement branch passes "N".
            templateMenu.setOnMenuItemClickListener(new QuickNoteMenuListener(seatingChart, position, templates, "P"));
            templateMenu.show();
        }
        // Same steps as item 0, but over improvementNotes.
        if (item.getItemId() == 1) {
            int templateCount = 0;
            for (int i = 0; i < 10; i++) {
                if (!seatingChart.improvementNotes[i].equals("")) {
                    templateCount++;
                }
            }
            String[] templates = new String[templateCount];
            int index = 0;
            for (int i = 0; i < 10; i++) {
                if (!seatingChart.improvementNotes[i].equals("")) {
                    templates[index] = seatingChart.improvementNotes[i].replace("*!", ",").replace("|", "\n");
                    index++;
                }
            }
            PopupMenu templateMenu = new PopupMenu(seatingChart, seatingChart.seatViews[position]);
            for (int i = 0; i < index; i++) {
                templateMenu.getMenu().add(Menu.NONE, i, Menu.NONE, templates[i]);
            }
            templateMenu.setOnMenuItemClickListener(new QuickNoteMenuListener(seatingChart, position, templates, "N"));
            templateMenu.show();
        }
        if (item.getItemId() == 2) {
            AlertDialog.Builder noteBuilder = new AlertDialog.Builder(seatingChart);
            noteBuilder.setMessage(seatingChart.getString(R.string.EditNote));
            LinearLayout noteLayout = new LinearLayout(seatingChart);
            noteLayout.setOrientation(LinearLayout.VERTICAL);
            noteLayout.setPadding(seatingChart.namePadding * 2, seatingChart.namePadding, seatingChart.namePadding * 2, seatingChart.namePadding);
            EditText noteText = new EditText(seatingChart);
            // Text input with sentence capitalisation, up to four visible lines.
            noteText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            noteText.setMaxLines(4);
            noteText.setSingleLine(false);
            noteLayout.addView(noteText);
            // The type labels scale with the screen: at scale 2.0, buttonWidth is 200, so the
            // positive and neutral labels get 180 pixels and needs improvement gets 240.
            int buttonWidth = (int) (seatingChart.scale * 100.0F);
            TextView positiveView = new TextView(seatingChart);
            TextView needsImprovementView = new TextView(seatingChart);
            TextView neutralView = new TextView(seatingChart);
            positiveView.setText(seatingChart.getString(R.string.Positive));
            positiveView.setWidth(buttonWidth - 20);
            positiveView.setPadding(seatingChart.namePadding * 2, seatingChart.namePadding, seatingChart.namePadding * 2, seatingChart.namePadding);
            // Each type label's listener receives all three labels.
            positiveView.setOnClickListener(new PresentStatusListener(seatingChart, positiveView, needsImprovementView, neutralView));
            needsImprovementView.setText(seatingChart.getString(R.string.NeedsImprovement));
            needsImprovementView.setPadding(seatingChart.namePadding * 2, seatingChart.namePadding, seatingChart.namePadding * 2, seatingChart.namePadding);
            needsImprovementView.setWidth(buttonWidth + 40);
            needsImprovementView.setOnClickListener(new ImprovementTypeClickListener(seatingChart, positiveView, needsImprovementView, neutralView));
            neutralView.setText(seatingChart.getString(R.string.Neutral));
            neutralView.setWidth(buttonWidth - 20);
            neutralView.setPadding(seatingChart.namePadding * 2, seatingChart.namePadding, seatingChart.namePadding * 2, seatingChart.namePadding);
            neutralView.setOnClickListener(new NeutralTypeClickListener(seatingChart, positiveView, needsImprovementView, neutralView));
            // neutral is preselected
            seatingChart.noteType = "";
            // Unselected labels are grey and normal and the selected one is dark and bold; this
            // starting look must agree with noteType.
            positiveView.setTextColor(Color.rgb(100, 100, 100));
            positiveView.setTypeface(null, Typeface.NORMAL);
            needsImprovementView.setTextColor(Color.rgb(100, 100, 100));
            needsImprovementView.setTypeface(null, Typeface.NORMAL);
            neutralView.setTextColor(Color.rgb(30, 30, 30));
            neutralView.setTypeface(null, Typeface.BOLD);
            LinearLayout typeLayout = new LinearLayout(seatingChart);
            typeLayout.setGravity(Gravity.CENTER);
            typeLayout.setPadding(seatingChart.namePadding, seatingChart.namePadding, seatingChart.namePadding, seatingChart.namePadding * 2);
            typeLayout.addView(positiveView);
            typeLayout.addView(needsImprovementView);
            typeLayout.addView(neutralView);
            noteLayout.addView(typeLayout);
            noteBuilder.setView(noteLayout);
            // Back presses and outside taps cannot close the dialog, so it ends only through Save
            // or Cancel.
            noteBuilder.setCancelable(false);
            // Save gets the text field and the seat position; Cancel gets the text field.
            noteBuilder.setPositiveButton(seatingChart.getString(R.string.Save), new SaveNoteListener(seatingChart, noteText, position));
            noteBuilder.setNegativeButton(seatingChart.getString(R.string.Cancel), new SeatingChartKeyboardHideListener(seatingChart, noteText));
            noteBuilder.create().show();
            // Focus is requested after the dialog is shown, then the keyboard is forced open for
            // the field.
            noteText.requestFocus();
            ((InputMethodManager) seatingChart.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        if (item.getItemId() == 3) {
            Intent intent = new Intent(seatingChart, ProgressReport.class);
            // currentStudent takes seatOrder at the seat, not the seat position itself.
            intent.putExtra("currentStudent", seatingChart.seatOrder[position]);
            // The name key is first name, last name and id joined with no separator.
            intent.putExtra("studentString", seatingChart.firstNames[position] + seatingChart.lastNames[position] + seatingChart.studentIds[position]);
            intent.putExtra("scale", seatingChart.scale);
            intent.putExtra("darkMode", seatingChart.darkMode);
            intent.putExtra("deviceType", seatingChart.deviceType);
            intent.putExtra("currentYear", seatingChart.currentYear);
            // The extras keys differ from the field names: currentTerm carries currentMP and
            // currentClass carries currentPeriod.
            intent.putExtra("currentTerm", seatingChart.currentMP);
            intent.putExtra("currentClass", seatingChart.currentPeriod);
            intent.putExtra("market", seatingChart.market);
            intent.putExtra("isClassView", true);
            intent.putExtra("mode", "Notes");
            seatingChart.startActivity(intent);
        }
        // Returns true for every item id, including ids not handled above.
        return true;
    }
}
