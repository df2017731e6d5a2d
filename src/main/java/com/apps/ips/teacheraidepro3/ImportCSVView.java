package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports a roster CSV (from CSVImport/, or the text another app sent in otherAppData): one student
 * a line, first name, last name and ID (the ID may be missing); a first line of column titles is
 * skipped. Each new student goes into the year's master list allStudentsList{y} with a default
 * profile year{y}{first}{last}{id}, and into the current class classStudentNames{classKey} with
 * the blank attendance and score rows a student added to the class gets.
 */
public class ImportCSVView extends AppCompatActivity {
    public float scale;
    public int padding;
    public String deviceType;
    public String market;
    public boolean darkMode = false;
    public boolean fromAnotherApp = false;
    public String otherAppData;
    public int privateMode = 0;
    public SharedPreferences prefs;
    public int currentYear, currentTerm, currentClass;
    public LinearLayout fileList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        prefs = getSharedPreferences("UserDB", privateMode);
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        darkMode = extras.getBoolean("darkMode");
        fromAnotherApp = extras.getBoolean("fromAnotherApp", false);
        otherAppData = extras.getString("otherAppData", "");
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        padding = (int) (5.0f * scale);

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
        getSupportActionBar().setTitle(getString(R.string.TitleImportCSV));
        linearLayout.addView(myToolbar);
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

        fileList = new LinearLayout(this);
        fileList.setOrientation(LinearLayout.VERTICAL);
        fileList.setPadding(padding * 4, padding * 2, padding * 4, padding * 2);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(fileList);
        linearLayout.addView(scrollView);

        TextView header = new TextView(this);
        header.setText(getString(R.string.SelectRosterToImport));
        header.setTextSize(19);
        header.setPadding(padding * 3, padding * 3, padding, padding * 3);
        header.setTextColor(darkMode ? Color.rgb(230, 230, 230) : Color.rgb(30, 30, 30));
        fileList.addView(header);

        File[] files = new File(getExternalFilesDir(null) + "/CSVImport").listFiles();
        List<File> csvFiles = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    csvFiles.add(file);
                }
            }
        }
        if (csvFiles.isEmpty()) {
            TextView none = new TextView(this);
            none.setText(getString(R.string.NoFilesPresent));
            none.setPadding(padding * 3, padding * 2, padding, padding * 2);
            none.setTextColor(Color.rgb(120, 120, 120));
            fileList.addView(none);
        }
        for (final File file : csvFiles) {
            TextView row = new TextView(this);
            row.setText(file.getName());
            row.setTextSize(17);
            row.setPadding(padding * 3, padding * 4, padding, padding * 4);
            row.setTextColor(darkMode ? Color.rgb(230, 230, 230) : Color.rgb(30, 30, 30));
            row.setClickable(true);
            row.setBackgroundResource(outValue.resourceId);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    importFile(file);
                }
            });
            fileList.addView(row);
        }
        setContentView(linearLayout);

        // data sent by another app is imported at once
        if (fromAnotherApp && !otherAppData.equals("")) {
            showResult(importRoster(otherAppData));
        }
    }

    public void importFile(File file) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        showResult(importRoster(sb.toString()));
    }

    public void showResult(int added) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Alert));
        if (added > 0) {
            builder.setMessage(getString(R.string.MasterListSuccessfullyImported) + " (" + added + ")");
        } else {
            builder.setMessage(getString(R.string.noStudentAdddedMessage));
        }
        builder.setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
            }
        });
        builder.create().show();
    }

    /** Adds the roster's students to the master list and the current class; returns how many were new to either. */
    public int importRoster(String text) {
        currentYear = prefs.getInt("currentYear", 0);
        currentTerm = prefs.getInt("currentMP", 0);
        currentClass = prefs.getInt("currentPeriod", 0);
        int classKey = currentYear * 10000 + currentTerm * 100 + currentClass;
        String allStudents = prefs.getString("allStudentsList" + currentYear, " , ").trim();
        String classStudents = prefs.getString("classStudentNames" + classKey, " , ").trim();
        int numberOfDays = prefs.getString("date" + classKey, " , ").split(",").length - 2;
        int numberOfAssignments = prefs.getString("title" + classKey, " , ").split(",").length - 2;
        SharedPreferences.Editor prefsEditor = prefs.edit();
        int added = 0;
        boolean firstLine = true;
        for (String line : text.split("\n")) {
            List<String> fields = parseLine(line.replace("\r", ""));
            if (fields.size() < 2 || (fields.get(0).equals("") && fields.get(1).equals(""))) {
                continue;
            }
            String first = fields.get(0);
            String last = fields.get(1);
            String id = fields.size() > 2 ? fields.get(2) : "";
            // a first line of column titles
            if (firstLine) {
                firstLine = false;
                String title = first.toLowerCase();
                if (title.contains("first") || title.contains("name")) {
                    continue;
                }
            }
            String entry = first + "," + last + "," + id + ",";
            boolean newStudent = false;
            if (!allStudents.contains("," + entry)) {
                allStudents = allStudents + entry;
                prefsEditor.putString("year" + currentYear + first + last + id, " ," + first + "," + last + "," + id + ",,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ");
                newStudent = true;
            }
            if (!classStudents.contains("," + entry)) {
                classStudents = classStudents + entry + "active,";
                String attendance = " ,";
                String attendanceComments = " ,";
                for (int i = 0; i < numberOfDays; i++) {
                    attendance = attendance + "E,";
                    attendanceComments = attendanceComments + ",";
                }
                String scores = " ,";
                String scoreComments = " ,";
                for (int i = 0; i < numberOfAssignments; i++) {
                    scores = scores + "EXEMPT,";
                    scoreComments = scoreComments + ",";
                }
                prefsEditor.putString("attendance" + classKey + first + last + id, attendance + " ");
                prefsEditor.putString("attendanceCom" + classKey + first + last + id, attendanceComments + " ");
                prefsEditor.putString("as" + classKey + first + last + id, scores + " ");
                prefsEditor.putString("assignmentCom" + classKey + first + last + id, scoreComments + " ");
                newStudent = true;
            }
            if (newStudent) {
                added++;
            }
        }
        prefsEditor.putString("allStudentsList" + currentYear, " " + allStudents + " ");
        prefsEditor.putString("classStudentNames" + classKey, " " + classStudents + " ");
        prefsEditor.commit();
        return added;
    }

    /** The fields of one CSV line, trimmed; quoted fields may hold commas and doubled quotes. */
    public static List<String> parseLine(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                fields.add(field.toString().trim());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString().trim());
        // commas would break the stored lists
        for (int i = 0; i < fields.size(); i++) {
            fields.set(i, fields.get(i).replace(",", " "));
        }
        return fields;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
