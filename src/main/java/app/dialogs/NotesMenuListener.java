/*
 * Handles the popup menu for one class note row, with item ids 0 to 3 for edit, copy, paste and
 * clear. Copy and paste work through notes.copiedNote, which is shared by all rows, so a note
 * copied from one row can be pasted into another. Paste and clear save the notes and rebuild the
 * rows right away. Editing opens a dialog whose Save and Cancel listeners receive the text field.
 */
package app.dialogs;

import android.content.Context;
import android.text.InputType;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.ClassNotes;
import com.apps.ips.teacheraidepro3.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotesMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final ClassNotes notes;
    public final int position;

    public NotesMenuListener(ClassNotes classNotes, int pos) {
        notes = classNotes;
        position = pos;

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 0) {
            // Edit the note of this date
            SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
            // The dialog title is the note's date formatted as short weekday, short month and day,
            // for example "Mon, Mar 4" in an English locale.
            Date date = new Date(notes.noteDates[position]);
            AlertDialog.Builder builder = new AlertDialog.Builder(notes);
            builder.setTitle(format.format(date));
            LinearLayout layout = new LinearLayout(notes);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(notes.paddingUnit * 2, notes.paddingUnit, notes.paddingUnit * 2, notes.paddingUnit);
            EditText text = new EditText(notes);
            text.setMaxLines(4);
            text.setSingleLine(false);
            text.setHint(notes.getString(R.string.AddNotes));
            text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            // Notes are stored with commas written as "*!", so they are turned back into commas
            // for editing.
            text.setText(notes.noteTexts[position].toString().replace("*!", ","));
            text.setSelection(text.length(), text.length());
            layout.addView(text);
            ((InputMethodManager) notes.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            builder.setView(layout);
            builder.setPositiveButton(notes.getString(R.string.Save), new SaveNoteListener(notes, text, position));
            builder.setNegativeButton(notes.getString(R.string.Cancel), new CancelNoteListener(notes, text));
            // Whichever way the dialog closes, this hides the keyboard that was forced open above.
            builder.setOnDismissListener(dialogInterface -> ((InputMethodManager) notes.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(notes.getWindow().getDecorView().getWindowToken(), 0));
            builder.show();
            // Focus is requested after show so the cursor and keyboard go to the note field.
            text.requestFocus();
        }
        if (item.getItemId() == 1 ) {
            // Only the note is kept; nothing is saved until a paste writes it into a row.
            notes.copiedNote = notes.noteTexts[position];
        }
        if (item.getItemId() == 2) {
            notes.noteTexts[position] = notes.copiedNote;
            notes.saveNotes();
            notes.buildNoteRows();
        }
        if (item.getItemId() == 3) {
            // Clearing stores an empty note for this date instead of removing the row.
            notes.noteTexts[position] = "";
            notes.saveNotes();
            notes.buildNoteRows();
        }
        return true;
    }
}
