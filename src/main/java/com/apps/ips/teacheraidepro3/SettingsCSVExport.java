/*
 * Builds a settings screen in code where the user picks one class of the current year and term,
 * ticks which CSV tables to produce and may bound a date range, then exports. onCreate reads the
 * year, term, scale and theme from the intent extras and the class names from the "UserDB"
 * preferences, then builds the toolbar, rows and click handlers. The export row calls exportCSV,
 * which has writeCSVFiles build each table from comma-joined preference strings and save it
 * through writeFile, then shares the files through a FileProvider. The date rows set dateTarget
 * and pickerCalendar before showDatePicker hands them to CsvExportDatePickerFragment through
 * static fields, and inRange reads startDateMillis and endDateMillis to filter columns.
 */
package com.apps.ips.teacheraidepro3;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.dialogs.CsvExportDatePickerFragment;
import app.dialogs.EndDateClickListener;
import app.dialogs.ExportNoOpListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Exports one class of the current term as CSV files in CSVExport/: the roster, the scores and the
 * attendance, as the check boxes choose, limited to the chosen date range (no start or end date:
 * no limit on that side), and shares them.
 */
public class SettingsCSVExport extends AppCompatActivity {
    /**
     * Display density factor from the extras; padding below is 5 times it, in pixels.
     */
    public float scale;
    public int padding;
    public String deviceType;
    public String market;
    /**
     * currentClass indexes classNames and is kept below visibleClasses by onCreate and the class
     * dialog.
     */
    public int currentYear, currentTerm, currentClass;
    public boolean darkMode = false;
    public int privateMode = 0;
    public SharedPreferences prefs;
    public String[] classNames;
    public TextView classView, startDateView, endDateView;
    public CheckBox rosterCheck, scoresCheck, attendanceCheck;
    /**
     * Zero means no bound on that side, as inRange checks; other values are milliseconds compared
     * with stored dates after toMillis.
     */
    public long startDateMillis = 0, endDateMillis = 0;
    // "startDate" or "endDate": which date the picker fills
    public String dateTarget = "startDate";
    /**
     * Holds the date the picker opens on; it is set before showDatePicker reads its year, month
     * and day.
     */
    public Calendar pickerCalendar = Calendar.getInstance();

    /** Told of a date picked in CsvExportDatePickerFragment. */
    public interface DateSetCallback {
    }

    /** The picker's callback for this screen; handled keeps it to one date per opened picker. */
    public class ExportDateCallback implements DateSetCallback {
        public boolean handled = false;
        /**
         * Gives the callback access to this activity's fields.
         */
        public final SettingsCSVExport exporter = SettingsCSVExport.this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // privateMode 0 is the value of Context.MODE_PRIVATE.
        prefs = getSharedPreferences("UserDB", privateMode);
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras, and deviceType must be present, or the calls here and at
        // the orientation check throw NullPointerException.
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        darkMode = extras.getBoolean("darkMode");
        // The theme is set before any view is built so the views pick it up.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        // Only the "ltablet" and "mtablet" device types may rotate; others are held in portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        padding = (int) (5.0f * scale);

        // class names of the term; a blank name shows as "Period n"
        int visibleClasses = prefs.getInt("visibleClasses", 10);
        // The key is year*100+term, e.g. year 2023, term 2 gives "cn202302". Element 0 is skipped,
        // so class i is names[i+1], and "*!" stands for a comma inside a stored name.
        String[] names = prefs.getString("cn" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        classNames = new String[visibleClasses];
        for (int i = 0; i < visibleClasses; i++) {
            // An index past the stored list falls back to "", which the next line turns into
            // "Period n".
            String name = i + 1 < names.length ? names[i + 1].replace("*!", ",") : "";
            classNames[i] = name.equals("") ? getString(R.string.Period) + " " + (i + 1) : name;
        }
        // A saved period outside the visible classes is reset to 0 so classNames[currentClass]
        // cannot go out of bounds.
        currentClass = prefs.getInt("currentPeriod", 0);
        if (currentClass >= visibleClasses) {
            currentClass = 0;
        }

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            linearLayout.setBackgroundColor(Color.BLACK);
        } else {
            linearLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }
        Toolbar myToolbar = new Toolbar(this);
        setSupportActionBar(myToolbar);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            myToolbar.setBackgroundColor(Color.BLACK);
            myToolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            myToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            myToolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(getString(R.string.ExportCSV));
        linearLayout.addView(myToolbar);
        // The light status bar flag, which gives dark icons, exists only from API 23; older
        // versions keep the default bar.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!darkMode) {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            } else {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }

        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setPadding(padding * 4, padding * 2, padding * 4, padding * 2);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(rows);
        linearLayout.addView(scrollView);

        // addText adds the row to rows and returns it so a listener can be attached.
        classView = addText(rows, getString(R.string.SelectClass) + ": " + classNames[currentClass]);
        classView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsCSVExport.this);
                builder.setTitle(getString(R.string.SelectClass));
                builder.setItems(classNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which follows the stored order of class names, so the next export reads
                        // that class's keys.
                        currentClass = which;
                        classView.setText(getString(R.string.SelectClass) + ": " + classNames[currentClass]);
                    }
                });
                builder.show();
            }
        });
        // addCheck starts every box checked, so by default all three tables are exported.
        rosterCheck = addCheck(rows, getString(R.string.Students));
        scoresCheck = addCheck(rows, getString(R.string.Assignments));
        attendanceCheck = addCheck(rows, getString(R.string.Attendance));

        addText(rows, getString(R.string.SelectDateRange));
        startDateView = addText(rows, getString(R.string.StartDate));
        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTarget = "startDate";
                // With no start date yet the picker opens on today, otherwise on the chosen start
                // date.
                if (startDateMillis == 0) {
                    pickerCalendar.setTimeInMillis(System.currentTimeMillis());
                } else {
                    pickerCalendar.setTimeInMillis(startDateMillis);
                }
                showDatePicker();
            }
        });
        endDateView = addText(rows, getString(R.string.EndDate));
        endDateView.setOnClickListener(new EndDateClickListener(this));

        TextView exportButton = addText(rows, getString(R.string.ExportCSV).toUpperCase());
        exportButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportCSV();
            }
        });
        setContentView(linearLayout);
    }

    /**
     * Adds a padded 17sp row to parent with a light text colour in dark mode and a dark one
     * otherwise.
     */
    public TextView addText(LinearLayout parent, String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(17);
        tv.setPadding(padding * 3, padding * 3, padding, padding * 3);
        if (darkMode) {
            tv.setTextColor(Color.rgb(230, 230, 230));
        } else {
            tv.setTextColor(Color.rgb(30, 30, 30));
        }
        parent.addView(tv);
        return tv;
    }

    /**
     * Adds a checked box to parent; only dark mode changes its text colour.
     */
    public CheckBox addCheck(LinearLayout parent, String text) {
        CheckBox box = new CheckBox(this);
        box.setText(text);
        box.setTextSize(17);
        box.setChecked(true);
        if (darkMode) {
            box.setTextColor(Color.rgb(230, 230, 230));
        }
        parent.addView(box);
        return box;
    }

    /** Opens the picker on pickerCalendar's date; the picked date goes to dateTarget. */
    public void showDatePicker() {
        // The fragment takes its state from static fields, so they are all set before show; a
        // fresh callback each time starts with handled false.
        CsvExportDatePickerFragment.exportSettings = new ExportDateCallback();
        CsvExportDatePickerFragment.year = pickerCalendar.get(Calendar.YEAR);
        CsvExportDatePickerFragment.month = pickerCalendar.get(Calendar.MONTH);
        CsvExportDatePickerFragment.day = pickerCalendar.get(Calendar.DAY_OF_MONTH);
        new CsvExportDatePickerFragment().show(getFragmentManager(), "datePicker");
    }

    public void exportCSV() {
        ArrayList<File> files = writeCSVFiles();
        // The list is empty when the class has no students or when no box is ticked; both show
        // this alert.
        if (files.isEmpty()) {
            showAlert(getString(R.string.Alert), getString(R.string.NoStudentsInThisClass));
            return;
        }
        // A null entry marks a file writeFile could not write; it has already shown its own alert,
        // so nothing is shared.
        if (files.contains(null)) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            // The authority string must match the FileProvider declared for the app or
            // getUriForFile throws.
            uris.add(FileProvider.getUriForFile(this, "com.apps.ips.teacheraidepro3.provider", file));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, classNames[currentClass] + " " + getString(R.string.ExportCSV));
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        shareIntent.setType("text/csv");
        // Lets the receiving app read the content URIs.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            showAlert(getString(R.string.Alert), getString(R.string.NoEmailAppAvailable));
        }
    }

    /** Writes the chosen CSV files of the selected class; none when the class has no students. */
    public ArrayList<File> writeCSVFiles() {
        ArrayList<File> files = new ArrayList<>();
        // e.g. year 2023, term 2, class 3 gives 20230203; class and term must stay below 100 for
        // keys not to collide.
        int classKey = currentYear * 10000 + currentTerm * 100 + currentClass;
        // Element 0 and the last element are padding and each student takes four fields from index
        // 1, the first three used as first name, last name and ID; e.g. 10 elements give (10-2)/4
        // = 2 students, and the default gives 0.
        String[] roster = prefs.getString("classStudentNames" + classKey, " , ").split(",");
        int studentCount = (roster.length - 2) / 4;
        if (studentCount <= 0) {
            return files;
        }
        // Characters not allowed in file names become "-", e.g. "Math 7/8" gives "Math 7-8"; the
        // folder is in app-specific external storage.
        String baseName = getExternalFilesDir(null) + "/CSVExport/" + classNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-");
        String nameHeader = csv(getString(R.string.importStudentFirstName)) + "," + csv(getString(R.string.importStudentLastName)) + "," + csv(getString(R.string.StudentID));

        if (rosterCheck.isChecked()) {
            StringBuilder sb = new StringBuilder(nameHeader + "," + csv(getString(R.string.Email)) + "\n");
            for (int s = 0; s < studentCount; s++) {
                // First name, last name and ID joined form the key under which each student's
                // records are stored.
                String key = roster[4 * s + 1] + roster[4 * s + 2] + roster[4 * s + 3];
                // Index 8 of the profile is written as the email; a shorter profile gives a blank
                // cell.
                String[] profile = prefs.getString("year" + currentYear + key, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ").split(",");
                sb.append(nameColumns(roster, s)).append(",").append(csv(profile.length > 8 ? profile[8] : "")).append("\n");
            }
            files.add(writeFile(baseName + "_Roster.csv", sb.toString()));
        }
        if (scoresCheck.isChecked()) {
            // titles, maxPoints and dates are parallel arrays indexed by assignment from 1, and
            // the last element is padding, so the loop stops before it.
            String[] titles = prefs.getString("title" + classKey, " , ").split(",");
            String[] maxPoints = prefs.getString("mxp" + classKey, " , ").split(",");
            String[] dates = prefs.getString("Adate" + classKey, " , ").split(",");
            ArrayList<Integer> columns = new ArrayList<>();
            StringBuilder sb = new StringBuilder(nameHeader);
            for (int a = 1; a < titles.length - 1; a++) {
                // An assignment with no date is always kept, whatever the range.
                if (inRange(a < dates.length ? dates[a] : "")) {
                    columns.add(a);
                    // Header like "Quiz 1 (20)"; a missing maximum leaves "Quiz 1 ()".
                    sb.append(",").append(csv(titles[a].replace("*!", ",") + " (" + (a < maxPoints.length ? maxPoints[a] : "") + ")"));
                }
            }
            sb.append("\n");
            for (int s = 0; s < studentCount; s++) {
                String key = roster[4 * s + 1] + roster[4 * s + 2] + roster[4 * s + 3];
                String[] scores = prefs.getString("as" + classKey + key, " , ").split(",");
                sb.append(nameColumns(roster, s));
                // columns holds only the kept assignment indexes, so each row lines up with the
                // header.
                for (int a : columns) {
                    // The last stored element is padding, so that index or any later one gives a
                    // blank cell.
                    sb.append(",").append(csv(a < scores.length - 1 ? scores[a] : ""));
                }
                sb.append("\n");
            }
            files.add(writeFile(baseName + "_Scores.csv", sb.toString()));
        }
        if (attendanceCheck.isChecked()) {
            String[] days = prefs.getString("date" + classKey, " , ").split(",");
            ArrayList<Integer> columns = new ArrayList<>();
            StringBuilder sb = new StringBuilder(nameHeader);
            // Locale.US keeps the digits ASCII on any device; the device time zone decides the
            // day.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            for (int d = 1; d < days.length - 1; d++) {
                if (inRange(days[d])) {
                    columns.add(d);
                    // The date header skips csv because "yyyy-MM-dd" never contains a comma or
                    // quote.
                    sb.append(",").append(days[d].trim().equals("") ? "" : format.format(new Date(toMillis(days[d]))));
                }
            }
            sb.append("\n");
            for (int s = 0; s < studentCount; s++) {
                String key = roster[4 * s + 1] + roster[4 * s + 2] + roster[4 * s + 3];
                String[] codes = prefs.getString("attendance" + classKey + key, " , ").split(",");
                sb.append(nameColumns(roster, s));
                for (int d : columns) {
                    // Attendance codes use the same layout as scores: index 0 and the last element
                    // are not days.
                    sb.append(",").append(csv(d < codes.length - 1 ? codes[d] : ""));
                }
                sb.append("\n");
            }
            files.add(writeFile(baseName + "_Attendance.csv", sb.toString()));
        }
        return files;
    }

    public String nameColumns(String[] roster, int s) {
        return csv(roster[4 * s + 1]) + "," + csv(roster[4 * s + 2]) + "," + csv(roster[4 * s + 3]);
    }

    /** A stored date (ms, or seconds when it holds a ".") inside the chosen range; a blank date counts as inside. */
    public boolean inRange(String stored) {
        if (stored.trim().equals("")) {
            return true;
        }
        long millis = toMillis(stored);
        // Both bounds are inclusive; a value toMillis cannot parse throws NumberFormatException up
        // to the export click.
        return (startDateMillis == 0 || millis >= startDateMillis) && (endDateMillis == 0 || millis <= endDateMillis);
    }

    public long toMillis(String stored) {
        if (stored.contains(".")) {
            // Seconds with a fraction are scaled and truncated, e.g. "12.3456" gives 12345 ms.
            return (long) (Double.parseDouble(stored.trim()) * 1000);
        }
        return Long.parseLong(stored.trim());
    }

    /** A CSV field: quoted when it holds a comma, quote or line break. */
    public static String csv(String value) {
        // e.g. He said "hi" becomes "He said ""hi""" with both inner quotes doubled and the whole
        // field quoted.
        if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    public File writeFile(String path, String text) {
        File file = new File(path);
        // Creates CSVExport on the first export; FileWriter without append replaces any earlier
        // file of the same name.
        file.getParentFile().mkdirs();
        try (BufferedWriter out = new BufferedWriter(new FileWriter(file))) {
            out.write(text);
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is removed and null returned, which exportCSV checks before
            // sharing.
            file.delete();
            showAlert(getString(R.string.Alert), e.toString());
            return null;
        }
        return file;
    }

    public void showAlert(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setNegativeButton(getString(R.string.Dismiss), new ExportNoOpListener(this));
        builder.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the blank menu resource; returning true displays it.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen and returns to the caller.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
