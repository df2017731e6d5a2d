/*
 * Builds a one-row settings screen whose switch stores "lockscreenEnabled" in the "UserDB"
 * preferences. Turning the switch on is accepted only when KeyguardManager reports the device as
 * secure. Otherwise the listener turns the switch back off, and that stores false, before showing
 * an alert. Intent extras set the theme, colors, padding and portrait lock, and the up arrow
 * closes the screen.
 */
package com.apps.ips.teacheraidepro3;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

/**
 * Turns the screen lock of the app on or off ("lockscreenEnabled"). It can only be turned on when
 * the device itself has a secure lock (PIN, pattern, password), which is what the app asks for;
 * Settings2 offers this row from API 23 on, where KeyguardManager.isDeviceSecure exists.
 */
public class SettingsSecurity extends AppCompatActivity {

    public int prefsMode = Context.MODE_PRIVATE;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String deviceType;
    public boolean darkMode = false;
    public float scale;
    public int spacing;
    /**
     * This is kept as a field so that the row click listener and the check listener act on the
     * same switch.
     */
    public SwitchCompat lockSwitch;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", prefsMode);
        // The editor is kept for the check listener, which commits each accepted change.
        prefsEditor = prefs.edit();

        // Settings2 passes scale, deviceType and darkMode.
        Bundle extras = getIntent().getExtras();
        // A missing float extra reads as 0. With scale 1.5, spacing is (int) 7.5 = 7 px.
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");

        // The theme is chosen before the views are built, so the resolved selectableItemBackground
        // matches it.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        spacing = (int) (5.0f * scale);

        // deviceType must be present. Anything but the two tablet values fixes the screen in
        // portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            //only allow rotation for tablets
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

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
        getSupportActionBar().setTitle(getString(R.string.Security));
        linearLayout1.addView(toolbar);

        LinearLayout lockLayout = new LinearLayout(this);
        lockLayout.setOrientation(LinearLayout.HORIZONTAL);
        lockLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The row is padded three units on the left, one on the right and two above and below, in
        // pixels scaled by the passed scale.
        lockLayout.setPadding(spacing * 3, spacing * 2, spacing, spacing * 2);
        lockLayout.setClickable(true);
        lockLayout.setBackgroundResource(typedValue.resourceId);
        // A row tap goes through setChecked, so it passes the same device-lock check as toggling
        // the switch directly.
        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockSwitch.setChecked(!lockSwitch.isChecked());
            }
        });

        TextView lockText = new TextView(this);
        lockText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        if (darkMode) {
            lockText.setTextColor(Color.rgb(230, 230, 230));
        } else {
            lockText.setTextColor(Color.rgb(30, 30, 30));
        }
        lockText.setText(getString(R.string.RequireScreenLock));
        // The label takes the width the switch leaves over, which keeps the switch at the right
        // edge.
        lockText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        lockSwitch = new SwitchCompat(this);
        // The stored value is shown before the listener is attached, so the first display neither
        // runs the check nor writes. A key that was never stored reads as off.
        lockSwitch.setChecked(prefs.getBoolean("lockscreenEnabled", false));
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without a secure device lock there is nothing to ask for, so the switch goes
                // back off and the user is told to set a lock first.
                if (isChecked && !((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure()) {
                    // This call runs the listener again with false. That inner call stores and
                    // commits false, then returns here. Trace: the user turns the switch on on an
                    // insecure device, so the listener gets true, the check fails, the listener
                    // gets false and stores false, and then the alert appears.
                    lockSwitch.setChecked(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsSecurity.this);
                    builder.setTitle(getString(R.string.Alert));
                    builder.setMessage(getString(R.string.NoScreenLockSet));
                    // The button handler is empty, and pressing it closes the dialog.
                    builder.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                    // The return skips the write below, so the rejected true is never stored.
                    return;
                }
                // This is reached when turning the lock off, and when turning it on while the
                // device has a secure lock.
                prefsEditor.putBoolean("lockscreenEnabled", isChecked);
                prefsEditor.commit();
            }
        });

        lockLayout.addView(lockText);
        lockLayout.addView(lockSwitch);
        linearLayout1.addView(lockLayout);
        setContentView(linearLayout1);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home. The setting is already committed, so
        // finishing loses nothing.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
