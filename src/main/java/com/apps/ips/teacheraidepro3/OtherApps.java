/*
 * Builds a themed screen entirely in code: a toolbar over one tappable text row per entry of
 * APP_PACKAGES, labelled from the same index of APP_LABELS. The extras read at the start of
 * onCreate fix the theme, the orientation and, through market, which store URI scheme a tap opens,
 * so they are read before any view is made. The toolbar's up arrow finishes the activity and
 * returns to whichever screen started it.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

/**
 * Lists the other apps that the class list can be sent to (the packages the export listeners of
 * ManageStudentList address); a tap opens the app's page in the store the app came from.
 */
public class OtherApps extends AppCompatActivity {

    /**
     * Parallel to APP_LABELS: the loop in onCreate reads both arrays at the same index, so an
     * entry added here needs its label at the same position there, or the loop reads past the end
     * of APP_LABELS.
     */
    public static final String[] APP_PACKAGES = {"com.apps.ips.rubricscorer2", "com.apps.ips.randomstudent3", "com.apps.ips.teachernotes3"};
    public static final int[] APP_LABELS = {R.string.AppRubricScorer, R.string.AppRandomStudent, R.string.AppTeacherNotes};

    public String deviceType;
    public String market;
    public boolean darkMode = false;
    public int spacing;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings2 and ManageStudentList pass market, deviceType and darkMode, but no scale.
        Bundle extras = getIntent().getExtras();
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        darkMode = extras.getBoolean("darkMode");

        // setTheme has to run before any view is built and before the theme attribute is resolved
        // below, so the rows get the dark or light selectable background.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        // 5 dp converted to pixels with the screen density; at density 2.0 this is 10 px, giving
        // row padding of 30, 30, 10 and 30 px.
        spacing = (int) (5.0f * getResources().getDisplayMetrics().density);

        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            //only allow rotation for tablets
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Resolved once and reused as the pressed-state background of every row.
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
        getSupportActionBar().setTitle(getString(R.string.MenuOtherApps));
        linearLayout1.addView(toolbar);

        // One row per package; appPackage is copied into a final local so each click listener
        // keeps its own package rather than reading the loop index.
        for (int i = 0; i < APP_PACKAGES.length; i++) {
            final String appPackage = APP_PACKAGES[i];
            TextView appText = new TextView(this);
            appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            appText.setGravity(Gravity.CENTER_VERTICAL);
            appText.setPadding(spacing * 3, spacing * 3, spacing, spacing * 3);
            if (darkMode) {
                appText.setTextColor(Color.rgb(230, 230, 230));
            } else {
                appText.setTextColor(Color.rgb(30, 30, 30));
            }
            appText.setText(getString(APP_LABELS[i]));
            appText.setClickable(true);
            appText.setBackgroundResource(typedValue.resourceId);
            appText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same store links as the rating prompt: Google, Amazon, otherwise Samsung.
                    Uri uri;
                    // Any market other than "Google" or "Amazon", including a missing one, falls
                    // through to the Samsung link; equals is called on the literal, so a null
                    // market does not throw here.
                    if ("Google".equals(market)) {
                        uri = Uri.parse("market://details?id=" + appPackage);
                    } else if ("Amazon".equals(market)) {
                        uri = Uri.parse("amzn://apps/android?p=" + appPackage);
                    } else {
                        uri = Uri.parse("samsungapps://ProductDetail/" + appPackage);
                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            });
            linearLayout1.addView(appText);
        }
        setContentView(linearLayout1);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; every item, including it, is still passed on to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
