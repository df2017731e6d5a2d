/*
 * Builds a report of students who need attention under one of three criteria sets (attendance,
 * grades or improvement notes), grouped either by class period or by advisor. onCreate reads the
 * saved thresholds and symbol choices from the "UserDB" preferences. It then builds the bottom
 * mode bar, the class/advisor tabs and the three criteria panels, fills the three row tables and
 * calls refreshCriteriaView to draw the current mode. Changing a criterion through a popup menu
 * goes to saveCriteria, which stores it, rebuilds that mode's rows and redraws. The PDF menu item
 * turns the same rows into HTML, and generatePdf renders it through an off-screen WebView and
 * opens the file. Without a subscription or premium unlock, only the first period is read and
 * drawn, and a notice and watermark are added.
 */
package com.apps.ips.teacheraidepro3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.dialogs.AssignmentMissingClickListener;
import app.dialogs.AtRiskHideListener;
import app.dialogs.AtRiskStudentsClickListener;
import app.dialogs.GradeCalculator;
import app.dialogs.GradePercentClickListener;
import app.dialogs.MissingSymbolClickListener;
import app.dialogs.PdfSaveCallback;
import app.dialogs.TutorialClickListener;

import app.helpers.Helpers;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.io.File;

/**
 * AtRiskStudents - generates reports for students who may need additional attention (at-risk students).
 * The students can be selected by attendance, grades, or student notes. Reports can be by class
 * or advisor. Criteria can be set so the report shows when there are a high number of absences;
 * or when there are many assignments that are missing or a low average; or when there are many
 * student notes about improvements needed
 */

public class AtRiskStudents extends AppCompatActivity {
    public LinearLayout mainLayout;
    public Toolbar toolbar;
    /**
     * Display density factor passed in by the caller. Every dp size is multiplied by it to get
     * pixels; for example, 220*scale at scale 3 gives a 660-pixel label width.
     */
    public float scale;
    /**
     * These pick which stored class data is read. With year 3 and term 2, period index 5 becomes
     * class number 3*10000 + 2*100 + 5 = 30205, and the schedule name key index becomes 3*100 + 2
     * = 302.
     */
    public int currentYear, currentTerm;
    /**
     * periodCount sizes periodNames and bounds every per-period loop. absenceThreshold is the
     * smallest weighted absence total that puts a student on the attendance report.
     */
    public int periodCount = 20, advisorCount, absenceThreshold;
    /**
     * tardyEquivalent is how many tardies count as one absence, applied with integer division.
     * missingGradeCount and gradePercentThreshold are two separate triggers: meeting either one
     * lists a student.
     */
    public int tardyEquivalent, missingGradeCount, gradePercentThreshold;
    /**
     * Each index points into both symbolOptions (the labels) and attendanceCodes (the stored
     * codes). The second slot of each pair holds -1 when it is not used.
     */
    public int absentSymbolIndex1, absentSymbolIndex2;
    public int tardySymbolIndex1, tardySymbolIndex2, screenWidthDp, screenWidth;
    /**
     * Row capacity of every row table and sorted table below. The row counts, not this size, say
     * how many entries are valid.
     */
    public int maxStudents = 500;
    /**
     * Each row has six columns: the first two name fields of the student record, the period name,
     * the first count, the second value (tardies or average) and the advisor name.
     */
    public String[][] attendanceRows = new String[maxStudents][6], gradeRows = new String[maxStudents][6];
    /**
     * The same rows reordered by advisor list order, then by period order, with rows whose advisor
     * matches no listed name placed last in original order. The by-advisor PDF reads these tables.
     */
    public String[][] attendanceSorted = new String[maxStudents][6], gradeSorted = new String[maxStudents][6];
    /**
     * Set to "Attendance", "Grades" or "Notes" by the bottom bar. It selects the criteria panel,
     * the drawn report, which preference saveCriteria writes, and which PDF is built.
     */
    public String mode;
    public BottomAppBar bottomAppBar;
    public ImageView attendanceIcon, gradesIcon, notesIcon;
    public TextView attendanceLabel, gradesLabel, notesLabel;
    /**
     * Grade cell values counted as missing. Each is "MISSING", "ABSENT", "None" or "" (shown as
     * the no-grade label). A second value of "None" turns off the second comparison in
     * buildGradeRows.
     */
    public String gradeMissingValue, gradeAbsentValue;
    /**
     * Holds the resolved borderless ripple drawable. It is used as the background of every
     * clickable tab and value so taps show feedback.
     */
    public TypedValue typedValue;
    public TextView absentSymbolView1, absentSymbolView2, tardySymbolView1, tardySymbolView2;
    public TextView absenceCountView, tardyEquivalentView, byClassView, byAdvisorView;
    public TextView byClassIndicator, byAdvisorIndicator;
    public TextView missingCountView, missingSymbolView1, missingSymbolView2, gradePercentView, noteCountView;
    public int padUnit;
    public String[] periodNames = new String[periodCount];
    public LinearLayout criteriaContainer, reportContainer, contentLayout, subscriptionLayout;
    public LinearLayout tipsLayout;
    public LinearLayout attendanceCriteriaView, gradesCriteriaView, notesCriteriaView;
    /**
     * advisorNames holds the non-blank advisor names in stored order. shownAdvisors is refilled on
     * each advisor-view redraw with the names that got a block on screen, with "" standing for the
     * no-advisor block; the advisor PDFs walk this list.
     */
    public String[] advisorNames = new String[30], shownAdvisors = new String[30];
    public int shownAdvisorCount;
    /**
     * Stored attendance codes, in the same positions as the twelve labels in symbolOptions. A
     * chosen symbol index therefore compares stored data against the code at that same index.
     */
    public final String[] attendanceCodes =
            {"P","UA","TU","AE","TE","W","E","D","C1","C2","C3","C4"};
    /**
     * Display labels for the twelve attendance symbols, read from preferences. Empty entries are
     * skipped by the symbol menus.
     */
    public String[] symbolOptions = new String[12];
    public String viewType = "class";      // "class" or "advisor"
    public int grayColor = Color.rgb(100,100,100);
    /**
     * HTML of the latest PDF request. onOptionsItemSelected sets it just before calling
     * generatePdf, which loads it into the WebView.
     */
    public String reportHtml;
    /**
     * When both flags are false, the build and draw methods read only the first period, the
     * on-screen report ends with the subscription notice, and each PDF gets a watermark block.
     */
    public boolean subscriptionActive, premiumUnlocked;
    /**
     * tipsVisible tracks whether the tips layer is showing. The two viewer flags are reset and
     * re-tested every time a PDF is reported ready.
     */
    public boolean darkMode = false, tipsVisible = false, hasAdobeReader, hasGooglePdfViewer;
    /**
     * "ltablet" and "mtablet" allow rotation, and "phone" gets smaller tips text.
     */
    public String deviceType;
    public SharedPreferences prefs;
    public int prefsMode = Activity.MODE_PRIVATE;
    public SharedPreferences.Editor editor;
    /**
     * Note rows use column 3 for the improvement-note count. Column 4 is copied into noteSorted
     * but is not written by buildNoteRows.
     */
    public String[][] noteRows = new String[maxStudents][6];
    public String[][] noteSorted = new String[maxStudents][6];
    /**
     * noteThreshold is the minimum improvement-note count for listing. Each row count says how
     * many leading entries of its table are valid for the current build; entries past it are not
     * read.
     */
    public int noteThreshold, attendanceRowCount, gradeRowCount, noteRowCount;

    /**
     * Setup order matters. Extras and preferences come first because every later size, label and
     * count depends on them. The tab icons and labels must exist before the initial highlight.
     * Both criteria panels and all three row tables must be built before the final
     * refreshCriteriaView, which reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object must be a GlobalVar for this cast. The two subscription flags are
        // copied once here and do not change while the screen is open.
        GlobalVar globalVariable = ((GlobalVar) getApplicationContext());
        subscriptionActive = globalVariable.subscriptionActive;
        premiumUnlocked = globalVariable.premiumUnlocked;
        // All criteria, symbols, advisors, class lists and student data come from this one
        // preference file. The editor is kept for saveCriteria.
        prefs = getSharedPreferences("UserDB", prefsMode);
        editor = prefs.edit();
        typedValue = new TypedValue();
        // Resolves the borderless ripple attribute once so its resourceId can be reused as the
        // background of every clickable item below.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);

        // The extras are used directly, so the starting intent has to carry them. mode and
        // deviceType are later compared with equals, so both must be present.
        Bundle localBundle = getIntent().getExtras();
        scale = localBundle.getFloat("scale");
        currentYear = localBundle.getInt("currentYear");
        currentTerm = localBundle.getInt("currentTerm");
        mode = localBundle.getString("mode");
        deviceType = localBundle.getString("deviceType");
        darkMode = localBundle.getBoolean("darkMode");
        // The theme is set before setContentView so the inflated layout and the resolved colors
        // use the chosen light or dark style.
        if (darkMode) setTheme(R.style.AppThemeDark);
        else setTheme(R.style.AppTheme);

        // Any device type other than the two tablet values is locked to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Width is measured in pixels and converted to dp to choose layouts. For example, 1080
        // pixels at scale 3 gives screenWidthDp 360, which takes the phone branches below 450 dp.
        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        screenWidth = size.x;
        screenWidthDp = (int)(screenWidth/scale);

        // The stored string has a padding field first and last. The default " ,2,2,1,-1,2,-1, "
        // splits into eight parts, giving absence threshold 2, tardy equivalent 2, absent symbols
        // 1 and -1, and tardy symbols 2 and -1.
        String pref = prefs.getString("attendanceCriteria", " ,2,2,1,-1,2,-1, ");
        String[] attendanceCriteria = pref.split(",");
        absenceThreshold = Integer.parseInt(attendanceCriteria[1]);
        tardyEquivalent = Integer.parseInt(attendanceCriteria[2]);
        absentSymbolIndex1 = Integer.parseInt(attendanceCriteria[3]);
        absentSymbolIndex2 = Integer.parseInt(attendanceCriteria[4]);
        tardySymbolIndex1 = Integer.parseInt(attendanceCriteria[5]);
        // When the split yields six or fewer fields, the second tardy slot falls back to -1,
        // meaning none.
        if (attendanceCriteria.length > 6)
            tardySymbolIndex2 = Integer.parseInt(attendanceCriteria[6]);
        else tardySymbolIndex2 = -1;
        // The default " ,MISSING,ABSENT,2,70, " gives missing value "MISSING", absent value
        // "ABSENT", a missing count of 2 and a 70 percent threshold.
        pref = prefs.getString("gradeCriteria", " ,MISSING,ABSENT,2,70, ");
        String[] gradeCriteria = pref.split(",");
        gradeMissingValue = gradeCriteria[1];
        gradeAbsentValue = gradeCriteria[2];
        missingGradeCount = Integer.parseInt(gradeCriteria[3]);
        // A stored string with fewer than five fields gets a percent threshold of 70.
        if (gradeCriteria.length >= 5)
            gradePercentThreshold = Integer.parseInt(gradeCriteria[4]);
        else gradePercentThreshold = 70;
        // Only field 1 is used: the default " ,2, " gives a threshold of two improvement notes.
        pref = prefs.getString("noteCriteria", " ,2, ");
        String[] noteCriteria = pref.split(",");
        noteThreshold = Integer.parseInt(noteCriteria[1]);

        // The labels start at field 1 and twelve are read, so the stored list must split into at
        // least thirteen fields.
        pref = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols));
        String[] stringArray = pref.split(",");
        for (int i = 0; i<12; i++)
            symbolOptions[i] = stringArray[i+1];

        // The base spacing unit is 5 dp in pixels; at scale 3 padUnit is 15, and most paddings are
        // multiples of it.
        int padBase = (int)((float)5*scale);
        padUnit = padBase;

        // Each advisor takes four fields after the leading padding field, with the name first. "
        // ,A,b,c,d, " splits into six parts, so (6-2)/4 = 1 advisor named A; the default " , "
        // gives (2-2)/4 = 0.
        pref = prefs.getString("advisors", " , ");
        String[] teacherNames = pref.split(",");
        int teacherCount = (teacherNames.length-2)/4;
        advisorCount = 0;
        // Blank names are skipped, so advisorNames stays packed from index 0 and advisorCount
        // counts only real names.
        for (int i=0; i< teacherCount; i++)
            if (!teacherNames[1+i*4].equals(""))
                advisorNames[advisorCount++] = teacherNames[1+i*4];

        // Class names are stored per year and term under index year*100 + term, one field per
        // period after the leading padding field.
        String scheduleCodeKey = "cn";    // class names of the periods
        int scheduleCodeIndex = currentYear * 100 + currentTerm;
        String[] values = Helpers.getPrefSplit(scheduleCodeKey, scheduleCodeIndex, prefs,
                " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        // An empty or absent entry becomes the localized "Period n" (1-based). Otherwise "*!" is
        // turned back into a comma, because a raw comma would split the stored list. With the
        // default, all twenty periods get "Period 1" to "Period 20".
        for (int i = 0; i<periodCount; i++) {
            if (values.length > i+1) {
                if (values[i + 1].equals("")) periodNames[i] = getString(R.string.Period) + " " + (i+1);
                else periodNames[i] = values[i+1].replace("*!", ",");
            }
            else periodNames[i] = getString(R.string.Period)+" "+(i+1);
        }

        // The layout must be inflated before llMain and the bottom bar can be found. Everything
        // else on screen is added in code.
        setContentView(R.layout.main_layout);
        mainLayout = findViewById(R.id.llMain);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) mainLayout.setBackgroundColor(0xff000000);
        else mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));

        bottomAppBar = (BottomAppBar) findViewById(R.id.bottom_app_bar);
        if (darkMode) bottomAppBar.setBackgroundColor(0xff000000);
        else bottomAppBar.setBackgroundColor(Color.rgb(245,245,245));
        // Lifts the bottom bar above the scrolling report. Zero padding lets the three tab columns
        // use the full bar width.
        bottomAppBar.setElevation(60);
        bottomAppBar.setPadding(0,0,0,0);
        bottomAppBar.setTitleTextColor(0xffffffff);

        // Each of the three tabs gets a third of the width less 28 dp; at 1080 px and scale 3 that
        // is (1080-84)/3 = 332 px.
        int optionsWidth = (screenWidth-(int)(28*scale)) / 3, innerPadding = 0;
        // Above 600 dp the tabs are fixed at 200 dp and the row is shifted by innerPadding to
        // center a 600 dp strip. At 1600 px and scale 2 the padding is (1600-1200-56)/2 = 172 px.
        if (screenWidthDp > 600) {
            innerPadding = (screenWidth - (int)(600*scale) - (int)(28*scale)) / 2;
            optionsWidth = (int)(200*scale);
        }
        LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(optionsWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        tableParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams layoutParamsCenter = new LinearLayout.LayoutParams(optionsWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParamsCenter.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        LinearLayout attendanceMenu = new LinearLayout(this);
        attendanceMenu.setOrientation(LinearLayout.VERTICAL);
        attendanceMenu.setBackgroundResource(typedValue.resourceId);
        // Each tab click highlights its own icon and label (white in dark mode, toolbar color
        // otherwise), grays the other two, sets mode and the title, then redraws. The rows are not
        // rebuilt, because all three tables were filled at startup and after each save.
        attendanceMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (darkMode) {
                    attendanceIcon.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
                    attendanceLabel.setTextColor(0xffffffff);
                }
                else {
                    attendanceIcon.setColorFilter(ContextCompat.getColor(AtRiskStudents.this,
                            R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                    attendanceLabel.setTextColor(ContextCompat.getColor(AtRiskStudents.this,
                            R.color.ToolBarColor));
                }
                gradesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(grayColor);
                notesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(grayColor);
                mode = "Attendance";
                getSupportActionBar().setTitle(getString(R.string.AtRiskAttendance));
                refreshCriteriaView();
            }
        });
        // The label and icon fields are assigned after the listener that uses them. This works
        // because the listener only runs on a later tap, once every view exists.
        attendanceLabel = new TextView(this);
        attendanceLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        attendanceLabel.setText(getString(R.string.Attendance));
        attendanceLabel.setTextSize(13);
        attendanceLabel.setLayoutParams(tableParams);
        attendanceLabel.setGravity(Gravity.CENTER);
        attendanceIcon = new ImageView(this);
        attendanceIcon.setImageResource(R.drawable.vector_check);
        attendanceIcon.setLayoutParams(layoutParamsCenter);
        attendanceMenu.addView(attendanceIcon);
        attendanceMenu.addView(attendanceLabel);

        LinearLayout gradesMenu = new LinearLayout(this);
        gradesMenu.setOrientation(LinearLayout.VERTICAL);
        gradesMenu.setBackgroundResource(typedValue.resourceId);
        // Grades tab: same pattern as the attendance tab, with this tab highlighted and mode set
        // to "Grades".
        gradesMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attendanceIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(grayColor);
                if (darkMode) {
                    gradesIcon.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
                    gradesLabel.setTextColor(0xffffffff);
                }
                else {
                    gradesIcon.setColorFilter(ContextCompat.getColor(AtRiskStudents.this,
                            R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                    gradesLabel.setTextColor(ContextCompat.getColor(AtRiskStudents.this,
                            R.color.ToolBarColor));
                }
                notesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(grayColor);
                mode = "Grades";
                getSupportActionBar().setTitle(getString(R.string.AtRiskGrades));
                refreshCriteriaView();
            }
        });
        gradesLabel = new TextView(this);
        gradesLabel.setText(getString(R.string.CustomizeGradeTitle));
        gradesLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        gradesLabel.setLayoutParams(tableParams);
        gradesLabel.setTextSize(13);
        gradesLabel.setGravity(Gravity.CENTER);
        gradesIcon = new ImageView(this);
        gradesIcon.setImageResource(R.drawable.l_action_percent);
        gradesIcon.setLayoutParams(layoutParamsCenter);
        gradesMenu.addView(gradesIcon);
        gradesMenu.addView(gradesLabel);

        LinearLayout notesMenu = new LinearLayout(this);
        notesMenu.setOrientation(LinearLayout.VERTICAL);
        notesMenu.setBackgroundResource(typedValue.resourceId);
        // Notes tab: same pattern, highlighting notes and setting mode to "Notes".
        notesMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (darkMode) {
                    notesIcon.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
                    notesLabel.setTextColor(0xffffffff);
                }
                else {
                    notesIcon.setColorFilter(ContextCompat.getColor(AtRiskStudents.this,
                            R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                    notesLabel.setTextColor(ContextCompat.getColor(AtRiskStudents.this,
                            R.color.ToolBarColor));
                }
                gradesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(grayColor);
                attendanceIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(grayColor);
                mode = "Notes";
                getSupportActionBar().setTitle(getString(R.string.AtRiskNotes));
                refreshCriteriaView();
            }
        });
        notesLabel = new TextView(this);
        notesLabel.setText(getString(R.string.AtRiskNotesTitle));
        notesLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        notesLabel.setLayoutParams(tableParams);
        notesLabel.setTextSize(13);
        notesLabel.setGravity(Gravity.CENTER);
        notesIcon = new ImageView(this);
        notesIcon.setImageResource(R.drawable.vector_report);
        notesIcon.setLayoutParams(layoutParamsCenter);
        notesMenu.addView(notesIcon);
        notesMenu.addView(notesLabel);

        // Holds the three tabs side by side inside the bottom bar. The left padding computed above
        // centers them on wide screens.
        LinearLayout lay = new LinearLayout(this);
        lay.setPadding(innerPadding,0,0,0);
        lay.setOrientation(LinearLayout.HORIZONTAL);
        lay.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams optionsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lay.setLayoutParams(optionsParams);
        lay.addView(attendanceMenu);
        lay.addView(gradesMenu);
        lay.addView(notesMenu);
        bottomAppBar.addView(lay);

        // contentLayout stacks the criteria panel (on narrower screens), the class/advisor tabs
        // and the scrolling report. criteriaContainer is emptied and refilled with one panel on
        // every redraw.
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        criteriaContainer = new LinearLayout(this);
        criteriaContainer.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) criteriaContainer.setBackgroundColor(0xff000000);
        else criteriaContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        criteriaContainer.setGravity(Gravity.CENTER);
        criteriaContainer.setElevation(10);
        // The report container scrolls because a long student list can be taller than the screen.
        ScrollView scrollContainer = new ScrollView(this);
        scrollContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        reportContainer = new LinearLayout(this);
        reportContainer.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) reportContainer.setBackgroundColor(0xff000000);
        else reportContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        reportContainer.setGravity(Gravity.CENTER);
        // Side padding has three tiers. Below 450 dp it is 2 units (30 px at scale 3). Below 900
        // dp it is a sixth of the width on each side. Above that it is two eighteenths (a ninth)
        // of the width.
        if (screenWidthDp < 450)
            reportContainer.setPadding(2*padUnit,padUnit,2*padUnit,padUnit);
        else if (screenWidthDp < 900)
            reportContainer.setPadding(screenWidth/6,padUnit,screenWidth/6,padUnit);
        else {
            int horizontalPadding = screenWidth * 2 / 18;
            reportContainer.setPadding(horizontalPadding, padUnit, horizontalPadding, padUnit);
        }
        // Turning off padding clipping lets the card shadows draw into the padding instead of
        // being cut at the edge.
        reportContainer.setClipToPadding(false);
        scrollContainer.addView(reportContainer);
        toolbar = new Toolbar(this);
        // The toolbar is created in code and installed as the action bar. getSupportActionBar only
        // works after this call, so every title change depends on it.
        setSupportActionBar(toolbar);
        // The back arrow drawable is tinted to match the title color, white in dark mode and dark
        // gray otherwise.
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(0xff000000);
            toolbar.setTitleTextColor(0xffffffff);
            upArrow.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
        }
        else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(0xFF444444);
            upArrow.setColorFilter(0xFF444444, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        mainLayout.addView(toolbar);

        // From Android M the light status bar flag gives dark status icons on the light toolbar
        // color. Dark mode reapplies the current flags unchanged with a black bar. Older versions
        // only set a bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!darkMode) {
                getWindow().getDecorView().setSystemUiVisibility(
                        getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            } else {
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
                getWindow().setStatusBarColor(0xff000000);
            }
        } else {
            if (darkMode) getWindow().setStatusBarColor(0xff000000);
            else getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
        }

        // The bar height below is 4 dp in pixels; it sets the underline indicator height for the
        // class/advisor tabs.
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        mainParams.weight = 2f;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        layoutParams.weight = 1f;
        int height = (int)(4*scale);

        // The initial highlight mirrors the tab listeners. Attendance and Notes are checked by
        // name; any other mode value highlights the grades tab.
        if (mode.equals("Attendance")) {
            getSupportActionBar().setTitle(getString(R.string.AtRiskAttendance));
            if (darkMode) {
                attendanceIcon.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(0xffffffff);
            }
            else {
                attendanceIcon.setColorFilter(ContextCompat.getColor(this,
                        R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }
            gradesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
            gradesLabel.setTextColor(grayColor);
            notesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
            notesLabel.setTextColor(grayColor);
        }
        else if (mode.equals("Notes")) {
            getSupportActionBar().setTitle(getString(R.string.AtRiskNotes));
            attendanceIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
            attendanceLabel.setTextColor(grayColor);
            gradesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
            gradesLabel.setTextColor(grayColor);
            if (darkMode) {
                notesIcon.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(0xffffffff);
            }
            else {
                notesIcon.setColorFilter(ContextCompat.getColor(this,
                        R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }
        }
        else {
            getSupportActionBar().setTitle(getString(R.string.AtRiskGrades));
            attendanceIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
            attendanceLabel.setTextColor(grayColor);
            if (darkMode) {
                gradesIcon.setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(0xffffffff);
            }
            else {
                gradesIcon.setColorFilter(ContextCompat.getColor(this,
                        R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }
            notesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
            notesLabel.setTextColor(grayColor);
        }

        // Row holding the class/advisor tabs. Each tab is text with a colored underline view, and
        // the selected tab gets the accent color.
        LinearLayout linearContainer = new LinearLayout(this);
        linearContainer.setOrientation(LinearLayout.HORIZONTAL);
        linearContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        linearContainer.setPadding(padUnit,2*padUnit,padUnit,0);

        LinearLayout byClassMenu = new LinearLayout(this);
        byClassMenu.setOrientation(LinearLayout.VERTICAL);
        byClassMenu.setGravity(Gravity.CENTER);
        byClassMenu.setClickable(true);
        byClassMenu.setBackgroundResource(typedValue.resourceId);
        // Sets viewType to "class" and redraws. Only the layout of the report changes; the same
        // rows are regrouped by period.
        byClassMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (darkMode) {
                    byClassView.setTextColor(ContextCompat.getColor(AtRiskStudents.this,
                            R.color.ToolBarColorDark));
                    byClassIndicator.setBackgroundColor(ContextCompat.getColor(AtRiskStudents.this,
                            R.color.ToolBarColorDark));
                    byAdvisorView.setTextColor(Color.rgb(180,180,180));
                    byAdvisorIndicator.setBackgroundColor(0x00000000);
                }
                else {
                    byClassView.setTextColor(ContextCompat.getColor(AtRiskStudents.this,
                            R.color.ToolBarColor));
                    byClassIndicator.setBackgroundColor(ContextCompat.getColor(AtRiskStudents.this,
                            R.color.ToolBarColor));
                    byAdvisorView.setTextColor(Color.rgb(80, 80, 80));
                    byAdvisorIndicator.setBackgroundColor(0x00000000);
                }
                viewType = "class";
                refreshCriteriaView();
            }
        });
        byClassView = new TextView(this);
        byClassView.setText(getString(R.string.ByClass));
        byClassView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        byClassView.setPadding(3 * padUnit, padUnit, 3 * padUnit, 0);
        byClassIndicator = new TextView(this);
        // A view with no text used as a fixed-height underline. A transparent background hides it
        // on the tab that is not selected.
        byClassIndicator.setHeight(height);
        byClassMenu.addView(byClassView);
        byClassMenu.addView(byClassIndicator);

        LinearLayout byAdvisorMenu = new LinearLayout(this);
        byAdvisorMenu.setOrientation(LinearLayout.VERTICAL);
        byAdvisorMenu.setClickable(true);
        byAdvisorMenu.setBackgroundResource(typedValue.resourceId);
        // Sets viewType to "advisor" and redraws. The redraw also refreshes shownAdvisors, which
        // the advisor PDFs read.
        byAdvisorMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (darkMode) {
                    byClassView.setTextColor(Color.rgb(180, 180, 180));
                    byClassIndicator.setBackgroundColor(0x00000000);
                    byAdvisorView.setTextColor(ContextCompat.getColor(AtRiskStudents.this,
                            R.color.ToolBarColorDark));
                    byAdvisorIndicator.setBackgroundColor(ContextCompat.getColor(AtRiskStudents.this,
                            R.color.ToolBarColorDark));
                }
                else {
                    byClassView.setTextColor(Color.rgb(80, 80, 80));
                    byClassIndicator.setBackgroundColor(0x00000000);
                    byAdvisorView.setTextColor(ContextCompat.getColor(AtRiskStudents.this,
                            R.color.ToolBarColor));
                    byAdvisorIndicator.setBackgroundColor(ContextCompat.getColor(AtRiskStudents.this,
                            R.color.ToolBarColor));
                }
                viewType = "advisor";
                refreshCriteriaView();
            }
        });
        byAdvisorView = new TextView(this);
        byAdvisorView.setText(getString(R.string.ByAdvisor));
        byAdvisorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        byAdvisorView.setPadding(3*padUnit, padUnit, 3*padUnit, 0);
        byAdvisorIndicator = new TextView(this);
        byAdvisorIndicator.setHeight(height);
        byAdvisorMenu.addView(byAdvisorView);
        byAdvisorMenu.addView(byAdvisorIndicator);

        linearContainer.addView(byClassMenu);
        linearContainer.addView(byAdvisorMenu);
        // viewType always starts as "class" on a new screen, so the first branch runs unless
        // onRestoreInstanceState later changes it.
        if (viewType.equals("class")) {
            if (darkMode) {
                byClassView.setTextColor(ContextCompat.getColor(this,
                        R.color.ToolBarColorDark));
                byClassIndicator.setBackgroundColor(ContextCompat.getColor(this,
                        R.color.ToolBarColorDark));
                byAdvisorView.setTextColor(Color.rgb(180,180,180));
                byAdvisorIndicator.setBackgroundColor(0x00000000);
            }
            else {
                byClassView.setTextColor(ContextCompat.getColor(this,
                        R.color.ToolBarColor));
                byClassIndicator.setBackgroundColor(ContextCompat.getColor(this,
                        R.color.ToolBarColor));
                byAdvisorView.setTextColor(Color.rgb(80,80,80));
                byAdvisorIndicator.setBackgroundColor(0x00000000);
            }
        }
        else {
            if (darkMode) {
                byClassView.setTextColor(Color.rgb(180,180,180));
                byClassIndicator.setBackgroundColor(0x00000000);
                byAdvisorView.setTextColor(ContextCompat.getColor(this,
                        R.color.ToolBarColorDark));
                byAdvisorIndicator.setBackgroundColor(ContextCompat.getColor(this,
                        R.color.ToolBarColorDark));
            }
            else {
                byClassView.setTextColor(Color.rgb(80,80,80));
                byClassIndicator.setBackgroundColor(0x00000000);
                byAdvisorView.setTextColor(ContextCompat.getColor(this,
                        R.color.ToolBarColor));
                byAdvisorIndicator.setBackgroundColor(ContextCompat.getColor(this,
                        R.color.ToolBarColor));
            }
        }

        // The subscription notice is built once here. refreshCriteriaView appends the same view at
        // the end of each redraw for free users, after removeAllViews has detached it.
        subscriptionLayout = new LinearLayout(this);
        subscriptionLayout.setPadding(0,6*padUnit,0,padUnit);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(20);
        if (darkMode) gradientDrawable.setColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        else gradientDrawable.setColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        TextView subscriptionText = new TextView(this);
        subscriptionText.setTextColor(0xffffffff);
        subscriptionText.setBackground(gradientDrawable);
        subscriptionText.setPadding(2*padUnit,2*padUnit,2*padUnit,2*padUnit);
        subscriptionText.setText(getString(R.string.AtRiskSubscriptionMessage));
        subscriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        subscriptionLayout.addView(subscriptionText);

        // Must run after symbolOptions and the symbol indexes are loaded, because it replaces
        // unset or empty indexes with usable ones before showing them.
        buildAttendanceCriteria();

        int dialogWidth = (int)(220*scale);
        // Grades criteria panel with three rows: the missing-assignment count, the two grade
        // values counted as missing, and the percent threshold.
        gradesCriteriaView = new LinearLayout(this);
        gradesCriteriaView.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) gradesCriteriaView.setBackgroundColor(0xff000000);
        else gradesCriteriaView.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        gradesCriteriaView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView gradeTitle = new TextView(this);
        gradeTitle.setText(getString(R.string.GradeCriteria));
        if (darkMode) gradeTitle.setTextColor(Color.rgb(230,230,230));
        else gradeTitle.setTextColor(Color.rgb(30,30,30));
        gradeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        gradeTitle.setWidth(dialogWidth);
        gradeTitle.setPadding(padUnit,padUnit,padUnit,padUnit);
        LinearLayout missingRow = new LinearLayout(this);
        missingRow.setOrientation(LinearLayout.HORIZONTAL);
        missingRow.setPadding(padUnit,padUnit,padUnit,padUnit);
        TextView missingText = new TextView(this);
        missingText.setText(getString(R.string.AtRiskMissingAssignments)+" >=");
        if (darkMode) missingText.setTextColor(Color.rgb(200,200,200));
        else missingText.setTextColor(Color.rgb(80,80,80));
        missingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        missingText.setWidth(dialogWidth);
        // Shows the current missing count. Its click handling, like the other rows of this panel,
        // comes from a separate listener class built with this activity.
        missingCountView = new TextView(this);
        missingCountView.setText(Integer.toString(missingGradeCount));
        missingCountView.setPadding(8*padUnit,0,8*padUnit,0);
        if (darkMode) missingCountView.setTextColor(ContextCompat.getColor(this,
                R.color.ToolBarColorDark));
        else missingCountView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        missingCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        missingCountView.setClickable(true);
        missingCountView.setBackgroundResource(typedValue.resourceId);
        missingCountView.setOnClickListener(new AssignmentMissingClickListener(this));
        missingRow.addView(missingText);
        missingRow.addView(missingCountView);

        LinearLayout missingSymbolRow = new LinearLayout(this);
        missingSymbolRow.setOrientation(LinearLayout.HORIZONTAL);
        missingSymbolRow.setPadding(padUnit,padUnit,padUnit,padUnit);
        TextView missingSymbolText = new TextView(this);
        missingSymbolText.setText(getString(R.string.MissingSymbols));
        if (darkMode) missingSymbolText.setTextColor(Color.rgb(200,200,200));
        else missingSymbolText.setTextColor(Color.rgb(80,80,80));
        missingSymbolText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        missingSymbolText.setWidth(dialogWidth);
        LinearLayout missingSymbolColumn = new LinearLayout(this);
        missingSymbolColumn.setOrientation(LinearLayout.VERTICAL);
        missingSymbolView1 = new TextView(this);
        missingSymbolView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        if (darkMode) missingSymbolView1.setTextColor(ContextCompat.getColor(this,
                R.color.ToolBarColorDark));
        else missingSymbolView1.setTextColor(ContextCompat.getColor(this,
                R.color.ToolBarColor));
        missingSymbolView1.setPadding(2*padUnit,padUnit,2*padUnit,padUnit);
        missingSymbolView1.setClickable(true);
        missingSymbolView1.setBackgroundResource(typedValue.resourceId);
        missingSymbolView1.setOnClickListener(new AtRiskStudentsClickListener(this));
        // Maps the stored missing value to its label. Only "MISSING" and "ABSENT" are matched for
        // this slot.
        if (gradeMissingValue.equals("MISSING")) missingSymbolView1.setText(getString(R.string.MissingValue));
        else if (gradeMissingValue.equals("ABSENT")) missingSymbolView1.setText(getString(R.string.AbsentValue));

        missingSymbolView2 = new TextView(this);
        missingSymbolView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        if (darkMode) missingSymbolView2.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        else missingSymbolView2.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        missingSymbolView2.setPadding(2*padUnit,padUnit,2*padUnit,padUnit);
        missingSymbolView2.setClickable(true);
        missingSymbolView2.setBackgroundResource(typedValue.resourceId);
        missingSymbolView2.setOnClickListener(new MissingSymbolClickListener(this));
        // The second slot shows one of four labels: "MISSING", "ABSENT", "None", or "" shown as
        // the no-grade text.
        if (gradeAbsentValue.equals("MISSING")) missingSymbolView2.setText(getString(R.string.MissingValue));
        else if (gradeAbsentValue.equals("ABSENT")) missingSymbolView2.setText(getString(R.string.AbsentValue));
        else if (gradeAbsentValue.equals("None")) missingSymbolView2.setText(getString(R.string.None));
        else if (gradeAbsentValue.equals("")) missingSymbolView2.setText(getString(R.string.NoGradeText));

        missingSymbolColumn.addView(missingSymbolView1);
        missingSymbolColumn.addView(missingSymbolView2);
        missingSymbolRow.addView(missingSymbolText);
        missingSymbolRow.addView(missingSymbolColumn);

        LinearLayout gradeRow = new LinearLayout(this);
        gradeRow.setOrientation(LinearLayout.HORIZONTAL);
        gradeRow.setPadding(padUnit,padUnit,padUnit,padUnit);
        TextView gradeText = new TextView(this);
        // The "<=" label matches the test in buildGradeRows(), which lists a student when the
        // average is at or below the threshold.
        gradeText.setText(getString(R.string.AtRiskGradePercent)+" <=");
        gradeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        if (darkMode) gradeText.setTextColor(Color.rgb(200,200,200));
        else gradeText.setTextColor(Color.rgb(80,80,80));
        gradeText.setWidth(dialogWidth);
        gradePercentView = new TextView(this);
        gradePercentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        gradePercentView.setPadding(4*padUnit,0,4*padUnit,0);
        if (darkMode) gradePercentView.setTextColor(ContextCompat.getColor(this,
                R.color.ToolBarColorDark));
        else gradePercentView.setTextColor(ContextCompat.getColor(this,
                R.color.ToolBarColor));
        gradePercentView.setClickable(true);
        gradePercentView.setBackgroundResource(typedValue.resourceId);
        gradePercentView.setOnClickListener(new GradePercentClickListener(this));
        // The threshold is shown with a percent sign, for example "70%".
        Helpers.appendIntAndSetText(new StringBuilder(), gradePercentThreshold, "%", gradePercentView);
        gradeRow.addView(gradeText);
        gradeRow.addView(gradePercentView);

        gradesCriteriaView.addView(gradeTitle);
        gradesCriteriaView.addView(missingRow);
        gradesCriteriaView.addView(missingSymbolRow);
        gradesCriteriaView.addView(gradeRow);

        // The notes panel and all three row tables are built before the layout is attached,
        // because refreshCriteriaView at the end reads every panel and table.
        buildNoteCriteria();
        buildAttendanceRows();
        buildGradeRows();
        buildNoteRows();
        LinearLayout layout = new LinearLayout(this);     // tablet layouts only
        layout.setOrientation(LinearLayout.HORIZONTAL);
        Helpers.setLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, layout);

        // Below 900 dp the criteria panel sits above the tabs and report. Wider screens put a 400
        // dp criteria column to the left of the tabs and report.
        if (screenWidthDp < 900) {
            contentLayout.addView(criteriaContainer);
            contentLayout.addView(linearContainer);
            contentLayout.addView(scrollContainer);
            mainLayout.addView(contentLayout);
        }
        else {
            // In the side column the panels lose their own elevation, and the container gets
            // elevation 5, so one shadow separates the column from the report.
            attendanceCriteriaView.setElevation(0);
            gradesCriteriaView.setElevation(0);
            Helpers.setLayoutSize((int)(400*scale), LinearLayout.LayoutParams.MATCH_PARENT, criteriaContainer);
            if (darkMode) criteriaContainer.setBackgroundColor(0xff000000);
            else criteriaContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            criteriaContainer.setElevation(5);
            Helpers.setLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, contentLayout);
            contentLayout.addView(linearContainer);
            contentLayout.addView(scrollContainer);
            layout.addView(criteriaContainer);
            layout.addView(contentLayout);
            mainLayout.addView(layout);
        }
        // First draw of the report for the starting mode and the class view.
        refreshCriteriaView();
    }

    /**
     * Builds the attendance criteria panel: the absence threshold, the two absent symbols, the
     * tardy equivalent and the two tardy symbols. It also normalizes the symbol indexes so every
     * slot shows a valid label. Screens under 360 dp get a 180 dp label column instead of 220 dp.
     */
    public void buildAttendanceCriteria() {
        int dialogWidth;
        if (screenWidthDp < 360) dialogWidth = (int)(180*scale);
        else dialogWidth = (int)(220*scale);
        attendanceCriteriaView = new LinearLayout(this);
        attendanceCriteriaView.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) attendanceCriteriaView.setBackgroundColor(0xff000000);
        else attendanceCriteriaView.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        attendanceCriteriaView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView attendanceTitle = new TextView(this);
        attendanceTitle.setText(getString(R.string.AttendanceCriteria));
        if (darkMode) attendanceTitle.setTextColor(Color.rgb(230,230,230));
        else attendanceTitle.setTextColor(Color.rgb(30,30,30));
        attendanceTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        attendanceTitle.setWidth(dialogWidth);
        attendanceTitle.setPadding(padUnit,padUnit,padUnit,padUnit);

        LinearLayout absentCountRow = new LinearLayout(this);
        absentCountRow.setOrientation(LinearLayout.HORIZONTAL);
        absentCountRow.setPadding(padUnit,padUnit,padUnit,padUnit);
        TextView absentCountText = new TextView(this);
        absentCountText.setText(getString(R.string.TotalAbsences)+" >=");
        absentCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        if (darkMode) absentCountText.setTextColor(Color.rgb(230,230,230));
        else absentCountText.setTextColor(Color.rgb(80,80,80));
        absentCountText.setWidth(dialogWidth);
        absenceCountView = new TextView(this);
        if (darkMode) absenceCountView.setTextColor(ContextCompat.getColor(this,
                R.color.ToolBarColorDark));
        else absenceCountView.setTextColor(ContextCompat.getColor(this,
                R.color.ToolBarColor));
        absenceCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        absenceCountView.setPadding(3*padUnit,0,3*padUnit,0);
        absenceCountView.setClickable(true);
        absenceCountView.setBackgroundResource(typedValue.resourceId);
        // Tapping the number opens the 1 to 6 menu. The key tells showNumberMenu which field to
        // update before saving.
        absenceCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberMenu(absenceCountView, "AttendanceMissingInt");
            }
        });
        Helpers.appendIntAndSetText(new StringBuilder(), absenceThreshold, "", absenceCountView);
        absentCountRow.addView(absentCountText);
        absentCountRow.addView(absenceCountView);

        // The second symbol slot is wider (80 dp against 60 dp) because it may show the None label
        // instead of a short symbol.
        int narrowSymbolSize = (int)(60*scale), wideSymbolSize = (int)(80*scale);
        LinearLayout absentSymbolsRow = new LinearLayout(this);
        absentSymbolsRow.setOrientation(LinearLayout.HORIZONTAL);
        absentSymbolsRow.setPadding(padUnit,padUnit,padUnit,padUnit);
        TextView absentSymbolText = new TextView(this);
        absentSymbolText.setText(getString(R.string.AbsentSymbols));
        if (darkMode) absentSymbolText.setTextColor(Color.rgb(230,230,230));
        else absentSymbolText.setTextColor(Color.rgb(80,80,80));
        absentSymbolText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        absentSymbolText.setWidth(dialogWidth);

        absentSymbolView1 = new TextView(this);
        if (darkMode) absentSymbolView1.setTextColor(ContextCompat.getColor(this,
                R.color.ToolBarColorDark));
        else absentSymbolView1.setTextColor(ContextCompat.getColor(this,
                R.color.ToolBarColor));
        absentSymbolView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        absentSymbolView1.setPadding(padUnit,padUnit,padUnit,padUnit);
        absentSymbolView1.setWidth(narrowSymbolSize);
        absentSymbolView1.setClickable(true);
        absentSymbolView1.setBackgroundResource(typedValue.resourceId);
        absentSymbolView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSymbolMenu(absentSymbolView1, "attendanceAbsent1");
            }
        });
        // An unset first absent slot defaults to symbol 1. If that label is empty it falls back to
        // symbol 0, so the slot always points at a real position.
        if (absentSymbolIndex1 == -1) absentSymbolIndex1 = 1;
        if (symbolOptions[absentSymbolIndex1].equals("")) absentSymbolIndex1 = 0;
        absentSymbolView1.setText(symbolOptions[absentSymbolIndex1]);

        absentSymbolView2 = new TextView(this);
        if (darkMode) absentSymbolView2.setTextColor(ContextCompat.getColor(this,
                R.color.ToolBarColorDark));
        else absentSymbolView2.setTextColor(ContextCompat.getColor(this,
                R.color.ToolBarColor));
        absentSymbolView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        absentSymbolView2.setPadding(padUnit,padUnit,padUnit,padUnit);
        absentSymbolView2.setWidth(wideSymbolSize);
        absentSymbolView2.setClickable(true);
        absentSymbolView2.setBackgroundResource(typedValue.resourceId);
        absentSymbolView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSymbolMenu(absentSymbolView2, "attendanceAbsent2");
            }
        });
        // An unset second slot, or one whose label is now empty, shows None. In the empty case the
        // index is reset to -1, so counting and saving skip it.
        if (absentSymbolIndex2 == -1)
            absentSymbolView2.setText(getString(R.string.None));
        else if (symbolOptions[absentSymbolIndex2].equals("")) {
            absentSymbolIndex2 = -1;
            absentSymbolView2.setText(getString(R.string.None));
        }
        else absentSymbolView2.setText(symbolOptions[absentSymbolIndex2]);

        absentSymbolsRow.addView(absentSymbolText);
        absentSymbolsRow.addView(absentSymbolView1);
        absentSymbolsRow.addView(absentSymbolView2);

        LinearLayout tardyCountRow = new LinearLayout(this);
        tardyCountRow.setOrientation(LinearLayout.HORIZONTAL);
        tardyCountRow.setPadding(padUnit,padUnit,padUnit,padUnit);
        TextView tardyCountText = new TextView(this);
        tardyCountText.setText(getString(R.string.TardyEqualToAbsence));
        if (darkMode) tardyCountText.setTextColor(Color.rgb(230,230,230));
        else tardyCountText.setTextColor(Color.rgb(80,80,80));
        tardyCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        tardyCountText.setWidth(dialogWidth);
        // Shows how many tardies equal one absence. The value divides the tardy count in
        // buildAttendanceRows.
        tardyEquivalentView = new TextView(this);
        if (darkMode) tardyEquivalentView.setTextColor(ContextCompat.getColor(this,
                R.color.ToolBarColorDark));
        else tardyEquivalentView.setTextColor(ContextCompat.getColor(this,
                R.color.ToolBarColor));
        tardyEquivalentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        tardyEquivalentView.setPadding(3*padUnit,0,3*padUnit,0);
        tardyEquivalentView.setClickable(true);
        tardyEquivalentView.setBackgroundResource(typedValue.resourceId);
        tardyEquivalentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberMenu(tardyEquivalentView, "AttendanceTardyEquivalent");
            }
        });
        Helpers.appendIntAndSetText(new StringBuilder(), tardyEquivalent, "", tardyEquivalentView);
        tardyCountRow.addView(tardyCountText);
        tardyCountRow.addView(tardyEquivalentView);

        LinearLayout tardySymbolsRow = new LinearLayout(this);
        tardySymbolsRow.setOrientation(LinearLayout.HORIZONTAL);
        tardySymbolsRow.setPadding(padUnit,padUnit,padUnit,padUnit);
        TextView tardySymbolText = new TextView(this);
        tardySymbolText.setText(getString(R.string.TardySymbols));
        if (darkMode) tardySymbolText.setTextColor(Color.rgb(230,230,230));
        else tardySymbolText.setTextColor(Color.rgb(80,80,80));
        tardySymbolText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        tardySymbolText.setWidth(dialogWidth);

        tardySymbolView1 = new TextView(this);
        if (darkMode) tardySymbolView1.setTextColor(ContextCompat.getColor(this,
                R.color.ToolBarColorDark));
        else tardySymbolView1.setTextColor(ContextCompat.getColor(this,
                R.color.ToolBarColor));
        tardySymbolView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        tardySymbolView1.setWidth(narrowSymbolSize);
        tardySymbolView1.setPadding(padUnit,padUnit,padUnit,padUnit);
        tardySymbolView1.setClickable(true);
        tardySymbolView1.setBackgroundResource(typedValue.resourceId);
        tardySymbolView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSymbolMenu(tardySymbolView1, "attendanceTardy1");
            }
        });
        // An unset first tardy slot defaults to symbol 2.
        if (tardySymbolIndex1 == -1) tardySymbolIndex1 = 2;
        tardySymbolView1.setText(symbolOptions[tardySymbolIndex1]);

        tardySymbolView2 = new TextView(this);
        if (darkMode) tardySymbolView2.setTextColor(ContextCompat.getColor(this,
                R.color.ToolBarColorDark));
        else tardySymbolView2.setTextColor(ContextCompat.getColor(this,
                R.color.ToolBarColor));
        tardySymbolView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        tardySymbolView2.setPadding(padUnit,padUnit,padUnit,padUnit);
        tardySymbolView2.setWidth(wideSymbolSize);
        tardySymbolView2.setClickable(true);
        tardySymbolView2.setBackgroundResource(typedValue.resourceId);
        tardySymbolView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSymbolMenu(tardySymbolView2, "attendanceTardy2");
            }
        });
        // The second tardy slot shows None when unset; otherwise it shows the label at its index.
        if (tardySymbolIndex2 == -1)
            tardySymbolView2.setText(getString(R.string.None));
        else tardySymbolView2.setText(symbolOptions[tardySymbolIndex2]);
        tardySymbolsRow.addView(tardySymbolText);
        tardySymbolsRow.addView(tardySymbolView1);
        tardySymbolsRow.addView(tardySymbolView2);

        // The panel rows are added in display order: title, absence count, absent symbols, tardy
        // equivalent, tardy symbols.
        attendanceCriteriaView.addView(attendanceTitle);
        attendanceCriteriaView.addView(absentCountRow);
        attendanceCriteriaView.addView(absentSymbolsRow);
        attendanceCriteriaView.addView(tardyCountRow);
        attendanceCriteriaView.addView(tardySymbolsRow);
    }

    /**
     * Redraws the criteria panel and the report for the current mode and viewType from rows that
     * are already built. It does not reread preferences, so callers that change criteria must
     * rebuild the rows first, as saveCriteria does. In advisor view it also refills shownAdvisors
     * for the PDF.
     */
    public void refreshCriteriaView() {
        // Clearing first matters because each panel view can have only one parent; adding it again
        // without removing it would fail.
        criteriaContainer.removeAllViews();
        if (mode.equals("Attendance")) {
            criteriaContainer.addView(attendanceCriteriaView);
            if (viewType.equals("class")) {
                int dialogWidth;
                // The name column width has three tiers: 300 dp above 900 dp, 240 dp above 450 dp,
                // otherwise 200 dp.
                if (screenWidthDp > 900) dialogWidth = (int)(300*scale);
                else if (screenWidthDp > 450) dialogWidth = (int)(240*scale);
                else dialogWidth = (int)(200*scale);
                int periods = periodCount;
                // Free users see only the first period, which matches buildAttendanceRows reading
                // only that period.
                if (!subscriptionActive && !premiumUnlocked) periods = 1;
                reportContainer.removeAllViews();
                for (int i = 0; i< periods; i++) {
                    // A card is built for each period but added to the report only if at least one
                    // student row matched it, so empty periods leave no gap.
                    LinearLayout periodStudentContainer = new LinearLayout(this);
                    periodStudentContainer.setOrientation(LinearLayout.VERTICAL);
                    periodStudentContainer.setGravity(Gravity.CENTER);
                    periodStudentContainer.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                    if (darkMode)
                        periodStudentContainer.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                    periodStudentContainer.setPadding(0,0,0,2 * padUnit);
                    periodStudentContainer.setClipToPadding(false);
                    periodStudentContainer.setClipToOutline(true);
                    periodStudentContainer.setElevation(5);
                    int writtenCount = 0;
                    // Rows are matched to the period by its display name, because the row stores
                    // periodNames[i] rather than the index.
                    for (int j = 0; j< attendanceRowCount; j++) {
                        if (attendanceRows[j][2].equals(periodNames[i])) {
                            LinearLayout studentLayout = new LinearLayout(this);
                            studentLayout.setOrientation(LinearLayout.HORIZONTAL);
                            studentLayout.setGravity(Gravity.CENTER);
                            TextView studentName = new TextView(this);
                            studentName.setWidth(dialogWidth);
                            if (darkMode) studentName.setTextColor(Color.rgb(220,220,220));
                            else studentName.setTextColor(Color.rgb(60,60,60));
                            studentName.setPadding(3*padUnit,padUnit,padUnit,0);
                            studentName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                            studentName.setText(attendanceRows[j][0]+" "+attendanceRows[j][1]);
                            TextView studentCountText = new TextView(this);
                            studentCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                            if (darkMode) studentCountText.setTextColor(Color.rgb(220,220,220));
                            else studentCountText.setTextColor(Color.rgb(60,60,60));
                            // The count text reads as absences then tardies, for example "3 abs, 1
                            // tardy" using the localized abbreviations.
                            studentCountText.setText(attendanceRows[j][3]+" "+getString(R.string.AbsentAbbreviation)+", "
                                    +attendanceRows[j][4]+" "+getString(R.string.TardyAbbreviation));
                            studentLayout.addView(studentName);
                            studentLayout.addView(studentCountText);
                            // The colored period header is added just before the first matching
                            // student, so it only appears on cards that get added.
                            if (writtenCount==0) {
                                TextView periodName = new TextView(this);
                                periodName.setText(periodNames[i]);
                                periodName.setPadding(4*padUnit, padUnit, 2*padUnit, padUnit);
                                periodName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
                                periodName.setTextColor(0xffffffff);
                                if (darkMode) periodName.setBackgroundColor(ContextCompat.getColor(this,
                                        R.color.ToolBarColorDark));
                                else periodName.setBackgroundColor(ContextCompat.getColor(this,
                                        R.color.ToolBarColor));
                                periodStudentContainer.addView(periodName);
                            }
                            periodStudentContainer.addView(studentLayout);
                            writtenCount++;
                        }
                    }
                    // A blank text line gives spacing between cards before the card itself is
                    // added.
                    if (writtenCount > 0) {
                        TextView blankLine = new TextView(this);
                        blankLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                        blankLine.setText(" ");
                        reportContainer.addView(blankLine);
                        reportContainer.addView(periodStudentContainer);
                    }
                }
            }
            else {
                // Advisor view for attendance: one card per listed advisor who has flagged
                // students, with period subheadings. A final card collects students with an empty
                // advisor field.
                int dialogWidth;
                if (screenWidthDp > 900) dialogWidth = (int)(300*scale);
                else if (screenWidthDp > 450) dialogWidth = (int)(240*scale);
                else dialogWidth = (int)(200*scale);
                int periods = periodCount;
                if (!subscriptionActive && !premiumUnlocked) periods = 1;
                reportContainer.removeAllViews();
                // Reset so shownAdvisors matches exactly the cards drawn in this pass. The advisor
                // PDF walks this list.
                shownAdvisorCount = 0;
                for (int i = 0; i< advisorCount; i++) {
                    int writtenCount = 0;
                    // The first pass only checks whether this advisor has any row, so advisors
                    // with no flagged students get no card.
                    for (int j = 0; j< attendanceRowCount; j++)
                        if (attendanceRows[j][5].equals(advisorNames[i]))  writtenCount = 1;
                    if (writtenCount == 1) {
                        shownAdvisors[shownAdvisorCount] = advisorNames[i];
                        shownAdvisorCount++;
                        LinearLayout advisorStudentContainer = new LinearLayout(this);
                        advisorStudentContainer.setOrientation(LinearLayout.VERTICAL);
                        advisorStudentContainer.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                        if (darkMode)
                            advisorStudentContainer.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                        advisorStudentContainer.setPadding(0, 0, 0, 2 * padUnit);
                        advisorStudentContainer.setClipToPadding(false);
                        advisorStudentContainer.setClipToOutline(true);
                        advisorStudentContainer.setElevation(5);

                        TextView advisorName = new TextView(this);
                        advisorName.setText(advisorNames[i]);
                        advisorName.setPadding(4 * padUnit, padUnit, 2 * padUnit, padUnit);
                        advisorName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        advisorName.setTextColor(0xffffffff);
                        if (darkMode)
                            advisorName.setBackgroundColor(ContextCompat.getColor(this,
                                    R.color.ToolBarColorDark));
                        else
                            advisorName.setBackgroundColor(ContextCompat.getColor(this,
                                    R.color.ToolBarColor));
                        advisorStudentContainer.addView(advisorName);

                        // For each period, a subheading is added only if this advisor has a row in
                        // it. A second scan then adds those students, so students appear grouped
                        // by period in period order.
                        for (int p = 0; p < periods; p++) {
                            int writtenPeriodCount = 0;
                            for (int a = 0; a < attendanceRowCount; a++)
                                if (attendanceRows[a][5].equals(advisorNames[i]) &&
                                        attendanceRows[a][2].equals(periodNames[p])) writtenPeriodCount = 1;
                            if (writtenPeriodCount == 1) {
                                TextView periodName = new TextView(this);
                                if (darkMode) periodName.setTextColor(Color.rgb(220, 220, 220));
                                else periodName.setTextColor(Color.rgb(60, 60, 60));
                                periodName.setPadding(5 * padUnit, 2*padUnit, padUnit, 0);
                                periodName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                                periodName.setText(periodNames[p]);
                                advisorStudentContainer.addView(periodName);
                                for (int a = 0; a < attendanceRowCount; a++) {
                                    if (attendanceRows[a][5].equals(advisorNames[i]) &&
                                            attendanceRows[a][2].equals(periodNames[p])) {
                                        LinearLayout studentLayout = new LinearLayout(this);
                                        studentLayout.setOrientation(LinearLayout.HORIZONTAL);
                                        studentLayout.setGravity(Gravity.CENTER);
                                        TextView studentName = new TextView(this);
                                        studentName.setWidth(dialogWidth);
                                        if (darkMode) studentName.setTextColor(Color.rgb(200, 200, 200));
                                        else studentName.setTextColor(Color.rgb(90, 90, 90));
                                        studentName.setPadding(5 * padUnit, padUnit, padUnit, 0);
                                        studentName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                        studentName.setText(attendanceRows[a][0] + " " + attendanceRows[a][1]);
                                        TextView studentCountText = new TextView(this);
                                        studentCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                        if (darkMode) studentCountText.setTextColor(Color.rgb(200, 200, 200));
                                        else studentCountText.setTextColor(Color.rgb(90, 90, 90));
                                        studentCountText.setPadding(padUnit, padUnit, padUnit,0);
                                        studentCountText.setText(attendanceRows[a][3] + " " + getString(R.string.AbsentAbbreviation) + ", "
                                                + attendanceRows[a][4] + " " + getString(R.string.TardyAbbreviation));
                                        studentLayout.addView(studentName);
                                        studentLayout.addView(studentCountText);
                                        advisorStudentContainer.addView(studentLayout);
                                    }
                                }
                            }
                        }
                        TextView blankLine = new TextView(this);
                        blankLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                        blankLine.setText(" ");
                        reportContainer.addView(blankLine);
                        reportContainer.addView(advisorStudentContainer);
                    }
                }
                // Rows with an empty advisor field go in a final "No advisor" card. Its
                // shownAdvisors entry is "", which the PDF code turns back into the no-advisor
                // label.
                int noAdvisorCount = 0;
                for (int j = 0; j< attendanceRowCount; j++)
                    if (attendanceRows[j][5].equals("")) noAdvisorCount = 1;
                if (noAdvisorCount == 1) {
                    shownAdvisors[shownAdvisorCount] = "";
                    shownAdvisorCount++;
                    LinearLayout advisorStudentContainer = new LinearLayout(this);
                    advisorStudentContainer.setOrientation(LinearLayout.VERTICAL);
                    advisorStudentContainer.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                    if (darkMode)
                        advisorStudentContainer.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                    advisorStudentContainer.setPadding(0, 0, 0, 2 * padUnit);
                    advisorStudentContainer.setClipToPadding(false);
                    advisorStudentContainer.setClipToOutline(true);
                    advisorStudentContainer.setElevation(5);
                    TextView advisorName = new TextView(this);
                    advisorName.setText(getString(R.string.NoAdvisor));
                    advisorName.setPadding(4 * padUnit, 0, 2 * padUnit, padUnit);
                    advisorName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    advisorName.setTextColor(0xffffffff);
                    if (darkMode)
                        advisorName.setBackgroundColor(ContextCompat.getColor(this,
                                R.color.ToolBarColorDark));
                    else
                        advisorName.setBackgroundColor(ContextCompat.getColor(this,
                                R.color.ToolBarColor));
                    advisorStudentContainer.addView(advisorName);
                    for (int p = 0; p < periods; p++) {
                        int writtenPeriodCount = 0;
                        for (int a = 0; a < attendanceRowCount; a++)
                            if (attendanceRows[a][5].equals("") &&
                                    attendanceRows[a][2].equals(periodNames[p])) writtenPeriodCount = 1;
                        if (writtenPeriodCount == 1) {
                            TextView periodName = new TextView(this);
                            if (darkMode) periodName.setTextColor(Color.rgb(220, 220, 220));
                            else periodName.setTextColor(Color.rgb(60, 60, 60));
                            periodName.setPadding(3 * padUnit, 2*padUnit, padUnit, 0);
                            periodName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                            periodName.setText(periodNames[p]);
                            advisorStudentContainer.addView(periodName);
                            for (int a = 0; a < attendanceRowCount; a++) {
                                if (attendanceRows[a][5].equals("") &&
                                        attendanceRows[a][2].equals(periodNames[p])) {
                                    LinearLayout studentLayout = new LinearLayout(this);
                                    studentLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    studentLayout.setGravity(Gravity.CENTER);
                                    TextView studentName = new TextView(this);
                                    studentName.setWidth(dialogWidth);
                                    studentName.setPadding(4 * padUnit, padUnit, padUnit, 0);
                                    studentName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                    if (darkMode) studentName.setTextColor(Color.rgb(200, 200, 200));
                                    else studentName.setTextColor(Color.rgb(80, 80, 80));
                                    studentName.setText(attendanceRows[a][0] + " " + attendanceRows[a][1]);
                                    TextView studentCountText = new TextView(this);
                                    studentCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                    if (darkMode) studentCountText.setTextColor(Color.rgb(200, 200, 200));
                                    else studentCountText.setTextColor(Color.rgb(80, 80, 80));
                                    studentCountText.setPadding(padUnit, padUnit, padUnit,0);
                                    studentCountText.setText(attendanceRows[a][3] + " " + getString(R.string.AbsentAbbreviation) + ", "
                                            + attendanceRows[a][4] + " " + getString(R.string.TardyAbbreviation));
                                    studentLayout.addView(studentName);
                                    studentLayout.addView(studentCountText);
                                    advisorStudentContainer.addView(studentLayout);
                                }
                            }
                        }
                    }
                    TextView blankLine = new TextView(this);
                    blankLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    blankLine.setText(" ");
                    reportContainer.addView(blankLine);
                    reportContainer.addView(advisorStudentContainer);
                }
            }
        }
        else if (mode.equals("Grades")) {
            // Grades drawing is split into two methods, but it follows the same class and advisor
            // layouts as attendance.
            criteriaContainer.addView(gradesCriteriaView);
            if (viewType.equals("class")) buildGradesByClass();
            else buildGradesByAdvisor();
        }
        else {
            criteriaContainer.addView(notesCriteriaView);
            // Notes class view: the same card layout as attendance, showing only the
            // improvement-note count beside each name.
            if (viewType.equals("class")) {
                int dialogWidth;
                if (screenWidthDp > 900) dialogWidth = (int) (300 * scale);
                else if (screenWidthDp > 450) dialogWidth = (int) (240 * scale);
                else dialogWidth = (int) (200 * scale);
                int periods = periodCount;
                // Free users see only the first period, matching buildNoteRows.
                if (!subscriptionActive && !premiumUnlocked) periods = 1;
                reportContainer.removeAllViews();
                for (int i = 0; i < periods; i++) {
                    LinearLayout periodStudentContainer = new LinearLayout(this);
                    periodStudentContainer.setOrientation(LinearLayout.VERTICAL);
                    periodStudentContainer.setGravity(Gravity.CENTER);
                    periodStudentContainer.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                    if (darkMode)
                        periodStudentContainer.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                    periodStudentContainer.setPadding(0, 0, 0, 2 * padUnit);
                    periodStudentContainer.setClipToPadding(false);
                    periodStudentContainer.setClipToOutline(true);
                    periodStudentContainer.setElevation(5);
                    int writtenCount = 0;
                    for (int j = 0; j < noteRowCount; j++) {
                        if (noteRows[j][2].equals(periodNames[i])) {
                            LinearLayout studentLayout = new LinearLayout(this);
                            studentLayout.setOrientation(LinearLayout.HORIZONTAL);
                            studentLayout.setGravity(Gravity.CENTER);
                            TextView studentName = new TextView(this);
                            studentName.setWidth(dialogWidth);
                            if (darkMode) studentName.setTextColor(Color.rgb(220, 220, 220));
                            else studentName.setTextColor(Color.rgb(60, 60, 60));
                            studentName.setPadding(3 * padUnit, padUnit, padUnit, 0);
                            studentName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                            studentName.setText(noteRows[j][0] + " " + noteRows[j][1]);
                            TextView studentCountText = new TextView(this);
                            studentCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                            if (darkMode) studentCountText.setTextColor(Color.rgb(220, 220, 220));
                            else studentCountText.setTextColor(Color.rgb(60, 60, 60));
                            studentCountText.setText("" + noteRows[j][3]);
                            studentLayout.addView(studentName);
                            studentLayout.addView(studentCountText);
                            if (writtenCount == 0) {
                                TextView periodName = new TextView(this);
                                periodName.setText(periodNames[i]);
                                periodName.setPadding(4 * padUnit, padUnit, 2 * padUnit, padUnit);
                                periodName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                                periodName.setTextColor(0xffffffff);
                                if (darkMode)
                                    periodName.setBackgroundColor(ContextCompat.getColor(this,
                                            R.color.ToolBarColorDark));
                                else
                                    periodName.setBackgroundColor(ContextCompat.getColor(this,
                                            R.color.ToolBarColor));
                                periodStudentContainer.addView(periodName);
                            }
                            periodStudentContainer.addView(studentLayout);
                            writtenCount++;
                        }
                    }
                    if (writtenCount > 0) {
                        TextView blankLine = new TextView(this);
                        blankLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        blankLine.setText(" ");
                        reportContainer.addView(blankLine);
                        reportContainer.addView(periodStudentContainer);
                    }
                }
            } else {
                // Notes advisor view: the same structure as the attendance advisor view, using
                // noteRows and showing the note count.
                int dialogWidth;
                if (screenWidthDp > 900) dialogWidth = (int) (300 * scale);
                else if (screenWidthDp > 450) dialogWidth = (int) (240 * scale);
                else dialogWidth = (int) (200 * scale);
                int periods = periodCount;
                if (!subscriptionActive && !premiumUnlocked) periods = 1;
                reportContainer.removeAllViews();
                // Reset so shownAdvisors matches the note cards drawn in this pass.
                shownAdvisorCount = 0;
                for (int i = 0; i < advisorCount; i++) {
                    int writtenCount = 0;
                    for (int j = 0; j < noteRowCount; j++)
                        if (noteRows[j][5].equals(advisorNames[i])) writtenCount = 1;
                    if (writtenCount == 1) {
                        shownAdvisors[shownAdvisorCount] = advisorNames[i];
                        shownAdvisorCount++;
                        LinearLayout advisorStudentContainer = new LinearLayout(this);
                        advisorStudentContainer.setOrientation(LinearLayout.VERTICAL);
                        advisorStudentContainer.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                        if (darkMode)
                            advisorStudentContainer.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                        advisorStudentContainer.setPadding(0, 0, 0, 2 * padUnit);
                        advisorStudentContainer.setClipToPadding(false);
                        advisorStudentContainer.setClipToOutline(true);
                        advisorStudentContainer.setElevation(5);

                        TextView advisorName = new TextView(this);
                        advisorName.setText(advisorNames[i]);
                        advisorName.setPadding(4 * padUnit, padUnit, 2 * padUnit, padUnit);
                        advisorName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        advisorName.setTextColor(0xffffffff);
                        if (darkMode)
                            advisorName.setBackgroundColor(ContextCompat.getColor(this,
                                    R.color.ToolBarColorDark));
                        else
                            advisorName.setBackgroundColor(ContextCompat.getColor(this,
                                    R.color.ToolBarColor));
                        advisorStudentContainer.addView(advisorName);

                        for (int p = 0; p < periods; p++) {
                            int writtenPeriodCount = 0;
                            for (int a = 0; a < noteRowCount; a++)
                                if (noteRows[a][5].equals(advisorNames[i]) && noteRows[a][2].equals(periodNames[p]))
                                    writtenPeriodCount = 1;
                            if (writtenPeriodCount == 1) {
                                TextView periodName = new TextView(this);
                                if (darkMode) periodName.setTextColor(Color.rgb(220, 220, 220));
                                else periodName.setTextColor(Color.rgb(60, 60, 60));
                                periodName.setPadding(5 * padUnit, 2 * padUnit, padUnit, 0);
                                periodName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                                periodName.setText(periodNames[p]);
                                advisorStudentContainer.addView(periodName);
                                for (int a = 0; a < noteRowCount; a++) {
                                    if (noteRows[a][5].equals(advisorNames[i]) && noteRows[a][2].equals(periodNames[p])) {
                                        LinearLayout studentLayout = new LinearLayout(this);
                                        studentLayout.setOrientation(LinearLayout.HORIZONTAL);
                                        studentLayout.setGravity(Gravity.CENTER);
                                        TextView studentName = new TextView(this);
                                        studentName.setWidth(dialogWidth);
                                        if (darkMode) studentName.setTextColor(Color.rgb(200, 200, 200));
                                        else studentName.setTextColor(Color.rgb(90, 90, 90));
                                        studentName.setPadding(5 * padUnit, padUnit, padUnit, 0);
                                        studentName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                        studentName.setText(noteRows[a][0] + " " + noteRows[a][1]);
                                        TextView studentCountText = new TextView(this);
                                        studentCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                        if (darkMode) studentCountText.setTextColor(Color.rgb(200, 200, 200));
                                        else studentCountText.setTextColor(Color.rgb(90, 90, 90));
                                        studentCountText.setPadding(padUnit, padUnit, padUnit, 0);
                                        studentCountText.setText(noteRows[a][3]);
                                        studentLayout.addView(studentName);
                                        studentLayout.addView(studentCountText);
                                        advisorStudentContainer.addView(studentLayout);
                                    }
                                }
                            }
                        }
                        TextView blankLine = new TextView(this);
                        blankLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                        blankLine.setText(" ");
                        reportContainer.addView(blankLine);
                        reportContainer.addView(advisorStudentContainer);
                    }
                }
                // Students with an empty advisor field go in the final "No advisor" card, recorded
                // as "" in shownAdvisors.
                int noAdvisorCount = 0;
                for (int j = 0; j < noteRowCount; j++)
                    if (noteRows[j][5].equals("")) noAdvisorCount = 1;
                if (noAdvisorCount == 1) {
                    shownAdvisors[shownAdvisorCount] = "";
                    shownAdvisorCount++;
                    LinearLayout advisorStudentContainer = new LinearLayout(this);
                    advisorStudentContainer.setOrientation(LinearLayout.VERTICAL);
                    advisorStudentContainer.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                    if (darkMode)
                        advisorStudentContainer.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                    advisorStudentContainer.setPadding(0, 0, 0, 2 * padUnit);
                    advisorStudentContainer.setClipToPadding(false);
                    advisorStudentContainer.setClipToOutline(true);
                    advisorStudentContainer.setElevation(5);
                    TextView advisorName = new TextView(this);
                    advisorName.setText(getString(R.string.NoAdvisor));
                    advisorName.setPadding(4 * padUnit, 0, 2 * padUnit, padUnit);
                    advisorName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    advisorName.setTextColor(0xffffffff);
                    if (darkMode)
                        advisorName.setBackgroundColor(ContextCompat.getColor(this,
                                R.color.ToolBarColorDark));
                    else
                        advisorName.setBackgroundColor(ContextCompat.getColor(this,
                                R.color.ToolBarColor));
                    advisorStudentContainer.addView(advisorName);
                    for (int p = 0; p < periods; p++) {
                        int writtenPeriodCount = 0;
                        for (int a = 0; a < noteRowCount; a++)
                            if (noteRows[a][5].equals("") && noteRows[a][2].equals(periodNames[p]))
                                writtenPeriodCount = 1;
                        if (writtenPeriodCount == 1) {
                            TextView periodName = new TextView(this);
                            if (darkMode) periodName.setTextColor(Color.rgb(220, 220, 220));
                            else periodName.setTextColor(Color.rgb(60, 60, 60));
                            periodName.setPadding(3 * padUnit, 2 * padUnit, padUnit, 0);
                            periodName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                            periodName.setText(periodNames[p]);
                            advisorStudentContainer.addView(periodName);
                            for (int a = 0; a < noteRowCount; a++) {
                                if (noteRows[a][5].equals("") && noteRows[a][2].equals(periodNames[p])) {
                                    LinearLayout studentLayout = new LinearLayout(this);
                                    studentLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    studentLayout.setGravity(Gravity.CENTER);
                                    TextView studentName = new TextView(this);
                                    studentName.setWidth(dialogWidth);
                                    studentName.setPadding(4 * padUnit, padUnit, padUnit, 0);
                                    studentName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                    if (darkMode) studentName.setTextColor(Color.rgb(200, 200, 200));
                                    else studentName.setTextColor(Color.rgb(80, 80, 80));
                                    studentName.setText(noteRows[a][0] + " " + noteRows[a][1]);
                                    TextView studentCountText = new TextView(this);
                                    studentCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                    if (darkMode) studentCountText.setTextColor(Color.rgb(200, 200, 220));
                                    else studentCountText.setTextColor(Color.rgb(80, 80, 80));
                                    studentCountText.setPadding(padUnit, padUnit, padUnit, 0);
                                    studentCountText.setText(noteRows[a][3]);
                                    studentLayout.addView(studentName);
                                    studentLayout.addView(studentCountText);
                                    advisorStudentContainer.addView(studentLayout);
                                }
                            }
                        }
                    }
                    TextView blankLine = new TextView(this);
                    blankLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    blankLine.setText(" ");
                    reportContainer.addView(blankLine);
                    reportContainer.addView(advisorStudentContainer);
                }
            }
        }
        // The subscription notice is added after all report cards so free users see it at the end
        // of the report.
        if (!subscriptionActive && !premiumUnlocked) reportContainer.addView(subscriptionLayout);
    }

    /**
     * Builds the notes criteria panel: a single row with the minimum improvement-note count,
     * changed through the 1 to 6 menu. Screens under 360 dp get 220 dp labels, others 240 dp.
     */
    public void buildNoteCriteria() {
        int dialogWidth;
        if (screenWidthDp < 360) dialogWidth = (int)(220*scale);
        else dialogWidth = (int)(240*scale);
        notesCriteriaView = new LinearLayout(this);
        notesCriteriaView.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) notesCriteriaView.setBackgroundColor(0xff000000);
        else notesCriteriaView.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        notesCriteriaView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView noteTitle = new TextView(this);
        noteTitle.setText(getString(R.string.NoteCriteria));
        if (darkMode) noteTitle.setTextColor(Color.rgb(230,230,230));
        else noteTitle.setTextColor(Color.rgb(30,30,30));
        noteTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        noteTitle.setWidth(dialogWidth);
        noteTitle.setPadding(padUnit,padUnit,padUnit,padUnit);

        LinearLayout noteNumbersRow = new LinearLayout(this);
        noteNumbersRow.setOrientation(LinearLayout.HORIZONTAL);
        noteNumbersRow.setPadding(padUnit,padUnit,padUnit,padUnit);
        TextView noteNumbersText = new TextView(this);
        noteNumbersText.setText(getString(R.string.ImprovementNotes)+" >=");
        noteNumbersText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        if (darkMode) noteNumbersText.setTextColor(Color.rgb(230,230,230));
        else noteNumbersText.setTextColor(Color.rgb(80,80,80));
        noteNumbersText.setWidth(dialogWidth);
        noteCountView = new TextView(this);
        if (darkMode) noteCountView.setTextColor(ContextCompat.getColor(this,
                R.color.ToolBarColorDark));
        else noteCountView.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        noteCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        noteCountView.setPadding(3*padUnit,0,3*padUnit,0);
        noteCountView.setClickable(true);
        noteCountView.setBackgroundResource(typedValue.resourceId);
        // The key "ImprovementNoteInt" makes showNumberMenu write noteThreshold and save the notes
        // criteria.
        noteCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberMenu(noteCountView,"ImprovementNoteInt");
            }
        });
        Helpers.appendIntAndSetText(new StringBuilder(), noteThreshold, "", noteCountView);
        noteNumbersRow.addView(noteNumbersText);
        noteNumbersRow.addView(noteCountView);

        notesCriteriaView.addView(noteTitle);
        notesCriteriaView.addView(noteNumbersRow);
    }

    /**
     * Draws the grades report grouped by advisor in advisorNames order, then a no-advisor card,
     * refilling shownAdvisors as it goes. Each student line shows the missing count, then the
     * average percent or "---".
     */
    public void buildGradesByAdvisor() {
        int dialogWidth;
        if (screenWidthDp > 900) dialogWidth = (int) (300 * scale);
        else if (screenWidthDp > 450) dialogWidth = (int) (240 * scale);
        else dialogWidth = (int) (200 * scale);
        int periods = periodCount;
        if (!subscriptionActive && !premiumUnlocked) periods = 1;
        reportContainer.removeAllViews();
        // Reset so the grades advisor PDF walks the same advisors drawn here.
        shownAdvisorCount = 0;
        for (int i = 0; i < advisorCount; i++) {
            int writtenCount = 0;
            for (int j = 0; j < gradeRowCount; j++)
                if (gradeRows[j][5].equals(advisorNames[i])) writtenCount = 1;
            // Only advisors with at least one flagged grade row get a card and a shownAdvisors
            // entry.
            if (writtenCount == 1) {
                shownAdvisors[shownAdvisorCount] = advisorNames[i];
                shownAdvisorCount++;
                LinearLayout advisorStudentContainer = new LinearLayout(this);
                advisorStudentContainer.setOrientation(LinearLayout.VERTICAL);
                advisorStudentContainer.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                if (darkMode)
                    advisorStudentContainer.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                advisorStudentContainer.setPadding(0, 0, 0, 2 * padUnit);
                advisorStudentContainer.setClipToPadding(false);
                advisorStudentContainer.setClipToOutline(true);
                advisorStudentContainer.setElevation(5);

                TextView advisorName = new TextView(this);
                advisorName.setText(advisorNames[i]);
                advisorName.setPadding(4 * padUnit, 0, 0, padUnit);
                advisorName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                advisorName.setTextColor(0xffffffff);
                if (darkMode)
                    advisorName.setBackgroundColor(ContextCompat.getColor(this,
                            R.color.ToolBarColorDark));
                else
                    advisorName.setBackgroundColor(ContextCompat.getColor(this,
                            R.color.ToolBarColor));
                advisorStudentContainer.addView(advisorName);

                // Within an advisor's card, periods appear in index order. Each period's
                // subheading is added only when a matching row exists.
                for (int p = 0; p < periods; p++) {
                    int writtenPeriodCount = 0;
                    for (int a = 0; a < gradeRowCount; a++)
                        if (gradeRows[a][5].equals(advisorNames[i]) && gradeRows[a][2].equals(periodNames[p]))
                            writtenPeriodCount = 1;
                    if (writtenPeriodCount == 1) {
                        TextView periodName = new TextView(this);
                        periodName.setPadding(5 * padUnit, 2 * padUnit, padUnit, 0);
                        periodName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        if (darkMode) periodName.setTextColor(Color.rgb(220, 220, 220));
                        else periodName.setTextColor(Color.rgb(60, 60, 60));
                        periodName.setText(periodNames[p]);
                        advisorStudentContainer.addView(periodName);
                        for (int a = 0; a < gradeRowCount; a++) {
                            if (gradeRows[a][5].equals(advisorNames[i]) && gradeRows[a][2].equals(periodNames[p])) {
                                LinearLayout studentLayout = new LinearLayout(this);
                                studentLayout.setOrientation(LinearLayout.HORIZONTAL);
                                studentLayout.setGravity(Gravity.CENTER);
                                TextView studentName = new TextView(this);
                                studentName.setWidth(dialogWidth);
                                studentName.setPadding(2 * padUnit, padUnit, padUnit, 0);
                                studentName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                if (darkMode) studentName.setTextColor(Color.rgb(200, 200, 200));
                                else studentName.setTextColor(Color.rgb(80, 80, 80));
                                studentName.setText(gradeRows[a][0] + " " + gradeRows[a][1]);
                                TextView studentCountText = new TextView(this);
                                studentCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                studentCountText.setPadding(2 * padUnit, padUnit, padUnit, 0);
                                if (darkMode) studentCountText.setTextColor(Color.rgb(200, 200, 200));
                                else studentCountText.setTextColor(Color.rgb(80, 80, 80));
                                // Shows column 3 (missing count) and column 4 (average), for
                                // example "3, 64%" or "2, ---".
                                studentCountText.setText(gradeRows[a][3] + ", " + gradeRows[a][4]);
                                studentLayout.addView(studentName);
                                studentLayout.addView(studentCountText);
                                advisorStudentContainer.addView(studentLayout);
                            }
                        }
                    }
                }
                TextView blankLine = new TextView(this);
                blankLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                blankLine.setText(" ");
                reportContainer.addView(blankLine);
                reportContainer.addView(advisorStudentContainer);
            }
        }
        // Rows whose advisor field is empty are gathered in the final no-advisor card.
        int noAdvisorCount = 0;
        for (int j = 0; j < gradeRowCount; j++)
            if (gradeRows[j][5].equals("")) noAdvisorCount = 1;
        if (noAdvisorCount == 1) {
            shownAdvisors[shownAdvisorCount] = "";
            shownAdvisorCount++;
            LinearLayout advisorStudentContainer = new LinearLayout(this);
            advisorStudentContainer.setOrientation(LinearLayout.VERTICAL);
            advisorStudentContainer.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if (darkMode)
                advisorStudentContainer.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
            advisorStudentContainer.setPadding(0, 0, 0, 2 * padUnit);
            advisorStudentContainer.setClipToPadding(false);
            advisorStudentContainer.setClipToOutline(true);
            advisorStudentContainer.setElevation(5);
            TextView advisorName = new TextView(this);
            advisorName.setText(getString(R.string.NoAdvisor));
            advisorName.setPadding(2 * padUnit, 0, 0, padUnit);
            advisorName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            advisorName.setTextColor(0xffffffff);
            if (darkMode)
                advisorName.setBackgroundColor(ContextCompat.getColor(this,
                        R.color.ToolBarColorDark));
            else
                advisorName.setBackgroundColor(ContextCompat.getColor(this,
                        R.color.ToolBarColor));
            advisorStudentContainer.addView(advisorName);
            for (int p = 0; p < periods; p++) {
                int writtenPeriodCount = 0;
                for (int a = 0; a < gradeRowCount; a++)
                    if (gradeRows[a][5].equals("") && gradeRows[a][2].equals(periodNames[p]))
                        writtenPeriodCount = 1;
                if (writtenPeriodCount == 1) {
                    TextView periodName = new TextView(this);
                    periodName.setPadding(5 * padUnit, 2 * padUnit, padUnit, 0);
                    periodName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    if (darkMode) periodName.setTextColor(Color.rgb(220, 220, 220));
                    else periodName.setTextColor(Color.rgb(60, 60, 60));
                    periodName.setText(periodNames[p]);
                    advisorStudentContainer.addView(periodName);
                    for (int a = 0; a < gradeRowCount; a++) {
                        if (gradeRows[a][5].equals("") && gradeRows[a][2].equals(periodNames[p])) {
                            LinearLayout studentLayout = new LinearLayout(this);
                            studentLayout.setOrientation(LinearLayout.HORIZONTAL);
                            studentLayout.setGravity(Gravity.CENTER);
                            TextView studentName = new TextView(this);
                            studentName.setWidth(dialogWidth);
                            studentName.setPadding(2 * padUnit, padUnit, padUnit, 0);
                            studentName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                            if (darkMode) studentName.setTextColor(Color.rgb(200, 200, 200));
                            else studentName.setTextColor(Color.rgb(80, 80, 80));
                            studentName.setText(gradeRows[a][0] + " " + gradeRows[a][1]);
                            TextView studentCountText = new TextView(this);
                            studentCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                            if (darkMode) studentCountText.setTextColor(Color.rgb(200, 200, 200));
                            else studentCountText.setTextColor(Color.rgb(80, 80, 80));
                            studentCountText.setPadding(padUnit, padUnit, padUnit, 0);
                            studentCountText.setText(gradeRows[a][3] + ", " + gradeRows[a][4]);
                            studentLayout.addView(studentName);
                            studentLayout.addView(studentCountText);
                            advisorStudentContainer.addView(studentLayout);
                        }
                    }
                }
            }
            TextView blankLine = new TextView(this);
            blankLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            blankLine.setText(" ");
            reportContainer.addView(blankLine);
            reportContainer.addView(advisorStudentContainer);
        }
    }

    /**
     * Draws the grades report as one card per period that has flagged students, each card headed
     * by the period name. Free users see only the first period.
     */
    public void buildGradesByClass() {
        int dialogWidth;
        if (screenWidthDp > 900) dialogWidth = (int)(300*scale);
        else if (screenWidthDp > 450) dialogWidth = (int)(240*scale);
        else dialogWidth = (int)(200*scale);
        int periods = periodCount;
        if (!subscriptionActive && !premiumUnlocked) periods = 1;
        reportContainer.removeAllViews();
        for (int i = 0; i< periods; i++) {
            LinearLayout periodStudentContainer = new LinearLayout(this);
            periodStudentContainer.setOrientation(LinearLayout.VERTICAL);
            periodStudentContainer.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if (darkMode)
                periodStudentContainer.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
            periodStudentContainer.setPadding(0,0,0,2 * padUnit);
            periodStudentContainer.setClipToPadding(false);
            periodStudentContainer.setClipToOutline(true);
            periodStudentContainer.setElevation(5);
            int writtenCount = 0;
            for (int j = 0; j< gradeRowCount; j++) {
                // A student is placed under the period whose display name matches the row's period
                // column.
                if (gradeRows[j][2].equals(periodNames[i])) {
                    LinearLayout studentLayout = new LinearLayout(this);
                    studentLayout.setOrientation(LinearLayout.HORIZONTAL);
                    studentLayout.setGravity(Gravity.CENTER);
                    TextView studentName = new TextView(this);
                    studentName.setWidth(dialogWidth);
                    studentName.setPadding(padUnit,padUnit,padUnit,0);
                    studentName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                    if (darkMode) studentName.setTextColor(Color.rgb(220,220,220));
                    else studentName.setTextColor(Color.rgb(60,60,60));
                    studentName.setText(gradeRows[j][0]+" "+gradeRows[j][1]);
                    TextView studentCountText = new TextView(this);
                    studentCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                    if (darkMode) studentCountText.setTextColor(Color.rgb(220,220,220));
                    else studentCountText.setTextColor(Color.rgb(60,60,60));
                    // Missing count and average, for example "2, 68%".
                    studentCountText.setText(gradeRows[j][3]+", "+gradeRows[j][4]);
                    studentLayout.addView(studentName);
                    studentLayout.addView(studentCountText);
                    // The header is added before the first matching student so empty periods
                    // produce no card.
                    if (writtenCount==0) {
                        TextView periodName = new TextView(this);
                        periodName.setText(periodNames[i]);
                        periodName.setPadding(5*padUnit, 0, 0, padUnit);
                        periodName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
                        periodName.setTextColor(0xffffffff);
                        if (darkMode) periodName.setBackgroundColor(ContextCompat.getColor(this,
                                R.color.ToolBarColorDark));
                        else periodName.setBackgroundColor(ContextCompat.getColor(this,
                                R.color.ToolBarColor));
                        periodStudentContainer.addView(periodName);
                    }
                    periodStudentContainer.addView(studentLayout);
                    writtenCount++;
                }
            }
            if (writtenCount > 0) {
                TextView blankLine = new TextView(this);
                blankLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                blankLine.setText(" ");
                reportContainer.addView(blankLine);
                reportContainer.addView(periodStudentContainer);
            }
        }
    }

    /**
     * Writes only the current mode's criteria back to preferences, in the same comma layout the
     * parsing in onCreate reads. It then rebuilds that mode's rows and redraws. For example,
     * absence 3, tardy 2, symbols 1, -1, 2, -1 is stored as " ,3,2,1,-1,2,-1, ".
     */
    public void saveCriteria() {
        if (mode.equals("Attendance")) {
            StringBuilder setting = new StringBuilder(" ,");
            setting.append(absenceThreshold); setting.append(","); setting.append(tardyEquivalent);
            setting.append(","); setting.append(absentSymbolIndex1); setting.append(",");
            setting.append(absentSymbolIndex2); setting.append(","); setting.append(tardySymbolIndex1);
            setting.append(","); setting.append(tardySymbolIndex2); setting.append(", ");
            editor.putString("attendanceCriteria", setting.toString());
        }
        else if (mode.equals("Grades")) {
            // Example: "MISSING", "ABSENT", 2 and 65 are stored as " ,MISSING,ABSENT,2,65, ". An
            // empty no-grade value leaves an empty field between commas.
            StringBuilder setting = new StringBuilder(" ,");
            setting.append(gradeMissingValue); setting.append(",");
            setting.append(gradeAbsentValue); setting.append(",");
            setting.append(missingGradeCount); setting.append(",");
            setting.append(gradePercentThreshold); setting.append(", ");
            editor.putString("gradeCriteria", setting.toString());
        }
        else {
            // Stored as " ,n, ", so field 1 holds the note threshold.
            StringBuilder setting = new StringBuilder(" ,");
            setting.append(noteThreshold); setting.append(", ");
            editor.putString("noteCriteria", setting.toString());
        }
        // commit writes synchronously, so preferences are up to date before the rows are rebuilt.
        editor.commit();
        // Only the current mode's table is rebuilt, because only that mode's criteria could have
        // changed.
        if (mode.equals("Attendance")) buildAttendanceRows();
        else if (mode.equals("Grades")) buildGradeRows();
        else buildNoteRows();
        refreshCriteriaView();
    }

    /**
     * Shows a popup of choices for one symbol or grade-value slot and applies the pick. Menu item
     * ids are positions in symbols. For the attendance keys, index maps each position back to a
     * symbol index, which the handler stores before saving. The choices exclude whatever the
     * partner slot holds, so both slots never pick the same symbol.
     */
    public void showSymbolMenu (View v, final String key) {
        final String[] symbols;
        final int[] index;
        // First absent slot: all non-empty labels except the one used by the second slot. With ten
        // non-empty labels and the second slot set, the menu has nine entries.
        if (key.equals("attendanceAbsent1")) {
            int symbolCount = 0;
            for (int i=0; i<12; i++)
                if (!symbolOptions[i].equals("")) symbolCount++;
            if (absentSymbolIndex2 != -1) symbolCount--;
            symbols = new String[symbolCount];
            index = new int[symbolCount];
            int count = 0;
            for (int i=0; i<12; i++) {
                if (!symbolOptions[i].equals("") &&
                        (absentSymbolIndex2 != i)) {
                    symbols[count] = symbolOptions[i];
                    index[count] = i;
                    count++;
                }
            }
        }
        else if (key.equals("attendanceAbsent2")) {
            // Second absent slot: None first, then the non-empty labels other than the first
            // slot's choice. The array size is the non-empty count, because None takes the place
            // of the excluded first choice.
            int symbolCount = 0;
            for (int i=0; i<12; i++) {
                if (!symbolOptions[i].equals("")) symbolCount++;
            }
            symbols = new String[symbolCount];
            index = new int[symbolCount];
            int count = 1;
            symbols[0] = getString(R.string.None);
            index[0] = -1;
            for (int i=0; i<12; i++) {
                if (!symbolOptions[i].equals("") &&
                        (i != absentSymbolIndex1)) {
                    symbols[count] = symbolOptions[i];
                    index[count] = i;
                    count++;
                }
            }
        }
        else if (key.equals("attendanceTardy1")) {
            // First tardy slot: non-empty labels except the second slot's choice. The count drops
            // by one only when that choice is set and its label is non-empty.
            int symbolCount = 0;
            for (int i=0; i<12; i++)
                if (!symbolOptions[i].equals("")) symbolCount++;
            if (tardySymbolIndex2 != -1 && !symbolOptions[tardySymbolIndex2].equals("")) symbolCount--;
            symbols = new String[symbolCount];
            index = new int[symbolCount];
            int count = 0;
            for (int i=0; i<12; i++) {
                if (!symbolOptions[i].equals("") &&
                        (i != tardySymbolIndex2)) {
                    symbols[count] = symbolOptions[i];
                    index[count] = i;
                    count++;
                }
            }
        }
        else if (key.equals("attendanceTardy2")) {
            // Second tardy slot: None plus the non-empty labels other than the first choice. If
            // the first choice's label is empty it is not among the non-empty ones, so one extra
            // slot is added to keep the count matching the entries written.
            int symbolCount = 0;
            for (int i=0; i<12; i++) {
                if (!symbolOptions[i].equals("")) symbolCount++;
            }
            if (symbolOptions[tardySymbolIndex1].equals("")) symbolCount++;
            symbols = new String[symbolCount];
            index = new int[symbolCount];
            int count = 1;
            symbols[0] = getString(R.string.None);
            index[0] = -1;
            for (int i=0; i<12; i++) {
                if (!symbolOptions[i].equals("") &&
                        (i != tardySymbolIndex1)) {
                    symbols[count] = symbolOptions[i];
                    index[count] = i;
                    count++;
                }
            }
        }
        else if (key.equals("missing1")) {
            // First grade value: when the second value is "None", all four options are offered.
            // Otherwise two are offered, leaving out the second slot's current value and None. For
            // example, with "MISSING" in the second slot, the options are Absent and No grade.
            if (gradeAbsentValue.equals("None")) {
                symbols = new String[4];
                index = new int[1];
                symbols[0] = getString(R.string.None);
                symbols[1] = getString(R.string.MissingValue);
                symbols[2] = getString(R.string.AbsentValue);
                symbols[3] = getString(R.string.NoGradeText);
            }
            else {
                symbols = new String[2];
                index = new int[1];
                if (gradeAbsentValue.equals("MISSING")) {
                    symbols[0] = getString(R.string.AbsentValue);
                    symbols[1] = getString(R.string.NoGradeText);
                }
                else if (gradeAbsentValue.equals("ABSENT")) {
                    symbols[0] = getString(R.string.MissingValue);
                    symbols[1] = getString(R.string.NoGradeText);
                }
                else {
                    symbols[0] = getString(R.string.MissingValue);
                    symbols[1] = getString(R.string.AbsentValue);
                }
            }
        }
        else {
            // Second grade value: None is always offered first, followed by the two values not
            // held by the first slot. When the first slot is "None" or empty, the options are
            // None, Missing and Absent.
            symbols = new String[3];
            index = new int[1];
            if (gradeMissingValue.equals("MISSING")) {
                symbols[0] = getString(R.string.None);
                symbols[1] = getString(R.string.AbsentValue);
                symbols[2] = getString(R.string.NoGradeText);
            }
            else if (gradeMissingValue.equals("ABSENT")) {
                symbols[0] = getString(R.string.None);
                symbols[1] = getString(R.string.MissingValue);
                symbols[2] = getString(R.string.NoGradeText);
            }
            else {
                symbols[0] = getString(R.string.None);
                symbols[1] = getString(R.string.MissingValue);
                symbols[2] = getString(R.string.AbsentValue);
            }
        }

        // Item ids are the array positions, so the click handler can use getItemId to index into
        // both symbols and index.
        PopupMenu popup = new PopupMenu(this, v);
        for (int i=0; i<symbols.length; i++)
            popup.getMenu().add(0, i, 0, symbols[i]);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    int newValueIndex = item.getItemId();

                    // Attendance keys store the mapped symbol index and update the label; -1
                    // (None) is only reachable in the second slots.
                    if (key.equals("attendanceAbsent1")) {
                        absentSymbolIndex1 = index[newValueIndex];
                        absentSymbolView1.setText(symbolOptions[absentSymbolIndex1]);
                    }
                    else if (key.equals("attendanceAbsent2")) {
                        absentSymbolIndex2 = index[newValueIndex];
                        if (absentSymbolIndex2 == -1)
                            absentSymbolView2.setText(getString(R.string.None));
                        else absentSymbolView2.setText(symbolOptions[absentSymbolIndex2]);
                    }
                    else if (key.equals("attendanceTardy1")) {
                        tardySymbolIndex1 = index[newValueIndex];
                        tardySymbolView1.setText(symbolOptions[tardySymbolIndex1]);
                    }
                    else if (key.equals("attendanceTardy2")) {
                        tardySymbolIndex2 = index[newValueIndex];
                        if (tardySymbolIndex2 == -1)
                            tardySymbolView2.setText(getString(R.string.None));
                        else tardySymbolView2.setText(symbolOptions[tardySymbolIndex2]);
                    }
                    else if (key.equals("missing1")) {
                        // Grade slots are mapped back by comparing the chosen label with each
                        // localized string. The stored values are "MISSING", "None", "ABSENT" or
                        // "" for no grade.
                        if (symbols[newValueIndex].equals(getString(R.string.MissingValue))) {
                            gradeMissingValue = "MISSING";
                            missingSymbolView1.setText(getString(R.string.MissingValue));
                        }
                        if (symbols[newValueIndex].equals(getString(R.string.None))) {
                            gradeMissingValue = "None";
                            missingSymbolView1.setText(getString(R.string.None));
                        }
                        if (symbols[newValueIndex].equals(getString(R.string.AbsentValue))) {
                            gradeMissingValue = "ABSENT";
                            missingSymbolView1.setText(getString(R.string.AbsentValue));
                        }
                        if (symbols[newValueIndex].equals(getString(R.string.NoGradeText))) {
                            gradeMissingValue = "";
                            missingSymbolView1.setText(getString(R.string.NoGradeText));
                        }
                    } else {
                        if (symbols[newValueIndex].equals(getString(R.string.MissingValue))) {
                            gradeAbsentValue = "MISSING";
                            missingSymbolView2.setText(getString(R.string.MissingValue));
                        }
                        if (symbols[newValueIndex].equals(getString(R.string.None))) {
                            gradeAbsentValue = "None";
                            missingSymbolView2.setText(getString(R.string.None));
                        }
                        if (symbols[newValueIndex].equals(getString(R.string.AbsentValue))) {
                            gradeAbsentValue = "ABSENT";
                            missingSymbolView2.setText(getString(R.string.AbsentValue));
                        }
                        if (symbols[newValueIndex].equals(getString(R.string.NoGradeText))) {
                            gradeAbsentValue = "";
                            missingSymbolView2.setText(getString(R.string.NoGradeText));
                        }
                    }

                    // Each pick is saved at once, which also rebuilds the rows and redraws the
                    // report.
                    saveCriteria();
                    return true;
                }
            });
        popup.show();
    }

    /**
     * Shows a six-item popup for a numeric criterion and saves the pick. The four count keys offer
     * 1 to 6 and store the item position plus one. Any other key offers percentages, mapped
     * through the grades table.
     */
    public void showNumberMenu (View v, final String key) {
        final String[] numbers;
        if (key.equals("AttendanceMissingInt") || key.equals("AttendanceTardyEquivalent") ||
                key.equals("AssignmentMissingInt") || key.equals("ImprovementNoteInt")){
            numbers = new String[6];
            numbers[0] = "1";
            numbers[1] = "2";
            numbers[2] = "3";
            numbers[3] = "4";
            numbers[4] = "5";
            numbers[5] = "6";
        }
        else {
            numbers = new String[6];
            numbers[0] = "75%";
            numbers[1] = "70%";
            numbers[2] = "65%";
            numbers[3] = "60%";
            numbers[4] = "55%";
            numbers[5] = "50%";
        }
        // Percent values in the same order as the percent labels, so item position 1 selects 70.
        final int[] grades = {75,70,65,60,55,50};

        PopupMenu popup = new PopupMenu(this, v);
        for (int i=0; i<numbers.length; i++)
            popup.getMenu().add(0, i, 0, numbers[i]);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    int newValueIndex = item.getItemId();

                    // Example: picking the third item (id 2) sets the absence threshold to 3.
                    if (key.equals("AttendanceMissingInt")) {
                        absenceThreshold = newValueIndex + 1;
                        Helpers.appendIntAndSetText(new StringBuilder(), absenceThreshold, "", absenceCountView);
                    }
                    else if (key.equals("AttendanceTardyEquivalent")) {
                        tardyEquivalent = newValueIndex + 1;
                        Helpers.appendIntAndSetText(new StringBuilder(), tardyEquivalent, "", tardyEquivalentView);
                    }
                    else if (key.equals("AssignmentMissingInt")) {
                        missingGradeCount = newValueIndex + 1;
                        Helpers.appendIntAndSetText(new StringBuilder(), missingGradeCount, "", missingCountView);
                    }
                    else if (key.equals("ImprovementNoteInt")) {
                        noteThreshold = newValueIndex + 1;
                        Helpers.appendIntAndSetText(new StringBuilder(), noteThreshold, "", noteCountView);
                    }
                    else {
                        // Any key other than the four count keys sets the grade percent threshold.
                        gradePercentThreshold = grades[newValueIndex];
                        Helpers.appendIntAndSetText(new StringBuilder(), gradePercentThreshold, "%", gradePercentView);
                    }
                    // Saving also rebuilds the current mode's rows, so the report reflects the new
                    // threshold at once.
                    saveCriteria();
                    return true;
                }
            });
        popup.show();
    }

    /**
     * Fills attendanceRows with every student whose weighted absences reach the threshold,
     * scanning each readable period's class list. It then fills attendanceSorted grouped by
     * advisor and period. Free users are limited to the first period.
     */
    public void buildAttendanceRows() {
        attendanceRowCount = 0;
        int periods = periodCount;
        if (!subscriptionActive && !premiumUnlocked) periods = 1;

        for (int i = 0; i< periods; i++) {   // Build attendanceRows
            // Class number combines year, term and period index. Year 3, term 2, period 0 gives
            // 30200.
            int classNum = currentYear * 10000 + currentTerm * 100 + i;
            String[] studentNumbers = Helpers.getPrefSplit("classStudentNames",
                    classNum, prefs, " , ", ",");
            // Each student takes four fields after the padding field. " ,F,L,N,X, " splits into
            // six parts, so (6-2)/4 = 1 student; the default " , " gives 0.
            int classSize = (studentNumbers.length - 2) / 4;

            for (int j = 0; j< classSize; j++) {
                int studentIndex = 1+4*j;
                // The student key joins the first three fields of the record. It is used both for
                // the per-class attendance data and for the yearly student record.
                String studentKey = studentNumbers[studentIndex]
                        + studentNumbers[studentIndex+1] + studentNumbers[studentIndex+2];
                String studentData = Helpers.getPrefStringKeyed("attendance", classNum, studentKey,
                        prefs, " ,");

                String[] attendanceDataSet = studentData.split(",");
                int absent = 0, tardy = 0;
                // The first and last split parts are padding, so only the inner entries are
                // counted. The default " ," splits into one part, which gives no iterations and
                // zero counts.
                for (int a = 0; a<attendanceDataSet.length-2; a++) {
                    // Entries are compared with the stored codes at the chosen symbol positions,
                    // not with the display labels. A second slot of -1 is skipped.
                    if (attendanceDataSet[a+1].equals(attendanceCodes[absentSymbolIndex1])) absent++;
                    if ((absentSymbolIndex2 != -1) &&
                            attendanceDataSet[a+1].equals(attendanceCodes[absentSymbolIndex2])) absent++;
                    if (attendanceDataSet[a+1].equals(attendanceCodes[tardySymbolIndex1])) tardy++;
                    if ((tardySymbolIndex2 != -1) &&
                            attendanceDataSet[a+1].equals(attendanceCodes[tardySymbolIndex2])) tardy++;
                }
                // Tardies convert to absences by integer division. With 1 absence, 5 tardies and
                // an equivalent of 2, the total is 1 + 5/2 = 3, which meets a threshold of 3.
                if (absent + tardy/tardyEquivalent >= absenceThreshold) {
                    // Field 10 of the student's record for the year supplies the advisor name kept
                    // in column 5.
                    String pref = prefs.getString(("year" + currentYear) + studentKey, " , ");
                    String[] studentData2 = pref.split(",");
                    attendanceRows[attendanceRowCount][0] = studentNumbers[studentIndex];
                    attendanceRows[attendanceRowCount][1] = studentNumbers[studentIndex+1];
                    attendanceRows[attendanceRowCount][2] = periodNames[i];
                    attendanceRows[attendanceRowCount][3] = ""+absent;
                    attendanceRows[attendanceRowCount][4] = ""+tardy;
                    attendanceRows[attendanceRowCount][5] = studentData2[10];
                    attendanceRowCount++;
                }
            }
        }

        // Builds the advisor-ordered copy. For each listed advisor, and each period in order,
        // matching rows are copied and marked written.
        boolean[] written = new boolean[attendanceRowCount];    // generate sorted table
        for (int i = 0; i < attendanceRowCount; i++) written[i] = false;
        int sortedIndex = 0;
        for (int i = 0; i < advisorCount; i++) {
            for (int j = 0; j < periods; j++) {
                for (int k = 0; k < attendanceRowCount; k++) {
                    if (attendanceRows[k][5].equals(advisorNames[i]) &&
                            attendanceRows[k][2].equals(periodNames[j])) {
                        attendanceSorted[sortedIndex][0] = attendanceRows[k][0];
                        attendanceSorted[sortedIndex][1] = attendanceRows[k][1];
                        attendanceSorted[sortedIndex][2] = attendanceRows[k][2];
                        attendanceSorted[sortedIndex][3] = attendanceRows[k][3];
                        attendanceSorted[sortedIndex][4] = attendanceRows[k][4];
                        attendanceSorted[sortedIndex][5] = attendanceRows[k][5];
                        written[k] = true;
                        sortedIndex++;
                    }
                }
            }
        }
        // Rows not yet copied, whose advisor is empty or not in the list, are appended in their
        // original order. The sorted table therefore holds exactly attendanceRowCount rows.
        for (int i = 0; i < attendanceRowCount; i++) {
            if (!written[i]) {
                attendanceSorted[sortedIndex][0] = attendanceRows[i][0];
                attendanceSorted[sortedIndex][1] = attendanceRows[i][1];
                attendanceSorted[sortedIndex][2] = attendanceRows[i][2];
                attendanceSorted[sortedIndex][3] = attendanceRows[i][3];
                attendanceSorted[sortedIndex][4] = attendanceRows[i][4];
                attendanceSorted[sortedIndex][5] = attendanceRows[i][5];
                sortedIndex++;
            }
        }
    }

    /**
     * Fills gradeRows with students who have enough missing grades or a low average, for each
     * readable period. It then fills gradeSorted in advisor and period order. Free users are
     * limited to the first period.
     */
    public void buildGradeRows() {
        int periods = periodCount;
        if (!subscriptionActive && !premiumUnlocked) periods = 1;
        gradeRowCount = 0;

        for (int i = 0; i< periods; i++) {   // Build gradeRows
            int classNum = currentYear * 10000 + currentTerm * 100 + i;
            String[] studentNumbers = Helpers.getPrefSplit("classStudentNames", classNum, prefs, " , ", ",");
            int classSize = (studentNumbers.length - 2) / 4;

            for (int j = 0; j< classSize; j++) {
                int studentIndex = 1+4*j;
                String studentKey = studentNumbers[studentIndex]
                        + studentNumbers[studentIndex+1] + studentNumbers[studentIndex+2];
                // Assignment grade cells come from the "as" data for this class and student, with
                // " ," as the default.
                String studentData = Helpers.getPrefStringKeyed("as", classNum, studentKey,
                        prefs, " ,");
                String[] assignmentDataSet = studentData.split(",");
                // The average comes from GradeCalculator over a fixed window, from a set start
                // instant to a fixed offset past the current time. It is truncated to an int.
                GradeCalculator calculator = new GradeCalculator();
                long startDate = 1451635200000L;    // January 1, 2016
                long endDate = System.currentTimeMillis() + 7776000000L;
                int average = (int)calculator.computeAverage(this, studentKey, classNum,
                        startDate, endDate);

                // Counts cells equal to the missing value, plus cells equal to the second value
                // unless that is "None". Padding parts are skipped as in the attendance count.
                int missing = 0;
                for (int a = 0; a<assignmentDataSet.length-2; a++) {
                    if (assignmentDataSet[a+1].equals(gradeMissingValue)) missing++;
                    if (!gradeAbsentValue.equals("None") &&
                            assignmentDataSet[a+1].equals(gradeAbsentValue)) missing++;
                }
                // Either trigger lists the student. For example, 1 missing with a 2-missing rule
                // but a 65 average under a 70 threshold is listed. An average of -1 fails the
                // second test.
                if ((missing >= missingGradeCount) ||
                        (average <= gradePercentThreshold && average >= 0)) {
                    String pref = prefs.getString(("year" + currentYear) + studentKey, " , ");
                    String[] studentData2 = pref.split(",");
                    gradeRows[gradeRowCount][0] = studentNumbers[studentIndex];
                    gradeRows[gradeRowCount][1] = studentNumbers[studentIndex+1];
                    gradeRows[gradeRowCount][2] = periodNames[i];
                    gradeRows[gradeRowCount][3] = ""+missing;
                    // An average of -1 is shown as "---"; other averages get a percent sign.
                    if (average == -1) gradeRows[gradeRowCount][4] = "---";
                    else gradeRows[gradeRowCount][4] = average+"%";
                    gradeRows[gradeRowCount][5] = studentData2[10];
                    gradeRowCount++;
                }
            }
        }

        // Sorted copy for the advisor PDF: listed advisors first, by period, then the remaining
        // rows in original order.
        boolean[] written = new boolean[gradeRowCount];    // generate sorted table
        for (int i = 0; i < gradeRowCount; i++) written[i] = false;
        int sortedIndex = 0;
        for (int i = 0; i < advisorCount; i++) {
            for (int j = 0; j < periods; j++) {
                for (int k = 0; k < gradeRowCount; k++) {
                    if (gradeRows[k][5].equals(advisorNames[i]) &&
                            gradeRows[k][2].equals(periodNames[j])) {
                        gradeSorted[sortedIndex][0] = gradeRows[k][0];
                        gradeSorted[sortedIndex][1] = gradeRows[k][1];
                        gradeSorted[sortedIndex][2] = gradeRows[k][2];
                        gradeSorted[sortedIndex][3] = gradeRows[k][3];
                        gradeSorted[sortedIndex][4] = gradeRows[k][4];
                        gradeSorted[sortedIndex][5] = gradeRows[k][5];
                        written[k] = true;
                        sortedIndex++;
                    }
                }
            }
        }
        for (int i = 0; i < gradeRowCount; i++) {
            if (!written[i]) {
                gradeSorted[sortedIndex][0] = gradeRows[i][0];
                gradeSorted[sortedIndex][1] = gradeRows[i][1];
                gradeSorted[sortedIndex][2] = gradeRows[i][2];
                gradeSorted[sortedIndex][3] = gradeRows[i][3];
                gradeSorted[sortedIndex][4] = gradeRows[i][4];
                gradeSorted[sortedIndex][5] = gradeRows[i][5];
                sortedIndex++;
            }
        }
    }

    /**
     * Fills noteRows with students whose count of improvement notes meets noteThreshold, for each
     * readable period. It then fills noteSorted in advisor and period order.
     */
    public void buildNoteRows() {
        int periods = periodCount;
        if (!subscriptionActive && !premiumUnlocked) periods = 1;
        noteRowCount = 0;

        for (int i = 0; i< periods; i++) {   // Build noteRows
            int classNum = currentYear * 10000 + currentTerm * 100 + i;
            String[] studentNumbers = Helpers.getPrefSplit("classStudentNames", classNum, prefs, " , ", ",");
            int classSize = (studentNumbers.length - 2) / 4;

            for (int j = 0; j< classSize; j++) {
                int studentIndex = 1+4*j;
                String studentKey = studentNumbers[studentIndex]
                        + studentNumbers[studentIndex+1] + studentNumbers[studentIndex+2];
                String studentData = Helpers.getPrefStringKeyed("sNotes", classNum, studentKey,
                        prefs, " , ");
                String[] noteDataSet = studentData.split(",");

                // Notes are stored as three fields each after the padding field, and a note counts
                // when its third field is "N". " ,a,b,N,c,d,P, " splits into eight parts, giving
                // (8-2)/3 = 2 notes, of which the first counts.
                int numberOfNotes = (noteDataSet.length-2)/3;
                int noteCount = 0;
                for (int a = 0; a < numberOfNotes; a++) {
                    if (noteDataSet[1 + a * 3 + 2].equals("N")) noteCount++;
                }
                // Writes each student's note count to the error log.
                Log.e("TAPRO33", "notes: "+studentNumbers[studentIndex]+" - "+noteCount);
                // Students at or above the threshold are recorded with the count in column 3 and
                // the advisor from field 10.
                if (noteCount >= noteThreshold) {
                    String pref = prefs.getString(("year" + currentYear) + studentKey, " , ");
                    String[] studentData2 = pref.split(",");
                    noteRows[noteRowCount][0] = studentNumbers[studentIndex];
                    noteRows[noteRowCount][1] = studentNumbers[studentIndex+1];
                    noteRows[noteRowCount][2] = periodNames[i];
                    noteRows[noteRowCount][3] = ""+noteCount;
                    noteRows[noteRowCount][5] = studentData2[10];
                    noteRowCount++;
                }
            }
        }

        // Sorted copy for the notes advisor PDF, built the same way as the attendance and grade
        // copies.
        boolean[] written = new boolean[noteRowCount];    // generate sorted table
        for (int i = 0; i < noteRowCount; i++)
            written[i] = false;
        int sortedIndex = 0;
        for (int i = 0; i < advisorCount; i++) {
            for (int j = 0; j < periods; j++) {
                for (int k = 0; k < noteRowCount; k++) {
                    if (noteRows[k][5].equals(advisorNames[i]) &&
                            noteRows[k][2].equals(periodNames[j])) {
                        noteSorted[sortedIndex][0] = noteRows[k][0];
                        noteSorted[sortedIndex][1] = noteRows[k][1];
                        noteSorted[sortedIndex][2] = noteRows[k][2];
                        noteSorted[sortedIndex][3] = noteRows[k][3];
                        noteSorted[sortedIndex][4] = noteRows[k][4];
                        noteSorted[sortedIndex][5] = noteRows[k][5];
                        written[k] = true;
                        sortedIndex++;
                    }
                }
            }
        }
        for (int i = 0; i < noteRowCount; i++) {
            if (!written[i]) {
                noteSorted[sortedIndex][0] = noteRows[i][0];
                noteSorted[sortedIndex][1] = noteRows[i][1];
                noteSorted[sortedIndex][2] = noteRows[i][2];
                noteSorted[sortedIndex][3] = noteRows[i][3];
                noteSorted[sortedIndex][4] = noteRows[i][4];
                noteSorted[sortedIndex][5] = noteRows[i][5];
                sortedIndex++;
            }
        }
    }

    /**
     * Keeps the current mode and view across recreation; onRestoreInstanceState reads them back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("mode", mode);
        savedInstanceState.putString("viewType", viewType);
    }

    /**
     * Runs after onCreate, so the restored mode and view replace the intent's mode and the default
     * class view. It then redraws with the row tables onCreate already built.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mode = savedInstanceState.getString("mode");
            viewType = savedInstanceState.getString("viewType");
            // Reapplies the tab highlight for the restored mode, always using the toolbar accent
            // color.
            if (mode.equals("Attendance")) {
                getSupportActionBar().setTitle(getString(R.string.AtRiskAttendance));
                attendanceIcon.setColorFilter(ContextCompat.getColor(this,
                        R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                gradesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(grayColor);
                notesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(grayColor);
            }
            else if (mode.equals("Grades")) {
                getSupportActionBar().setTitle(getString(R.string.AtRiskGrades));
                attendanceIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(grayColor);
                gradesIcon.setColorFilter(ContextCompat.getColor(this,
                        R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                notesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(grayColor);
            }
            else {
                getSupportActionBar().setTitle(getString(R.string.AtRiskNotes));
                attendanceIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                attendanceLabel.setTextColor(grayColor);
                gradesIcon.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
                gradesLabel.setTextColor(grayColor);
                notesIcon.setColorFilter(ContextCompat.getColor(this,
                        R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
                notesLabel.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }

            // Reapplies the class/advisor tab state: accent text and underline on the chosen tab,
            // gray text and a transparent underline on the other.
            if (viewType.equals("class")) {
                byClassView.setTextColor(ContextCompat.getColor(this,
                        R.color.ToolBarColor));
                byClassIndicator.setBackgroundColor(ContextCompat.getColor(this,
                        R.color.ToolBarColor));
                byAdvisorView.setTextColor(grayColor);
                byAdvisorIndicator.setBackgroundColor(0x00000000);
            }
            else {
                byClassView.setTextColor(grayColor);
                byClassIndicator.setBackgroundColor(0x00000000);
                byAdvisorView.setTextColor(ContextCompat.getColor(this,
                        R.color.ToolBarColor));
                byAdvisorIndicator.setBackgroundColor(ContextCompat.getColor(this,
                        R.color.ToolBarColor));
            }

            // Redraws so the report and shownAdvisors match the restored mode and view.
            refreshCriteriaView();
        }
    }

    /**
     * Renders reportHtml to a PDF under the app's external files directory and opens it in a PDF
     * viewer. The file name follows the mode and view, so each of the six reports overwrites only
     * its own file. Rendering happens in an off-screen WebView whose picture listener waits for
     * the page to finish before printing.
     */
    public void generatePdf() {
        final String filePath;
        if (mode.equals("Attendance")) {
            if (viewType.equals("class"))
                filePath = "AtRiskAttendanceReportByClass.pdf";
            else filePath = "AtRiskAttendanceReportByAdvisor.pdf";
        }
        else if (mode.equals("Grades")) {
            if (viewType.equals("class"))
                filePath = "AtRiskGradeReportByClass.pdf";
            else filePath = "AtRiskGradeReportByAdvisor.pdf";
        }
        else {
            if (viewType.equals("class"))
                filePath = "AtRiskNoteReportByClass.pdf";
            else filePath = "AtRiskNoteReportByAdvisor.pdf";
        }
        // Any earlier file of the same name is deleted first, so an existing file is not mistaken
        // for the new output.
        final File pdf = new File(getExternalFilesDir(null)+"/PDF/AtRisk/"+filePath);
        if (pdf.exists())
            pdf.delete();
        // The WebView is laid out at 1000 by 1400 pixels without being attached to the window.
        // Content taller than 1400 triggers the shrink step below.
        final int maxHeight = 1400;
        final int maxWidth = 1000;
        final WebView webView = new WebView(this);
        webView.layout(0, 0, maxWidth, maxHeight);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Loads the report HTML with a fixed base URL.
        webView.loadDataWithBaseURL("http://www.gradebook.example", reportHtml, "text/html", "utf-8", null);
        webView.setPictureListener(new WebView.PictureListener() {
            // Makes sure the shrink step runs at most once. The next picture after shrinking
            // always falls through to printing.
            boolean initialScaleApplied = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // Pictures arrive while loading. The listener acts only when progress is 100 and
                // the content has a height.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // Tall content is shrunk once. The initial scale comes from
                    // Helpers.webViewScaledOffset with the height limit times 100. Overview and
                    // wide viewport are turned off so that scale applies, and the view is
                    // invalidated to produce a new picture.
                    if( view.getContentHeight() > maxHeight && !initialScaleApplied) {
                        initialScaleApplied=true;
                        int pdfShrinkRatio = Helpers.webViewScaledOffset(view, maxHeight*100, 1);
                        view.setInitialScale(pdfShrinkRatio);
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                    }
                    else {
                        // The listener is removed before printing so later pictures cannot start a
                        // second print of the same file.
                        view.setPictureListener(null);

                        Activity activity = AtRiskStudents.this;
                        // Prints the WebView to the external files directory at the relative PDF
                        // path. The viewer is opened only when the callback reports ready.
                        android.print.PdfPrint.print(activity, webView,
                                activity.getExternalFilesDir(null), "/PDF/AtRisk/"+filePath, false, new PdfSaveCallback() {

                                    @Override
                                    public void onReady(String path) {
                                        // The file is shared through FileProvider. The authority
                                        // is the package name plus ".provider", which must match
                                        // the provider declared for this app.
                                        Uri uriForFile = FileProvider.getUriForFile(AtRiskStudents.this,
                                                getApplicationContext().getPackageName() + ".provider", pdf);
                                        hasAdobeReader = false;
                                        hasGooglePdfViewer = false;
                                        // Two specific PDF viewer packages are checked in order,
                                        // and the intent is pinned to the first one installed. If
                                        // neither is found, the system chooses a viewer for the
                                        // PDF type.
                                        try {
                                            getPackageManager().getApplicationInfo("com.adobe.reader", 0);
                                            hasAdobeReader = true;
                                        } catch (PackageManager.NameNotFoundException e) {
                                        }
                                        try {
                                            getPackageManager().getApplicationInfo("com.google.android.apps.pdfviewer", 0);
                                            hasGooglePdfViewer = true;
                                        } catch (PackageManager.NameNotFoundException e) {
                                        }
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(uriForFile, "application/pdf");
                                        if (hasAdobeReader) intent.setPackage("com.adobe.reader");
                                        else if (hasGooglePdfViewer) intent.setPackage("com.google.android.apps.pdfviewer");
                                        // Gives the receiving viewer read access to the content
                                        // URI, which it could not open otherwise.
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(intent);
                                    }
                                    @Override
                                    public void onError() { }
                                });
                    }
                }
            }
        });

    }

    /**
     * Inflates the menu holding the PDF and tips items; onPrepareOptionsMenu tints their icons.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_at_risk, menu);
        return true;
    }

    /**
     * Handles the toolbar items. Home finishes the screen. PDF builds HTML for the current mode
     * and view from the same row tables as the screen, stores it in reportHtml and calls
     * generatePdf. Tips shows or hides the help layer. Every path ends with the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        if (item.getItemId() == R.id.PDF) {
            if (mode.equals("Attendance")){
                if (viewType.equals("class")){
                    StringBuilder rowBuilder = new StringBuilder();
                    // Starts the HTML with the localized report title and the style block from
                    // reportStyle. The Helpers builder calls assemble each piece and add it to
                    // rowBuilder.
                    rowBuilder.append(Helpers.appendStudentAndFlush(this,
                            R.string.AtRiskAttendanceReport, Helpers.newBuilderWith("<body style='margin:60;'>"),
                            "<BR><BR>", rowBuilder).append("<html><head>").append(reportStyle()).append("</head>").toString());
                    // Free users get the watermark block, styled by the watermark class in
                    // reportStyle.
                    if (!premiumUnlocked && !subscriptionActive) {
                        Helpers.appendStudentFlush(this, R.string.WaterMarkText,
                                Helpers.newBuilderWith("<div class = \"watermark\">"), "</div>", rowBuilder);
                    }

                    // Loops over all period slots. For free users only the first period has rows,
                    // so later periods add nothing.
                    int periods = periodCount;
                    for (int i = 0; i < periods; i++) {
                        int index = 0;
                        for (int j = 0; j < attendanceRowCount; j++) {
                            if (attendanceRows[j][2].equals(periodNames[i])) {
                                // Each period's table, period header and column header row are
                                // written when its first matching student is met, so periods
                                // without rows produce no table.
                                if (index == 0) {
                                    rowBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
                                    rowBuilder.append("<th class=\"roundLR\" colspan=\"3\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + periodNames[i] + "</th>");
                                    rowBuilder.append("<TR BGCOLOR=\"#919191\">");
                                    StringBuilder tempBuilder = new StringBuilder();
                                    Helpers.appendThree(tempBuilder, "<TD><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>", "&nbsp");
                                    tempBuilder = Helpers.appendStudentAndFlush(this, R.string.UseName, tempBuilder, "</TD>", rowBuilder);
                                    Helpers.appendThree(tempBuilder, "<TD><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>", "&nbsp");
                                    tempBuilder = Helpers.appendStudentAndFlush(this, R.string.Absences, tempBuilder, "&nbsp</TD>", rowBuilder);
                                    Helpers.appendThree(tempBuilder, "<TD><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>", "&nbsp");
                                    Helpers.appendStudentFlush(this, R.string.Tardies, tempBuilder, "&nbsp</TD></TR>", rowBuilder);
                                }
                                // Alternates two light row shades. index, as returned by
                                // appendAndAddInts, sets the shade for the next row.
                                String background;
                                if (index % 2 == 0) background = "BGCOLOR=\"#F5F5F5\"";
                                else background = "BGCOLOR=\"#EBEBEB\"";
                                StringBuilder builder;
                                builder = Helpers.newBuilderFive("<TR ", background, "><TD>", "<FONT SIZE=3>", "&nbsp");
                                builder.append(attendanceRows[j][0]).append(" ");
                                builder = Helpers.appendFlushNewBuilder(builder, attendanceRows[j][1], "&nbsp</TD>", rowBuilder, "<TD align=\"center\">");
                                builder.append("<FONT SIZE=3>");
                                builder = Helpers.appendFlushNewBuilder(builder, attendanceRows[j][3], "</TD>", rowBuilder, "<TD align=\"center\">");
                                builder.append("<FONT SIZE=3>");
                                index = Helpers.appendAndAddInts(builder, attendanceRows[j][4], "</TD></TR>", rowBuilder, index, 1);
                            }
                        }
                        // The table is closed only when one was opened for this period.
                        if (index > 0) rowBuilder.append("</TABLE><br>");
                    }
                    reportHtml = rowBuilder.toString();
                    generatePdf();
                }
                else {
                    // Attendance by advisor: one table per entry in shownAdvisors from the last
                    // on-screen redraw, filled from attendanceSorted so students appear in period
                    // order within each advisor.
                    StringBuilder rowBuilder = new StringBuilder();
                    rowBuilder.append(Helpers.appendStudentAndFlush(this,
                            R.string.AtRiskAttendanceReport, Helpers.newBuilderWith("<body style='margin:60;'>"),
                            "<BR><BR>", rowBuilder).append("<html><head>").append(reportStyle()).append("</head>").toString());
                    if (!premiumUnlocked && !subscriptionActive) {
                        Helpers.appendStudentFlush(this, R.string.WaterMarkText,
                                Helpers.newBuilderWith("<div class = \"watermark\">"), "</div>", rowBuilder);
                    }

                    for (int i = 0; i < shownAdvisorCount; i++) {
                        rowBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
                        // An empty shownAdvisors entry marks the no-advisor group and is printed
                        // with the localized no-advisor label.
                        if (shownAdvisors[i].equals(""))
                            Helpers.appendStudentFlush(this, R.string.NoAdvisor,
                                    Helpers.newBuilderPair("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">",
                                    "<FONT SIZE=3>"), "</th>", rowBuilder);
                        else {
                            Helpers.appendTwoAndCopy(Helpers.newBuilderPair("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">",
                                    "<FONT SIZE=3>"), shownAdvisors[i], "</th>", rowBuilder);
                        }

                        // Header row with four columns: name, period, absences and tardies. The
                        // four-column span of the advisor header matches this.
                        rowBuilder.append(Helpers.appendAndNewBuilder(rowBuilder,
                                Helpers.appendAndNewBuilder(rowBuilder, "<TR>", "<TD ", "BGCOLOR=\"#919191\"",
                                        "><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>")
                                        .append(getString(R.string.UseName)).append("</TD>").toString(),
                                "<TD ", "BGCOLOR=\"#919191\"", "><FONT COLOR = \"FFFFFF\">")
                                .append("<FONT SIZE=3>").append("&nbsp")
                                .append(getString(R.string.Period)).append("&nbsp</TD>").toString());
                        StringBuilder rowBuilder2 = new StringBuilder();
                        rowBuilder2.append("<TD ");
                        rowBuilder2.append("BGCOLOR=\"#919191\"");
                        Helpers.appendThree(rowBuilder2, "><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>", "&nbsp");
                        rowBuilder2 = Helpers.appendStudentAndFlush(this, R.string.Absences, rowBuilder2, "&nbsp</TD>", rowBuilder);
                        Helpers.appendFour(rowBuilder2, "<TD ", "BGCOLOR=\"#919191\"", "><FONT COLOR = \"FFFFFF\">",
                                "<FONT SIZE=3>");
                        rowBuilder.append(rowBuilder2.append("&nbsp")
                                .append(getString(R.string.Tardies))
                                .append("&nbsp</TD></TR>").toString());

                        // Rows are chosen from the sorted table by advisor name, and the row
                        // shading restarts for each advisor's table.
                        int index = 0;
                        for (int j = 0; j < attendanceRowCount; j++) {
                            if (shownAdvisors[i].equals(attendanceSorted[j][5])) {
                                String background;
                                if (index % 2 == 0) background = "BGCOLOR=\"#F5F5F5\"";
                                else background = "BGCOLOR=\"#EBEBEB\"";
                                StringBuilder builder;
                                builder = Helpers.newBuilderFive("<TR ", background, "><TD>", "<FONT SIZE=3>", "&nbsp");
                                builder.append(attendanceSorted[j][0]).append(" ");
                                builder = Helpers.appendFlushNewBuilder(builder, attendanceSorted[j][1], "&nbsp</TD>", rowBuilder, "<TD>");
                                builder.append("<FONT SIZE=3>").append("&nbsp");
                                builder = Helpers.appendFlushNewBuilder(builder, attendanceSorted[j][2], "&nbsp</TD>", rowBuilder, "<TD align=\"center\">");
                                builder.append("<FONT SIZE=3>");
                                builder = Helpers.appendFlushNewBuilder(builder, attendanceSorted[j][3], "</TD>", rowBuilder, "<TD  align=\"center\">");
                                builder.append("<FONT SIZE=3>");
                                index = Helpers.appendAndAddInts(builder, attendanceSorted[j][4], "</TD></TR>", rowBuilder, index, 1);
                            }
                        }
                        rowBuilder.append("</TABLE><br>");
                    }
                    reportHtml = rowBuilder.toString();
                    generatePdf();
                }
            }
            else if (mode.equals("Grades")){
                // Grades by class: one three-column table per period that has flagged students
                // (name, missing count, grade), written in gradeRows order.
                if (viewType.equals("class")){
                    StringBuilder rowBuilder = new StringBuilder();
                    rowBuilder.append(Helpers.appendStudentAndFlush(this,
                            R.string.AtRiskGradeReport, Helpers.newBuilderWith("<body style='margin:60;'>"),
                            "<BR><BR>", rowBuilder).append("<html><head>").append(reportStyle()).append("</head>").toString());
                    if (!premiumUnlocked && !subscriptionActive) {
                        Helpers.appendStudentFlush(this, R.string.WaterMarkText,
                                Helpers.newBuilderWith("<div class = \"watermark\">"), "</div>", rowBuilder);
                    }

                    int periods = periodCount;
                    for (int i = 0; i < periods; i++) {
                        int index = 0;
                        for (int j = 0; j < gradeRowCount; j++) {
                            if (periodNames[i].equals(gradeRows[j][2])) {
                                String background;
                                if (index % 2 == 0) background = "BGCOLOR=\"#F5F5F5\"";
                                else background = "BGCOLOR=\"#EBEBEB\"";
                                // The period header and column headers are written before the
                                // first student of the period.
                                if (index == 0) {
                                    rowBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
                                    StringBuilder tempBuilder = Helpers.appendFlushNewBuilder(new StringBuilder()
                                            .append("<th class=\"roundLR\" colspan=\"3\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">")
                                            .append("<FONT SIZE=3>"), periodNames[i], "</th>", rowBuilder, "<TR><TD ");
                                    Helpers.appendThree(tempBuilder, "BGCOLOR=\"#919191\"", "><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>");
                                    tempBuilder = Helpers.appendStudentAndFlush(this, R.string.UseName, tempBuilder, "</TD>", rowBuilder);
                                    Helpers.appendFour(tempBuilder, "<TD ", "BGCOLOR=\"#919191\"", "><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>");
                                    rowBuilder.append(Helpers.appendAndNewBuilder(rowBuilder,
                                            tempBuilder.append("&nbsp")
                                                    .append(getString(R.string.AtRiskNumberMissing))
                                                    .append("&nbsp</TD>").toString(), "<TD ", "BGCOLOR=\"#919191\"",
                                            "><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>").append("&nbsp")
                                            .append(getString(R.string.Grade))
                                            .append("&nbsp</TD></TR>").toString());
                                }
                                StringBuilder builder;
                                builder = Helpers.newBuilderFive("<TR ", background, "><TD>", "<FONT SIZE=3>", "&nbsp");
                                builder.append(gradeRows[j][0]).append(" ");
                                builder = Helpers.appendFlushNewBuilder(builder, gradeRows[j][1], "&nbsp</TD>", rowBuilder, "<TD align=\"center\">");
                                builder.append("<FONT SIZE=3>");
                                builder = Helpers.appendFlushNewBuilder(builder, gradeRows[j][3], "</TD>", rowBuilder, "<TD align=\"center\">");
                                builder.append("<FONT SIZE=3>");
                                index = Helpers.appendAndAddInts(builder, gradeRows[j][4], "</TD></TR>", rowBuilder, index, 1);
                            }
                        }
                        if (index > 0) rowBuilder.append("</TABLE><br>");
                    }
                    reportHtml = rowBuilder.toString();
                    generatePdf();
                }
                else {
                    // Grades by advisor: one four-column table per shown advisor (name, period,
                    // missing count, grade), filled from gradeSorted.
                    StringBuilder rowBuilder = new StringBuilder();
                    rowBuilder.append(Helpers.appendStudentAndFlush(this,
                            R.string.AtRiskGradeReport, Helpers.newBuilderWith("<body style='margin:60;'>"),
                            "<BR><BR>", rowBuilder).append("<html><head>").append(reportStyle()).append("</head>").toString());
                    if (!premiumUnlocked && !subscriptionActive) {
                        Helpers.appendStudentFlush(this, R.string.WaterMarkText,
                                Helpers.newBuilderWith("<div class = \"watermark\">"), "</div>", rowBuilder);
                    }

                    for (int i = 0; i < shownAdvisorCount; i++) {
                        rowBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
                        if (shownAdvisors[i].equals(""))
                            Helpers.appendStudentFlush(this, R.string.NoAdvisor,
                            Helpers.newBuilderPair("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">",
                                    "<FONT SIZE=3>"), "</th>", rowBuilder);
                        else {
                            Helpers.appendTwoAndCopy(Helpers.newBuilderPair("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">",
                                    "<FONT SIZE=3>"), shownAdvisors[i], "</th>", rowBuilder);
                        }

                        // Header row: name, period, number missing and grade, each in a gray cell
                        // with white text.
                        StringBuilder rowBuilder2 = Helpers.appendStudentAndFlush(this, R.string.UseName,
                                Helpers.newBuilderFour("<TR><TD ", "BGCOLOR=\"#919191\"", "><FONT COLOR = \"FFFFFF\">",
                                        "<FONT SIZE=3>"), "</TD>", rowBuilder);
                        Helpers.appendFour(rowBuilder2, "<TD ", "BGCOLOR=\"#919191\"", "><FONT COLOR = \"FFFFFF\">",
                                "<FONT SIZE=3>");
                        rowBuilder2 = Helpers.appendStudentAndFlush(this, R.string.Period, rowBuilder2, "</TD>", rowBuilder);
                        Helpers.appendFour(rowBuilder2, "<TD ", "BGCOLOR=\"#919191\"", "><FONT COLOR = \"FFFFFF\">",
                                "<FONT SIZE=3>");
                        rowBuilder.append(Helpers.appendAndNewBuilder(rowBuilder,
                                rowBuilder2.append("&nbsp")
                                        .append(getString(R.string.AtRiskNumberMissing))
                                        .append("&nbsp</TD>").toString(), "<TD ", "BGCOLOR=\"#919191\"",
                                "><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>").append("&nbsp")
                                .append(getString(R.string.Grade))
                                .append("&nbsp</TD></TR>").toString());

                        int index = 0;
                        for (int j = 0; j < gradeRowCount; j++) {
                            if (shownAdvisors[i].equals(gradeSorted[j][5])) {
                                String background;
                                if (index % 2 == 0) background = "BGCOLOR=\"#F5F5F5\"";
                                else background = "BGCOLOR=\"#EBEBEB\"";
                                StringBuilder builder;
                                builder = Helpers.newBuilderFive("<TR ", background, "><TD>", "<FONT SIZE=3>", "&nbsp");
                                builder.append(gradeSorted[j][0]).append(" ");
                                builder = Helpers.appendFlushNewBuilder(builder, gradeSorted[j][1], "&nbsp</TD>", rowBuilder, "<TD>");
                                builder.append("<FONT SIZE=3>").append("&nbsp");
                                builder = Helpers.appendFlushNewBuilder(builder, gradeSorted[j][2], "&nbsp</TD>", rowBuilder, "<TD align=\"center\">");
                                builder.append("<FONT SIZE=3>");
                                builder = Helpers.appendFlushNewBuilder(builder, gradeSorted[j][3], "</TD>", rowBuilder, "<TD align=\"center\">");
                                builder.append("<FONT SIZE=3>");
                                index = Helpers.appendAndAddInts(builder, gradeSorted[j][4], "</TD></TR>", rowBuilder, index, 1);
                            }
                        }
                        rowBuilder.append("</TABLE><br>");
                    }
                    reportHtml = rowBuilder.toString();
                    generatePdf();
                }
            }
            else {
                // Notes by class: one two-column table per period with flagged students (name and
                // improvement-note count), even though the period header spans three columns.
                if (viewType.equals("class")){
                    StringBuilder rowBuilder = new StringBuilder();
                    rowBuilder.append(Helpers.appendStudentAndFlush(this,
                            R.string.AtRiskNoteReport, Helpers.newBuilderWith("<body style='margin:60;'>"),
                            "<BR><BR>", rowBuilder).append("<html><head>").append(reportStyle()).append("</head>").toString());
                    if (!premiumUnlocked && !subscriptionActive) {
                        Helpers.appendStudentFlush(this, R.string.WaterMarkText,
                                Helpers.newBuilderWith("<div class = \"watermark\">"), "</div>", rowBuilder);
                    }

                    int periods = periodCount;
                    for (int i = 0; i < periods; i++) {
                        int index = 0;
                        for (int j = 0; j < noteRowCount; j++) {
                            if (noteRows[j][2].equals(periodNames[i])) {
                                if (index == 0) {
                                    rowBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
                                    rowBuilder.append("<th class=\"roundLR\" colspan=\"3\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + periodNames[i] + "</th>");
                                    rowBuilder.append("<TR BGCOLOR=\"#919191\">");
                                    StringBuilder tempBuilder = new StringBuilder();
                                    Helpers.appendThree(tempBuilder, "<TD><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>", "&nbsp");
                                    tempBuilder = Helpers.appendStudentAndFlush(this, R.string.UseName, tempBuilder, "</TD>", rowBuilder);
                                    Helpers.appendThree(tempBuilder, "<TD><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>", "&nbsp");
                                    Helpers.appendStudentFlush(this, R.string.ImprovementNotes, tempBuilder, "&nbsp</TD></TR>", rowBuilder);
                                }
                                String background;
                                if (index % 2 == 0) background = "BGCOLOR=\"#F5F5F5\"";
                                else background = "BGCOLOR=\"#EBEBEB\"";
                                StringBuilder builder;
                                builder = Helpers.newBuilderFive("<TR ", background, "><TD>", "<FONT SIZE=3>", "&nbsp");
                                builder.append(noteRows[j][0]).append(" ");
                                builder = Helpers.appendFlushNewBuilder(builder, noteRows[j][1], "&nbsp</TD>", rowBuilder, "<TD align=\"center\">");
                                builder.append("<FONT SIZE=3>");
                                index = Helpers.appendAndAddInts(builder, noteRows[j][3], "</TD></TR>", rowBuilder, index, 1);
                            }
                        }
                        if (index > 0) rowBuilder.append("</TABLE><br>");
                    }
                    reportHtml = rowBuilder.toString();
                    generatePdf();
                }
                else {
                    // Notes by advisor: one table per shown advisor with name, period and note
                    // count, filled from noteSorted.
                    StringBuilder rowBuilder = new StringBuilder();
                    rowBuilder.append(Helpers.appendStudentAndFlush(this,
                            R.string.AtRiskNoteReport, Helpers.newBuilderWith("<body style='margin:60;'>"),
                            "<BR><BR>", rowBuilder).append("<html><head>").append(reportStyle()).append("</head>").toString());
                    if (!premiumUnlocked && !subscriptionActive) {
                        Helpers.appendStudentFlush(this, R.string.WaterMarkText,
                                Helpers.newBuilderWith("<div class = \"watermark\">"), "</div>", rowBuilder);
                    }

                    for (int i = 0; i < shownAdvisorCount; i++) {
                        rowBuilder.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
                        if (shownAdvisors[i].equals(""))
                            Helpers.appendStudentFlush(this, R.string.NoAdvisor,
                                    Helpers.newBuilderPair("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">",
                                            "<FONT SIZE=3>"), "</th>", rowBuilder);
                        else {
                            Helpers.appendTwoAndCopy(Helpers.newBuilderPair("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\">",
                                    "<FONT SIZE=3>"), shownAdvisors[i], "</th>", rowBuilder);
                        }

                        rowBuilder.append(Helpers.appendAndNewBuilder(rowBuilder,
                                Helpers.appendAndNewBuilder(rowBuilder, "<TR>", "<TD ", "BGCOLOR=\"#919191\"",
                                        "><FONT COLOR = \"FFFFFF\">").append("<FONT SIZE=3>")
                                        .append(getString(R.string.UseName)).append("</TD>").toString(),
                                "<TD ", "BGCOLOR=\"#919191\"", "><FONT COLOR = \"FFFFFF\">")
                                .append("<FONT SIZE=3>").append("&nbsp")
                                .append(getString(R.string.Period)).append("&nbsp</TD>").toString());
                        StringBuilder rowBuilder2 = new StringBuilder();
                        rowBuilder2.append("<TD ");
                        rowBuilder2.append("BGCOLOR=\"#919191\"");
                        Helpers.appendThree(rowBuilder2, "><FONT COLOR = \"FFFFFF\">", "<FONT SIZE=3>", "&nbsp");
                        Helpers.appendStudentFlush(this, R.string.ImprovementNotes, rowBuilder2,
                                "&nbsp</TD></TR>", rowBuilder);

                        int index = 0;
                        for (int j = 0; j < noteRowCount; j++) {
                            if (shownAdvisors[i].equals(noteSorted[j][5])) {
                                String background;
                                if (index % 2 == 0) background = "BGCOLOR=\"#F5F5F5\"";
                                else background = "BGCOLOR=\"#EBEBEB\"";
                                StringBuilder builder;
                                builder = Helpers.newBuilderFive("<TR ", background, "><TD>", "<FONT SIZE=3>", "&nbsp");
                                builder.append(noteSorted[j][0]).append(" ");
                                builder = Helpers.appendFlushNewBuilder(builder, noteSorted[j][1], "&nbsp</TD>", rowBuilder, "<TD>");
                                builder.append("<FONT SIZE=3>").append("&nbsp");
                                builder = Helpers.appendFlushNewBuilder(builder, noteSorted[j][2], "&nbsp</TD>", rowBuilder, "<TD  align=\"center\">");
                                builder.append("<FONT SIZE=3>");
                                index = Helpers.appendAndAddInts(builder, noteSorted[j][3], "</TD></TR>", rowBuilder, index, 1);
                            }
                        }
                        rowBuilder.append("</TABLE><br>");
                    }
                    reportHtml = rowBuilder.toString();
                    generatePdf();
                }
            }
        }
        else if (item.getItemId() == R.id.TipsOverlay) {
            // The first selection adds a full-screen tips layer with a tutorial button on top of
            // the content. The next selection hides it with GONE and clears the flag.
            if (!tipsVisible) {
                tipsVisible = true;
                LinearLayout.LayoutParams tipsLayerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                tipsLayout = new LinearLayout(this);
                tipsLayout.setOrientation(LinearLayout.VERTICAL);
                tipsLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.TipScreenColor));
                // Tapping the layer is handled by a separate listener class given this activity.
                tipsLayout.setOnClickListener(new AtRiskHideListener(this));
                TextView tipsText = new TextView(this);
                tipsText.setText(getString(R.string.AtRiskTips));
                tipsText.setTextColor(0xffffffff);
                if (deviceType.equals("phone"))
                    tipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                else tipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
                // Below 900 dp the text uses small side padding; wider screens indent it by a
                // fifth of the width on each side.
                if (screenWidthDp < 900)
                    tipsLayout.setPadding(2*padUnit,12*padUnit,2*padUnit,padUnit);
                else
                    tipsLayout.setPadding(screenWidth/5,12*padUnit,screenWidth/5,padUnit);
                Button tutorial = new Button(this);
                tutorial.setText(getString(R.string.YouTubeTutorial));
                tutorial.setOnClickListener(new TutorialClickListener(this));
                tipsLayout.addView(tipsText);
                tipsLayout.addView(tutorial);
                // addContentView places the layer over the existing content without replacing it.
                addContentView(tipsLayout, tipsLayerParams);
            }
            else {
                tipsLayout.setVisibility(View.GONE);
                tipsVisible = false;
            }
        }
        // Home, PDF and tips all reach the superclass call, whatever was handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Tints both menu icons each time the menu is prepared: white in dark mode, dark gray
        // otherwise, matching the toolbar title.
        final MenuItem pdf = menu.findItem(R.id.PDF);
        final MenuItem tips = menu.findItem(R.id.TipsOverlay);
        if (darkMode) {
            pdf.getIcon().setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
            tips.getIcon().setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
        }
        else {
            pdf.getIcon().setColorFilter(0xff444444, PorterDuff.Mode.MULTIPLY);
            tips.getIcon().setColorFilter(0xff444444, PorterDuff.Mode.MULTIPLY);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns the CSS block placed in each report's head. roundLR rounds the top corners of the
     * colored table headers. The watermark class places large faint centered text behind the
     * content for free users.
     */
    public String reportStyle() {
        StringBuilder builder = new StringBuilder();
        builder.append("<style>\n");
        builder.append("th.straight {color: #FFFFFF;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n" +
                "color: #FFFFFF}\n" +
                "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n");
        // The watermark is absolutely positioned with low opacity and z-index 0, so it overlays
        // the page without hiding the tables.
        builder.append(".watermark {\n"+
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}");
        builder.append("</style>\n\n");
        return builder.toString();
    }
}
