package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ClassNotes;

/**
 * Stores the edited class note of the day at position, saves the notes, rebuilds the rows and
 * hides the keyboard.
 */
public class SaveNoteListener implements DialogInterface.OnClickListener {

    public final ClassNotes notes;
    public final EditText noteField;
    public final int position;

    public SaveNoteListener(ClassNotes notes, EditText noteField, int position) {
        this.notes = notes;
        this.noteField = noteField;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Commas are stored as "*!" and line breaks as spaces, so the note stays one list field.
        notes.noteTexts[position] = noteField.getText().toString().replace(",", "*!").replace("\n", " ");
        notes.saveNotes();
        notes.buildNoteRows();
        InputMethodManager imm = (InputMethodManager) notes.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(noteField.getWindowToken(), 0);
    }
}
