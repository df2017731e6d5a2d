/*
 * Handles the note dialog's cancel button by hiding the soft keyboard. The notes screen supplies
 * the input method service and noteField supplies the window token.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apps.ips.teacheraidepro3.ClassNotes;

/**
 * Leaves the class note unchanged and hides the keyboard opened for noteField.
 */
public class CancelNoteListener implements DialogInterface.OnClickListener {

    public final ClassNotes notes;
    public final EditText noteField;

    public CancelNoteListener(ClassNotes notes, EditText noteField) {
        this.notes = notes;
        this.noteField = noteField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) notes.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 sets no hide restriction such as HIDE_IMPLICIT_ONLY.
        imm.hideSoftInputFromWindow(noteField.getWindowToken(), 0);
    }
}
