/*
 * Shows one student's stored profile and the classes whose rosters contain that student, on a
 * scrolling page under a themed toolbar. onCreate reads the launch extras first, because the
 * theme, orientation, text size and padding all come from them. It then builds the views, so that
 * addRow has infoLayout to append to. Next it loads the record "year"+currentYear+studentString
 * from UserDB, adds one label/value row per filled profile field, and ends with a single row
 * listing every matching term and class. If no record exists, an alert is shown and the page stays
 * empty apart from the toolbar; the back arrow closes the activity.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.dialogs.TabletNoOpListener;

/**
 * Shows one student of the year's master list: the stored profile and the classes the student is
 * in. Opened from the student locator in "browse" mode.
 */
public class ViewStudentTablet extends AppCompatActivity {

    public SharedPreferences prefs;
    public float scale;
    public String deviceType, studentString, mode;
    public boolean darkMode;
    public int studentIndex, currentYear, padding, textSize;
    public LinearLayout infoLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        studentIndex = extras.getInt("i");
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        currentYear = extras.getInt("currentYear");
        darkMode = extras.getBoolean("darkMode");
        studentString = extras.getString("studentString");
        mode = extras.getString("mode");

        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        // Only "ltablet" and "mtablet" may rotate; every other device type is locked to portrait.
        // The extras must carry deviceType, since calling equals on a null string throws.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // addRow uses textSize-2 for labels and textSize+2 for values, so a large tablet gets
        // 14/18 dip and any other device 12/16.
        textSize = deviceType.equals("ltablet") ? 16 : 14;
        // padding is in pixels from the passed density, so a scale of 2.0 gives 20 px.
        padding = (int) (10 * scale);

        LinearLayout activityLayout = new LinearLayout(this);
        activityLayout.setOrientation(LinearLayout.VERTICAL);
        activityLayout.setBackgroundColor(darkMode ? Color.BLACK : Color.WHITE);

        Toolbar tb = new Toolbar(this);
        setSupportActionBar(tb);
        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            tb.setBackgroundColor(Color.BLACK);
            tb.setTitleTextColor(Color.WHITE);
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            tb.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            tb.setTitleTextColor(Color.DKGRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        // Enabling home-as-up makes the tinted arrow send android.R.id.home, which
        // onOptionsItemSelected turns into finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setTitle(getString(R.string.StudentInformation));
        activityLayout.addView(tb);

        infoLayout = new LinearLayout(this);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(infoLayout);
        activityLayout.addView(scrollView);
        // The content is set before the record is read, so the toolbar still shows when the
        // no-student alert returns early.
        setContentView(activityLayout);

        // The key joins the year number and the student string, for example year 0 and "BobKim8"
        // give "year0BobKim8".
        String stored = prefs.getString("year" + currentYear + studentString, null);
        if (stored == null) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.Alert)).setMessage(getString(R.string.NoStudentAvailable))
                    .setPositiveButton(getString(R.string.Dismiss), new TabletNoOpListener(this)).create().show();
            // Returning here leaves infoLayout empty, so neither profile rows nor the class list
            // are added.
            return;
        }

        // Profile fields: 1 first, 2 last, 3 id, 7 phone, 8 email, 9 address ("!*" for commas),
        // 10 advisor, 11-14 custom info, 15-18 and 21-24 the parents' name, phones and email
        String[] profile = stored.split(",");
        // Labels take elements 1 to 4 of the custom titles, so the stored or default list must
        // split into at least five parts, or indexing throws.
        String[] customTitles = prefs.getString("customTitles" + currentYear, getString(R.string.CustomStudent)).split(",");
        // fields and labels are parallel arrays of 19 entries: entry f of one matches entry f of
        // the other, so both must change together and in the same order.
        int[] fields = new int[]{1, 2, 3, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 21, 22, 23, 24};
        String[] labels = new String[]{getString(R.string.FirstNameHeader), getString(R.string.LastNameHeader), getString(R.string.IDHeader),
                getString(R.string.PhoneHeader), getString(R.string.Email), getString(R.string.Address), getString(R.string.AdvisorInfo),
                customTitles[1], customTitles[2], customTitles[3], customTitles[4],
                getString(R.string.importParent1Name), getString(R.string.PrimaryPhoneText), getString(R.string.AlternatePhoneText), getString(R.string.Email),
                getString(R.string.importParent2Name), getString(R.string.PrimaryPhoneText), getString(R.string.AlternatePhoneText), getString(R.string.Email)};
        for (int f = 0; f < fields.length; f++) {
            // String.split drops trailing empty strings, so a shorter record gives a shorter
            // array; the bounds check skips missing indexes, and blank values are skipped as well,
            // so a record ending at the address shows no advisor or parent rows.
            if (fields[f] < profile.length && !profile[fields[f]].trim().equals("")) {
                addRow(labels[f], profile[fields[f]].replace("!*", ","));
            }
        }

        // The classes of the year's terms whose roster holds the student
        StringBuilder classes = new StringBuilder();
        // Element 0 and the last element of the stored lists are " " padding, and the names sit
        // between them; the fallback string gives that shape with every name empty.
        String[] termNames = prefs.getString("termNames" + currentYear, " ,,,,,,, ").split(",");
        // Every one of six terms and twenty class slots is scanned, whether or not a class exists
        // there; a missing key falls back to a default with no students.
        for (int t = 0; t < 6; t++) {
            // The key is year*100+term, for example year 3 and term 2 give "cn302".
            String[] classNames = prefs.getString("cn" + (currentYear * 100 + t), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
            for (int c = 0; c < 20; c++) {
                // The key is year*10000+term*100+class, for example year 1, term 2, class 5 give
                // "classStudentNames10205".
                String[] roster = prefs.getString("classStudentNames" + (currentYear * 10000 + t * 100 + c), " , ").split(",");
                // A roster is a leading " ", four fields per student and a trailing " ", so
                // (length-2)/4 counts the students; the default " , " splits into two parts, which
                // gives 0 students.
                for (int s = 0; s < (roster.length - 2) / 4; s++) {
                    // Fields 1 to 3 of each student's group are joined and matched against
                    // studentString, which therefore must be first name, last name and id run
                    // together.
                    if ((roster[s * 4 + 1] + roster[s * 4 + 2] + roster[s * 4 + 3]).equals(studentString)) {
                        // A blank name or an index that reaches the trailing padding element falls
                        // back to "Term n" using the 1-based number; class names fall back to
                        // "Period n" the same way.
                        String term = t + 1 < termNames.length - 1 && !termNames[t + 1].equals("") ? termNames[t + 1] : getString(R.string.Term) + " " + (t + 1);
                        String name = c + 1 < classNames.length - 1 && !classNames[c + 1].equals("") ? classNames[c + 1] : getString(R.string.Period) + " " + (c + 1);
                        classes.append(term.replace("*!", ",")).append(" - ").append(name.replace("*!", ",")).append("\n");
                    }
                }
            }
        }
        // This row is added even when nothing matched, so the label then shows with an empty
        // value; trim drops the final newline.
        addRow(getString(R.string.IsInFollowingClasses), classes.toString().trim());
    }

    /**
     * Needs infoLayout, textSize, padding and darkMode, so it works only after onCreate has set
     * them. Each call appends a small gray label with top padding above a larger value with half
     * bottom padding, which keeps each pair together visually.
     */
    public void addRow(String label, String value) {
        TextView labelView = new TextView(this);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 2);
        labelView.setTextColor(darkMode ? Color.rgb(160, 160, 160) : Color.GRAY);
        labelView.setText(label);
        labelView.setPadding(padding, padding, padding, 0);
        TextView valueView = new TextView(this);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 2);
        valueView.setTextColor(darkMode ? Color.rgb(230, 230, 230) : Color.rgb(30, 30, 30));
        valueView.setTypeface(null, Typeface.NORMAL);
        valueView.setText(value);
        valueView.setPadding(padding, 0, padding, padding / 2);
        infoLayout.addView(labelView);
        infoLayout.addView(valueView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
