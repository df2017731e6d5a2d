package com.apps.ips.teacheraidepro3;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import app.dialogs.PdfSaveCallback;
import app.dialogs.PdfTextReportsDatePickerDialog;
import app.helpers.Helpers;
import b.b.k.k;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PDFTextReports extends k implements View.OnClickListener {

    public SharedPreferences prefs;

    public int baseTextSize;
    public int classIndex;
    public int studentCount;

    public String[] classNames= new String[20];
    public int capacity = 200;
    public String[] lastNames = new String[capacity];
    public String[] firstNames= new String[capacity];
    public String[] studentIds= new String[capacity];
    public String[] firstNotes= new String[capacity];
    public String[] contactNames= new String[capacity];
    public String[] contactEmails= new String[capacity];
    public String[] extraLabels= new String[capacity];
    public String[] reportTitles= new String[capacity];
    public int[][] attendanceCounts;
    public PdfTextReportsDatePickerDialog datePickerDialog;

    public String nameType;
    public boolean isLicensed;
    public boolean hasSubscription;
    public String[] assignmentNames;
    public int dayCount;

    public boolean googlePdfViewerInstalled;
    public boolean useAdobeReader;
    public String decimalSeparator;

    public int noteCounts[];
    public String[][] noteDateLabels;
    public String[][] noteBodies;
    public long[][] entryDates;
    public long[] assignmentDueDates;
    public long timestamp;
    public long rangeStart;
    public long rangeEnd;
    public boolean textReports;
    public String filterMode;

    public String[] assignmentTitles;
    public String assignmentDates2[];
    public TextView titleView;
    public String[][] attendance;

    public interface DateSetListener {
        void onDateSet(int year, int month, int day);
    }

    // Builds the Missing Assignments report as HTML and exports it as a PDF
    public void exportMissingAssignmentsPdf() {
        final File file;
        // path of the Missing Assignments PDF
        StringBuilder missingAssignmentsFileName = new StringBuilder().append(getExternalFilesDir(null)).append("/PDF/");
        // Characters in the set \ / ? : " * > < | are replaced with "-" so a class name can serve
        // as a file name; the same pattern is used again when the PDF is written, so both paths
        // must stay identical.
        file = new File(Helpers.appendReplacedRegex(classNames[classIndex],"[\\\\/?:\"*><|]","-", missingAssignmentsFileName, "_Missing_Assignments.pdf"));
        // Any earlier export is removed first, so the viewer opened in onReady never shows a stale
        // report for this class.
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }

        String htmlString = "";

        StringBuilder sb = new StringBuilder();
        // add extra info
        File logoFile = new File(Helpers.appendReportsDir(this, null, new StringBuilder(),"/Logo.png"));
        String headerText = prefs.getString("pdfHeaderText","");
        if (logoFile.exists()){
            //resize the image
            Resources resources = getResources();
            Drawable drawable = new BitmapDrawable(resources,Helpers.appendReportsDir(this, null, new StringBuilder(),"/Logo.png"));
            Bitmap bitMap = ((BitmapDrawable)drawable).getBitmap();
            int logoHeight = 50;
            // Width is scaled to keep the logo's aspect ratio at 50 px tall; a 400x200 logo gives
            // 400*50/200 = 100. Integer division truncates, and a bitmap of height 0 would throw
            // here.
            int logoWidth = (bitMap.getWidth()*logoHeight)/bitMap.getHeight();
            // The bitmap is rendered at four times the displayed size (e.g. 400x200 for a 100x50
            // slot), so the logo stays sharp when the page is scaled into the PDF.
            bitMap = Bitmap.createScaledBitmap(bitMap, logoWidth * 4, logoHeight * 4, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            String imageB64 = BaseEncoding.base64().encode(byteArray);

            sb.append("<TABLE BORDER=\"0\">");
            sb.append("<TR><TD>");
            // The image is embedded as a base64 data URI, so the HTML needs no file access or base
            // URL to show the logo.
            sb.append(Helpers.newBuilderWithInt("<img src=\"data:image/png;base64,", imageB64, "\" width=\"", logoWidth, "\" height=\"")
                    .append(50).append("\"></TD>").toString());
            sb.append("<TD><I><FONT SIZE=3>");
            // The stored header uses "#!" as a line separator and "*!" in place of commas; each
            // piece becomes one line ending in <BR>.
            String[] split = headerText.split("#!");
            for (int i = 0; i < split.length; i++) {
                sb.append(Helpers.appendReplaced(split[i], "*!", ",", new StringBuilder(), "<BR>"));
            }
            Helpers.appendThree(sb, "</I></TD></TR>", "</TABLE>", "<BR><BR>");

        } else if (!headerText.equals("")){
            String[]split = headerText.split("#!");
            for (int i=0; i<split.length; i++){
                sb.append(Helpers.appendReplaced(split[i], "*!", ",", new StringBuilder(), "<BR>"));
            }
            sb.append("<BR><BR>");
        }

        Locale currentLocale = Locale.getDefault();


            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", currentLocale);

            String dateRange = sdf.format(rangeStart) + " - " + sdf.format(rangeEnd);

            // In "all" mode the range bounds are ignored everywhere, so the heading shows no dates
            // rather than a misleading range.
            if (filterMode.equals("all")){
                dateRange = "";
            }
            sb.append(Helpers.newBuilderWith("<body style='margin:20;'>").append(classNames[classIndex])
                    .append("&nbsp").append(getString(R.string.MissingAssignmentReport)).append("&nbsp&nbsp&nbsp&nbsp")
                    .append(dateRange).append("<BR><BR>").toString());
            sb.append("<style>\n" +
                    "th.straight {color: #FFFFFF;}\n" +
                    "th.roundRight {border-radius: 0 10px 0 0;\n" +
                    "    color: #FFFFFF}\n" +
                    "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                    "    color: #FFFFFF}\n" +
                    "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                    "color: #FFFFFF}\n" +
                    "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                    "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n"+

                    ".watermark {\n" +
                    "    position: absolute;\n" +
                    "    color: #929292;\n" +
                    "    opacity: 0.25;\n" +
                    "    font-size: 130;\n" +
                    "    width: 100%;\n" +
                    "    top: 10%;    \n" +
                    "    text-align: center;\n" +
                    "    z-index: 0;\n" +
                    "}" +
                    "</style>\n\n");
            // The watermark is added only when the user has neither a subscription nor a license.
            if (!hasSubscription && !isLicensed) {
                sb.append(Helpers.newBuilderWith("<div class = \"watermark\">")
                        .append(getString(R.string.WaterMarkText))
                        .append("</div>").toString());

            }



            //columns
            sb.append("<TABLE BORDER=\"0\" cellpadding==\"2\" style=\"border-collapse:collapse;\">");
            // nameType selects the leading columns: "name" gives last and first name, "id" gives
            // the id only, and any other value gives all three. The header cells here and the row
            // cells below must follow the same branches, or the columns will not line up.
            if (nameType.equals("name")){
                sb.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
                sb.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            } else if (nameType.equals("id")){
                sb.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><TD>&nbsp</Th>");
            } else {

                Helpers.appendThree(sb,"<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>",
                        "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            }
            sb.append(Helpers
                    .newBuilderPair("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B>&nbsp", "<FONT SIZE=3>")
                    .append(getString(R.string.MissingAssignmentReport)).append("&nbsp</B></TD>").toString());

            sb.append("</TR>");

            // N counts only printed rows, not students, so the shading keeps alternating when
            // students with nothing missing are skipped.
            int N = 0;      //Used to alternate background color
            for (int i = 0; i < studentCount; i++) {
                if (N % 2 == 0) {
                    htmlString = "BGCOLOR=\"#F5F5F5\"";
                } else {
                    htmlString = "BGCOLOR=\"#EBEBEB\"";
                }


                int missingCount = 0;
                String assignmentList = "";

                // Assumes attendance[i] and assignmentNames each hold at least dayCount entries
                // and that no entry is null, since equals is called on each value.
                for (int j = 0; j < dayCount; j++) {
                    // Both "MISSING" and "ABSENT" entries are listed as missing work for the
                    // student.
                    if (attendance[i][j].equals("MISSING") || attendance[i][j].equals("ABSENT")) {
                        // A line break goes before every entry except the first, so the list has
                        // no leading blank line.
                        if (missingCount > 0) {
                            assignmentList = Helpers.concatStrings(assignmentList,"<BR>");
                        }
                        // Assignment names use the same "*!" placeholder for commas as the header
                        // text.
                        assignmentList = Helpers.appendReplaced(assignmentNames[j], "*!", ",", Helpers.newBuilderPair(assignmentList, "&nbsp"), "&nbsp");
                        missingCount++;
                    }
                }

                // Students with no missing or absent entries get no row at all.
                if (missingCount > 0) {
                    sb.append("<TR " + htmlString + ">");

                    if (nameType.equals("name")){
                        Helpers.appendFlush(Helpers
                                .appendFlushNewBuilder(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"),
                                        lastNames[i], "&nbsp</B></TD>", sb, "<TD><B>")
                                .append("<FONT SIZE=3>").append("&nbsp"), firstNames[i], "&nbsp</B></TD>", sb);
                    } else if (nameType.equals("id")) {
                        Helpers.appendFlush(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"),
                                studentIds[i], "&nbsp</B></TD>", sb);
                    } else {
                        Helpers.appendFlush(Helpers
                                .appendFlushNewBuilder(Helpers
                                        .appendFlushNewBuilder(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"),
                                                lastNames[i], "&nbsp</B></TD>", sb, "<TD><B>")
                                        .append("<FONT SIZE=3>").append("&nbsp"), firstNames[i], "&nbsp</B></TD>", sb, "<TD><B>")
                                .append("<FONT SIZE=3>").append("&nbsp"), studentIds[i], "&nbsp</B></TD>", sb);
                    }

                    sb.append("<TD>" + assignmentList);


                    sb.append("</TD></TR>");

                    N++;
                }
            }
            sb.append("</TABLE>");

        final WebView mWebView  = new WebView(this);
        // The view is laid out at a fixed 1000x1400 without being attached to a window, so it can
        // render offscreen; 1400 is also the page height used by the listener below.
        mWebView.layout(0,0,1000,1400);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        String data = sb.toString();

            mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

            //Our webview listener which notifies when the html page is loaded, so it can be exported as a PDF.
            mWebView.setPictureListener(new WebView.PictureListener() {
                public boolean initialScaleApplied = false;
                @SuppressLint("NewApi")
                @Override
                public void onNewPicture(WebView view, Picture picture) {

                    // Progress below 100 means the HTML is still loading, and a height of 0 means
                    // nothing has been laid out yet.
                    if (view.getProgress() == 100) {
                        if (view.getContentHeight() > 0
                                ) {
                            // Content taller than 1400 is shrunk to fit once: an initial scale is
                            // set, the overview and wide-viewport modes are turned off, and the
                            // view is redrawn. The flag stops this from repeating on the next
                            // picture, which then goes on to export.
                            if (view.getContentHeight() > 1400 && !initialScaleApplied ) {
                                view.setInitialScale((int)(double) Helpers.webViewScaledOffset(view,1400 * 100,1));
                                view.getSettings().setLoadWithOverviewMode(false);
                                view.getSettings().setUseWideViewPort(false);
                                view.invalidate();
                                initialScaleApplied = true;
                            } else{
                                // The listener is removed before export so later redraws do not
                                // start a second save.
                                view.setPictureListener(null);
                                // The file name built here must match the path of file above,
                                // because onReady opens file, not the path passed to this call.
                                b.b.k.v.I(PDFTextReports.this, mWebView, getExternalFilesDir(null), Helpers.appendReplacedRegex(classNames[classIndex], "[\\\\/?:\"*><|]", "-", Helpers.newBuilderWith("/PDF/"), "_Missing_Assignments.pdf"), false, new PdfSaveCallback() {
                                    @Override
                                    public void onReady(String s) {
                                        Uri uri = null;
                                        // The authority must be the package name plus ".provider"
                                        // for FileProvider to resolve the file.
                                        uri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", file);
                                        checkPdfViewers();

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(uri, "application/pdf");
                                        // Adobe Reader takes priority over the Google PDF viewer;
                                        // if neither is chosen, no package is set and the system
                                        // picks a handler.
                                        if (useAdobeReader) {
                                            intent.setPackage("com.adobe.reader");
                                        } else if (googlePdfViewerInstalled) {
                                            intent.setPackage("com.google.android.apps.pdfviewer");
                                        }
                                        // Read permission is granted so the viewer app can open
                                        // the content URI.
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(intent);
                                    }


                                    @Override
                                    public void onError() {

                                    }
                                });
                            }
                        }
                        }
                    }
                }
            );

    }

    /**
     * Builds the notes page for one student and renders it offscreen; StudentNotesPictureListener
     * handles the page once it has loaded. studentIndex must be a valid index into the student
     * arrays and into noteCounts, entryDates, noteDateLabels and noteBodies.
     */
    public void loadStudentNotes(final int studentIndex) {

        final WebView mWebView = new WebView(this);
        mWebView.layout(0, 0, 1000, 1400);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        StringBuilder sb = new StringBuilder();


        String htmlString = "";


        // add extra info
        File logoFile = new File(Helpers.appendReportsDir(this, null, new StringBuilder(), "/Logo.png"));
        String headerText = prefs.getString("pdfHeaderText", "");
        if (logoFile.exists()) {
            //resize the image
            Resources resources = getResources();
            Drawable drawable = new BitmapDrawable(resources, Helpers.appendReportsDir(this, null, new StringBuilder(), "/Logo.png"));
            Bitmap bitMap = ((BitmapDrawable) drawable).getBitmap();
            int logoHeight = 50;
            int logoWidth = (bitMap.getWidth() * logoHeight) / bitMap.getHeight();
            bitMap = Bitmap.createScaledBitmap(bitMap, logoWidth * 4, logoHeight * 4, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            String imageB64 = BaseEncoding.base64().encode(byteArray);

            sb.append("<TABLE BORDER=\"0\">");
            sb.append("<TR><TD>");
            sb.append(Helpers.newBuilderWithInt("<img src=\"data:image/png;base64,", imageB64, "\" width=\"", logoWidth, "\" height=\"")
                    .append(50).append("\"></TD>").toString());
            // The header is set in a smaller font than in the Missing Assignments report.
            sb.append("<TD><I><FONT SIZE=2>");
            String[] split = headerText.split("#!");
            for (int i = 0; i < split.length; i++) {
                sb.append(Helpers.appendReplaced(split[i], "*!", ",", new StringBuilder(), "<BR>"));
            }
            Helpers.appendThree(sb, "</I></TD></TR>", "</TABLE>", "<BR><BR>");

        } else if (!headerText.equals("")) {
            String[] split = headerText.split("#!");
            for (int i = 0; i < split.length; i++) {
                sb.append(Helpers.appendReplaced(split[i], "*!", ",", new StringBuilder(), "<BR>"));
            }
            sb.append("<BR><BR>");
        }

        Locale currentLocale = Locale.getDefault();

        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", currentLocale);

        String dateRange = sdf.format(rangeStart) + " - " + sdf.format(rangeEnd);

        if (filterMode.equals("all")) {
            dateRange = "";
        }

        sb.append(Helpers.newBuilderWith("<body style='margin:20;'>")
                .append(classNames[classIndex]).append("&nbsp")
                .append(getString(R.string.StudentNotes)).append("&nbsp&nbsp&nbsp&nbsp")
                .append(dateRange)
                .append("<BR><BR>")
                .toString());

        sb.append("<style>\n" +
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
                "}" +
                "</style>\n\n");
        if (!hasSubscription && !isLicensed) {
            sb.append(Helpers.newBuilderWith("<div class = \"watermark\">")
                    .append(getString(R.string.WaterMarkText))
                    .append("</div>").toString());

        }

        // A first pass checks whether any note falls in range, so the table header is written only
        // when at least one note row will follow.
        boolean containsVisibleNote = false;
        for (int noteIndex = 0; noteIndex < noteCounts[studentIndex]; noteIndex++) {
            // && binds tighter than ||, so this reads as "all" or (start <= date <= end), with
            // both ends inclusive.
            if (filterMode.equals("all") || entryDates[studentIndex][noteIndex] >= rangeStart && entryDates[studentIndex][noteIndex] <= rangeEnd) {
                containsVisibleNote = true;
            }

        }
        if (containsVisibleNote) {
            sb.append("<TABLE BORDER=\"0\" cellpadding=\"4\" style=\"border-collapse:collapse;\" >");
            int N = 0;      //Used to alternate background color
            sb.append("<th class=\"roundLR\" BGCOLOR=\"#0F73C6\" colspan=\"2\"><FONT COLOR = \"FFFFFF\">" + "<FONT SIZE=2>");
            if (nameType.equals("name")) {
                sb.append(lastNames[studentIndex] + " " + firstNames[studentIndex]);
            } else if (nameType.equals("id")) {
                sb.append(studentIds[studentIndex]);
            } else {
                sb.append(lastNames[studentIndex] + " " + firstNames[studentIndex] + " " + studentIds[studentIndex]);
            }
            sb.append("</TH>");

            for (int noteIndex = 0; noteIndex < noteCounts[studentIndex]; noteIndex++) {
                // This must use the same test as the first pass, or the header could be printed
                // with no rows under it.
                if (filterMode.equals("all") || entryDates[studentIndex][noteIndex] >= rangeStart && entryDates[studentIndex][noteIndex] <= rangeEnd) {

                    if (N % 2 == 0) {
                        htmlString = "BGCOLOR=\"#F5F5F5\"";
                    } else {
                        htmlString = "BGCOLOR=\"#EBEBEB\"";
                    }
                    sb.append("<TR " + htmlString + ">");

                    // appendAndAddInts writes the date cell and the body cell and returns N + 1,
                    // which drives the row shading.
                    N =Helpers.appendAndAddInts(
                            Helpers.appendFlushNewBuilder(new StringBuilder()
                            .append("<TD><B>").append("<FONT SIZE=2>"), noteDateLabels[studentIndex][noteIndex],
                            "</B></TD>", sb, "<TD>")
                            .append("<FONT SIZE=2>"), noteBodies[studentIndex][noteIndex],
                            "</TD></TR>", sb, N, 1);


                }
            }

            sb.append("</TABLE></BR>");
        } else {
            if (nameType.equals("name")) {
                sb.append(lastNames[studentIndex] + " " + firstNames[studentIndex]);
            } else if (nameType.equals("id")) {
                sb.append(studentIds[studentIndex]);
            } else {
                sb.append(lastNames[studentIndex] + " " + firstNames[studentIndex] + " " + studentIds[studentIndex]);
            }
            sb.append("<br><br>");
            sb.append(getString(R.string.NoStudentNotesAvailable));
        }


        String data = sb.toString();

            // Unlike the missing-assignments export, this page is loaded with a non-null base URL.
            mWebView.loadDataWithBaseURL("http://www.gradebook.example", data, "text/html", "utf-8", null);

            // The 1400 passed here matches the layout height set above.
            mWebView.setPictureListener(new StudentNotesPictureListener(this, 1400, mWebView, studentIndex));
    }

}
