/*
 * Handles a two-choice attendance report dialog for one class. Choice 0 hands the class index to
 * createAttendanceReport. Choice 1 needs a subscription or the pro unlock. It looks in each
 * class's stored date list for the entry on the same calendar day as the reference date and
 * records that entry's position in attendanceDateIndexes. It then deletes any earlier per-class
 * and combined PDFs and asks createAllClassesAttendanceReport to build the combined report.
 * Without a subscription or unlock, choice 1 shows an alert instead.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.helpers.Helpers;

import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AttendanceReportClickListener implements DialogInterface.OnClickListener {

    public final TeacherAidePro teacherAide;

    public final int classIndex;

    public AttendanceReportClickListener(TeacherAidePro teacherAide, int classIndex) {
        super();
        this.teacherAide = teacherAide;
        this.classIndex = classIndex;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        int classPos;
        Calendar calendar;
        String monthName;
        String currentYear;
        if (i == 0) {
            this.teacherAide.createAttendanceReport(this.classIndex);
        }

        if (i == 1) {
            if (this.teacherAide.hasSubscription || this.teacherAide.hasProUnlock) {
                for (classPos = 0; classPos < this.teacherAide.classCount; ++classPos) {
                    // Reset first, so a class with no entry on the reference day keeps -1 after
                    // the search below.
                    this.teacherAide.attendanceDateIndexes[classPos] = -1;
                }

                calendar = new GregorianCalendar();
                // The reference day is the value in columnDates at this listener's classIndex,
                // read as epoch milliseconds in the default time zone.
                calendar.setTimeInMillis(this.teacherAide.columnDates[this.classIndex]);
                int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                int monthOfYear = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);

                for (classPos = 0; classPos < this.teacherAide.classCount; ++classPos) {
                    int yearOffset = this.teacherAide.currentYear * 10000;
                    // Each class's date list is read from preferences under a key built from the
                    // current term, the current year (times 10000) and the class position.
                    String[] dates = Helpers.getPrefSplit("date", Helpers.multiplyAddOffset(this.teacherAide.currentTerm, 100, yearOffset, classPos), this.teacherAide.preferences, " , ", ",");
                    // The loop reads dates[dateIndex + 1], so the first and last split elements
                    // are never read; for example, 5 elements give 3 dates at positions 1 to 3,
                    // reported as indexes 0 to 2.
                    int dateCount = dates.length - 2;
                    boolean isMatch = false;

                    for (int dateIndex = 0; dateIndex < dateCount; ++dateIndex) {
                        // Once isMatch is set, later entries are skipped, so the first entry on
                        // the reference day wins.
                        if (!isMatch) {
                            long timeMillis;
                            int dayOfYear2;
                            int monthOfYear2;
                            int entryYear;
                            // values with a decimal point are stored in seconds, others in milliseconds
                            if (dates[dateIndex + 1].contains(".")) {
                                // Example: "1700000000.5" becomes 1700000000500 ms.
                                timeMillis = (long) (Double.parseDouble(dates[dateIndex + 1]) * 1000.0);
                                calendar = new GregorianCalendar();
                                calendar.setTimeInMillis(timeMillis);
                                dayOfYear2 = calendar.get(Calendar.DAY_OF_YEAR);
                                monthOfYear2 = calendar.get(Calendar.MONTH);
                                entryYear = calendar.get(Calendar.YEAR);
                                // A match needs the same day of year, month and year, so two times
                                // on the same calendar day match whatever their hour.
                                if (dayOfYear2 == dayOfYear && monthOfYear2 == monthOfYear && entryYear == year) {
                                    isMatch = true;
                                    this.teacherAide.attendanceDateIndexes[classPos] = dateIndex;
                                }
                            } else {
                                timeMillis = Long.parseLong(dates[dateIndex + 1]);
                                calendar = new GregorianCalendar();
                                calendar.setTimeInMillis(timeMillis);
                                dayOfYear2 = calendar.get(Calendar.DAY_OF_YEAR);
                                monthOfYear2 = calendar.get(Calendar.MONTH);
                                entryYear = calendar.get(Calendar.YEAR);
                                if (dayOfYear2 == dayOfYear && monthOfYear2 == monthOfYear && entryYear == year) {
                                    isMatch = true;
                                    this.teacherAide.attendanceDateIndexes[classPos] = dateIndex;
                                }
                            }
                        }
                    }
                }

                for (classPos = 0; classPos < this.teacherAide.classCount; ++classPos) {
                    // currentYear briefly holds the class name with \ / ? : " * > < | removed, the
                    // same cleaning the report file name needs.
                    currentYear = this.teacherAide.classNames[classPos].replaceAll("[\\\\/?:\"*><|]", "");
                    File file = new File(this.teacherAide.getExternalFilesDir(null) + "/PDF/" + currentYear + "_Attendance.pdf");
                    if (file.exists()) {
                        file.delete();
                    }
                }

                ChartDateHelper dtHelper = new ChartDateHelper();
                monthName = dtHelper.formatMonthName(this.teacherAide, this.teacherAide.columnDates[this.classIndex]);
                currentYear = dtHelper.formatDayOfMonth(this.teacherAide, this.teacherAide.columnDates[this.classIndex]);
                // The combined report is deleted before it is rebuilt. Its path is
                // PDF/ProgressReports/<day>-<month>_Attendance_Report_All_Classes.pdf, with the
                // day and month taken from the reference date.
                File localFile = new File(Helpers.appendThreeToBuilder((new StringBuilder()).append(this.teacherAide.getExternalFilesDir(null)).append("/PDF/ProgressReports/").append(currentYear), "-", monthName, "_Attendance_Report_All_Classes.pdf"));
                if (localFile.exists()) {
                    localFile.delete();
                }

                // The "day-month" string is the same one used in the file name above.
                teacherAide.createAllClassesAttendanceReport(0, currentYear + "-" + monthName);
            } else {
                TeacherAidePro pro = this.teacherAide;
                pro.showMessage(pro.getString(R.string.Alert), this.teacherAide.getString(R.string.AllClassAttendanceReportSubscriptionMessage));
            }
        }
    }
}
