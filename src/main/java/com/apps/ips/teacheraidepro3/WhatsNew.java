package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import app.helpers.Helpers;

/**
 * Shows a themed list of up to six bulleted release-note lines taken from string resources,
 * followed by a store link for a keyboard app. onCreate reads the device and theme extras and
 * applies the theme. It then builds the toolbar and status bar colours. Next it sizes the list
 * from the screen shape and creates the bullet rows. Finally it hides any row whose resource
 * string is blank. The back arrow closes the screen through onOptionsItemSelected.
 */
public class WhatsNew extends AppCompatActivity {
    public int screenWidth;
    public int screenHeight;
    public String deviceType;
    /**
     * Density factor taken from the extras. If the extra is missing, getFloat returns 0 and all
     * padding becomes 0.
     */
    public float scale;
    /**
     * Sizes the three arrays when the fields are initialised. The six resource lines below are
     * hard-coded, so this must stay at six.
     */
    public int lineCount = 6;
    public boolean darkMode = false;
    /**
     * Store name from the extras; it must be non-null, because equals is called on it before the
     * keyboard link is added.
     */
    public String market;
    public LinearLayout[] rows = new LinearLayout[lineCount];
    public TextView[] bullets = new TextView[lineCount];
    public TextView[] texts = new TextView[lineCount];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b=getIntent().getExtras();
        b.getInt("firstRunNumber");
        deviceType = b.getString("deviceType");
        scale = b.getFloat("scale");
        darkMode = b.getBoolean("darkMode");
        market = b.getString("market");

        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        }
        else {
            setTheme(R.style.AppTheme);
        }

        // Any value other than the two tablet strings locks the screen to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //Other devices keep their default orientation

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // For example, a scale of 3 gives 15 px; the rows use two or four times this value.
        int padding = (int) (5 * scale);

        ScrollView sv = new ScrollView(this);
        sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout background = new LinearLayout(this);
        background.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            background.setBackgroundColor(Color.BLACK);
        }
        else {
            background.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }
        background.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);;

        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            upArrow.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
        }
        else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter(0xFF444444, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(getString(R.string.WhatsNewHeader));

        background.addView(toolbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!darkMode) {
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            }
            else {
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
        else {
            if (darkMode) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
            else {
                getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
            }
        }

        int listWidth = 0;

        // In portrait the list takes 90 percent of the width, and in landscape half. For example,
        // 1080 by 2340 gives 972 px, and 2340 by 1080 gives 1170 px.
        if (screenWidth < screenHeight) {
            listWidth = (int) (screenWidth * .9);
        }
        else {
            listWidth = screenWidth / 2;
        }

        LinearLayout linesList = new LinearLayout(this);
        linesList.setOrientation(LinearLayout.VERTICAL);
        linesList.setGravity(Gravity.CENTER_HORIZONTAL);
        if (darkMode) {
            linesList.setBackgroundColor(Color.BLACK);
        }
        else {
            linesList.setBackgroundColor(Color.WHITE);
        }
        linesList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linesList.setElevation(5);

        int textSize = 15;

        // Phones and "stablet" devices use 15 sp text, and every other device type uses 18 sp.
        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
            textSize = 15;
        }
        else {
            textSize = 18;
        }

        for (int i = 0; i < lineCount; i++) {
            rows[i] = new LinearLayout(this);
            rows[i].setOrientation(LinearLayout.HORIZONTAL);
            Helpers.setLayoutSize(listWidth, ViewGroup.LayoutParams.WRAP_CONTENT, rows[i]);
            rows[i].setGravity(Gravity.TOP | Gravity.START);

            // The first row gets double top padding so the list does not start flush against the
            // toolbar.
            if (i == 0) {
                rows[i].setPadding(2*padding, 4*padding, 2*padding, 2*padding);
            }
            else {
                rows[i].setPadding(2*padding, 2*padding, 2*padding, 2*padding);
            }

            bullets[i] = new TextView(this);
            bullets[i].setTextSize(textSize);
            // A bullet character with a space on each side, drawn in its own text view so wrapped
            // text stays aligned to the right of it.
            bullets[i].setText(" " + "\u2022" + " ");
            texts[i] = new TextView(this);
            texts[i].setTextSize(textSize);
            if (darkMode) {
                bullets[i].setTextColor(Color.rgb(210, 210, 210));
                texts[i].setTextColor(Color.rgb(210, 210, 210));
            }
            else {
                bullets[i].setTextColor(Color.rgb(60, 60, 60));
                texts[i].setTextColor(Color.rgb(60, 60, 60));
            }

            rows[i].addView(bullets[i]);
            rows[i].addView(texts[i]);
            linesList.addView(rows[i]);
        }

        // A blank resource string hides its row with GONE, so it takes no space. A non-blank line
        // gets a trailing newline, which leaves a blank line before the next item.
        if (!getString(R.string.WhatsNewLine1).equals("")) {
            texts[0].setText(getString(R.string.WhatsNewLine1) + "\n");
        }
        else {
            rows[0].setVisibility(View.GONE);
        }

        if (!getString(R.string.WhatsNewLine2).equals("")) {
            texts[1].setText(getString(R.string.WhatsNewLine2) + "\n");
        }
        else {
            rows[1].setVisibility(View.GONE);
        }

        if (!getString(R.string.WhatsNewLine3).equals("")) {
            texts[2].setText(getString(R.string.WhatsNewLine3) + "\n");
        }
        else {
            rows[2].setVisibility(View.GONE);
        }

        if (!getString(R.string.WhatsNewLine4).equals("")) {
            texts[3].setText(getString(R.string.WhatsNewLine4) + "\n");
        }
        else {
            rows[3].setVisibility(View.GONE);
        }

        if (!getString(R.string.WhatsNewLine5).equals("")) {
            texts[4].setText(getString(R.string.WhatsNewLine5) + "\n");
        }
        else {
            rows[4].setVisibility(View.GONE);
        }

        if (!getString(R.string.WhatsNewLine6).equals("")) {
            texts[5].setText(getString(R.string.WhatsNewLine6) + "\n");
        }
        else {
            rows[5].setVisibility(View.GONE);
        }

        // Tapping this opens the keyboard app's store page through the market: scheme, which needs
        // an app that handles that scheme.
        final TextView downloadKeyboard = new TextView(this);
        downloadKeyboard.setText(getString(R.string.DownloadGBoard));
        downloadKeyboard.setTextSize(20);
        downloadKeyboard.setGravity(Gravity.CENTER);
        downloadKeyboard.setPadding(padding, padding, padding, padding);

        if (darkMode) {
            downloadKeyboard.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        }
        else {
            downloadKeyboard.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }

        downloadKeyboard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=com.google.android.inputmethod.latin");
                Intent i2 = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i2);
            }
        });

        // The link is added for every store value except "Amazon".
        if (!market.equals("Amazon")) {
            linesList.addView(downloadKeyboard);
        }

        // The scroll view goes below the toolbar, and the bullet list is its only child.
        background.addView(sv);
        sv.addView(linesList);
        setContentView(background);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button finishes this screen and returns to the activity beneath it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
