/*
 * Builds a screen of five tappable cards, each of which opens an outside page for the app's social
 * channels and help material. onCreate first reads the theme and device extras and applies the
 * theme. It then builds the toolbar and sets the status bar colours. Next it creates the cards in
 * one loop and attaches a click listener and its text to each card by array index. Finally it
 * places the cards in one column or two depending on screen width. The back arrow in the toolbar
 * closes the screen through onOptionsItemSelected.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import app.helpers.Helpers;

public class SocialMedia extends AppCompatActivity {
    /**
     * Display density, the pixels-per-dp factor that every dp size below is multiplied by.
     */
    public float density;
    /**
     * Five dp in pixels, used as the padding of the card container.
     */
    public int padding;
    public int screenWidth;
    /**
     * Screen width in dp, which alone decides between the single-column and the two-column layout.
     */
    public int screenWidthDp;

    public boolean darkMode = false;

    /**
     * Device class taken from the extras; only "ltablet" and "mtablet" keep free rotation.
     */
    public String deviceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TypedValue tv = new TypedValue();
        // The resolved resource id is later set as the background of every clickable row, which
        // gives them the borderless touch feedback. It is resolved against the theme active at
        // this point, before setTheme runs.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, tv, true);

        // Extras are required: getExtras returns null when the intent carries none, and deviceType
        // must be non-null because equals is called on it below.
        Bundle b = getIntent().getExtras();
        b.getString("market");
        deviceType = b.getString("deviceType");
        darkMode = b.getBoolean("darkMode");

        // The theme is applied before any view is created, so every view built afterwards takes
        // its attributes from the chosen theme.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        }
        else {
            setTheme(R.style.AppTheme);
        }

        density = getResources().getDisplayMetrics().density;
        // For example, a density of 2.0 gives 10 px.
        padding = (int) (5 * density);

        // Any value other than the two tablet strings, a missing phone value included, locks the
        // screen to portrait.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //Other devices keep their default orientation

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        // For example, 1080 px at density 2.625 gives 411 dp, which is under the 650 threshold, so
        // the cards stack in one column.
        screenWidthDp = (int) (screenWidth / density); // Screen width in dp

        ScrollView sv = new ScrollView(this);
        sv.setScrollbarFadingEnabled(false);
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setGravity(Gravity.CENTER_HORIZONTAL);
        l.setPadding(padding, padding, padding, padding);
        l.setClipToPadding(false);

        LinearLayout background = new LinearLayout(this);

        background.setOrientation(LinearLayout.VERTICAL);
        if (darkMode) {
            background.setBackgroundColor(Color.BLACK);
        }
        else {
            // In light mode the background, toolbar and status bar all share the ToolBarColor2
            // resource, so they read as one surface.
            background.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        // MULTIPLY scales each channel of the arrow. White leaves it unchanged, while 0x44 per
        // channel darkens it to about a quarter of its brightness.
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
        getSupportActionBar().setTitle(getString(R.string.SocialMedia));

        // The toolbar is added before the scroll view, so it stays fixed above the scrolling
        // cards.
        background.addView(toolbar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!darkMode) {
                // From API 23 on, the light-status-bar flag switches the status icons to dark so
                // they stay visible on the light toolbar colour.
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            }
            else {
                // This writes the current flags back unchanged, so no flag is cleared in dark
                // mode.
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
        else {
            if (darkMode) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
            else {
                // Before API 23 the light-status-bar flag does not exist, so in light mode a mid
                // grey is used instead of the toolbar colour.
                getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
            }
        }

        // The number of cards that are built, wired and placed. It must match the five listeners
        // and five text blocks below, and it must stay within the arrays' size of eight.
        int rowCount = 5;

        sv.addView(l);
        background.addView(sv);

        //shared sub menu option rows
        final LinearLayout[] rowsRL = new LinearLayout[8];
        // The arrays have room for eight rows, but only indexes below rowCount are filled; the
        // rest stay null.
        final LinearLayout[] rows = new LinearLayout[8];
        final LinearLayout[] columns = new LinearLayout[8];
        final TextView[] tvTitle = new TextView[8];
        final TextView[] tvText = new TextView[8];
        final ImageView[] ivIcon = new ImageView[8];
        final TextView[] tvSpacer = new TextView[8];

        int rowPadding = (int) (10 * density);
        int rowWidth = (int) (300 * density);
        // Ten, 300 and 100 dp in pixels: the inner padding, the card width and the fixed height of
        // a card's row.
        int rowHeight = (int) (100 * density);

        for (int i = 0; i < rowCount; i++) {
            // The outer card carries the rounded background and the shadow. In dark mode that
            // background is multiplied down to a dark grey.
            rowsRL[i] = new LinearLayout(this);
            rowsRL[i].setBackgroundResource(R.drawable.white_rectangle_with_corners);
            if (darkMode) {
                rowsRL[i].getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
            }
            rowsRL[i].setGravity(Gravity.CENTER_VERTICAL);
            Helpers.setLayoutSize(rowWidth, ViewGroup.LayoutParams.WRAP_CONTENT, rowsRL[i]);
            // setElevation takes pixels and is not scaled by density here, so the shadow depth is
            // the same in pixels on every screen.
            rowsRL[i].setElevation(5);

            rows[i] = new LinearLayout(this);
            rows[i].setOrientation(LinearLayout.HORIZONTAL);
            rows[i].setGravity(Gravity.CENTER_VERTICAL);
            Helpers.setLayoutSize(rowWidth, rowHeight, rows[i]);
            // The inner row is the tap target, and the listeners below are set on it rather than
            // on the outer card. Its background is the ripple resolved at the start.
            rows[i].setClickable(true);
            rows[i].setBackgroundResource(tv.resourceId);

            columns[i] = new LinearLayout(this);
            columns[i].setOrientation(LinearLayout.VERTICAL);
            columns[i].setGravity(Gravity.CENTER_VERTICAL);

            tvTitle[i] = new TextView(this);
            tvTitle[i].setTextSize(20);
            if (darkMode) {
                tvTitle[i].setTextColor(Color.rgb(210, 210, 210));
            }
            else {
                tvTitle[i].setTextColor(Color.rgb(50, 50, 50));
            }

            // A blank one-line text view that is placed after a card to give vertical space
            // between cards.
            tvSpacer[i] = new TextView(this);
            tvSpacer[i].setText(" ");
            tvSpacer[i].setTextSize(14);

            tvText[i] = new TextView(this);
            tvText[i].setTextSize(14);
            if (darkMode) {
                tvText[i].setTextColor(Color.rgb(180, 180, 180));
            }
            else {
                tvText[i].setTextColor(Color.rgb(100, 100, 100));
            }
            tvText[i].setPadding(rowPadding, rowPadding, rowPadding, rowPadding);

            ivIcon[i] = new ImageView(this);
            ivIcon[i].setPadding(rowPadding, rowPadding, rowPadding, rowPadding);

            // Each row holds the icon on the left and, beside it, a vertical column with the title
            // above the description.
            rows[i].addView(ivIcon[i]);
            rows[i].addView(columns[i]);
            columns[i].addView(tvTitle[i]);
            columns[i].addView(tvText[i]);

            rowsRL[i].addView(rows[i]);
        }

        // The first card checks whether the social app's package is installed. getApplicationInfo
        // throws NameNotFoundException when it is not, which selects the web address instead of
        // the app-scheme address.
        rows[0].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isAppInstalled = false;

                try {
                    getPackageManager().getApplicationInfo("com.facebook.katana", 0);
                    isAppInstalled = true;
                } catch (PackageManager.NameNotFoundException e) {
                    isAppInstalled = false;
                }

                if (isAppInstalled) {
                    Uri uri = Uri.parse("fb://page/000000000000000");
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                }
                else {
                    Uri uri = Uri.parse("http://www.facebook.com/ClassroomHelperApp");
                    Intent i2 = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i2);
                }
            }
        });

        // The remaining cards open their web address directly, with no installed-app check, and
        // the system chooses the handler.
        rows[1].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse("https://twitter.com/ClassroomHelperApp");
                Intent i2 = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i2);
            }
        });

        rows[2].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.youtube.com/playlist?list=EXAMPLE_PLAYLIST_ID");
                Intent i2 = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i2);
            }
        });

        rows[3].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse("https://pinterest.com/classroomhelperapp/");
                Intent i2 = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i2);
            }
        });

        rows[4].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse("https://docs.google.com/document/d/EXAMPLE_DOCUMENT_ID/view");
                Intent i2 = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i2);
            }
        });

        //set the social menu items
        ivIcon[0].setImageResource(R.drawable.socialmedia_facebook);
        // Each index pairs its icon, title and description with the listener attached to the same
        // index above. Reordering one side without the other sends taps to the wrong page.
        tvTitle[0].setText(Helpers.newBuilderWith("  ").append(getString(R.string.Facebook)).toString());
        tvText[0].setText(getString(R.string.FacebookDescription));

        ivIcon[1].setImageResource(R.drawable.socialmedia_twitter);
        tvTitle[1].setText(Helpers.newBuilderWith("  ").append(getString(R.string.FollowOnTwitter)).toString());
        tvText[1].setText(getString(R.string.TwitterDescription));

        ivIcon[2].setImageResource(R.drawable.socialmedia_youtube);
        tvTitle[2].setText(Helpers.newBuilderWith("  ").append(getString(R.string.YouTubeHelpVideos)).toString());
        tvText[2].setText(getString(R.string.YouTubeDescription));

        ivIcon[3].setImageResource(R.drawable.socialmedia_pinterest);
        tvTitle[3].setText(Helpers.newBuilderWith("  ").append(getString(R.string.PinterestTips)).toString());
        tvText[3].setText(getString(R.string.PinterestDescription));

        ivIcon[4].setImageResource(R.drawable.socialmedia_drive);
        tvTitle[4].setText(Helpers.newBuilderWith("  ").append(getString(R.string.DriveTitle)).toString());
        tvText[4].setText(getString(R.string.DriveDescription));

        // Ten dp in pixels, used as padding around the two columns in the wide layout.
        int columnPadding = (int) (10 * density);

        LinearLayout leftColumn = new LinearLayout(this);
        leftColumn.setOrientation(LinearLayout.VERTICAL);
        leftColumn.setClipToPadding(false);
        leftColumn.setPadding(columnPadding, columnPadding, columnPadding, columnPadding);

        LinearLayout rightColumn = new LinearLayout(this);
        rightColumn.setOrientation(LinearLayout.VERTICAL);
        rightColumn.setClipToPadding(false);
        // The doubled left padding puts a gap between the two columns, and the doubled bottom
        // padding leaves room under the last card. At density 2, for example, this is 40 px left,
        // 20 px top, 20 px right and 40 px bottom.
        rightColumn.setPadding(2*columnPadding, columnPadding, columnPadding, 2*columnPadding);

        LinearLayout columnLayout = new LinearLayout(this);
        columnLayout.setOrientation(LinearLayout.HORIZONTAL);
        columnLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        columnLayout.addView(leftColumn);
        columnLayout.addView(rightColumn);

        // Under 650 dp every card stacks in the main container, each followed by its spacer. At
        // 650 dp or more, for example 800 dp, cards 0 to 2 go in the left column and cards 3 and 4
        // in the right one.
        if (screenWidthDp < 650) {
            for (int i = 0; i < rowCount; i++) {
                l.addView(rowsRL[i]);
                l.addView(tvSpacer[i]);
            }
        }
        else {
            // The split uses fixed indexes, so changing rowCount also requires editing these
            // lines. The last card gets no trailing spacer.
            leftColumn.addView(rowsRL[0]);
            leftColumn.addView(tvSpacer[0]);
            leftColumn.addView(rowsRL[1]);
            leftColumn.addView(tvSpacer[1]);
            leftColumn.addView(rowsRL[2]);
            leftColumn.addView(tvSpacer[2]);

            rightColumn.addView(rowsRL[3]);
            rightColumn.addView(tvSpacer[3]);
            rightColumn.addView(rowsRL[4]);

            l.addView(columnLayout);
        }

        // The outer background becomes the content view, with the toolbar on top and the scroll
        // view beneath it.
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
        // android.R.id.home is the id the platform gives the toolbar's home button. Pressing it
        // finishes this screen and returns to the activity beneath it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
