/*
 * Handles the actions in the popup menu of one attendance date column. The menu item is matched by
 * its localized title. Depending on the title, it shows a list of other dates, edits this date,
 * sorts the students by their symbol on this date and saves the new order, opens a dialog for
 * sending absence messages, starts an attendance report, or asks before deleting the day. Every
 * action reads or changes the shared state of the TeacherAidePro activity, and the date column is
 * fixed when the listener is built.
 */
package app.dialogs;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;
import com.google.api.services.gmail.Gmail;

import java.text.Collator;

import app.helpers.Helpers;

public class AttendanceMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final TeacherAidePro pro;
    /**
     * Column of the date the menu belongs to: the second index into pro.attendance and
     * pro.dateMillis, and the value handed to the edit, message, report and delete actions.
     */
    public final int index;
    /**
     * Text of the date shown in the delete confirmation, as in "<DeleteDayText> <label>?".
     */
    public final String label;

    public AttendanceMenuListener(TeacherAidePro mainActivity, int v, String s) {
        pro = mainActivity;
        label = s;
        index = v;

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Branches are chosen by comparing the item title with string resources, so a renamed
        // resource silently stops its branch from running.
        if (item.getTitle().toString().equals(pro.getString(R.string.ShowAnotherDate))) { // display another date in the chart
            String[] classarr = new String[pro.dateCount];
            ChartDateHelper dates = new ChartDateHelper();
            for (int k = 0; k < pro.dateCount; k++) {
                // Dates are placed in reverse order: with dateCount 3, dateMillis[0] lands at
                // position 2 and dateMillis[2] at position 0, so the list index the chooser
                // receives counts from the end of dateMillis.
                classarr[pro.dateCount - k - 1] = dates.formatMonthName(pro,pro.dateMillis[k]) + " " + dates.formatDayOfMonth(pro,pro.dateMillis[k]) + ", " + dates.formatWeekdayName(pro,pro.dateMillis[k]);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(pro);
            builder.setTitle(pro.getString(R.string.ShowAnotherDate));
            builder.setItems(classarr, new AttendanceDateChoiceListener(pro));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        if (item.getTitle().toString().equals(pro.getString(R.string.EditDate))) {
            // Clearing addingDate and presetting the shared calendar to this column's date lets
            // the date dialog open on the existing date instead of a new one.
            pro.addingDate = false;
            pro.calendar.setTimeInMillis(pro.dateMillis[index]);
            pro.showDateDialog();
        }
        if (item.getTitle().toString().equals(pro.getString(R.string.SortStudentsByAttendanceSymbol))) {
            // Bubble sort of the students by their attendance symbol on this date
            Collator collator = Collator.getInstance();
            boolean swapped;
            do {
                swapped = false;
                // With zero or one student the inner loop never runs and the do-while ends after
                // one empty pass.
                for (int k = 0; k < pro.studentCount - 1; k++) {
                    // A swap happens only when the left symbol sorts strictly after the right one,
                    // so students with equal symbols keep their order; for example "P" followed by
                    // "A" is swapped, while "A" followed by "A" is not.
                    if (collator.compare(pro.attendance[k][index], pro.attendance[k + 1][index]) > 0) {
                        // Last names, first names, ids, data and this date's symbol are parallel
                        // arrays, so each swap moves all five together to keep a student's values
                        // on one row.
                        String lastName = pro.lastNames[k];
                        pro.lastNames[k] = pro.lastNames[k + 1];
                        pro.lastNames[k + 1] = lastName;
                        String firstName = pro.firstNames[k];
                        pro.firstNames[k] = pro.firstNames[k + 1];
                        pro.firstNames[k + 1] = firstName;
                        String studentId = pro.studentIds[k];
                        pro.studentIds[k] = pro.studentIds[k + 1];
                        pro.studentIds[k + 1] = studentId;
                        String studentData = pro.studentData[k];
                        pro.studentData[k] = pro.studentData[k + 1];
                        pro.studentData[k + 1] = studentData;
                        String symbol = pro.attendance[k][index];
                        pro.attendance[k][index] = pro.attendance[k + 1][index];
                        pro.attendance[k + 1][index] = symbol;
                        swapped = true;
                    }
                }
            } while (swapped);
            // The saved list is " ," followed by first name, last name, id and data, each ending
            // in a comma, for every student, then a final space.
            String names = " ,";
            for (int k = 0; k < pro.studentCount; k++) {
                names = Helpers.appendTwo(Helpers.newBuilderWith(Helpers.appendTwo(Helpers.newBuilderWith(Helpers.appendTwo(Helpers.newBuilderWith(Helpers.appendTwo(Helpers.newBuilderWith(names),
                        pro.firstNames[k], ",")), pro.lastNames[k], ",")), pro.studentIds[k], ",")), pro.studentData[k], ",");
            }
            // For a single student Ann Lee with id 7 and data x, the saved text is " ,Ann,Lee,7,x,
            // ".
            String savedNames = Helpers.concatStrings(names, " ");
            SharedPreferences.Editor editor = pro.prefsEditor;
            // The list is stored under "classStudentNames" followed by the class key, so each
            // class keeps its own order.
            Helpers.appendIntAndPutString(Helpers.newBuilderWith("classStudentNames"), pro.classKey, editor, savedNames);
            // The preferences are committed before the class data is reloaded and the table
            // rebuilt, so the table is drawn from the newly saved order.
            Helpers.commitAndCreateRefreshTask(pro.prefsEditor, pro, pro, null).execute(new String[]{"hi", null, null});
            pro.loadClassData();
            pro.buildAttendanceTable();
        }
        if (item.getTitle().toString().equals(pro.getString(R.string.AutoMessageAttendanceText))) {
            // Messaging is offered only to subscribed or unlocked users; everyone else gets the
            // subscription alert below.
            if (pro.subscribed || pro.proUnlocked) {
                pro.gmailAccountName = pro.prefs.getString("GmailAccountName", null);
                // A stored Gmail account name turns bulk email on and builds a Gmail client for
                // it; without one bulk email is off and no client is built here.
                if (pro.gmailAccountName != null) {
                    pro.gmailCredential.setSelectedAccountName(pro.gmailAccountName);
                    pro.gmailService = new Gmail.Builder(pro.httpTransport, pro.jsonFactory, pro.gmailCredential).setApplicationName("Teacher Aide Pro").setRootUrl(System.getProperty("cloud.rootUrl", Gmail.DEFAULT_ROOT_URL)).build();
                    pro.bulkEmailEnabled =  true;
                } else {
                    pro.bulkEmailEnabled = false;
                }
                if (pro.bulkEmailEnabled) { // This device is linked to a GMail account
                    pro.gmailAccountName = pro.prefs.getString("GmailAccountName", null);
                    pro.gmailCredential.setSelectedAccountName(pro.gmailAccountName);
                    pro.gmailService = new Gmail.Builder(pro.httpTransport, pro.jsonFactory, pro.gmailCredential).setApplicationName("Teacher Aide Pro").setRootUrl(System.getProperty("cloud.rootUrl", Gmail.DEFAULT_ROOT_URL)).build();
                }
                // Remembers which date the messages are about for the code that sends them.
                pro.messageDateIndex = index;
                AlertDialog.Builder messagebuilder = new AlertDialog.Builder(pro);
                LinearLayout ll = new LinearLayout(pro);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setPadding(pro.paddingUnit, pro.paddingUnit * 4, pro.paddingUnit, pro.paddingUnit);
                TextView maintext = new TextView(pro); // Header of the student options
                maintext.setText(pro.getString(R.string.Students));
                if (pro.darkMode) {
                    maintext.setTextColor(Color.rgb(230, 230, 230));
                } else {
                    maintext.setTextColor(Color.rgb(30, 30, 30));
                }
                maintext.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                LinearLayout nll = new LinearLayout(pro);
                nll.setOrientation(LinearLayout.HORIZONTAL);
                nll.setPadding(pro.paddingUnit * 6,0,pro.paddingUnit,0);
                final CheckBox scb = new CheckBox(pro); // SMS checkbox
                scb.setText(pro.getString(R.string.SendSMS));
                scb.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                final CheckBox ecb = new CheckBox(pro);  // Email checkbox
                ecb.setText(pro.getString(R.string.SendEmailHeader));
                ecb.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                // The SMS checkbox is added only when SMS is available, so on other devices only
                // the email and parent options appear.
                if (pro.smsAvailable) {
                    nll.addView(scb);
                }
                nll.addView(ecb);
                ll.addView(maintext);
                ll.addView(nll);
                TextView spacer = new TextView(pro);
                spacer.setTextSize(12);
                spacer.setPadding(pro.paddingUnit * 6,0,pro.paddingUnit * 4,pro.paddingUnit * 3);
                final CheckBox pcb = new CheckBox(pro);  // Parent auto notification checkbox
                pcb.setPadding(pro.paddingUnit,pro.paddingUnit * 3,pro.paddingUnit,pro.paddingUnit *2);
                pcb.setText(pro.getString(R.string.Parents));
                pcb.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                TextView ptextline = new TextView(pro); // Instruction text
                ptextline.setTextSize(12);
                ptextline.setText(pro.getString(R.string.ParentNotificationExplanation));
                ptextline.setPadding(pro.paddingUnit * 8,0,pro.paddingUnit * 4,pro.paddingUnit * 3);
                ll.addView(spacer);
                ll.addView(pcb);
                ll.addView(ptextline);
                // The prompt names attendance symbols 1 and 2, so attendanceSymbols needs at least
                // three entries here.
                String notifymessage = pro.getString(R.string.NotifyStudentsMessage1) + " " + pro.attendanceSymbols[1] + " " + pro.getString(R.string.Or) + " " + pro.attendanceSymbols[2];
                // Without a linked account the email checkbox is disabled and the spacer turns
                // into a colored notice; with one the spacer is hidden.
                if (pro.bulkEmailEnabled) { // Device is connected to a gmail account for bulk GMail
                    spacer.setVisibility(View.GONE);
                } else {
                    spacer.setText(pro.getString(R.string.BulkEmailDisabled));
                    spacer.setTextColor(ContextCompat.getColor(pro,R.color.UAColor));
                    ecb.setEnabled(false);
                }
                messagebuilder.setMessage(notifymessage);
                messagebuilder.setView(ll);
                // The dialog cannot be dismissed by tapping outside, so it closes only through
                // Send, Cancel or the bulk email setup button.
                messagebuilder.setCancelable(false);
                // The three checkboxes are passed to SendAttendanceListener together with the date
                // column.
                messagebuilder.setPositiveButton(pro.getString(R.string.Send), new SendAttendanceListener(pro,index,scb,ecb,pcb));
                messagebuilder.setNegativeButton(pro.getString(R.string.Cancel), new TeacherAideNoOpListener(pro));
                messagebuilder.setNeutralButton(pro.getString(R.string.SetupBulkEmail), new BulkEmailOptionsLauncher(pro));
                AlertDialog adialog = messagebuilder.create();
                adialog.show();
            } else {
                pro.showAlert(pro.getString(R.string.AutoMessageSubscriptionAlertMessage));
            }
        }
        if (item.getTitle().toString().equals(pro.getString(R.string.AttendanceReport))) { // check to see if a subscription is required
            // The alert is shown only when the user is neither unlocked nor subscribed and is not
            // on year 0 and class 0; for example, year 0, class 0 and no subscription falls
            // through to the plain report for this date.
            if ((pro.currentYear != 0 || pro.currentClass != 0) && !(pro.proUnlocked || pro.subscribed)) {
                pro.showAlert(pro.getString(R.string.NeedSubscriptionForReport));
            } else {
                // Subscribers choose between the current class and all classes; unlocked users
                // without a subscription, and the free year 0, class 0 case, get the current class
                // report at once.
                if (pro.subscribed) {  // If subscribed then provides class selection or all classes
                    final int pv = index;
                    String[] classarray = new String[2];  // Build a string array with class or all classes
                    classarray[0] = pro.getString(R.string.CurrentClassOnly);
                    classarray[1] = pro.getString(R.string.ForAllClasses);

                    AlertDialog.Builder periodbuilder = new AlertDialog.Builder(pro);
                    periodbuilder.setTitle(pro.getString(R.string.SelectAttendanceReportOption));
                    periodbuilder.setItems(classarray, new AttendanceReportClickListener(pro,pv));
                    AlertDialog attd = periodbuilder.create();
                    attd.show();
                } else {
                    pro.showAttendanceReport(index);
                }
            }
        }
        if (item.getTitle().toString().equals(pro.getString(R.string.DeleteDayText))) {
            AlertDialog.Builder dbuilder = new AlertDialog.Builder(pro);
            // Deletion runs only after the user confirms, through DeleteDayConfirmListener with
            // this date column.
            dbuilder.setMessage(pro.getString(R.string.DeleteDayText) + " " +  label + "?")
                    .setCancelable(true)
                    .setPositiveButton(pro.getString(R.string.DeleteDayText), new DeleteDayConfirmListener(pro,index))
                    .setNegativeButton(pro.getString(R.string.Cancel), new TeacherAideNoOpClickListener(pro));
            AlertDialog dialog = dbuilder.create();
            dialog.show();
        }
        // Always reports the click as handled, whether or not any title matched.
        return true;
    }
}
