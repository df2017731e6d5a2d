package com.apps.ips.teacheraidepro3;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.dialogs.PdfPictureListener2;
import app.dialogs.PdfTextReportsDatePickerDialog;
import app.helpers.Helpers;

import b.b.k.k;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Screen for choosing a term, class, report type and date range, then building the chosen report
 * as HTML and writing it to a PDF under the app's external files "PDF" folder. The fixed arrays
 * allow up to 200 students or dates per class and 20 class names.
 */
public class PDFTextReports extends k implements View.OnClickListener {
    public int termIndex;
    public int reportIndex;
    public int studentCount;
    public int dateCount;
    public int dayCount;
    public Calendar sCalendar;
    public PdfTextReportsDatePickerDialog datePickerDialog;
    public int screenWidthOriginal;
    public int screenWidthDP;
    public String deviceType;
    public LinearLayout container;
    public boolean hasData;
    public boolean hasExtraInfo;
    public boolean hasContactInfo;
    public boolean hasParentInfo;
    public int paddingUnit;
    public boolean hasSubscription;
    public boolean isLicensed;
    public SharedPreferences prefs;
    public int pageCount;
    public SharedPreferences.Editor prefsEditor;
    public int fontSize;
    public TextView titleView;
    public TextView classNameView;
    public TextView dateRangeView;
    public TextView dateView;
    public boolean categoryEnabled;
    public TextView commentView;
    public boolean hasEndDate;
    public TextView gradeView;
    public boolean gradeScaleEnabled;
    public TextView avgLabel;
    public String nameType;
    public int baseTextSize;
    public float scale;
    public String decimalSeparator;
    public int currentYear;
    public int currentTerm;
    public int classIndex;
    public int classCount;
    public int prefsMode = 0;
    public boolean darkTheme = false;
    public int maxStudents = 200;
    public int maxDates = 200;
    public int maxAssignments = 200;
    public int maxNotes = 100;
    public int maxCategories = 20;
    public String [] headerLabels = new String[5];
    public String [] footers = new String[5];
    public String [] classNames = new String[20];
    public String [] classLabels = new String[20];
    public String [] lastNames = new String[200];
    public String [] firstNames = new String[200];
    public String [] studentIds = new String[200];
    public String [] studentAverages = new String[200];
    public String [] comments = new String[200];
    public String [] studentAltInfo = new String[200];
    public String [] contactInfo = new String[200];
    public String [] contactNotes = new String[200];
    public String [] classFees = new String[200];
    public String [] feesPaid = new String[200];
    public String [] dayNames = new String[200];
    public String [] parentNotes = new String[200];
    public String [] dayNotes = new String[200];
    public String [] parentEmails = new String[200];
    public long [] attDates = new long[200];
    public int [][] studentGrades;
    public long [] assignmentDueDates;
    public String [] assignmentTitles;
    public String [] assignmentTypes;
    public String reportType;
    public String [] attendanceMeanings;
    public int [] attendanceColors0;
    public int [] categoryColors;
    public String [] attendanceHexColors;
    public long rangeStart;
    public long rangeEnd;
    public String [] termNames;
    public String filterMode;
    public String [] optionLabels;
    public String [] optionValues;
    public long [][] entryDates;
    public int [] noteCounts;
    public boolean [] noteFlags;
    public String [] htmlPages;

    public interface DateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // License and subscription flags are read once here. When both are false, the term and
        // class pickers are locked further down and a watermark is added to the student
        // information report.
        GlobalVar globalVar = (GlobalVar) getApplicationContext();
        isLicensed = globalVar.licensed;
        hasSubscription = globalVar.subscribed;

        // All class data lives in the "UserDB" preferences as comma-separated strings, keyed by a
        // prefix plus termIndex or student fields.
        prefs = this.getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();

        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        java.util.Date date = new java.util.Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        sdf.format(date);
        sCalendar = Calendar.getInstance();

        // The launching activity must supply these extras. Without them the unboxed getInt calls
        // return 0, and without "deviceType" the equals check below throws.
        Bundle extras = getIntent().getExtras();
        currentTerm = extras.getInt("currentMP");
        classIndex = extras.getInt("currentPeriod");
        currentYear = extras.getInt("currentYear");
        deviceType = extras.getString("deviceType");

        classCount = prefs.getInt("visibleClasses", 10);
        reportIndex = prefs.getInt("visibleTerms", 6);

        darkTheme = extras.getBoolean("darkMode");

        if (darkTheme) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // Only devices reported as "ltablet" or "mtablet" may rotate; every other device type is
        // locked to portrait.
        if (!deviceType.equals("ltablet")&&!deviceType.equals("mtablet"))  {
            //portrait mode only
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // key combining year, term and class
        termIndex = (currentYear*10000)+(currentTerm*100)+(classIndex);

        // Pixel density passed by the caller. All pixel sizes below are dp values multiplied by
        // it, so paddingUnit is 5dp (10px at scale 2).
        scale=extras.getFloat("scale");
        paddingUnit = (int) (5 * scale);

        nameType = prefs.getString("nameType", "name");

        prefs.getBoolean("includePercent", true);

        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // The user's stored decimal separator takes priority; the locale's separator is only the
        // default.
        decimalSeparator = prefs.getString("dseparator", ""+symbols.getDecimalSeparator());
        String defaultAttendanceSymbols = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols));
        // Stored symbol lists begin with a placeholder entry, so meanings are read from array[i +
        // 1]. The list needs at least 13 entries for the 12 slots.
        String[] array = defaultAttendanceSymbols.split(",");

        // Each entry is an index into categoryColors, not a color value. The default has 12
        // entries, one per attendance slot.
        String attendanceColors = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,");
        String[] array3 = attendanceColors.split(",");

        for (int i = 0; i < 12; i++) {
            attendanceMeanings[i] = array[i + 1];
            attendanceColors0[i]=categoryColors[Integer.parseInt(array3[i])];
            // The mask drops the alpha byte, so an ARGB int such as 0xFF336699 becomes "#336699"
            // for use in the HTML.
            attendanceHexColors[i]=String.format("#%06X", (0xFFFFFF & attendanceColors0[i]));
        }
        String standardDefault = getString(R.string.StandardsString);
        String standardsArray = prefs.getString("standardValues", standardDefault);
        String[] array10 = standardsArray.split(",");
        // Standards are stored in triples after a leading placeholder. Entry i uses fields 3i+1
        // (header) and 3i+2 (footer), so 16 fields are needed for the 5 entries.
        for(int i = 0; i < 5; i++) {
            headerLabels[i] = array10[3 * i + 1];
            footers[i] = array10[3 * i + 2];
        }

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        screenWidthOriginal = point.x;
        // Width in dp picks the layout tier. For example, 1080px at scale 2 gives 540dp.
        screenWidthDP = (int) (screenWidthOriginal / scale);

        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);
        if (darkTheme) {
            main.setBackgroundColor(Color.BLACK);
        } else {
            main.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }
        main.setGravity(Gravity.CENTER_HORIZONTAL);
        main.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        ScrollView scrollBox = new ScrollView(this);
        scrollBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        scrollBox.setFillViewport(true);

        LinearLayout tableLayout = new LinearLayout(this);
        tableLayout.setOrientation(LinearLayout.VERTICAL);
        tableLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Side padding grows with width. Below 450dp it is a fixed 20dp; below 900dp it is a tenth
        // of the screen (108px on a 1080px screen); wider screens get a quarter on each side.
        if (screenWidthDP < 450) {
            tableLayout.setPadding(2*paddingUnit,0,2*paddingUnit,0);
        } else if(screenWidthDP < 900){
            tableLayout.setPadding(screenWidthOriginal/10,0,screenWidthOriginal/10,0);
        } else {
            tableLayout.setPadding(screenWidthOriginal/4,paddingUnit,screenWidthOriginal/4,paddingUnit);        }
        tableLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        //set up the toolbar
        final Toolbar toolbar = new Toolbar(this);
        j(toolbar);
            Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkTheme) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        f().o(true);
        f().m(true);
        f().p(upArrow);

        String title = getString(R.string.Year)+" "+(currentYear+1) + " "+ getString(R.string.MenuPDFTextReports);
        f().r(title);
        main.addView(toolbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!darkTheme) {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                //make status bar contents dark
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            } else {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(Color.BLACK);
            }
        } else {
            if (darkTheme) {
                getWindow().setStatusBarColor(Color.BLACK);
            } else {
                getWindow().setStatusBarColor(Color.rgb(180,180,180));
            }
        }

        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(paddingUnit*2, paddingUnit, paddingUnit*2, paddingUnit);

        final LinearLayout linearLayout1 = new LinearLayout(this);
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout linearLayout4 = new LinearLayout(this);
        linearLayout4.setOrientation(LinearLayout.HORIZONTAL);


            baseTextSize = 15;
        // Section labels span the screen minus 50dp of margin; the +0.5f rounds to the nearest
        // pixel.
        int titleWidth = (int) (screenWidthOriginal-(50*scale)+0.5f);
        int reportSelectorWidth = screenWidthOriginal/ 3;
        int textWidth0 = (int) (160 * scale + 0.5f);
        // Wider screens get a narrower substitute-documents button, as a share of the screen, and
        // wider picker text.
        if (screenWidthDP > 900) {
            reportSelectorWidth = screenWidthOriginal / 6;
            textWidth0 = (int) (240 * scale);
        } else if (screenWidthDP > 700) {
            reportSelectorWidth = screenWidthOriginal / 5;
             textWidth0 = (int) (200 * scale);
        }



        //first creates the row labels then the rows
        final TextView titleLabel = new TextView(this);
        titleLabel.setWidth(titleWidth);
        String reportNameString = Helpers.startBuilder("\n").append(getString(R.string.PDFTermHeader)).toString();
        titleLabel.setText(reportNameString);
        titleLabel.setTextSize(baseTextSize);
        titleLabel.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        if (darkTheme) {
            titleLabel.setTextColor(Color.rgb(210,210,210));
        } else {
            titleLabel.setTextColor(Color.rgb(54, 54, 54));
        }
        titleLabel.setTypeface(null, Typeface.BOLD);

        titleView = new TextView(this);
        titleView.setWidth(textWidth0);
        if (darkTheme) {
            titleView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            titleView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        titleView.setTextSize(baseTextSize+4);
        titleView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        titleView.setClickable(true);
        titleView.setBackgroundResource(outValue.resourceId);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTermList(titleView);
            }
        });
        //get saved term names
        String[] termNames0 = Helpers.appendIntPrefSplit(Helpers.startBuilder("termNames"), currentYear, prefs, " ,,,,,,, ", ",");

        for (int term0=0; term0<6; term0++) {
            // A term with no saved name shows as "Term" plus its 1-based number.
            if (termNames0[term0+1].equals("")) { //nothing has been saved yet
                termNames[term0] = getString(R.string.Term) + " " + (term0 + 1);
            } else {
                // Commas inside names are stored as "*!" so they do not break the comma-separated
                // list; they are restored here.
                termNames[term0] = termNames0[term0+1].replace("*!", ",");
            }
        }
        titleView.setText(termNames[currentTerm]);
        classNameView = new TextView(this);
        classNameView.setWidth(textWidth0);
        if (darkTheme) {
            classNameView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            classNameView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        classNameView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        classNameView.setTextSize(baseTextSize+4);
        classNameView.setClickable(true);
        classNameView.setBackgroundResource(outValue.resourceId);
        classNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClassList(classNameView);
            }
        });

        loadPeriodNames();

        linearLayout1.addView(titleView);
        linearLayout1.addView(classNameView);

        // Without a license or subscription only the first term and first class are available.
        // termIndex is rebuilt so that every preference lookup uses term 0 and class 0.
        if(!hasSubscription && !isLicensed) {
            currentTerm=0;
            titleView.setText(termNames[0]);
            titleView.setEnabled(false);
            titleView.setTextColor(Color.rgb(180,180,180));
            classIndex = 0;
            classNameView.setText(classNames[0]);
            classNameView.setEnabled(false);
            classNameView.setTextColor(Color.rgb(180,180,180));
            termIndex = (currentYear * 10000) + (currentTerm * 100) + (classIndex);
        } else {
            classNameView.setText(classNames[classIndex]);
        }

        //LAYOUT FOR REPORT SELECTION
        final TextView reportNameLabel = new TextView(this);
        reportNameLabel.setWidth(titleWidth);
        String reportNameString2 = Helpers.startBuilder("\n").append(getString(R.string.PDFReportHeader)).toString();
        reportNameLabel.setText(reportNameString2);
        reportNameLabel.setTextSize(baseTextSize);
        reportNameLabel.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        if (darkTheme) {
            reportNameLabel.setTextColor(Color.rgb(210,210,210));
        } else {
            reportNameLabel.setTextColor(Color.rgb(54, 54, 54));
        }
        reportNameLabel.setTypeface(null, Typeface.BOLD);
        dateView = new TextView(this);
        dateView.setWidth(textWidth0);
        dateView.setTextSize(baseTextSize+4);
        dateView.setTextColor(ContextCompat.getColor(this, R.color.UAColor));
        dateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        String rangeString = getString(R.string.Select);
        dateView.setText(rangeString);
        dateView.setClickable(true);
        dateView.setBackgroundResource(outValue.resourceId);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportList(dateView);
            }
        });

        commentView = new TextView(this);
        commentView.setWidth(textWidth0);
        if (darkTheme) {
            commentView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            commentView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        commentView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        commentView.setTextSize(baseTextSize+4);
        commentView.setClickable(true);
        commentView.setBackgroundResource(outValue.resourceId);
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNameOptions(commentView);
            }
        });

        if (nameType.equals("name")) {
            commentView.setText(getString(R.string.UseName));
        } else if (nameType.equals("id")) {
            commentView.setText(getString(R.string.UseId));
        } else {
            commentView.setText(getString(R.string.UseNameAndID));
        }

        linearLayout2.addView(dateView);
        linearLayout2.addView(commentView);

        avgLabel = new TextView(this);
        avgLabel.setWidth(titleWidth);
        String reportNameString3 = Helpers.startBuilder("\n").append(getString(R.string.PDFDateHeader)).toString();
        avgLabel.setText(reportNameString3);
        avgLabel.setTextSize(baseTextSize);
        avgLabel.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        if (darkTheme) {
            avgLabel.setTextColor(Color.rgb(210,210,210));
        } else {
            avgLabel.setTextColor(Color.rgb(54, 54, 54));
        }
        avgLabel.setTypeface(null, Typeface.BOLD);

        int textWidth02 = (int) (260 * scale);
        dateRangeView = new TextView(this);
        dateRangeView.setWidth(textWidth02);
        if (darkTheme) {
            dateRangeView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            dateRangeView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        dateRangeView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        dateRangeView.setTextSize(baseTextSize+4);
        dateRangeView.setClickable(true);
        dateRangeView.setBackgroundResource(outValue.resourceId);
        dateRangeView.setText(getString(R.string.All));
        dateRangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectRangePopup(dateRangeView);
            }
        });
        linearLayout4.addView(dateRangeView);

        //print button
        gradeView = new TextView(this);
        gradeView.setGravity(Gravity.CENTER);
        gradeView.setTextSize(baseTextSize+8);
        if (darkTheme) {
            gradeView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            gradeView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        gradeView.setPadding(6*paddingUnit,paddingUnit,6*paddingUnit,paddingUnit);
        gradeView.setText(getString(R.string.MenuViewPDF));
        gradeView.setClickable(true);
        gradeView.setBackgroundResource(outValue.resourceId);
        gradeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty reportType means no report has been chosen yet, so the else branch
                // shows the "select report type" alert.
                if (!reportType.equals("")) {

                    String[] classStudentNames = Helpers.appendIntPrefSplit(Helpers.startBuilder("classStudentNames"), termIndex, prefs, " , ", ",");
                    // Each student takes four fields, plus a leading and a trailing placeholder.
                    // For example, 14 split parts give (14-2)/4 = 3 students.
                    studentCount = (classStudentNames.length - 2) / 4;

                    String[] dateValue = Helpers.appendIntPrefSplit(Helpers.startBuilder("date"), termIndex, prefs, " , ", ",");
                    // Date and title lists carry one placeholder at each end, so their counts are
                    // length minus 2.
                    dateCount = dateValue.length - 2;

                    String[] titleValue = Helpers.appendIntPrefSplit(Helpers.startBuilder("title"), termIndex, prefs, " , ", ",");
                    dayCount = titleValue.length - 2;

                    if (reportType.equals(getString(R.string.StudentContactReportPDF))) {

                        if (studentCount>0) {
                            loadStudentNames();

                            hasExtraInfo=false;
                            hasContactInfo=false;
                            hasParentInfo=false;
                            for (int n=0; n<studentCount; n++) {
                                // A student's record is keyed by year plus last name plus first
                                // name, with the id appended. It is read before the arrays below
                                // are overwritten with the stored values.
                                String[] name0 = Helpers.appendPrefSplit(Helpers.startBuilder("year").append(currentYear).append(lastNames[n]).append(firstNames[n]), studentIds[n], prefs, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ", ",");

                                lastNames[n] = name0[1];
                                firstNames[n] = name0[2];
                                studentIds[n] = name0[3];
                                comments[n] = name0[7];
                                studentAverages[n] = name0[8];
                                studentAltInfo[n] = name0[9];
                                //check for non-blank entries to determine which fields to print
                                if (!studentAltInfo[n].equals("")) {
                                    hasExtraInfo=true;
                                }
                                contactInfo[n] = name0[15];
                                classFees[n] = name0[16];
                                feesPaid[n] = name0[17];
                                contactNotes[n] = name0[18];
                                //check for non-blank entries to determine which fields to print
                                if (!hasContactInfo) {
                                    if (!contactInfo[n].equals("")) {
                                        hasContactInfo = true;
                                    }
                                    if (!classFees[n].equals("")) {
                                        hasContactInfo = true;
                                    }
                                    if (!feesPaid[n].equals("")) {
                                        hasContactInfo = true;
                                    }
                                    if (!contactNotes[n].equals("")) {
                                        hasContactInfo = true;
                                    }
                                }
                                dayNames[n] = name0[21];
                                dayNotes[n] = name0[22];
                                parentEmails[n] = name0[23];
                                parentNotes[n] = name0[24];
                                if (!hasParentInfo) {
                                    if (!dayNames[n].equals("")) {
                                        hasParentInfo = true;
                                    }
                                    if (!dayNotes[n].equals("")) {
                                        hasParentInfo = true;
                                    }
                                    if (!parentEmails[n].equals("")) {
                                        hasParentInfo = true;
                                    }
                                    if (!parentNotes[n].equals("")) {
                                        hasParentInfo = true;
                                    }
                                }
                            }

                            // The class name becomes the file name, with characters that file
                            // systems reject (\ / ? : " * > < |) replaced by "-".
                            StringBuilder pdfDir1 = new StringBuilder().append(getExternalFilesDir(null)).append("/PDF/");
                            String finalPdfPath =  Helpers.appendReplacedRegex(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pdfDir1, "_Student_Info.pdf");

                            File finalPdf = new File(finalPdfPath);
                            // Any earlier PDF with the same name is removed, so the one written by
                            // the picture listener is the only one left.
                            if (finalPdf.exists()) {
                                finalPdf.delete();
                            }
                            WebView mWebView = new WebView(PDFTextReports.this);
                            mWebView.getSettings().setLoadWithOverviewMode(true);
                            mWebView.getSettings().setUseWideViewPort(true);

                            // The report is built as one HTML string. The WebView renders it, and
                            // PdfPictureListener2 receives the WebView and the target file.
                            StringBuilder stringBuffer1 = new StringBuilder("<html><head>");
                            stringBuffer1.append("<style>\n" +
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
                            stringBuffer1.append("</head>");
                            // Unlicensed, unsubscribed users get a semi-transparent text overlay
                            // positioned absolutely over the page.
                            if(!hasSubscription && !isLicensed) {
                                stringBuffer1.append(Helpers.startBuilder("<div class = \"watermark\">").append(getString(R.string.WaterMarkText)).append("</div>").toString());
                            }

                            String dir = Helpers.appendReportsDir(PDFTextReports.this, null, new StringBuilder(), "/Logo.png");
                            File myPath = new File(dir);

                            String pdfHeaderText = prefs.getString("pdfHeaderText", "");
                            int bitmapWidth, bitmapHeight;
                            // With a logo file present, the header is a two-cell table with the
                            // logo and the header text. Without a logo, only non-empty header text
                            // is written.
                            if (myPath.exists()) {
                                Resources resources = getResources();
                                String bitmapPath0 = Helpers.appendReportsDir(PDFTextReports.this, null, new StringBuilder(), "/Logo.png");
                                Drawable d = new BitmapDrawable(resources, bitmapPath0);
                                Bitmap bitmap0 = ((BitmapDrawable)d).getBitmap();
                                bitmapWidth = bitmap0.getWidth();
                                bitmapHeight = bitmap0.getHeight();
                                int height = 50;
                                // The logo is shown 50px high with its aspect ratio kept. The
                                // bitmap is resampled at 4x that size for sharpness. For example,
                                // a 100x40 logo gives width 125 and is stored as 500x200 but
                                // displayed at 125x50.
                                int width = height*bitmapWidth/bitmapHeight;
                                int boxHeight = 200;
                                int boxWidth = 4 * width;
                                //  scale the image
                                Bitmap bm0 = Bitmap.createScaledBitmap(bitmap0, boxWidth, boxHeight, true);

                                ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                                bm0.compress(Bitmap.CompressFormat.PNG, 100, baos1);
                                byte[] imageBytes1 = baos1.toByteArray();
                                // The image is embedded as a base64 PNG data URI, so the HTML
                                // needs no file access.
                                String encoded1 = BaseEncoding.base64().encode(imageBytes1);
                                stringBuffer1.append("<TABLE BORDER=\"0\">");
                                stringBuffer1.append("<TR><TD>");
                                stringBuffer1.append(Helpers.joinWithInt("<img src=\"data:image/png;base64,", encoded1, "\" width=\"", width, "\" height=\"").append(height).append("\"></TD>").toString());
                                stringBuffer1.append("<TD><I><FONT SIZE=3>");
                                String pdfHeaderText2 = pdfHeaderText;
                                // In the header text, "#!" separates lines and "*!" stands for a
                                // comma.
                                String[] array = pdfHeaderText2.split("#!");
                                for (int i = 0; i < array.length; i++) {
                                    stringBuffer1.append(Helpers.appendReplaced(array[i], "*!", ",", new StringBuilder(), "<BR>"));
                                }
                                Helpers.appendThree(stringBuffer1, "</I></TD></TR>", "</TABLE>", "<BR><BR>");
                            } else if (!pdfHeaderText.equals("")) {
                                String pdfHeaderText2 = pdfHeaderText;
                                String[] array = pdfHeaderText2.split("#!");
                                for (int i = 0; i < array.length; i++) {
                                    stringBuffer1.append(Helpers.appendReplaced(array[i], "*!", ",", new StringBuilder(), "<BR>"));
                                }
                                stringBuffer1.append("<BR><BR>");
                            }

                            stringBuffer1.append(Helpers.startBuilder("<body style='margin:20;'>").append(classNames[classIndex]).append(" ").append(getString(R.string.StudentInformation)).append("<BR><BR>").toString());

                            stringBuffer1.append("<TABLE cellpadding=\"8\" BORDER=\"1\" style=\"border-collapse:collapse;\">");
                            // One table row per student. The first cell always holds the name, the
                            // average and the comment; the optional cells appear only when their
                            // group flags were set above.
                            for (int u=0; u<studentCount; u++) {
                                stringBuffer1.append("<TR>");
                                Helpers.appendTwoAndCopy(Helpers.appendFlushCopy(Helpers.appendFlushCopy(new StringBuilder().append("<TD><B>").append("<FONT SIZE=3>").append(lastNames[u]).append("&nbsp"), firstNames[u], "</B><BR/>", stringBuffer1), studentAverages[u], "<BR/>", stringBuffer1), comments[u], "</TD>", stringBuffer1);

                                if (hasExtraInfo) {//studentAltInfo
                                    StringBuilder stringBuffer = Helpers.newBuilderPair("<TD>", "<FONT SIZE=3>");
                                    // In alternate info, "!*" separates lines.
                                    stringBuffer1.append(Helpers.appendReplaced(studentAltInfo[u], "!*", "<BR/>", stringBuffer, "</TD>"));
                                }
                                if (hasContactInfo) {
                                    StringBuilder stringBuffer = Helpers.newBuilderPair("<TD>", "<FONT SIZE=3>");
                                    Helpers.appendTwoAndCopy(Helpers.appendFlushCopy(Helpers.appendFlushCopy(stringBuffer, contactInfo[u], "<BR/>", stringBuffer1).append(classFees[u]).append("&nbsp"), feesPaid[u], "<BR/>", stringBuffer1), contactNotes[u], "</TD>", stringBuffer1);
                                }
                                if (hasParentInfo) {
                                    StringBuilder stringBuffer = Helpers.newBuilderPair("<TD>", "<FONT SIZE=3>");
                                    Helpers.appendTwoAndCopy(Helpers.appendFlushCopy(Helpers.appendFlushCopy(stringBuffer, dayNames[u], "<BR/>", stringBuffer1).append(dayNotes[u]).append("&nbsp"), parentEmails[u], "<BR/>", stringBuffer1), parentNotes[u], "</TD>", stringBuffer1);
                                }
                                stringBuffer1.append("</TR>");
                            }
                            stringBuffer1.append("</TABLE>");


                            String summary1 = stringBuffer1.toString();

                            // The null base URL means the HTML can reference only inline content
                            // such as the data-URI logo. The fixed 1000x1400 layout sets the page
                            // area that gets drawn.
                            mWebView.loadDataWithBaseURL(null, summary1, "text/html", "utf-8", null);
                            mWebView.layout(0, 0, 1000, 1400);
                            mWebView.setPictureListener(new PdfPictureListener2(PDFTextReports.this, mWebView, finalPdf));


                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }

                    }

                    if (reportType.equals(getString(R.string.ClassSnapshot))) {

                        // This report needs students but no date check; the loaders run in order
                        // so that each later computation sees the data loaded before it.
                        if(studentCount > 0) {

                            loadStudentNames();
                            loadAttendance();
                            loadReportSettings();
                            loadNotes();
                            computeGradeCounts();
                            computeGrades();
                            exportQuickSummary();
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }

                    }
                    if (reportType.equals(getString(R.string.PDFAttendanceSummary))) {
                        loadStudentNames();
                        loadAttendance();
                        if (studentCount>0) {
                            if (dateCount>0) {
                                int count20 =0;
                                // Only dates inside [rangeStart, rangeEnd] are counted, unless
                                // filterMode is "all". The report is generated only if at least
                                // one date qualifies.
                                for (int i1=0; i1<dateCount; i1++) {
                                    if (!filterMode.equals("all")) {
                                        if (attDates[i1] < rangeStart||attDates[i1] > rangeEnd) {
                                            continue;
                                        }
                                    }
                                    count20++;
                                }
                                if (count20 > 0) {
                                    computeGradeCounts();
                                    generatePdfReport();
                                } else {
                                    showMessageDialog(getString(R.string.Alert), getString(R.string.NoAttendanceInRange));
                                }
                            } else {
                                showMessageDialog(getString(R.string.Alert), getString(R.string.NoAttendanceAvailable));
                            }
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }

                    }
                    if (reportType.equals(getString(R.string.AttendanceDetailedReportPDF))) {

                        if (studentCount>0) {
                            if (dateCount>0) {
                                loadStudentNames();
                                loadAttendance();
                        //find the first entry matching rangeStart
                        boolean first = true;
                        // index1 is the first date on or after rangeStart; index2 is the last date
                        // strictly before rangeEnd. Both stay -1 when no date matches, and with
                        // "all" they cover the whole list.
                        int index1=-1, index2=-1;
                        for (int n=0; n<dateCount; n++) {
                            if (filterMode.equals("all")||attDates[n]>=rangeStart) {
                                if (first) {
                                    index1 = n;
                                    first=false;
                                }
                            }
                        }
                        //find the last entry
                        for (int n=0; n<dateCount; n++) {
                            if (filterMode.equals("all")||attDates[n]<rangeEnd) {
                                index2 = n;
                            }
                        }
                        // count2 is the number of dates from index1 to index2 inclusive. It is
                        // below 1 when the range holds no dates.
                        int count2 = index2+1-index1;
                        if (index1 != -1 && index2 + 1 != -1 && count2 >= 1) {

                            // 25 dates per page
                            pageCount = count2 / 25;
                            fontSize = count2 % 25;

                            for (int b = 0; b < pageCount; b++) {
                                // Each page covers the half-open range [start, end) of date
                                // indexes, offset from index1.
                                htmlPages[b] = buildAttendanceHtml(b * 25 + index1, (b + 1) * 25 + index1);
                            }
                            if (fontSize>0) {
                                htmlPages[pageCount] = buildAttendanceHtml(pageCount * 25 + index1, index2 + 1);
                                pageCount = pageCount + 1;
                            }
                            StringBuilder pdfDir = new StringBuilder().append(getExternalFilesDir(null)).append("/PDF/");
                            String finalPdfPath =  Helpers.appendReplacedRegex(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pdfDir, "_Attendance_Detailed.pdf");
                            File finalPdf = new File(finalPdfPath);
                            if (finalPdf.exists()) {
                                finalPdf.delete();
                            }
                            //delete files left over from previous attempts
                            for (int u2=0; u2<pageCount; u2++) {
                                String name0 = Helpers.buildIndexedPath(new StringBuilder().append(getExternalFilesDir(null)).append("/PDF/DetailedAttendance"), u2, ".pdf");

                                File newFile = new File(name0);
                                if (newFile.exists()) {
                                    newFile.delete();
                                }
                            }
                            // Rendering starts at page 0.
                            renderScaledPage(0);
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoAttendanceInDateRange));
                        }                        } else {
                                showMessageDialog(getString(R.string.Alert), getString(R.string.NoAttendanceAvailable));
                            }
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }

                    }

                    if (reportType.equals(getString(R.string.PDFGradesSummary))) {
                        if (studentCount>0) {
                            if (dayCount > 0) {
                                // The default grade scale depends on the locale (es_MX and pt_BR
                                // get their own). It is used only when no scale is saved for this
                                // term and class.
                                String gradeScaleDefaultValue = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,"+
                                        "D+,67,D,63,D-,60,F,0, ";
                                String locale = Locale.getDefault().toString();
                                if (locale.equals("es_MX")) {
                                    gradeScaleDefaultValue = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50 ";
                                } else if (locale.equals("pt_BR")) {
                                    gradeScaleDefaultValue = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30, ";
                                }
                                String[] array = Helpers.appendIntPrefSplit(Helpers.startBuilder("gradeScale"), termIndex, prefs, gradeScaleDefaultValue, ",");

                                // Field 1 of the saved scale is the "true"/"false" enabled flag.
                                if (array[1].equals("true")) {
                                    gradeScaleEnabled = true;
                                } else {
                                    gradeScaleEnabled = false;
                                }
                                hasEndDate = Helpers.appendIntGetBoolean(Helpers.startBuilder("standardEnabled"), termIndex, prefs,false);
                                categoryEnabled = Helpers.appendIntGetBoolean(Helpers.startBuilder("categoryEnabled"), termIndex, prefs,false);
                                hasData = Helpers.appendIntGetBoolean(Helpers.startBuilder("weightingEnabled"), termIndex, prefs,false);

                                // Category weights are loaded only when categories are enabled for
                                // this term and class.
                                if (categoryEnabled) {
                                    loadWeights();
                                }
                                loadStudentNames();
                                loadReportSettings();
                                computeGrades();
                                exportGradesPdf();
                            } else {
                                showMessageDialog(getString(R.string.Alert), getString(R.string.NoAssignmentsAvailable));
                            }
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }

                    }
                    if (reportType.equals(getString(R.string.PDFAssignmentSummary))) {
                        if (studentCount>0) {
                            if (dayCount > 0) {
                                categoryEnabled = Helpers.appendIntGetBoolean(Helpers.startBuilder("categoryEnabled"), termIndex, prefs,false);
                                hasData = Helpers.appendIntGetBoolean(Helpers.startBuilder("weightingEnabled"), termIndex, prefs,false);
                                hasEndDate = Helpers.appendIntGetBoolean(Helpers.startBuilder("standardEnabled"), termIndex, prefs,false);
                                String[] array = Helpers.appendIntPrefSplit(Helpers.startBuilder("gradeScale"), termIndex, prefs, " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ", ",");

                                if (array[1].equals("true")) {
                                    gradeScaleEnabled = true;
                                } else {
                                    gradeScaleEnabled = false;
                                }
                                if (categoryEnabled) {
                                    loadWeights();
                                }
                                loadStudentNames();
                                loadReportSettings();
                                computeGrades();
                                //find the first entry matching rangeStart
                                boolean first = true;
                                int index1=-1, index2=-1;
                                // Assignment paging mirrors attendance, but here the range end is
                                // inclusive: due dates <= rangeEnd are kept.
                                for (int n=0; n<dayCount; n++) {
                                    if (filterMode.equals("all")||assignmentDueDates[n]>=rangeStart) {
                                        if (first) {
                                            index1 = n;
                                            first=false;
                                        }
                                    }
                                }
                                //find the last entry
                                for (int n=0; n<dayCount; n++) {
                                    if (filterMode.equals("all")||assignmentDueDates[n]<=rangeEnd) {
                                        index2 = n;
                                    }
                                }
                                int count2 = index2+1-index1;
                                if (index2 + 1 != -1 && index1 != -1 && count2 >= 1) {

                                    // 8 assignments per page
                                    pageCount = count2 / 8;
                                    fontSize = count2 % 8;

                                    for (int b = 0; b < pageCount; b++) {
                                        htmlPages[b] = buildGradeHtml(b * 8 + index1, (b + 1) * 8 + index1);
                                    }
                                    if (fontSize>0) {
                                        htmlPages[pageCount] = buildGradeHtml(pageCount * 8 + index1, index2 + 1);
                                        pageCount = pageCount + 1;
                                    }
                                    StringBuilder pdfDir = new StringBuilder().append(getExternalFilesDir(null)).append("/PDF/");
                                    String finalPdfPath =  Helpers.appendReplacedRegex(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pdfDir, "_Assignments.pdf");
                                    File finalPdf = new File(finalPdfPath);
                                    if (finalPdf.exists()) {
                                        finalPdf.delete();
                                    }
                                    //delete files left over from previous attempts
                                    for (int u2=0; u2<pageCount; u2++) {
                                        String name0 = getExternalFilesDir(null) + "/PDF/AllAssignments" + u2 + ".pdf";
                                        File newFile = new File(name0);
                                        if (newFile.exists()) {
                                            newFile.delete();
                                        }
                                    }

                                    // Rendering starts at the first assignment page.
                                    renderPage(0);

                                } else {
                                    showMessageDialog(getString(R.string.Alert), getString(R.string.NoAssignmentsInDateRange));
                                }
                            } else {
                                showMessageDialog(getString(R.string.Alert), getString(R.string.NoAssignmentsAvailable));
                            }
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }

                    }
                    if(reportType.equals(getString(R.string.MissingAssignmentReport))) {
                        if (studentCount>0) {
                            if (dayCount > 0) {
                                loadStudentNames();
                                loadReportSettings();
                                exportMissingAssignmentsPdf();

                            } else {
                                showMessageDialog(getString(R.string.Alert), getString(R.string.NoAssignmentsAvailable));
                            }
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }

                    }
                    if(reportType.equals(getString(R.string.StudentNotes))) {
                        if (studentCount>0) {
                            StringBuilder pdfDir2 = new StringBuilder().append(getExternalFilesDir(null)).append("/PDF/");
                            String pdfPath =  Helpers.appendReplacedRegex(classNames[classIndex], "[\\\\/?:\"*><|]", "-", pdfDir2, "_Student_Notes.pdf");
                            File finalPdf = new File(pdfPath);
                            if (finalPdf.exists()) {
                                finalPdf.delete();
                            }
                            // Per-student note files are named by student index alone, so stale
                            // ones are deleted before rebuilding.
                            for (int u3=0; u3<studentCount; u3++) {
                                String name0 = getExternalFilesDir(null)+"/PDF/"+u3+".pdf";
                                File newFile = new File(name0);
                                if (newFile.exists()) {
                                    newFile.delete();
                                }

                            }
                            loadStudentNames();
                            loadNotes();
                            for (int u3=0; u3<studentCount; u3++) {
                                noteFlags[u3] = false;
                                for (int u4 = 0; u4 < noteCounts[u3]; u4++) {
                                    // A student is flagged when at least one note falls inside
                                    // [rangeStart, rangeEnd], both ends inclusive, or when
                                    // filterMode is "all".
                                    if (filterMode.equals("all") || entryDates[u3][u4] >= rangeStart && entryDates[u3][u4] <= rangeEnd) {
                                        noteFlags[u3] = true;
                                    }
                                }
                            }
                            // Note PDFs are produced starting from student 0.
                            loadStudentNotes(0);
                        } else {
                            showMessageDialog(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
                        }
                    }

                } else {
                    showMessageDialog(getString(R.string.Alert), getString(R.string.SelectReportType));
                }}
            });
        // The date-range row is hidden at first. It is shown only for report types that use a
        // range.
        avgLabel.setVisibility(View.GONE);
        dateRangeView.setVisibility(View.GONE);

        LinearLayout linearLayout5 = new LinearLayout(this);
        linearLayout5.setGravity(Gravity.CENTER);
        linearLayout5.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit*4);
        linearLayout5.addView(gradeView);

        //substitute documents button
        TextView substituteDocuments = new TextView(this);
        substituteDocuments.setGravity(Gravity.CENTER);
        substituteDocuments.setWidth(reportSelectorWidth);
        substituteDocuments.setTextSize(baseTextSize+8);
        if (darkTheme) {
            substituteDocuments.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            substituteDocuments.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        substituteDocuments.setPadding(paddingUnit, paddingUnit*2,paddingUnit,paddingUnit*2);
        substituteDocuments.setText(getString(R.string.SubstituteDocuments));
        substituteDocuments.setBackgroundResource(outValue.resourceId);
        substituteDocuments.setClickable(true);
        substituteDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(PDFTextReports.this, PDFSubstituteReports.class);
                newIntent.putExtra("currentClass", classIndex);
                newIntent.putExtra("currentTerm",currentTerm);
                newIntent.putExtra("currentYear",currentYear);
                newIntent.putExtra("scale", scale);
                newIntent.putExtra("deviceType", deviceType);
                newIntent.putExtra("darkMode", darkTheme);
                startActivity(newIntent);
            }
        });

        LinearLayout linearLayout6 = new LinearLayout(this);
        linearLayout6.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        int startBorderHeight = (int) (20*scale);
        TextView addSpace = new TextView(this);
        addSpace.setText(" ");
        addSpace.setHeight(startBorderHeight);

        GradientDrawable backgroundShape = new GradientDrawable();
        backgroundShape.setCornerRadius(20);
        if (darkTheme) {
            backgroundShape.setColor(Color.rgb(180, 180, 180)); // Specify a solid color
        } else {
            backgroundShape.setColor(Color.rgb(120, 120, 120)); // Specify a solid color
        }

            TextView subMessage = new TextView(this);
            subMessage.setPadding(4*paddingUnit, 4*paddingUnit, 4*paddingUnit,
                    4*paddingUnit);
            subMessage.setTextSize(16);
            subMessage.setBackground(backgroundShape);
            subMessage.setTextColor(Color.WHITE);
            subMessage.setText(getString(R.string.PDFReportsFor)+" "+classNames[classIndex]
                    +" "+getString(R.string.ActivateSubscriptionForPDFReports));

        container.addView(titleLabel);
        container.addView(linearLayout1);
        container.addView(reportNameLabel);
        container.addView(linearLayout2);
        container.addView(avgLabel);
        container.addView(linearLayout4);

        tableLayout.addView(container);
        tableLayout.addView(addSpace);
        tableLayout.addView(linearLayout5);
        // The subscription prompt appears only when the user has neither a license nor a
        // subscription, matching the lock applied to the pickers above.
        if(!hasSubscription && !isLicensed) {
            tableLayout.addView(subMessage);
        }
        tableLayout.addView(linearLayout6);
        tableLayout.addView(substituteDocuments);

        scrollBox.addView(tableLayout);
        main.addView(scrollBox);
        setContentView(main);

    }

}
