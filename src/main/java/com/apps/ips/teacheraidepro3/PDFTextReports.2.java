package com.apps.ips.teacheraidepro3;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.dialogs.ChartDateHelper;
import app.dialogs.GradeCalculator;

import app.helpers.Helpers;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

// Report activity: builds the HTML for the assignment and attendance report tables,
// and the per-student attendance totals.
public class PDFTextReports extends AppCompatActivity implements View.OnClickListener {

    public int termIndex;
    public int studentCount;
    public int dateCount;
    public boolean hasData;
    public boolean hasSubscription;
    public boolean isLicensed;
    public SharedPreferences prefs;
    public boolean categoryEnabled;
    public boolean reportOption;
    public String nameType;
    public int classIndex;
    public int maxStudents = 200;
    public int maxAssignments = 20;
    public String[] shortLabels = new String[5];
    public String[] classNames = new String[20];
    public String[] lastNames = new String[maxStudents];
    public String[] firstNames = new String[maxStudents];
    public String[] studentIDs = new String[maxStudents];
    public long[] assignmentDates = new long[maxStudents];

    // Attendance-specific
    public String[][] attendanceCodes; // per student, per day: raw code
    public String[][] attendanceMarks;
    public int[][] attendanceCounts;
    public int[][] attendancePercents;

    public String[] assignmentNames;
    public String[] assignmentCat;
    public String[] assignmentDates2;
    public int[] assignmentPts;
    public String[][] scores;
    public String[] finalGrades;
    public String[] attendanceKeys;
    public String[] attendanceHexColors;
    public long rangeStart;
    public long rangeEnd;
    public String filterMode;
    public int categoryCount;
    public String[] categoryNames;
    public String[] categoryPercents;

    // Builds the HTML for the assignment grade report
    public String buildGradeHtml(int startDay, int endDay) {
        StringBuilder html = new StringBuilder();

        File file = new File(Helpers.appendReportsDir(this, null, new StringBuilder(), "/Logo.png"));
        String headerText = prefs.getString("pdfHeaderText", "");

        boolean headerWritten = false;
        if (file.exists()) {
            BitmapDrawable d = new BitmapDrawable(getResources(),
                    Helpers.appendReportsDir(this, null, new StringBuilder(), "/Logo.png"));
            Bitmap bm = d.getBitmap();
            int intrinsicHeight = 50;
            int intrinsicWidth = (bm.getWidth() * intrinsicHeight / bm.getHeight());
            Bitmap userImage1 = Bitmap.createScaledBitmap(bm, intrinsicWidth * 4, 200, true);
            ByteArrayOutputStream userImageByteStream = new ByteArrayOutputStream();
            userImage1.compress(Bitmap.CompressFormat.PNG, 100, userImageByteStream);
            byte[] userImageByteArray = userImageByteStream.toByteArray();
            String encoded = BaseEncoding.base64().encode(userImageByteArray);

            html.append("<TABLE BORDER=\"0\">");
            html.append("<TR><TD>");
            html.append("<img src=\"data:image/png;base64," + encoded + "\" width=\"" + intrinsicWidth +
                    "\" height=\"" + intrinsicHeight + "\"></TD>");
            html.append("<TD><I><FONT SIZE=2>");

            StringBuilder headerStr2 = new StringBuilder();
            String[] headerItems = headerText.split("#!");
            for (int i = 0; i < headerItems.length; i++)
                headerStr2.append(Helpers.appendReplaced(headerItems[i], "*!", ",", new StringBuilder(), "<BR>"));
            html.append(headerStr2.toString());
            Helpers.appendThree(html, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
            headerWritten = true;
        }

        if (!headerWritten) {
            if (!headerText.equals("")) {
                StringBuilder headerStr2 = new StringBuilder();
                String[] headerItems = headerText.split("#!");
                for (int i = 0; i < headerItems.length; i++)
                    headerStr2.append(Helpers.appendReplaced(headerItems[i], "*!", ",", new StringBuilder(), "<BR>"));
                html.append(headerStr2.toString() + "<BR><BR>");
            }
        }

        // --- Range-filtered header title ---
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String rangeStr = sdf.format(rangeStart) + " - " + sdf.format(rangeEnd);
        if (filterMode.equals("all")) rangeStr = "";

        html.append(Helpers.newBuilderWith("<body style='margin:20;'>").append(classNames[classIndex]).append("&nbsp")
                .append(getString(R.string.Assignments)).append("&nbsp&nbsp&nbsp&nbsp").append(rangeStr).append(" <BR><BR>")
                .toString());

        html.append("<style>\n" +
                "th.straight {color: #FFFFFF;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                ".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}</style>\n\n");

        if (!hasSubscription && !isLicensed) {
            html.append(Helpers.newBuilderWith("<div class = \"watermark\">")
                    .append(getString(R.string.WaterMarkText)).append("</div>").toString());
        }

        if (hasData) {
            html.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
            for (int i = 0; i < categoryCount; i++) {
                html.append(Helpers.newBuilderWith("<TR><TD><FONT SIZE=1>").append(categoryNames[i])
                        .append("</TD><TD><FONT SIZE=1>").append(categoryPercents[i]).append("%</TD></TR>").toString());
            }
            html.append("</TABLE><BR>");
        }

        // --- Grade table with RANGE-FILTERED columns ---
        html.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        String emptyCells;
        int width;
        if (nameType.equals("name")) {
            html.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
            html.append("<Th BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
            emptyCells = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
            width = 9;
        } else if (nameType.equals("id")) {
            html.append("<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"10%\">&nbsp</Th>");
            emptyCells = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
            width = 11;
        } else {
            Helpers.appendThree(html,"<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\" width=\"7%\">&nbsp</Th>",
                    "<Th BGCOLOR=\"#0F73C6\" width=\"7%\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\" width=\"6%\">&nbsp</Th>");
            emptyCells = "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th><Th BGCOLOR=\"#0F73C6\">&nbsp</Th>";
            width = 9;
        }
        // Final grade column header
        html.append(Helpers.newBuilderPair("<Th BGCOLOR=\"#0F73C6\" width=\"10%\"" +
                " align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=2>").append(getString(R.string.FinalGrade)).append("&nbsp</B></Th>").toString());

        // Column headers — only range-filtered assignments (startDay..endDay)
        for (int i = startDay; i < endDay; i++) {
            if (i < (endDay - 1)) {
                StringBuilder headerStr = new StringBuilder().append("<Th BGCOLOR=\"#0F73C6\" width=\"").append(width)
                        .append("%\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").
                                append("<FONT SIZE=2>");
                html.append(Helpers.appendReplaced(assignmentNames[i], "*!", ",", headerStr, "&nbsp</B></Th>"));
            }
            else {
                StringBuilder headerStr = new StringBuilder()
                        .append("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\" width=\"").
                                append(width)
                        .append("%\"" + " align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp").append("<FONT SIZE=2>");
                html.append(Helpers.appendReplaced(assignmentNames[i], "*!", ",", headerStr, "&nbsp</B></Th>"));
            }
        }
        html.append("</TR>");
        // Category row
        if (categoryEnabled) {
            html.append("<TR>");
            html.append(emptyCells);
            for (int i = startDay; i < endDay; i++) {
                html.append(Helpers.newBuilderPair("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp",
                        "<FONT SIZE=2>").append(assignmentCat[i]).append("&nbsp</B></TD>").toString());
            }
            html.append("</TR>");
        }

        // Date row
        html.append("<TR>");
        html.append(emptyCells);
        for (int i = startDay; i < endDay; i++) {
            html.append(Helpers.newBuilderPair("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp",
                    "<FONT SIZE=2>").append(assignmentDates2[i]).append("&nbsp</B></TD>").toString());
        }
        // Points row
        Helpers.appendThree(html,"</TR>", "<TR>", emptyCells);
        for (int i = startDay; i < endDay; i++) {
            html.append(Helpers.newBuilderPair("<TD BGCOLOR=\"#0F73C6\"" +
                    " align=\"center\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=2>").append(assignmentPts[i]).append(" pts&nbsp</B></TD>").toString());
        }
        html.append("</TR>");

        // Student rows — final grades + only range-filtered score cells
        GradeCalculator calc = new GradeCalculator();
        for (int st = 0; st < studentCount; st++) {
            html.append("<TR " + (st % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"") + ">");
            if (nameType.equals("name")) {
                Helpers.appendTwoAndCopy(Helpers.appendFlushNewBuilder(Helpers.newBuilderTriple("<TD><B>",
                                "<FONT SIZE=2>", "&nbsp"),
                        lastNames[st], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=2>").append("&nbsp"),
                        firstNames[st], "&nbsp</B></TD>", html);
            } else if (nameType.equals("id")) {
                Helpers.appendTwoAndCopy(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=2>", "&nbsp"),
                        studentIDs[st], "&nbsp</B></TD>", html);
            } else {
                Helpers.appendTwoAndCopy(Helpers.appendFlushNewBuilder(Helpers.appendFlushNewBuilder(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=2>",
                                                "&nbsp"),
                                        lastNames[st], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=2>").append("&nbsp"),
                                firstNames[st], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=2>").append("&nbsp"),
                        studentIDs[st], "&nbsp</B></TD>", html);
            }
            // Final grade cell
            Helpers.appendTwoAndCopy(Helpers.newBuilderPair("<TD align=\"center\">",
                    "<FONT SIZE=2>"), finalGrades[st], "</TD>", html);

            // Score cells — only range-filtered columns
            for (int i = startDay; i < endDay; i++) {
                String dispScore = calc.displayScore(this, scores[st][i], termIndex);
                String color = String.format("#%06X", (0xFFFFFF & calc.scoreColor(this, scores[st][i], assignmentPts[i], termIndex)));
                if (dispScore.equals("")) html.append("<TD align=\"center\"><FONT SIZE=2>&nbsp</TD>");
                else html.append("<TD align=\"center\"><FONT SIZE=2 FONT COLOR = \"" + color + "\">" + dispScore + "</TD>");
            }
            html.append("</TR>");
        }
        html.append("</TABLE>");
        return html.toString();
    }

    // Builds the HTML for the attendance report
    public String buildAttendanceHtml(int startDay, int endDay) {
        StringBuilder html = new StringBuilder();

        File file = new File(Helpers.appendReportsDir(this, null, new StringBuilder(), "/Logo.png"));
        String headerText = prefs.getString("pdfHeaderText", "");

        boolean headerWritten = false;
        if (file.exists()) {
            BitmapDrawable d = new BitmapDrawable(getResources(),
                    Helpers.appendReportsDir(this, null, new StringBuilder(), "/Logo.png"));
            Bitmap bm = d.getBitmap();
            int intrinsicHeight = 50;
            int intrinsicWidth = (bm.getWidth() * intrinsicHeight / bm.getHeight());
            Bitmap userImage1 = Bitmap.createScaledBitmap(bm, intrinsicWidth * 4, 200, true);
            ByteArrayOutputStream userImageByteStream = new ByteArrayOutputStream();
            userImage1.compress(Bitmap.CompressFormat.PNG, 100, userImageByteStream);
            byte[] userImageByteArray = userImageByteStream.toByteArray();
            String encoded = BaseEncoding.base64().encode(userImageByteArray);

            html.append("<TABLE BORDER=\"0\">");
            html.append("<TR><TD>");
            html.append("<img src=\"data:image/png;base64," + encoded + "\" width=\"" + intrinsicWidth +
                    "\" height=\"" + intrinsicHeight + "\"></TD>");
            html.append("<TD><I><FONT SIZE=3>");

            StringBuilder headerStr2 = new StringBuilder();
            String[] headerItems = headerText.split("#!");
            for (int i = 0; i < headerItems.length; i++)
                headerStr2.append(Helpers.appendReplaced(headerItems[i], "*!", ",", new StringBuilder(), "<BR>"));
            html.append(headerStr2.toString());
            Helpers.appendThree(html, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
            headerWritten = true;
        }

        if (!headerWritten) {
            if (!headerText.equals("")) {
                StringBuilder headerStr2 = new StringBuilder();
                String[] headerItems = headerText.split("#!");
                for (int i = 0; i < headerItems.length; i++)
                    headerStr2.append(Helpers.appendReplaced(headerItems[i], "*!", ",", new StringBuilder(), "<BR>"));
                html.append(headerStr2.toString() + "<BR><BR>");
            }
        }

        // --- Range-filtered title ---
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        String rangeStr = sdf.format(rangeStart) + " - " + sdf.format(rangeEnd);
        if (filterMode.equals("all")) rangeStr = "";

        html.append(Helpers.newBuilderWith("<body cellpadding=\"2\" style='margin:20;'>").append(classNames[classIndex])
                .append(" ").append(getString(R.string.AttendanceDetailedReportPDF)).append("&nbsp&nbsp&nbsp&nbsp")
                .append(rangeStr).append(" <BR><BR>").toString());

        StringBuilder headerHtml = new StringBuilder();
        headerHtml.append("<html><head>");
        headerHtml.append("<style>\n" +
                "th.straight {color: #FFFFFF;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                ".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}</style>\n\n");
        headerHtml.append("</head>");
        html.append(headerHtml.toString());

        if (!hasSubscription && !isLicensed) {
            html.append(Helpers.newBuilderWith("<div class = \"watermark\">")
                    .append(getString(R.string.WaterMarkText)).append("</div>").toString());
        }

        // --- Attendance table with RANGE-FILTERED columns ---
        html.append("<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">");
        ChartDateHelper chd = new ChartDateHelper();

        // Group the days by month: first day index and number of days for each month
        int[] monthLen = new int[12];
        int[] startInd = new int[12];
        int curMonth = chd.getMonthNumber(this, assignmentDates[startDay]);
        int monthCount = 0;
        startInd[0] = startDay;
        monthLen[0] = 0;
        for (int i = startDay; i < endDay; i++) {
            int mn = chd.getMonthNumber(this, assignmentDates[i]);
            if (mn != curMonth) {
                monthCount++;
                startInd[monthCount] = i;
                curMonth = mn;
                monthLen[monthCount] = 1;
            } else {
                monthLen[monthCount]++;
            }
        }

        if (nameType.equals("name")) {
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
            html.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else if (nameType.equals("id")) {
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else {
            Helpers.appendThree(html, "<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>",
                    "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>", "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        }

        for (int i = 0; i <= monthCount; i++) {
            StringBuilder tmps = new StringBuilder();
            tmps.append("<th BGCOLOR=\"#0F73C6\" colspan=\"").append(monthLen[i])
                    .append("\"><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>")
                    .append(chd.formatMonthName(this, assignmentDates[startInd[i]])).append("</th>");
            html.append(tmps.toString());
        }
        html.append("</TR>");

        if (nameType.equals("name")) {
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
            html.append("<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else if (nameType.equals("id")) {
            html.append("<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        } else {
            Helpers.appendThree(html, "<TR><TD BGCOLOR=\"#0F73C6\">&nbsp</TD>",
                    "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>", "<TD BGCOLOR=\"#0F73C6\">&nbsp</TD>");
        }

        for (int i = startDay; i < endDay; i++) {
            Helpers.appendTwoAndCopy(Helpers.newBuilderTriple("<TD BGCOLOR=\"#0F73C6\" align=\"center\"><FONT COLOR " +
                            "= \"FFFFFF\"><B>",
                    "<FONT SIZE=3>", "&nbsp"), chd.formatDayOfMonth(this, assignmentDates[i]), "&nbsp</B></TD>", html);
        }
        html.append("</TR>");

        for (int st = 0; st < studentCount; st++) {
            html.append("<TR " + (st % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"") + ">");
            if (nameType.equals("name")) {
                Helpers.appendTwoAndCopy(Helpers.appendFlushNewBuilder(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"),
                        lastNames[st], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[st],
                        "&nbsp</B></TD>", html);
            } else if (nameType.equals("id")) {
                Helpers.appendTwoAndCopy(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), studentIDs[st],
                        "&nbsp</B></TD>", html);
            } else {
                Helpers.appendTwoAndCopy(Helpers.appendFlushNewBuilder(Helpers.appendFlushNewBuilder(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"),
                                        lastNames[st], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"),
                                firstNames[st], "&nbsp</B></TD>", html, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"),
                        studentIDs[st], "&nbsp</B></TD>", html);
            }

            for (int i = startDay; i < endDay; i++) {
                if (attendanceCodes[st][i].equals("")) {
                    html.append("<TD>&nbsp</TD>");
                } else {
                    for (int kk = 0; kk < 12; kk++) {
                        if (attendanceCodes[st][i].equals(attendanceKeys[kk])) {
                            Helpers.appendTwoAndCopy(Helpers.newBuilderWith("<TD align=\"center\"><FONT SIZE=3 FONT COLOR =\"")
                                            .append(attendanceHexColors[kk]).append("\">"), attendanceMarks[st][i], "</TD>",
                                    html);
                        }
                    }
                }
            }
            html.append("</TR>");
        }
        html.append("</TABLE>");
        return html.toString();
    }

    public void computeGradeCounts() {
        // count the dates in range for the percentages
        int rangeCount = 0;
        for (int i = 0; i < dateCount; i++) {
            if (!filterMode.equals("all") && (assignmentDates[i] < rangeStart || assignmentDates[i] > rangeEnd)) continue;
            rangeCount++;
        }
        for (int st = 0; st < studentCount; st++) {
            for (int key = 0; key < 12; key++) {
                attendanceCounts[st][key] = 0;
                attendancePercents[st][key] = 0;
            }
            for (int i = 0; i < dateCount; i++) {
                if (!filterMode.equals("all") && (assignmentDates[i] < rangeStart || assignmentDates[i] > rangeEnd)) continue;
                for (int key = 0; key < 12; key++) {
                    if (attendanceCodes[st][i].equals(attendanceKeys[key])) attendanceCounts[st][key]++;
                }
            }
            if (rangeCount > 0) {
                for (int key = 0; key < 12; key++) {
                    attendancePercents[st][key] = attendanceCounts[st][key] * 100 / rangeCount;
                }
            }
        }
    }
}
