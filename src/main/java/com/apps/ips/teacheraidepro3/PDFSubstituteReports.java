/*
 * Builds a screen for one class where the user picks a day and which of three documents to
 * include, then turns them into a PDF. onCreate reads the caller's extras, derives classKey and
 * className, and wires three tappable rows: the date row opens a picker with a
 * SubstituteReportDateListener, the documents row opens a multi-choice dialog over checked, and
 * the create row calls createReport. createReport loads the page from buildReportHtml into an
 * off-screen WebView, prints it once loading completes and opens the file through FileProvider.
 * reportDate and checked are the state shared between the dialogs' listeners and the report
 * builder.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.dialogs.PdfSaveCallback;
import app.dialogs.PdfTextReportsDatePickerDialog;
import app.dialogs.ReportSelectionListener;
import app.dialogs.SubstituteReportDateListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Documents for a substitute teacher on one date, for one class: an attendance sheet of the
 * class's active students, the assignments due that day and the class note of that day. The
 * checked documents go into one HTML page that is written to PDF and opened in a viewer.
 */
public class PDFSubstituteReports extends AppCompatActivity {

    public int prefsMode = Context.MODE_PRIVATE;
    public SharedPreferences prefs;
    public String deviceType;
    public boolean darkMode = false;
    public float scale;
    public int spacing;
    public int currentYear;
    public int currentTerm;
    public int currentClass;
    public int classKey;
    public String className;
    public boolean isLicensed;
    public boolean hasSubscription;
    // start of the chosen day (00:00:01); SubstituteReportDateListener sets it
    public long reportDate;
    public TextView dateText;
    public TextView documentsText;
    // the documents offered, and which of them go into the PDF (ReportSelectionListener sets it)
    public int[] reportNames = {R.string.Attendance, R.string.Assignments, R.string.Notes};
    /**
     * Kept in step with reportNames: the create row tests indices 0, 1 and 2 directly and
     * buildReportHtml maps them to attendance, assignments and notes, so both arrays must keep
     * this order and length.
     */
    public boolean[] checked = {true, true, true};
    public File file;
    public WebView webView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", prefsMode);

        // PDFTextReports passes currentClass, currentTerm, currentYear, scale, deviceType and
        // darkMode.
        Bundle extras = getIntent().getExtras();
        currentClass = extras.getInt("currentClass");
        currentTerm = extras.getInt("currentTerm");
        currentYear = extras.getInt("currentYear");
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");

        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        // 5 dp in pixels computed from the caller's scale extra; with scale 2.0 this is 10 px.
        spacing = (int) (5.0f * scale);

        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            //only allow rotation for tablets
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Read once at start; the pair decides in buildReportHtml whether the watermark is drawn,
        // and a change made while this screen is open only shows after it is recreated.
        GlobalVar globalVar = (GlobalVar) getApplicationContext();
        isLicensed = globalVar.licensed;
        hasSubscription = globalVar.subscribed;

        // Packs year, term and class into one number for the stored keys: year 1, term 2, class 3
        // gives 10000 + 200 + 3 = 10203, so the roster is read from "classStudentNames10203". Keys
        // stay distinct only while term and class stay below 100.
        classKey = (currentYear * 10000) + (currentTerm * 100) + currentClass;
        // The name list for the year and term is a comma-separated string whose entry currentClass
        // + 1 belongs to this class, with commas inside a name stored as "*!"; year 1, term 2
        // reads "cn102". A missing or empty entry, as the default's empty entries are, falls back
        // to the Period string and the class counted from 1, such as Period 3 for class 2.
        String[] names = prefs.getString("cn" + ((currentYear * 100) + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        if (names.length > currentClass + 1 && !names[currentClass + 1].equals("")) {
            className = names[currentClass + 1].replace("*!", ",");
        } else {
            className = getString(R.string.Period) + " " + (currentClass + 1);
        }

        // Resolved after setTheme so the pressed-state background matches the chosen theme; it is
        // shared by the three clickable rows.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        LinearLayout linearLayout1 = new LinearLayout(this);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            linearLayout1.setBackgroundColor(Color.BLACK);
        } else {
            linearLayout1.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        final Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setTitle(getString(R.string.SubstituteDocuments));
        linearLayout1.addView(toolbar);

        TextView classText = new TextView(this);
        classText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        classText.setPadding(spacing * 3, spacing * 3, spacing, spacing * 2);
        if (darkMode) {
            classText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            classText.setTextColor(Color.rgb(30, 30, 30));
        }
        classText.setText(className);

        // Today until a date is picked; gray like a placeholder until then, the listener colours it.
        Calendar calendar = Calendar.getInstance();
        // Only the day part of reportDate is compared later, as yyyyMMdd, so the fixed 00:00:01
        // just keeps the value inside today.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);
        reportDate = calendar.getTimeInMillis();
        dateText = new TextView(this);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        dateText.setPadding(spacing * 3, spacing * 2, spacing, spacing * 2);
        dateText.setTextColor(Color.GRAY);
        dateText.setText(new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(new Date(reportDate)));
        dateText.setClickable(true);
        dateText.setBackgroundResource(typedValue.resourceId);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the day already chosen rather than on today, since its
                // calendar is seeded from reportDate.
                Calendar pickCalendar = Calendar.getInstance();
                pickCalendar.setTimeInMillis(reportDate);
                PdfTextReportsDatePickerDialog.newInstance(new SubstituteReportDateListener(PDFSubstituteReports.this), pickCalendar)
                        .show(getFragmentManager().beginTransaction(), "DateDialogFragmentForSubstitute");
            }
        });

        documentsText = new TextView(this);
        documentsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        documentsText.setPadding(spacing * 3, spacing * 2, spacing, spacing * 2);
        if (darkMode) {
            documentsText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            documentsText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        documentsText.setClickable(true);
        documentsText.setBackgroundResource(typedValue.resourceId);
        documentsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Labels are rebuilt from reportNames on every tap; checked supplies the initial
                // ticks and ReportSelectionListener is built with this activity.
                String[] items = new String[reportNames.length];
                for (int i = 0; i < reportNames.length; i++) {
                    items[i] = getString(reportNames[i]);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(PDFSubstituteReports.this);
                builder.setTitle(getString(R.string.SelectReportType));
                builder.setMultiChoiceItems(items, checked, new ReportSelectionListener(PDFSubstituteReports.this));
                builder.setPositiveButton(getString(R.string.Select), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The summary row is refreshed only on Select, and shows whatever checked
                        // holds at that moment.
                        updateDocumentsText();
                    }
                });
                builder.show();
            }
        });
        // Called once here so the row has text before any dialog opens; with all three checked by
        // default it lists all three names.
        updateDocumentsText();

        TextView createText = new TextView(this);
        createText.setGravity(Gravity.CENTER);
        createText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        createText.setPadding(spacing, spacing * 4, spacing, spacing * 4);
        if (darkMode) {
            createText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        } else {
            createText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        createText.setText(getString(R.string.ViewPDF));
        createText.setClickable(true);
        createText.setBackgroundResource(typedValue.resourceId);
        createText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one document must be checked; otherwise an alert with the
                // SelectReportType message is shown and no file is written.
                if (checked[0] || checked[1] || checked[2]) {
                    createReport();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PDFSubstituteReports.this);
                    builder.setTitle(getString(R.string.Alert));
                    builder.setMessage(getString(R.string.SelectReportType));
                    builder.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            }
        });

        linearLayout1.addView(classText);
        linearLayout1.addView(dateText);
        linearLayout1.addView(documentsText);
        linearLayout1.addView(createText);
        setContentView(linearLayout1);
    }

    /** Shows the names of the checked documents, or the prompt to select some. */
    public void updateDocumentsText() {
        // Builds a comma-separated list in reportNames order; checked {true, false, true} gives
        // the Attendance and Notes strings joined by ", ". An empty result means nothing is
        // checked, and the prompt is shown instead.
        String text = "";
        for (int i = 0; i < reportNames.length; i++) {
            if (checked[i]) {
                text = text.equals("") ? getString(reportNames[i]) : text + ", " + getString(reportNames[i]);
            }
        }
        documentsText.setText(text.equals("") ? getString(R.string.SelectReportType) : text);
    }

    /** A stored date in ms; a value containing "." is in seconds. */
    public static long toMillis(String value) {
        try {
            // Two stored forms are accepted: "1.5" becomes 1500 ms and "1500" stays 1500.
            // Unparsable text in either form gives 0, the epoch, which matches a chosen day only
            // if that day is the epoch's date in the default time zone.
            if (value.contains(".")) {
                return (long) (Double.parseDouble(value) * 1000L);
            }
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The HTML page of the checked documents for reportDate. */
    public String buildReportHtml() {
        // Every stored date is reduced to the same yyyyMMdd string in the default time zone, so a
        // stored time of 09:30 and reportDate at 00:00:01 on the same day give equal strings.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String day = dayFormat.format(new Date(reportDate));
        StringBuilder sb = new StringBuilder();

        // A stored header "A#!B*!C" becomes "A<BR>B,C<BR>", followed by one more break before the
        // title.
        String headerText = prefs.getString("pdfHeaderText", "");
        if (!headerText.equals("")) {
            // "#!" separates lines and "*!" stands for a comma in the stored header.
            String[] split = headerText.split("#!");
            for (int i = 0; i < split.length; i++) {
                sb.append(split[i].replace("*!", ",")).append("<BR>");
            }
            sb.append("<BR>");
        }
        sb.append("<body style='margin:20;'><FONT SIZE=4><B>").append(className).append("&nbsp&nbsp")
                .append(getString(R.string.SubstituteDocuments)).append("&nbsp&nbsp")
                .append(new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(new Date(reportDate)))
                .append("</B></FONT><BR><BR>");
        // The watermark is added only when neither a subscription nor a license is present; its
        // absolute position lays it over the page without shifting the tables.
        if (!hasSubscription && !isLicensed) {
            sb.append("<div style=\"position:absolute; color:#929292; opacity:0.25; font-size:130; width:100%; top:10%; text-align:center; z-index:0;\">")
                    .append(getString(R.string.WaterMarkText)).append("</div>");
        }

        if (checked[0]) {
            // Attendance sheet: the active students of the class, with empty cells to fill in.
            String[] roster = prefs.getString("classStudentNames" + classKey, " , ").split(",");
            sb.append("<B>").append(getString(R.string.Attendance)).append("</B><BR>");
            sb.append("<TABLE BORDER=\"1\" cellpadding=\"4\" style=\"border-collapse:collapse;\" width=\"100%\">");
            sb.append("<TR BGCOLOR=\"#0F73C6\"><TH><FONT COLOR=\"#FFFFFF\">").append(getString(R.string.Name))
                    .append("</FONT></TH><TH width=\"20%\"><FONT COLOR=\"#FFFFFF\">").append(getString(R.string.Attendance))
                    .append("</FONT></TH><TH width=\"40%\"><FONT COLOR=\"#FFFFFF\">").append(getString(R.string.Notes)).append("</FONT></TH></TR>");
            for (int s = 0; (s * 4) + 4 < roster.length; s++) {
                if (roster[(s * 4) + 4].equals("active")) {
                    sb.append("<TR><TD>").append(roster[(s * 4) + 2]).append(", ").append(roster[(s * 4) + 1])
                            .append("</TD><TD>&nbsp</TD><TD>&nbsp</TD></TR>");
                }
            }
            sb.append("</TABLE><BR><BR>");
        }

        if (checked[1]) {
            // Assignments due on the chosen day.
            String[] titles = prefs.getString("title" + classKey, " , ").split(",");
            String[] descriptions = prefs.getString("Adescription" + classKey, " , ").split(",");
            String[] dates = prefs.getString("Adate" + classKey, " , ").split(",");
            String[] maxPoints = prefs.getString("mxp" + classKey, " , ").split(",");
            sb.append("<B>").append(getString(R.string.Assignments)).append("</B><BR>");
            sb.append("<TABLE BORDER=\"1\" cellpadding=\"4\" style=\"border-collapse:collapse;\" width=\"100%\">");
            sb.append("<TR BGCOLOR=\"#0F73C6\"><TH><FONT COLOR=\"#FFFFFF\">").append(getString(R.string.Title))
                    .append("</FONT></TH><TH><FONT COLOR=\"#FFFFFF\">").append(getString(R.string.Description))
                    .append("</FONT></TH><TH><FONT COLOR=\"#FFFFFF\">").append(getString(R.string.MaxPoints)).append("</FONT></TH></TR>");
            for (int a = 1; a < titles.length - 1 && a < dates.length; a++) {
                if (dayFormat.format(new Date(toMillis(dates[a]))).equals(day)) {
                    sb.append("<TR><TD>").append(titles[a].replace("*!", ",")).append("</TD><TD>")
                            .append(a < descriptions.length ? descriptions[a].replace("*!", ",") : "").append("</TD><TD>")
                            .append(a < maxPoints.length ? maxPoints[a] : "").append("</TD></TR>");
                }
            }
            sb.append("</TABLE><BR><BR>");
        }

        if (checked[2]) {
            // The class note kept for the chosen attendance day.
            String[] days = prefs.getString("date" + classKey, " , ").split(",");
            String[] notes = prefs.getString("classNotes" + classKey, " , ").split(",");
            sb.append("<B>").append(getString(R.string.Notes)).append("</B><BR>");
            for (int d = 1; d < days.length - 1 && d < notes.length; d++) {
                if (dayFormat.format(new Date(toMillis(days[d]))).equals(day)) {
                    sb.append(notes[d].replace("*!", ",")).append("<BR>");
                }
            }
        }
        sb.append("</body>");
        return sb.toString();
    }

    /** Renders the page off screen and, once it has loaded, writes it to PDF and opens it. */
    public void createReport() {
        // Characters not allowed in file names become "-": a class named "Math 7/8" writes
        // "/PDF/Math 7-8_Substitute_Documents.pdf" under the app's external files directory. An
        // earlier file of that name is deleted before the new one is printed.
        final String relPath = "/PDF/" + className.replaceAll("[\\\\/?:\"*><|]", "-") + "_Substitute_Documents.pdf";
        file = new File(getExternalFilesDir(null) + relPath);
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }

        webView = new WebView(this);
        // The WebView is not added to any layout, so it is given a fixed 1000 by 1400 layout to
        // render into; wide viewport and overview mode fit the page to that width.
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadDataWithBaseURL(null, buildReportHtml(), "text/html", "utf-8", null);
        webView.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // Only a fully loaded page is printed; the listener is removed so it prints once.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    view.setPictureListener(null);
                    android.print.PdfPrint.print(PDFSubstituteReports.this, view, getExternalFilesDir(null), relPath, false, new PdfSaveCallback() {
                        @Override
                        public void onReady(String path) {
                            // Uses the file field rather than the path passed back; getUriForFile
                            // fails unless a FileProvider with the package name plus ".provider"
                            // as authority is declared for the app, and the read grant lets the
                            // outside viewer open the content URI.
                            Uri uri = FileProvider.getUriForFile(PDFSubstituteReports.this, getApplicationContext().getPackageName() + ".provider", file);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "application/pdf");
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen and returns to the caller; every item is still passed on
        // to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
