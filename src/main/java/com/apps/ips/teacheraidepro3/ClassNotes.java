/*
 * Shows and edits one class's per-day notes, kept as two parallel comma lists in the UserDB
 * preferences: the attendance days and the note for each day. onCreate reads the year, term and
 * class from the intent extras, combines them into classKey, then calls loadNotes to fill the
 * noteDates and noteTexts arrays and buildNoteRows to draw them. Row menus hand the row's array
 * index to NotesMenuListener; saveNotes writes the whole list back and buildNoteRows redraws it,
 * as SaveNoteListener does after an edit. The arrays and dateCount are the state these methods
 * share.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.dialogs.NotesMenuListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The class notes of one class: one note per attendance day (date{classKey} and
 * classNotes{classKey}, both " ,a,b, " lists). Each row's menu edits, copies, pastes or clears
 * the note through NotesMenuListener.
 */
public class ClassNotes extends AppCompatActivity {

    /**
     * Opened from "UserDB" in onCreate; saveNotes writes through this editor and commits at once.
     */
    public int prefsMode = MODE_PRIVATE;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Screen density from the intent; paddingUnit is five of these, so scale 2.0 gives 10 pixels.
     */
    public float scale;
    public int paddingUnit;
    public String deviceType;
    public boolean darkMode;
    /**
     * classKey packs the other three as year*10000 + term*100 + class, so year 3, term 2, class 5
     * gives 30205.
     */
    public int currentYear, currentTerm, currentClass, classKey;

    /**
     * The arrays are sized once from maxDates, so dateCount must stay within it; index i of
     * noteDates and noteTexts is the same day.
     */
    public int maxDates = 400;
    public int dateCount = 0;
    public long[] noteDates = new long[maxDates];
    public String[] noteTexts = new String[maxDates];
    // Paste before any copy writes this, so it starts as an empty note.
    public String copiedNote = "";
    public LinearLayout noteLayout;

    /**
     * Reads the attendance days and their notes. A note list shorter than the day list gives
     * empty notes for the later days.
     */
    public void loadNotes() {
        String[] dates = prefs.getString("date" + classKey, " , ").split(",");
        String[] notes = prefs.getString("classNotes" + classKey, " , ").split(",");
        // The leading and trailing padding elements are not days, so the default " , " splits into
        // two parts and gives zero days.
        dateCount = dates.length - 2;
        for (int i = 0; i < dateCount; i++) {
            // A stored day holding "." is in seconds, otherwise in milliseconds.
            if (dates[i + 1].contains(".")) {
                // For example "12.5" becomes 12500 milliseconds; parsing as a double keeps the
                // fraction before scaling.
                noteDates[i] = (long) (Double.parseDouble(dates[i + 1]) * 1000);
            } else {
                noteDates[i] = Long.parseLong(dates[i + 1].trim());
            }
            // notes[i + 1] is read only when a later element exists, so the trailing padding
            // element is never taken as a note.
            if (notes.length > i + 2) {
                noteTexts[i] = notes[i + 1];
            } else {
                noteTexts[i] = "";
            }
        }
    }

    /**
     * Writes one note per day, in day order, as " ,note,note, ".
     */
    public void saveNotes() {
        // Rebuilding from the arrays keeps the note list the same length as the day list, with the
        // same leading and trailing padding that loadNotes skips.
        StringBuilder notes = new StringBuilder(" ,");
        for (int i = 0; i < dateCount; i++) {
            notes.append(noteTexts[i]).append(",");
        }
        // Empty notes still get a field, so two days with notes "a" and "" give " ,a,, ".
        notes.append(" ");
        prefsEditor.putString("classNotes" + classKey, notes.toString());
        prefsEditor.commit();
    }

    /**
     * Shows one row per day: the date, its note and a menu button.
     */
    public void buildNoteRows() {
        // Clearing first lets this run again after an edit without duplicating rows.
        noteLayout.removeAllViews();
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.getDefault());
        // With no attendance days only a message row is shown; the loop below then adds nothing.
        if (dateCount == 0) {
            TextView empty = new TextView(this);
            empty.setText(getString(R.string.NoAttendanceAvailable));
            empty.setTextSize(18);
            empty.setPadding(paddingUnit * 2, paddingUnit * 4, paddingUnit * 2, paddingUnit);
            empty.setTextColor(darkMode ? Color.rgb(230, 230, 230) : Color.rgb(30, 30, 30));
            noteLayout.addView(empty);
        }
        // Newest day first
        for (int i = dateCount - 1; i >= 0; i--) {
            // The listener keeps the array index, not the on-screen position, since rows are drawn
            // in reverse.
            final int position = i;
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(paddingUnit * 2, paddingUnit, paddingUnit, paddingUnit);

            LinearLayout textColumn = new LinearLayout(this);
            textColumn.setOrientation(LinearLayout.VERTICAL);
            textColumn.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView dateView = new TextView(this);
            dateView.setText(format.format(new Date(noteDates[i])));
            dateView.setTextSize(14);
            TextView noteView = new TextView(this);
            // Stored commas are "*!" and are turned back into commas for display.
            noteView.setText(noteTexts[i].replace("*!", ","));
            noteView.setHint(getString(R.string.AddNotes));
            noteView.setTextSize(17);
            if (darkMode) {
                dateView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
                noteView.setTextColor(Color.rgb(230, 230, 230));
            } else {
                dateView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
                noteView.setTextColor(Color.rgb(30, 30, 30));
            }
            textColumn.addView(dateView);
            textColumn.addView(noteView);

            final ImageView moreIcon = new ImageView(this);
            moreIcon.setImageResource(R.drawable.vector_more_dots_h);
            moreIcon.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit * 2, paddingUnit * 2);
            if (darkMode) {
                // MULTIPLY tints the icon with the toolbar color of the current theme.
                moreIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            } else {
                moreIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Item ids 0 to 3 are the ones NotesMenuListener acts on.
                    PopupMenu popup = new PopupMenu(ClassNotes.this, moreIcon);
                    popup.getMenu().add(0, 0, 0, getString(R.string.Edit));
                    popup.getMenu().add(0, 1, 0, getString(R.string.Copy));
                    popup.getMenu().add(0, 2, 0, getString(R.string.Paste));
                    popup.getMenu().add(0, 3, 0, getString(R.string.Clear));
                    // NotesMenuListener receives this activity and the row's index so it acts on
                    // that day's note.
                    popup.setOnMenuItemClickListener(new NotesMenuListener(ClassNotes.this, position));
                    popup.show();
                }
            });
            row.addView(textColumn);
            row.addView(moreIcon);
            noteLayout.addView(row);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be ready before loadNotes runs at the end of onCreate.
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        currentClass = extras.getInt("currentClass");
        classKey = currentYear * 10000 + currentTerm * 100 + currentClass;
        paddingUnit = (int) (5 * scale);

        // The theme is chosen from the darkMode extra before any view is built.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        // The back arrow is tinted to match the title color of the chosen theme.
        final Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            mainLayout.setBackgroundColor(Color.BLACK);
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Class names are kept per term under "cn" + year*100 + term; index currentClass + 1 skips
        // the leading padding element, and "*!" is shown as a comma.
        String[] classNames = prefs.getString("cn" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        getSupportActionBar().setTitle(getString(R.string.Notes) + ": " + classNames[currentClass + 1].replace("*!", ","));

        // On API 23 and later in light mode, the light status bar flag makes the status icons dark
        // so they read on the light bar; otherwise the bar is black.
        if (Build.VERSION.SDK_INT >= 23 && !darkMode) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        } else {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        ScrollView scrollView = new ScrollView(this);
        noteLayout = new LinearLayout(this);
        noteLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(noteLayout);
        mainLayout.addView(toolbar);
        mainLayout.addView(scrollView);

        // Loading must come first, since buildNoteRows reads dateCount and the arrays.
        loadNotes();
        buildNoteRows();
        setContentView(mainLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the call still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
