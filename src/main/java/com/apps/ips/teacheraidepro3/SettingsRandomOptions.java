/*
 * Builds a settings screen in code: a toolbar, then one row per entry of the three parallel option
 * arrays, each row a label and a switch. Each switch starts from the boolean stored under its key
 * in the "UserDB" preferences, or from its default, and writes back to that key on every change.
 * Tapping a row flips its switch, so a tap and a direct toggle both save through the same
 * listener. Intent extras for scale, device type and dark mode set the theme, colors, padding and
 * portrait lock, and the up arrow closes the screen.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

/**
 * Options of the random student picker. Each switch is saved at once under the key that
 * SeatingChartNew (and CategoriesAndWeightingNew for vibrateTouch) reads, with the same default.
 */
public class SettingsRandomOptions extends AppCompatActivity {

    // keys, defaults and labels of the options, in display order
    public static final String[] OPTION_KEYS = {"randomVoiceEnabled", "speakFirstNameOnly", "callOneTime", "highlightStudents", "vibrateTouch"};
    /**
     * Indexed in step with OPTION_KEYS. Default i is used only while key i has never been stored,
     * so callOneTime (index 2) reads true until the user changes it.
     */
    public static final boolean[] OPTION_DEFAULTS = {true, false, true, false, false};
    /**
     * The loop runs to OPTION_KEYS.length and reads this array and the defaults at the same index.
     * A new option therefore needs an entry in all three arrays, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static final int[] OPTION_LABELS = {R.string.RandomVoiceEnabled, R.string.SpeakFirstNameOnly, R.string.CallOneTime, R.string.HighlightStudents, R.string.VibrateTouch};

    public int prefsMode = Context.MODE_PRIVATE;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String deviceType;
    public String market;
    public boolean darkMode = false;
    public float scale;
    public int spacing;
    /**
     * Slot i holds the switch for key i. The slots are filled in onCreate and read later by the
     * row click listeners.
     */
    public SwitchCompat[] optionSwitches = new SwitchCompat[OPTION_KEYS.length];

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", prefsMode);
        // One editor serves every switch listener, and each change is committed as soon as it
        // happens.
        prefsEditor = prefs.edit();

        // Settings2 and SeatingChartNew both pass scale, deviceType, market and darkMode.
        Bundle extras = getIntent().getExtras();
        // A missing float extra reads as 0. With scale 2.0, spacing is 10 px, so each row gets 30
        // px of left padding and 20 px above and below.
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        darkMode = extras.getBoolean("darkMode");

        // The theme is set before any view is built, so the selectableItemBackground resolved
        // below comes from the chosen light or dark theme.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        spacing = (int) (5.0f * scale);

        // deviceType must be present here. Any value other than the two tablet strings locks the
        // screen to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            //only allow rotation for tablets
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        TypedValue typedValue = new TypedValue();
        // The resolved resourceId becomes each row's background, so a clickable row shows the
        // theme's touch feedback.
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
            // MULTIPLY tints the back arrow to match the title color of the toolbar.
            backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            backArrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setTitle(getString(R.string.RandomSettings));
        linearLayout1.addView(toolbar);

        LinearLayout topLayout = new LinearLayout(this);
        topLayout.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < OPTION_KEYS.length; i++) {
            // The anonymous listeners need a final copy of the index. Each row then keeps its own
            // index rather than the loop variable, which keeps changing.
            final int option = i;
            LinearLayout optionLayout = new LinearLayout(this);
            optionLayout.setOrientation(LinearLayout.HORIZONTAL);
            optionLayout.setGravity(Gravity.CENTER_VERTICAL);
            optionLayout.setPadding(spacing * 3, spacing * 2, spacing, spacing * 2);
            optionLayout.setClickable(true);
            optionLayout.setBackgroundResource(typedValue.resourceId);
            // A tap on the row toggles its switch; the switch listener saves the value.
            optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setChecked calls the switch listener only when the state actually changes.
                    // Here it always changes, so every row tap is saved.
                    optionSwitches[option].setChecked(!optionSwitches[option].isChecked());
                }
            });

            TextView optionText = new TextView(this);
            optionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            if (darkMode) {
                optionText.setTextColor(Color.rgb(230, 230, 230));
            } else {
                optionText.setTextColor(Color.rgb(30, 30, 30));
            }
            optionText.setText(getString(OPTION_LABELS[i]));
            // A width of 0 with weight 1 gives the label all the width the switch leaves over,
            // which keeps the switch at the right edge.
            optionText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

            optionSwitches[i] = new SwitchCompat(this);
            // Set before the listener is attached, so showing the stored value does not save it.
            optionSwitches[i].setChecked(prefs.getBoolean(OPTION_KEYS[i], OPTION_DEFAULTS[i]));
            optionSwitches[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    prefsEditor.putBoolean(OPTION_KEYS[option], isChecked);
                    // commit writes the value before returning, so it is already stored when this
                    // screen closes.
                    prefsEditor.commit();
                }
            });

            optionLayout.addView(optionText);
            optionLayout.addView(optionSwitches[i]);
            topLayout.addView(optionLayout);
        }

        // Only the option rows sit in the ScrollView. The toolbar stays outside it and does not
        // scroll away.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(topLayout);
        linearLayout1.addView(scrollView);
        setContentView(linearLayout1);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu show in the toolbar.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home. Finishing loses nothing, because each switch
        // change has already been committed.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
