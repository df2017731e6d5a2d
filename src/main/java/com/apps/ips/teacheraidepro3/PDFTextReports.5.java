package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import app.dialogs.PdfSaveCallback;
import app.dialogs.PdfTextReportsDatePickerDialog;
import app.helpers.Helpers;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen that builds PDF text reports for one class. The options chosen in the popup menus are
 * kept in these fields and used when the report is built.
 */
public class PDFTextReports extends AppCompatActivity implements View.OnClickListener {
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public TextView titleView;
    public TextView classNameView;
    public TextView dateView;
    public TextView commentView;
    public TextView dateRangeView;
    public TextView dateLabelView;

    public String reportType;
    public float density;
    public int baseTextSize;
    public boolean darkTheme = false;
    public int currentTerm;
    public int currentYear;
    public String[] classNames = new String[20];
    public String[] termNames;
    public int classIndex;
    public String nameType;
    public long rangeStart,rangeEnd;
    public String filterMode;
    public int studentCapacity = 200;
    public int assignmentCapacity = 200;
    public int studentCount;
    public String[] lastNames = new String[studentCapacity];
    public String[] firstNames = new String[studentCapacity];
    public String[] studentIds = new String[studentCapacity];
    public String[] firstNotes = new String[studentCapacity];
    public String[] contactEmails = new String[studentCapacity];
    public String[] extraLabels = new String[studentCapacity];
    public String[] schoolNames = new String[studentCapacity];

    public int classCount;
    public String[] finalGrades;
    public String[] gradeLetters;
    public int[][] attendanceCounts;
    public long[] assignmentDueDates;
    public String[] assignmentTitles;
    public String[] assignmentDates2;
    public int categoryCount;
    public String[] categoryNames;
    public String[][] assignmentPercents;
    public boolean hasData;
    public boolean hasEndDate;
    public boolean isLicensed;
    public boolean gradeScaleEnabled;
    public boolean categoryEnabled;
    public boolean useAdobeReader;
    public boolean googlePdfViewerInstalled;
    public boolean hasSubscription;
    public int termIndex;
    public int reportIndex;
    public long timeMillis;


    public PdfTextReportsDatePickerDialog helper;

    /**
     * Lets the user pick how students are identified in reports. The menu item id is the index
     * into nameOptions, so 0 is "name", 1 is "id" and 2 is "both".
     */
    public void showNameOptions(View v) {
        PopupMenu nameOptionsMenu = new PopupMenu(this, v);

        final String[] nameOptions = {getString(R.string.UseName), getString(R.string.UseId), getString(R.string.UseNameAndID)};

        for (int i = 0; i < nameOptions.length; i++) {
            nameOptionsMenu.getMenu().add(0, i, 0, nameOptions[i]);
        }

        nameOptionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem nameItem) {
                int nameIndex;
                nameIndex = nameItem.getItemId();
                if (nameIndex == 0) {
                    nameType = "name";
                    commentView.setText(getString(R.string.UseName));
                }

                if (nameIndex == 1) {
                    nameType = "id";
                    commentView.setText(getString(R.string.UseId));
                }

                if (nameIndex == 2) {
                    nameType = "both";
                    commentView.setText(getString(R.string.UseNameAndID));
                }
                // The choice is saved with commit(), which writes synchronously, so it is already
                // stored when this returns.
                prefsEditor.putString("nameType", nameType);
                prefsEditor.commit();

                return true;
            }
        });

        nameOptionsMenu.show();
    }

    /**
     * Lets the user pick the report type. The menu item id is the index into reportNames, so the
     * order of that array decides which ids the date logic below sees.
     */
    public void showReportList(View view) {
        PopupMenu reportListMenu = new PopupMenu(PDFTextReports.this, view);

        final String[] reportNames = {getString(R.string.StudentContactReportPDF), getString(R.string.ClassSnapshot), getString(R.string.PDFAttendanceSummary), getString(R.string.AttendanceDetailedReportPDF), getString(R.string.PDFAssignmentSummary), getString(R.string.MissingAssignmentReport), getString(R.string.StudentNotes), getString(R.string.PDFGradesSummary)};

        for (int i = 0; i < reportNames.length; i++) {
            reportListMenu.getMenu().add(0, i, 0, reportNames[i]);
        }

        reportListMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item1) {
                int reportNum = item1.getItemId();
                dateView.setText(reportNames[reportNum]);
                reportType = reportNames[reportNum];
                // Item 0 (contact report) and item 7 (grades summary) do not use a date range, so
                // the range label and value are hidden for them.
                if (reportNum == 0 || reportNum == 7) {
                    dateLabelView.setVisibility(View.GONE);
                    dateRangeView.setVisibility(View.GONE);
                } else {
                    dateLabelView.setVisibility(View.VISIBLE);
                    dateRangeView.setVisibility(View.VISIBLE);
                    // When filterMode is "all", no range is shown. Otherwise rangeStart and
                    // rangeEnd are read as epoch milliseconds.
                    if (filterMode.equals("all")) {
                        dateRangeView.setText(getString(R.string.All));
                    } else {
                        Date start = new Date(rangeStart);
                        SimpleDateFormat fmt = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                        Date end = new Date(rangeEnd);
                        fmt = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
                        dateRangeView.setText(fmt.format(start) + " - " + fmt.format(end));
                    }
                }

                if (darkTheme) {
                    dateView.setTextColor(ContextCompat.getColor(PDFTextReports.this, R.color.ToolBarColorDark));
                } else {
                    dateView.setTextColor(ContextCompat.getColor(PDFTextReports.this, R.color.ToolBarColor));
                }

                return true;
            }
        });

        reportListMenu.show();
    }

    /**
     * Shows one menu entry for each of the first reportIndex entries of termNames. The item id is
     * the term index, so termNames needs at least reportIndex entries.
     */
    public void showTermList(View termView) {
        PopupMenu termListMenu = new PopupMenu(PDFTextReports.this, termView);

        for (int i = 0; i < reportIndex; i++) {
            termListMenu.getMenu().add(0, i, 0, termNames[i]);
        }

        termListMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                titleView.setText(termNames[item.getItemId()]);
                currentTerm = item.getItemId();
                // This packs year, term and class into one key. For example, year 3, term 2 and
                // class 5 give 3*10000 + 2*100 + 5 = 30205. Fields only stay apart while
                // currentTerm and classIndex are each below 100.
                termIndex = currentYear * 10000 + currentTerm * 100 + classIndex;
                // Class names are reloaded for the new term before the class label is refreshed,
                // so the label shows the name for the newly chosen term.
                loadPeriodNames();
                classNameView.setText(classNames[classIndex]);
                return true;
            }
        });

        termListMenu.show();
    }

    /**
     * Shows the first classCount class names. The chosen item id becomes classIndex, and the
     * composite key is rebuilt with the same formula as in showTermList.
     */
    public void showClassList(View classView) {
        PopupMenu classListMenu = new PopupMenu(PDFTextReports.this, classView);

        for (int i = 0; i < classCount; i++) {
            classListMenu.getMenu().add(0, i, 0, classNames[i]);
        }

        classListMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                classNameView.setText(classNames[item.getItemId()]);
                classIndex = item.getItemId();
                termIndex = currentYear * 10000 + currentTerm * 100 + classIndex;
                return true;
            }
        });

        classListMenu.show();
    }

    public interface SelectionListener {
        public void onValues(int selectOption, int startDateInMillis, int endDateInMillis);
    }

    /**
     * Builds the grades summary as HTML, renders it in an offscreen WebView, saves it as a PDF
     * under the external files "PDF" folder, then opens it in a viewer.
     */
    public void exportGradesPdf() {
        StringBuilder htmlBuilder = new StringBuilder();
        String logoB64;

        File reportHeaderFile = new File(Helpers.appendReportsDir(this, null, new StringBuilder(), "/Logo.png"));
        String pdfHeaderText = prefs.getString("pdfHeaderText", "");

        // If a logo image exists, the header is a two-cell table with the logo beside the header
        // text. Otherwise only the header text is written, and only when it is non-empty.
        if (reportHeaderFile.exists()) {
            Resources res = getResources();
            String filePath = Helpers.appendReportsDir(this, null, new StringBuilder(), "/Logo.png");
            Drawable d = (Drawable) new BitmapDrawable(res, filePath);
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

            int imageHeight = 50;
            // The width keeps the logo's aspect ratio at a fixed height of 50. For example, a
            // 200x100 image gives a width of 100.
            int imageWidth = imageHeight * bitmap.getWidth() / bitmap.getHeight();
            // The bitmap is stored at four times the displayed size (400x200 in that example) so
            // it stays sharp in the PDF. The img tag still displays it at imageWidth by
            // imageHeight.
            bitmap = Bitmap.createScaledBitmap(bitmap, 4 * imageWidth, 4 * imageHeight, true);

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            byte[] byteArray = byteStream.toByteArray();

            logoB64 = BaseEncoding.base64().encode(byteArray);

            htmlBuilder.append("<TABLE BORDER=\"0\">");

            htmlBuilder.append("<TR><TD>");
            htmlBuilder.append(Helpers.newBuilderMixed("<img src=\"data:image/png;base64,", logoB64, "\" width=\"", imageWidth, "\" height=\"").append(imageHeight).append("\"></TD>").toString());

            htmlBuilder.append("<TD><I><FONT SIZE=3>");

            // The stored header text is divided into segments on "#!". Each segment is passed
            // through the helper with "*!", "," and "<BR>" before being appended.
            String[] classData = pdfHeaderText.split("#!");

            for (int t = 0; t < classData.length; t++) {
                StringBuilder cleanBuilder = new StringBuilder();
                String cleanString = classData[t];
                cleanString = Helpers.appendReplaced(cleanString, "*!", ",", cleanBuilder, "<BR>");
                htmlBuilder.append(cleanString);
            }

            Helpers.appendThree(htmlBuilder, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
        } else {
            if (!pdfHeaderText.equals("")) {
                String[] classData = pdfHeaderText.split("#!");

                for (int t = 0; t < classData.length; t++) {
                    StringBuilder cleanBuilder = new StringBuilder();
                    String cleanString = classData[t];
                    cleanString = Helpers.appendReplaced(cleanString, "*!", ",", cleanBuilder, "<BR>");
                    htmlBuilder.append(cleanString);
                }
                htmlBuilder.append("<BR><BR>");
            }
        }

        // The page title is the selected class name followed by the report name.
        htmlBuilder.append(Helpers.newBuilderWith("<body style='margin:20;'>").append(classNames[classIndex]).append(" ").append(getString(R.string.PDFGradesSummary)).append(" <BR><BR>").toString());

        htmlBuilder.append("<style>\n" +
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

        // The watermark is added only when the user has neither a subscription nor a license.
        if (!hasSubscription && !isLicensed) {
            htmlBuilder.append(Helpers.newBuilderWith("<div class = \"watermark\">").append(getString(R.string.WaterMarkText)).append("</div>").toString());
        }

        // The header row and the student rows below are built under the same nameType, hasEndDate,
        // hasData and categoryEnabled conditions. Any change to one must be mirrored in the other,
        // or the columns will not line up.
        htmlBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
        if (nameType.equals("name")) {
            htmlBuilder.append("<TR><TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            htmlBuilder.append("<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
        } else {
            if (nameType.equals("id")) {
                htmlBuilder.append("<Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><TD>&nbsp</Th>");
            } else {
                Helpers.appendThree(htmlBuilder, "<TR><Th class=\"roundLeft\" BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>", "<Th BGCOLOR=\"#0F73C6\">&nbsp</Th>");
            }
        }

        htmlBuilder.append(Helpers.newBuilderPair("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=3>").append(getString(R.string.FinalGrade)).append("&nbsp</B></Th>").toString());

        if (!hasEndDate) {
            if (!hasData) {
                // When categories are off, the points column is the last header cell, so it gets
                // the rounded right corner.
                if (!categoryEnabled) {
                    htmlBuilder.append(Helpers.newBuilderPair("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=3>").append(getString(R.string.PointsSystem)).append("&nbsp</B></Th>").toString());
                } else {
                    htmlBuilder.append(Helpers.newBuilderPair("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=3>").append(getString(R.string.PointsSystem)).append("&nbsp</B></Th>").toString());
                }
            }

            if (categoryEnabled) {
                for (int c = 0; c < categoryCount; c++) {
                    // Categories with an empty name or the default category name get no column.
                    // The same skip is applied to the row cells.
                    if (!categoryNames[c].equals("")) {
                        if (!categoryNames[c].equals(getString(R.string.defaultCategory))) {
                            // The last category index gets the rounded top-right header corner.
                            if (c == categoryCount - 1) {
                                Helpers.appendTwoAndCopy(Helpers.newBuilderPair("<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=3>"), categoryNames[c], "&nbsp</B></Th>", htmlBuilder);
                            } else {
                                Helpers.appendTwoAndCopy(Helpers.newBuilderPair("<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B>&nbsp", "<FONT SIZE=3>"), categoryNames[c], "&nbsp</B></Th>", htmlBuilder);
                            }
                        }
                    }
                }
            }
        }

        htmlBuilder.append("</TR>");
        for (int s = 0; s < studentCount; s++) {
            // Rows alternate between two shades of grey, starting with the lighter one on even
            // rows.
            htmlBuilder.append("<TR " + (s % 2 == 0 ? "BGCOLOR=\"#F5F5F5\"" : "BGCOLOR=\"#EBEBEB\"") + ">");
            if (nameType.equals("name")) {
                Helpers.appendTwoAndCopy(Helpers.appendFlushNewBuilder(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), lastNames[s], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[s], "&nbsp</B></TD>", htmlBuilder);
            } else {
                if (nameType.equals("id")) {
                    Helpers.appendTwoAndCopy(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), studentIds[s], "&nbsp</B></TD>", htmlBuilder);
                } else {
                    Helpers.appendTwoAndCopy(Helpers.appendFlushNewBuilder(Helpers.appendFlushNewBuilder(Helpers.newBuilderTriple("<TD><B>", "<FONT SIZE=3>", "&nbsp"), lastNames[s], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), firstNames[s], "&nbsp</B></TD>", htmlBuilder, "<TD><B>").append("<FONT SIZE=3>").append("&nbsp"), studentIds[s], "&nbsp</B></TD>", htmlBuilder);
                }
            }

            Helpers.appendTwoAndCopy(Helpers.newBuilderTriple("<TD align=\"center\">", "<FONT SIZE=3>", "&nbsp"), finalGrades[s], "&nbsp</TD>", htmlBuilder);

            if (!hasEndDate) {
                if (!hasData) {
                    Helpers.appendTwoAndCopy(Helpers.newBuilderTriple("<TD align=\"center\">", "<FONT SIZE=3>", "&nbsp"), gradeLetters[s], "&nbsp</TD>", htmlBuilder);
                }

                if (categoryEnabled) {
                    for (int c = 0; c < categoryCount; c++) {
                        if (!categoryNames[c].equals("")) {
                            if (!categoryNames[c].equals(getString(R.string.defaultCategory))) {
                                // assignmentPercents is indexed by student first and category
                                // second, so each row needs at least categoryCount entries.
                                Helpers.appendTwoAndCopy(Helpers.newBuilderPair("<TD align=\"center\">", "<FONT SIZE=3>"), assignmentPercents[s][c], "</TD>", htmlBuilder);
                            }
                        }
                    }
                }
            }
            htmlBuilder.append("</TR>");
        }

        htmlBuilder.append("</TABLE>");
        StringBuilder pdfPathBuilder = new StringBuilder().append(getExternalFilesDir((String) null)).append("/PDF/");
        // Characters that are not allowed in file names (\ / ? : " * > < |) are replaced by "-" in
        // the class name, and "_Final_Grades.pdf" is appended.
        String pdfFileName = Helpers.appendReplacedRegex(classNames[classIndex],"[\\\\/?:\"*><|]","-",pdfPathBuilder,"_Final_Grades.pdf");
        final File file = new File(pdfFileName);

        // Any PDF from a previous export is removed first, so the viewer never opens a stale file.
        if (file.exists()) {
            file.delete();
        }

        final WebView webView = new WebView(this);
        // The WebView is laid out by hand at 1000x1400 because it is never attached to a window.
        // The height of 1400 is the page height checked in the listener.
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL(null, htmlBuilder.toString(), "text/html", "utf-8", null);

        webView.setPictureListener(new WebView.PictureListener() {
            public boolean initialScaleApplied = false;
            public void onNewPicture(WebView view, Picture picture) {
                // The listener acts only after loading has finished and the content has a height.
                // Earlier picture callbacks are ignored.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // Content taller than one page: rescale once and wait for the next render
                    if (view.getContentHeight() > 1400 && !initialScaleApplied) {
                        // The rescale runs at most once, guarded by initialScaleApplied. Without
                        // that flag, every re-render of tall content would trigger another rescale
                        // instead of saving the PDF.
                        float scale = Helpers.webViewScaledOffset(view, 1400 * 100,1);
                        view.setInitialScale((int) (double) (scale));
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                        initialScaleApplied = true;
                    } else {
                        // The listener is removed before saving, so later re-renders cannot write
                        // the PDF a second time.
                        view.setPictureListener(null);
                        // The output path is rebuilt here with the same sanitising rule as
                        // pdfFileName, so the saved PDF is the same file that is shared below.
                        b.b.k.v.I(PDFTextReports.this, webView, getExternalFilesDir((String) null), Helpers.appendReplacedRegex(classNames[classIndex],"[\\\\/?:\"*><|]","-",Helpers.newBuilderWith("/PDF/"),"_Final_Grades.pdf"), false, new PdfSaveCallback() {
                            public void onReady(String pdfPath) {

                                // The authority must be the package name plus ".provider",
                                // matching the FileProvider declared for the app. Otherwise
                                // getUriForFile throws.
                                Uri textResultUri = FileProvider.getUriForFile(PDFTextReports.this, getApplicationContext().getPackageName() + ".provider", file);

                                checkPdfViewers();
                                Intent intentView = new Intent(Intent.ACTION_VIEW);
                                intentView.setDataAndType(textResultUri, "application/pdf");
                                // The preferred viewer is forced if configured. Otherwise the
                                // Google PDF viewer is used when installed. If neither applies,
                                // the system chooses the app.
                                if (useAdobeReader) {
                                    intentView.setPackage("com.adobe.reader");
                                } else {
                                    if (googlePdfViewerInstalled) {
                                        intentView.setPackage("com.google.android.apps.pdfviewer");
                                    }
                                }
                                // The receiving app can read the content URI only because of this
                                // grant.
                                intentView.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intentView);
                            }

                            public void onError() {
                            }
                        });
                    }
                }
            }
        });

    }
}
