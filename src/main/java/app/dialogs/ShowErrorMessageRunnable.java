package app.dialogs;

import com.apps.ips.teacheraidepro3.SettingsGoogleClassroom;

/**
 * Runnable that shows an error message as a toast, so a background task can post it to the UI
 * thread.
 */
public class ShowErrorMessageRunnable implements Runnable {

    public final SettingsGoogleClassroom classroom;
    public final String message;

    public ShowErrorMessageRunnable(SettingsGoogleClassroom classroom, String message) {
        this.classroom = classroom;
        this.message = message;
    }

    @Override
    public void run() {
        SettingsGoogleClassroom.showToast(classroom, message);
    }
}
