/*
 * Handles a tap in the backup list dialog. Item 0 opens a second dialog that asks for a new backup
 * file name, and its buttons are wired to the save, save-and-email and cancel listeners, which
 * share the same EditText. Any other item names an existing file under UserBackup. That file is
 * handed to BackupFileSender and then uploaded to Dropbox and/or Drive, for whichever of those the
 * restorer is connected to. When neither is connected, a "file has been saved" alert is shown
 * instead.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

public class BackupRestoreListener implements DialogInterface.OnClickListener {

    public final String[] fileNames;
    public final SettingsBackupRestore restorer;

    public BackupRestoreListener(SettingsBackupRestore restorer, String[] fileNames) {
        this.restorer = restorer;
        this.fileNames = fileNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	    // ask for the name of a new backup file
        if(which == 0){
            AlertDialog.Builder alert = new AlertDialog.Builder(restorer);
            LinearLayout nLayout = new LinearLayout(restorer);
            // Side padding is three times the vertical padding, so the text field sits indented
            // inside the dialog.
            nLayout.setPadding(restorer.padding * 3, restorer.padding, restorer.padding * 3, restorer.padding);
            // Set up the input
            final EditText editText = new EditText(restorer);
            editText.setHint(restorer.getString(R.string.FileName));
            editText.setWidth( (int) (200 * restorer.density));
            editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
            nLayout.addView(editText);
            InputMethodManager imm = (InputMethodManager) restorer.getSystemService(restorer.INPUT_METHOD_SERVICE);
            // The soft keyboard is forced open before the dialog appears, so the dismiss listener
            // below must hide it again or it stays on screen.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            alert.setTitle(restorer.getString(R.string.EnterFileName));
            alert.setView(nLayout);

            // All three buttons share the same EditText, so each listener reads whatever name the
            // user typed.
            alert.setPositiveButton(restorer.getString(R.string.Save), new SaveFileListener(restorer, editText));

            alert.setNeutralButton(restorer.getString(R.string.SaveAndEmail), new SaveAndEmailListener(restorer, editText));

            alert.setNegativeButton(restorer.getString(R.string.Cancel), new CancelFileListener(restorer, editText));

            // Hiding uses the activity's decor view token rather than the dialog's, because the
            // keyboard was shown at activity level.
            alert.setOnDismissListener(dialogInterface -> imm.hideSoftInputFromWindow(restorer.getWindow().getDecorView().getWindowToken(), 0));
            alert.show();
            // Focus is requested after show(), so the cursor lands in the name field of a dialog
            // that is already on screen.
            editText.requestFocus();
        } else {
            new BackupFileSender().send(restorer, restorer.getExternalFilesDir(null) + "/UserBackup/" + fileNames[which], restorer.accessToken);

            // Records whether any cloud upload was started; only when none was does the local
            // "saved" alert appear.
            boolean something = false;
            // Both checks run independently, so with Dropbox and Drive both connected the same
            // file goes to both, and selectedFile is set before each task reads it.
            if(restorer.dropboxClient != null){
                restorer.selectedFile = fileNames[which];
                restorer.new DropboxUploadTask().execute("hi", null, null);
                something = true;
            }
            if(restorer.driveCredential.getSelectedAccountName() != null){

                restorer.selectedFile = fileNames[which];
                restorer.new DriveUploadTask().execute("hi", null, null);
                something = true;
            }
            if(!something){
                restorer.showAlert(restorer.getString(R.string.Alert), restorer.getString(R.string.FileHasBeenSaved));
            }

        }
    }
}
