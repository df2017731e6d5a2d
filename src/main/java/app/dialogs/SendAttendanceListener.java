/*
 * Runs when the attendance notice dialog is confirmed. Each student whose mark on the chosen day
 * equals attendanceCodes[1] or [2] gets one message line. That line opens the SMS screen with the
 * matching phone numbers and is queued once for each matching email address. Queued emails go out
 * afterwards on a background thread through pro.gmailService.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Toast;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.SMSIntentView;
import com.apps.ips.teacheraidepro3.SettingsBulkEmailOptions;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

import java.util.ArrayList;
import java.util.List;

/**
 * Notifies the students marked with the second or third attendance code (unexcused absence or
 * tardy) on the day at index, and their parents when that box is ticked: by SMS through
 * SMSIntentView, and by email through the linked Gmail account.
 */
public class SendAttendanceListener implements DialogInterface.OnClickListener {

    public final TeacherAidePro pro;
    public final int index;
    public final CheckBox smsBox, emailBox, parentsBox;

    public SendAttendanceListener(TeacherAidePro pro, int index, CheckBox smsBox, CheckBox emailBox, CheckBox parentsBox) {
        this.pro = pro;
        this.index = index;
        this.smsBox = smsBox;
        this.emailBox = emailBox;
        this.parentsBox = parentsBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The saved comma list, or the app's default text, must hold at least four entries for the
        // index used below.
        String[] descriptions = pro.prefs.getString("defaultAttendanceText", pro.getString(R.string.defaultAttendanceText)).split(",");
        ChartDateHelper dates = new ChartDateHelper();
        String day = dates.formatMonthName(pro, pro.attendanceDates[index]) + " " + dates.formatDayOfMonth(pro, pro.attendanceDates[index]);
        final List<String[]> emails = new ArrayList<>();
        for (int s = 0; s < pro.studentCount; s++) {
            String mark = pro.attendanceMarks[s][index];
            if (!mark.equals(pro.attendanceCodes[1]) && !mark.equals(pro.attendanceCodes[2])) {
                continue;
            }
            // The description index is 2 for a mark equal to attendanceCodes[1] and 3 for
            // attendanceCodes[2]; for example, code 1 reads descriptions[1 + 1].
            String body = pro.className(pro.currentClass) + " " + day + ": " + pro.firstNames[s] + " " + pro.lastNames[s] + " - "
                    + descriptions[(mark.equals(pro.attendanceCodes[1]) ? 1 : 2) + 1];
            // Profile fields: 7 phone, 8 email, 16 and 22 parent phones, 18 and 24 parent emails
            String[] profile = pro.prefs.getString("year" + pro.currentYear + pro.studentKey(s), " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ").split(",");
            // Ticking the parents box widens both field lists from the student's own entry to the
            // two parent entries as well.
            int[] phones = parentsBox.isChecked() ? new int[]{7, 16, 22} : new int[]{7};
            int[] mails = parentsBox.isChecked() ? new int[]{8, 18, 24} : new int[]{8};
            StringBuilder numbers = new StringBuilder();
            for (int field : phones) {
                // Blank or out-of-range fields are skipped and the rest are joined with
                // semicolons, so fields 7 and 16 filled give "first;second".
                if (field < profile.length && !profile[field].trim().equals("")) {
                    numbers.append(numbers.length() > 0 ? ";" : "").append(profile[field].trim());
                }
            }
            if (smsBox.isChecked() && numbers.length() > 0) {
                // One SMS screen is started per matching student, carrying all of that student's
                // numbers at once.
                pro.startActivity(pro.screenIntent(SMSIntentView.class).putExtra("numbers", numbers.toString()).putExtra("message", body));
            }
            for (int field : mails) {
                // Only fields containing "@" are queued, one email per address, each with the same
                // body.
                if (emailBox.isChecked() && field < profile.length && profile[field].contains("@")) {
                    emails.add(new String[]{profile[field].trim(), body});
                }
            }
        }
        // With nothing queued, no thread is started.
        if (emails.isEmpty()) {
            return;
        }
        // The Gmail API blocks on the network, so the mails go out from a worker thread
        new Thread(() -> {
            // A failed send is logged and the loop moves on, so one bad address does not stop the
            // rest.
            boolean failed = false;
            for (String[] email : emails) {
                try {
                    pro.gmailService.users().messages().send("me", SettingsBulkEmailOptions.toGmailMessage(
                            SettingsBulkEmailOptions.createMimeMessage(email[0], pro.gmailAccountName, pro.getString(R.string.Attendance), email[1]))).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                }
            }
            if (failed) {
                // The toast is posted to the main looper because it must be shown on the UI
                // thread; only one appears however many sends failed.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(pro, pro.getString(R.string.Attendance) + ": email could not be sent", Toast.LENGTH_LONG).show());
            }
        }).start();
    }
}
