/*
 * Lets the user edit two lists of ten quick notes, positive and negative, which are stored as
 * comma-joined strings in the "UserDB" shared preferences. onCreate parses both stored strings
 * into positiveNotes and negativeNotes, builds a toolbar, two tabs and ten single-line fields,
 * then fills the fields from the list that mode selects. The shared mode field decides which array
 * and which preference key saveNotes and populateFields use. For that reason, tab clicks, back,
 * the up arrow and instance-state saving all save before they change mode or leave. A menu item
 * asks for confirmation before a reset.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.dialogs.QuickNotesNoOpListener;
import app.dialogs.ResetQuickNotesListener;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class SettingsQuickNotes extends AppCompatActivity {

    /**
     * Multiplier read from the launching intent and applied to base paddings, so a base of 5 at a
     * scale of 3.0 gives 15 pixels.
     */
    public float scale;
    public int screenWidth, screenHeight, padding, textSize;
    /**
     * Holds notes in stored form, with commas as "*!" and line breaks as spaces; index j pairs
     * with noteFields[j].
     */
    public String[] positiveNotes = new String[10];
    public String[] negativeNotes = new String[10];
    public EditText[] noteFields = new EditText[10];
    public LinearLayout contentLayout;
    /**
     * Set only to "positive" or "negative" by this code; saveNotes and populateFields treat any
     * value other than "positive" as the negative list.
     */
    public String mode;
    /**
     * Compared against "phone", "stablet", "ltablet" and "mtablet" to choose text size, content
     * width and orientation lock.
     */
    public String deviceType;
    public int prefsMode = MODE_PRIVATE;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public TextView positiveHeader, negativeHeader, positiveIndicator, negativeIndicator;
    public boolean darkMode = false;

    /**
     * Rebuilds the stored string for the current list from all ten fields and updates the matching
     * array. It must run while mode still names the list being shown.
     */
    public void saveNotes() {
        // The leading placeholder becomes index 0 after splitting, which is why onCreate reads
        // element i + 1. For example, notes a to j give " ,a,b,c,d,e,f,g,h,i,j, ", which splits
        // into twelve pieces with "a" at index 1.
        String notesText = " ,";
        for (int j = 0; j < 10; j++) {
            // Commas are escaped so that a note cannot add pieces to the split. For example,
            // "Late, again" is stored as "Late*! again".
            notesText += noteFields[j].getText().toString().replace(",", "*!").replace("\n", " ") + ",";
            if (mode.equals("positive"))
                positiveNotes[j] = noteFields[j].getText().toString().replace(",", "*!").replace("\n", " ").replace("\r", " ");
            else
                negativeNotes[j] = noteFields[j].getText().toString().replace(",", "*!").replace("\n", " ").replace("\r", " ");
        }
        // Trailing text keeps the last entry when the stored string is split
        notesText = notesText + " ";
        // Only the current list's key is written; the other list's stored string is left as it
        // was.
        if (mode.equals("positive"))
            prefsEditor.putString("positiveNotes", notesText);
        else
            prefsEditor.putString("negativeNotes", notesText);
        // commit writes synchronously, so the value is stored before finish or a tab switch
        // follows.
        prefsEditor.commit();
    }

    /**
     * Reverses the storage escaping so the user sees real commas: "Late*! again" is shown as
     * "Late, again". It reads from the arrays, not from preferences.
     */
    public void populateFields() {
        if (mode.equals("positive")) {
            for (int i = 0; i < 10; i++)
                noteFields[i].setText(positiveNotes[i].replace("*!", ",").replace("|", "\n"));
        } else {
            for (int i = 0; i < 10; i++)
                noteFields[i].setText(negativeNotes[i].replace("*!", ",").replace("|", "\n"));
        }
    }

    @Override
    public void onBackPressed() {
        // Saving first keeps edits that would otherwise be lost when the activity finishes.
        saveNotes();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry an extras bundle; if there is none, getExtras returns
        // null and these reads throw.
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        mode = "positive";
        // The theme is set before any view is created, so the widgets built below take its
        // styling.
        if (darkMode == true) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
        padding = (int) (5 * scale);
        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
            textSize = 16;
        } else {
            textSize = 18;
        }
        // Content width depends on orientation and device class. For example, a phone in portrait
        // that is 1080 wide at scale 3 gets 1080 - 30 = 1050. A large tablet in landscape that is
        // 2560 wide at scale 2 gets 1024 - 20 = 1004.
        final int sidePadding = (int) (5 * scale);
        int contentWidth = 0;
        if (screenWidth < screenHeight) { // portrait
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                contentWidth = screenWidth - (sidePadding * 2);
            } else {
                contentWidth = (int) (screenWidth * .7 - (sidePadding * 2));
            }
        } else { // landscape
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                contentWidth = (screenWidth / 2) - (sidePadding * 2);
            } else {
                contentWidth = (int) (screenWidth * .4 - (sidePadding * 2));
            }
        }
        ScrollView mainLayout = new ScrollView(this);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainLayout.setFillViewport(true);
        contentLayout = new LinearLayout(this);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        //Wrapper theme stuff
        if (darkMode)
            contentLayout.setBackgroundColor(Color.BLACK);
        else
            contentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));

        Toolbar tbar1 = new Toolbar(this);
        // The toolbar must be installed as the action bar before getSupportActionBar() is used
        // below, or it has no bar to configure.
        setSupportActionBar(tbar1);
        // Tinting the drawable with MULTIPLY makes the back arrow contrast with the toolbar color.
        final Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if (darkMode) {
            tbar1.setBackgroundColor(Color.BLACK);
            tbar1.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            tbar1.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            tbar1.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        getSupportActionBar().setTitle(getString(R.string.QuickNotes));

        contentLayout.addView(tbar1);

        // On API 23 and later, the light-status-bar flag draws dark icons over the light bar in
        // light mode. The dark branch writes the flags back unchanged and only blackens the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkMode == false) {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            } else {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(Color.BLACK);
            }
        } else {
            if (darkMode == true) {
                getWindow().setStatusBarColor(Color.BLACK);
            } else {
                getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
            }
        }

        // Large and medium tablets may rotate. Every other device class is locked to portrait, and
        // contentWidth above was measured before this lock.
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
            //do nothing, orientation stays free
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //portrait
        }
        // Create layout to hold the note fields
        LinearLayout tableLayout = new LinearLayout(this);
        tableLayout.setOrientation(LinearLayout.VERTICAL);
        tableLayout.setLayoutParams(new LinearLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        int rowPadding = (int) (5 * scale);
        tableLayout.setPadding(0, (rowPadding * 2), 0, (rowPadding * 4));
        tableLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // When a key is missing, the string resource default is split the same way. Stored or
        // default text must split into at least eleven pieces, or the loop below reads past the
        // array.
        String posPreset = prefs.getString("positiveNotes", getString(R.string.DefaultPositiveNotes));
        String negPreset = prefs.getString("negativeNotes", getString(R.string.DefaultNegativeNotes));
        String[] posPresetArray = posPreset.split(",");
        String[] negPresetArray = negPreset.split(",");
        // Copying from index i + 1 skips the placeholder that saveNotes writes at the front.
        for (int i = 0; i < 10; i++) {
            positiveNotes[i] = posPresetArray[i + 1];
            negativeNotes[i] = negPresetArray[i + 1];
        }
        int smallPadding = (int) (4 * scale);
        //tabRow
        LinearLayout tabLayout1 = new LinearLayout(this);
        LinearLayout tabLayout2 = new LinearLayout(this);
        //tab1
        tabLayout1.setOrientation(LinearLayout.VERTICAL);
        tabLayout1.setGravity(Gravity.CENTER);
        // Saving runs before mode changes, so the list being left is written under its own key.
        // Only then does the tab highlight move and the fields refill from the positive array.
        tabLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNotes();
                if (darkMode) {
                    positiveHeader.setTextColor(ContextCompat.getColor(SettingsQuickNotes.this, R.color.ToolBarColorDark));
                    positiveIndicator.setBackgroundColor(ContextCompat.getColor(SettingsQuickNotes.this, R.color.ToolBarColorDark));
                } else {
                    positiveHeader.setTextColor(ContextCompat.getColor(SettingsQuickNotes.this, R.color.ToolBarColor));
                    positiveIndicator.setBackgroundColor(ContextCompat.getColor(SettingsQuickNotes.this, R.color.ToolBarColor));
                }
                negativeHeader.setTextColor(Color.rgb(180, 180, 180));
                negativeIndicator.setBackgroundColor(Color.TRANSPARENT);
                mode = "positive";
                populateFields();
            }
        });
        positiveHeader = new TextView(this);
        positiveHeader.setText(getString(R.string.PositiveNoteHeader));
        positiveHeader.setTextSize(20);
        positiveHeader.setPadding(padding * 3, padding, padding * 3, 0);
        positiveIndicator = new TextView(this);
        positiveIndicator.setHeight(smallPadding);
        tabLayout1.addView(positiveHeader);
        tabLayout1.addView(positiveIndicator);
        //tab2
        tabLayout2.setOrientation(LinearLayout.VERTICAL);
        // Mirrors the positive tab: it saves the current list, highlights the negative tab, sets
        // mode and refills the fields from the negative array.
        tabLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNotes();
                if (darkMode) {
                    negativeIndicator.setBackgroundColor(ContextCompat.getColor(SettingsQuickNotes.this, R.color.ToolBarColorDark));
                    negativeHeader.setTextColor(ContextCompat.getColor(SettingsQuickNotes.this, R.color.ToolBarColorDark));
                } else {
                    negativeIndicator.setBackgroundColor(ContextCompat.getColor(SettingsQuickNotes.this, R.color.ToolBarColor));
                    negativeHeader.setTextColor(ContextCompat.getColor(SettingsQuickNotes.this, R.color.ToolBarColor));
                }
                positiveHeader.setTextColor(Color.rgb(180, 180, 180));
                positiveIndicator.setBackgroundColor(Color.TRANSPARENT);
                mode = "negative";
                populateFields();
            }
        });
        negativeHeader = new TextView(this);
        negativeHeader.setText(getString(R.string.NegativeNoteHeader));
        negativeHeader.setTextSize(20);
        negativeHeader.setPadding(padding * 3, padding, padding * 3, 0);
        negativeIndicator = new TextView(this);
        negativeIndicator.setHeight(smallPadding);
        tabLayout2.addView(negativeHeader);
        tabLayout2.addView(negativeIndicator);

        LinearLayout tabRow = new LinearLayout(this);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        tabRow.setGravity(Gravity.CENTER);
        tabRow.addView(tabLayout1);
        tabRow.addView(tabLayout2);
        contentLayout.addView(tabRow);
        // The initial highlight matches the default mode of "positive": the negative tab is greyed
        // out and its indicator is transparent.
        negativeHeader.setTextColor(Color.rgb(180, 180, 180));
        negativeIndicator.setBackgroundColor(Color.TRANSPARENT);
        if (darkMode) {
            positiveHeader.setTextColor(ContextCompat.getColor(SettingsQuickNotes.this, R.color.ToolBarColorDark));
            positiveIndicator.setBackgroundColor(ContextCompat.getColor(SettingsQuickNotes.this, R.color.ToolBarColorDark));
        } else {
            positiveHeader.setTextColor(ContextCompat.getColor(SettingsQuickNotes.this, R.color.ToolBarColor));
            positiveIndicator.setBackgroundColor(ContextCompat.getColor(SettingsQuickNotes.this, R.color.ToolBarColor));
        }

        // The fields must exist before populateFields runs, since it writes into each of them.
        // Single-line entry is consistent with saveNotes flattening line breaks to spaces.
        for (int i = 0; i < 10; i++) {
            noteFields[i] = new EditText(this);
            noteFields[i].setTextSize(textSize);
            noteFields[i].setSingleLine(true);
            tableLayout.addView(noteFields[i]);
        }

        LinearLayout linLayout = new LinearLayout(this);
        linLayout.setOrientation(LinearLayout.VERTICAL);
        linLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // This is the first fill, and it uses the positive list because mode was set to "positive"
        // earlier in onCreate.
        populateFields();
        linLayout.addView(tableLayout);
        mainLayout.addView(linLayout);
        contentLayout.addView(mainLayout);
        setContentView(contentLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_custom_quicknotes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow behaves like back: it saves, then finishes. The reset item only opens a
        // confirmation dialog, whose buttons pass this activity to their listeners.
        switch (item.getItemId()) {
            case android.R.id.home:
                saveNotes();

                finish();

                break;
            case R.id.LoadDefaults:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.ResetCustomAttendanceTitle))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.ResetTitle), new ResetQuickNotesListener(this))
                        .setNegativeButton(getString(R.string.Cancel), new QuickNotesNoOpListener(this));
                AlertDialog resetDialog = builder.create();
                resetDialog.show();
                break;
        }

        // Every item, handled or not, also goes to the superclass, and the superclass result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The reset item comes from menu_custom_quicknotes, inflated in onCreateOptionsMenu, and
        // its icon is tinted to match the theme.
        MenuItem resetItem = menu.findItem(R.id.LoadDefaults);

        if(darkMode) {
            resetItem.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            resetItem.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so the tab views and fields already exist. The restored mode
        // replaces the default "positive" before the fields are refilled.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mode = savedInstanceState.getString("mode");
            if (mode.equals("positive")) {
                positiveIndicator.setTextColor(Color.rgb(10, 80, 138));
                negativeIndicator.setBackgroundColor(Color.rgb(10, 80, 138));
                negativeHeader.setTextColor(Color.rgb(180, 180, 180));
                negativeIndicator.setBackgroundColor(Color.TRANSPARENT);
            } else {
                negativeHeader.setTextColor(Color.rgb(10, 80, 138));
                negativeIndicator.setBackgroundColor(Color.rgb(10, 80, 138));
                positiveHeader.setTextColor(Color.rgb(180, 180, 180));
                positiveIndicator.setBackgroundColor(Color.TRANSPARENT);
            }
            // The arrays were loaded from preferences in onCreate. onSaveInstanceState had already
            // committed the edits, so the refill shows them.
            populateFields();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The mode is kept so the same tab comes back after recreation. saveNotes commits the
        // current list so onCreate can read it from preferences.
        outState.putString("mode", mode);
        saveNotes();
    }
}
