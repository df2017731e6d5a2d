/*
 * Builds the settings hub screen entirely in code. onCreate reads the display scale, device type,
 * market, year and term from the launching intent, and the dark-mode flag from stored preferences.
 * It then creates one tappable row for each settings area, each with a colored square icon, a
 * title and a gray detail line. Each row's click handler starts a separate settings activity and
 * forwards some of those values as extras. Once every row exists, the screen width in dp picks one
 * of two arrangements: elevated cards with rows paired side by side on wide screens, or a single
 * column of titled sections on narrow ones. onStart compares the stored dark-mode flag with the
 * one this instance was built with and recreates the activity when they differ, so a change made
 * in a child screen takes effect on return.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Activity for the settings menu. All its views are locals of onCreate. The fields below keep the
 * launch values that the click handlers read when they build their intents, so those values stay
 * the same for the life of this instance.
 */
public class Settings2 extends AppCompatActivity{

    /**
     * Opened in onCreate on the "UserDB" file and read again in onStart; only the "darkMode"
     * boolean is used from it.
     */
    public SharedPreferences preferences;
    /**
     * MODE_PRIVATE limits the preferences file to this app's own user ID.
     */
    public int preferencesMode = Context.MODE_PRIVATE;

    /**
     * Pixels per dp, taken from the "scale" extra. Every size in onCreate is a dp value multiplied
     * by it, e.g. 5 * 2.0 = 10 px of spacing. A missing extra reads as 0: every scaled size then
     * becomes 0, and screenWidth / 0f is Infinity, which the int cast turns into
     * Integer.MAX_VALUE, so the wide layout would be chosen.
     */
    public float scale;
    /**
     * Device class string from the intent. "ltablet" and "mtablet" are the only values that leave
     * rotation free. Most child screens receive it unchanged.
     */
    public String deviceType;
    /**
     * Forwarded untouched to the child screens that take it; this class never inspects the value.
     */
    public String market;
    /**
     * Base gap of 5 dp in pixels, truncated to an int; the icon tiles derive the inset of their
     * glyphs from it.
     */
    public int spacing;
    /**
     * Top-level vertical container: the toolbar first, then the scroll view. It becomes the
     * content view at the end of onCreate.
     */
    public LinearLayout rootLayout;
    /**
     * Base text size in sp, fixed at 12. Row titles use fontSize + 4 and detail lines fontSize +
     * 2; the subscription screen also receives this value.
     */
    public int fontSize;
    /**
     * Dark-mode state this instance was built with. It is read from preferences in onCreate and
     * compared with the stored value again in onStart.
     */
    public boolean darkMode = false;
    /**
     * Year index from the intent, forwarded to the screens that work per year; a missing extra
     * reads as 0.
     */
    public int currentYear = 0;
    /**
     * Term index from the intent; only the CSV export launch forwards it.
     */
    public int currentTerm = 0;
    /**
     * Display width in pixels, measured once in onCreate; it sets the side padding and the width
     * of paired rows.
     */
    public int screenWidth;
    /**
     * Display width in dp (pixels divided by scale); the thresholds 580 and 720 choose the layout.
     */
    public int screenWidthDp;
    /**
     * Default display of the window manager, kept after onCreate reads its size.
     */
    public Display display;

    /**
     * Returns true only when GoogleApiAvailability reports SUCCESS for this device; every other
     * status code returns false, including codes the user could resolve. onCreate calls it while
     * placing rows, and the result decides whether the mail and Google Classroom rows appear at
     * all.
     */
    public final boolean isPlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int errorCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (errorCode != ConnectionResult.SUCCESS) {
            apiAvailability.isUserResolvableError(errorCode);
            return false;
        }
        return true;
    }

    /**
     * Builds the whole screen in one pass, and the order of steps matters. The extras and the
     * stored dark-mode flag come first, because the theme has to be set before any view is created
     * with this context. Every row is then fully built before the width check: both layouts reuse
     * the same row objects and only decide which parent each row goes into. Each row is given
     * exactly one parent per run, because adding a view that already has a parent throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same "UserDB" file that onStart reads. A missing "darkMode" key defaults to false, so
        // the light theme is used.
        preferences = this.getSharedPreferences("UserDB",preferencesMode);

        // The intent must carry extras. getExtras() is used without a check, and deviceType is
        // compared with equals below, so a launch without a "deviceType" string fails there.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        fontSize = 12;
        market = extras.getString("market");
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        // The stored preference decides the mode for this screen. Child screens get the same value
        // as an extra instead.
        darkMode = preferences.getBoolean("darkMode", false);

        // At scale 2.0 this is 10 px. The int cast truncates, so scale 1.5 gives 7 px rather than
        // 7.5.
        spacing = (int) (5 * scale);

        // Applied before any view is constructed. The views made with this context below, and the
        // selectableItemBackground resolved later, therefore come from the chosen theme.
        if(darkMode)
        {
            setTheme(R.style.AppThemeDark);
        }
        else
        {
            setTheme(R.style.AppTheme);
        }

        // Only the two tablet types may rotate; every other value, including an unknown string,
        // locks the screen to portrait.
        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // Background behind the toolbar and the scroll content. Light mode uses the same color
        // resource as the toolbar and status bar, so the three areas match.
        if(darkMode)
        {
            rootLayout.setBackgroundColor(Color.BLACK);
        }
        else
        {
            rootLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
        }

        Toolbar myToolbar = new Toolbar(this);
        setSupportActionBar(myToolbar);

        // The back-arrow vector is loaded here so it can be tinted to match the toolbar title
        // color before it is handed to setHomeAsUpIndicator.
        Drawable mDrawable = this.getDrawable(R.drawable.vector_arrow_back);

        //set the toolbar color based on the theme
        if(darkMode)
        {
            myToolbar.setBackgroundColor(Color.BLACK);
            myToolbar.setTitleTextColor(Color.WHITE);

            mDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            myToolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
            myToolbar.setTitleTextColor(Color.DKGRAY);

            // MULTIPLY scales every channel of the arrow by dark gray, so a white arrow comes out
            // dark gray and matches the title text.
            mDrawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(mDrawable);
        getSupportActionBar().setTitle(getString(R.string.MenuSettings));

        // First child of rootLayout and outside the scroll view, so the toolbar stays at the top
        // while the settings list scrolls.
        rootLayout.addView(myToolbar);

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M); before that the status bar
        // icons cannot be switched to dark.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            //set the status bar color based on the theme
            if(!darkMode)
            {
                // OR-ing keeps the flags the decor view already has and adds only the
                // light-status-bar bit, which draws dark icons on the light bar color set next.
                int flag = getWindow().getDecorView().getSystemUiVisibility();
                flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flag);
                getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
            }
            else
            {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
        else
        {
            // Without the light-status-bar flag the status icons stay light. Light mode therefore
            // uses a fixed mid gray here instead of the toolbar color resource.
            if(darkMode)
            {
                getWindow().setStatusBarColor(Color.BLACK);
            }
            else
            {
                getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
            }
        }

        // getSize fills the Point with the display size in pixels; its width drives every layout
        // decision below.
        Point size = new Point();
        display = getWindowManager().getDefaultDisplay();
        display.getSize(size);

        screenWidth = size.x;
        // For example, 1080 px at scale 2.625 gives 411 dp (narrow layout), and 1600 px at scale
        // 2.0 gives 800 dp (wide layout with side padding).
        screenWidthDp = (int) (screenWidth  / scale);

        ScrollView scrollView = new ScrollView(this);
        LinearLayout scrollContent = new LinearLayout(this);
        scrollContent.setOrientation(LinearLayout.VERTICAL);

        // Above 720 dp, a tenth of the width is padded on each side, e.g. 160 px each on a 1600 px
        // screen. That leaves 80% of the width for the paired rows sized in the wide branch.
        if(screenWidthDp > 720)
        {
            scrollContent.setPadding(screenWidth / 10,0, screenWidth / 10,0);
            // Lets children, and the shadows of the elevated cards, draw into the side padding
            // instead of being cut off at its edge.
            scrollContent.setClipToPadding(false);
            scrollContent.setClipChildren(false);
        }

        // Resolved once. Every row below uses its resourceId as background, which gives the
        // theme's standard touch feedback. Because setTheme ran earlier, the attribute resolves
        // against the dark or light theme as chosen.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // Sizes at scale 2.0: pad 10 px, rows 140 px tall, icon tiles 70 px square. Each icon
        // image also has pad * 6 padding on both sides, so the icon column takes 70 + 120 = 190 px
        // of row width.
        int pad = (int) (5 * scale);
        int rowSize = (int) (70 * scale);
        int iconSize = (int) (35 * scale);

        // Every settings row follows this pattern: a horizontal, clickable LinearLayout of height
        // rowSize with the resolved touch background. It holds an ImageView with a colored square
        // tile and a vertical column with a title above a gray detail line. The narrow layout
        // keeps the MATCH_PARENT width set here; the wide layout replaces it for the first row of
        // each pair.
        LinearLayout mailIcon = new LinearLayout(this);
        mailIcon.setOrientation(LinearLayout.HORIZONTAL);
        mailIcon.setGravity(Gravity.CENTER_VERTICAL);
        mailIcon.setClickable(true);
        mailIcon.setBackgroundResource(outValue.resourceId);
        mailIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSize));

        // The glyph vector is not shown directly. It is painted onto a new bitmap so that it sits
        // inset on a solid colored square.
        Drawable mFolder = this.getDrawable(R.drawable.vector_email);
        mFolder.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // An ARGB_8888 bitmap of iconSize by iconSize pixels. The drawColor call below fills every
        // pixel of it before the glyph is drawn on top.
        Bitmap bFolder = Bitmap.createBitmap(iconSize,iconSize, Bitmap.Config.ARGB_8888);
        Canvas cFolder = new Canvas(bFolder);

        int bColor = Color.rgb(23,90,226);
        cFolder.drawColor(bColor);

        // Inset of 1.5 spacing on every side, using integer division. At scale 2.0, spacing 10
        // gives left and top 15 and right and bottom 70 - 15 = 55, so the glyph is 40 px wide
        // inside a 70 px tile. Every later tile reuses these four variables.
        int left = spacing * 3 / 2;
        int top = spacing * 3 / 2;
        int right = iconSize - ((spacing * 3) / 2);
        int bottom = iconSize - ((spacing * 3) / 2);

        mFolder.setBounds(left, top, right, bottom);
        // setBounds has to come before draw, because a drawable paints only inside its bounds;
        // without it the glyph would be drawn with its default bounds.
        mFolder.draw(cFolder);

        RoundedBitmapDrawable mFolderd = RoundedBitmapDrawableFactory.create(getResources(), bFolder);
        mFolderd.setCircular(true);

        ImageView mailIconImage = new ImageView(this);
        mailIconImage.setImageDrawable(mFolderd);
        // At scale 2.0 the image view is 70 + 2 * 10 = 90 px tall, which fits inside a 140 px row,
        // and 190 px wide including the side padding.
        mailIconImage.setPadding(pad * 6, pad, pad * 6, pad);

        LinearLayout mailInfo = new LinearLayout(this);
        mailInfo.setGravity(Gravity.CENTER_VERTICAL);
        mailInfo.setOrientation(LinearLayout.VERTICAL);
        // The MATCH_PARENT width lets the text column take whatever width remains after the icon.
        // The MATCH_PARENT height together with CENTER_VERTICAL gravity centers the two lines in
        // the row.
        mailInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // This title gets no color here; the dark-mode block after all rows sets the color of
        // every row title. Detail lines keep their fixed gray in both modes.
        TextView mailMainText = new TextView(this);
        mailMainText.setPadding(pad * 3, 0, pad, 0);
        mailMainText.setTextSize(fontSize + 4);
        mailMainText.setText(getString(R.string.BulkEmailSettings));

        TextView mailExtraText = new TextView(this);
        mailExtraText.setPadding(pad * 3, 0, pad, 0);
        mailExtraText.setTextColor(Color.rgb(120,120,120));
        mailExtraText.setTextSize(fontSize + 2);
        mailExtraText.setText(getString(R.string.SettingsMessagingDetails));

        // Opens the bulk email settings and forwards scale, deviceType, market and darkMode. This
        // screen is not finished, so it stays on the back stack, and returning to it runs onStart
        // again.
        mailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(Settings2.this, SettingsBulkEmailOptions.class);
                settingsIntent.putExtra("scale",scale);
                settingsIntent.putExtra("deviceType",deviceType);
                settingsIntent.putExtra("market",market);
                settingsIntent.putExtra("darkMode",darkMode);

                startActivity(settingsIntent);
            }
        });

        // The text lines stack in the order they are added: title above detail.
        mailInfo.addView(mailMainText);
        mailInfo.addView(mailExtraText);

        // The icon is added before the text column, so it sits at the left of the row.
        mailIcon.addView(mailIconImage);
        mailIcon.addView(mailInfo);

        // Display options row, built like the mail row. Its listener is attached before its
        // children exist, which is harmless because nothing runs until a click.
        LinearLayout personalizeIcon = new LinearLayout(this);
        personalizeIcon.setOrientation(LinearLayout.HORIZONTAL);
        personalizeIcon.setGravity(Gravity.CENTER_VERTICAL);
        personalizeIcon.setClickable(true);
        personalizeIcon.setBackgroundResource(outValue.resourceId);
        personalizeIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSize));

        // Also forwards currentYear, which the mail, random and cloud launches do not pass.
        personalizeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(Settings2.this, SettingsDisplayOptions.class);
                settingsIntent.putExtra("scale",scale);
                settingsIntent.putExtra("deviceType",deviceType);
                settingsIntent.putExtra("market",market);
                settingsIntent.putExtra("currentYear",currentYear);
                settingsIntent.putExtra("darkMode",darkMode);

                startActivity(settingsIntent);
            }
        });

        LinearLayout personalizeInfo = new LinearLayout(this);
        personalizeInfo.setGravity(Gravity.CENTER_VERTICAL);
        personalizeInfo.setOrientation(LinearLayout.VERTICAL);
        personalizeInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Each tile gets its own Drawable, Bitmap and Canvas. Only the inset variables are shared,
        // and they are recomputed to the same values before each use.
        Drawable personalizeIconD = this.getDrawable(R.drawable.l_action_display);
        personalizeIconD.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap personalizeIconB = Bitmap.createBitmap(iconSize,iconSize, Bitmap.Config.ARGB_8888);
        Canvas personalizeIconC = new Canvas(personalizeIconB);

        // Each tile's color is assigned just before its drawColor, so the rows could be built in
        // any order without their colors mixing.
        int bcolor = Color.rgb(21,163,159);
        personalizeIconC.drawColor(bcolor);

        left = spacing * 3 / 2;
        top = spacing * 3 / 2;
        right = iconSize - ((spacing * 3) / 2);
        bottom = iconSize - ((spacing * 3) / 2);

        personalizeIconD.setBounds(left, top, right, bottom);
        personalizeIconD.draw(personalizeIconC);

        RoundedBitmapDrawable personalizeIconD2 = RoundedBitmapDrawableFactory.create(getResources(), personalizeIconB);
        personalizeIconD2.setCircular(true);

        ImageView personalizeIconImage = new ImageView(this);
        personalizeIconImage.setImageDrawable(personalizeIconD2);
        personalizeIconImage.setPadding(pad * 6, pad, pad * 6, pad);

        TextView mainPersonalizeText = new TextView(this);
        mainPersonalizeText.setPadding(pad * 3, 0, pad, 0);
        // The light-mode gray set here is replaced by the dark-mode block when dark mode is on,
        // and set again to the same value when it is off.
        mainPersonalizeText.setTextColor(Color.rgb(60,60,60));
        mainPersonalizeText.setTextSize(fontSize + 4);
        mainPersonalizeText.setText(getString(R.string.UIDisplayOptions));

        TextView extraPersonalizeText = new TextView(this);
        extraPersonalizeText.setPadding(pad * 3, 0, pad, 0);
        extraPersonalizeText.setTextColor(Color.rgb(120,120,120));
        extraPersonalizeText.setTextSize(fontSize + 2);
        extraPersonalizeText.setText(getString(R.string.SettingsDisplayDetails));

        personalizeInfo.addView(mainPersonalizeText);
        personalizeInfo.addView(extraPersonalizeText);

        personalizeIcon.addView(personalizeIconImage);
        personalizeIcon.addView(personalizeInfo);

        // Random options row, same structure as the rows above.
        LinearLayout randomIcon = new LinearLayout(this);
        randomIcon.setOrientation(LinearLayout.HORIZONTAL);
        randomIcon.setGravity(Gravity.CENTER_VERTICAL);
        randomIcon.setClickable(true);
        randomIcon.setBackgroundResource(outValue.resourceId);
        randomIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSize));

        // Forwards scale, deviceType, market and darkMode, the same set as the mail row.
        randomIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(Settings2.this, SettingsRandomOptions.class);
                settingsIntent.putExtra("scale",scale);
                settingsIntent.putExtra("deviceType",deviceType);
                settingsIntent.putExtra("market",market);
                settingsIntent.putExtra("darkMode",darkMode);

                startActivity(settingsIntent);
            }
        });

        LinearLayout randomInfo = new LinearLayout(this);
        randomInfo.setGravity(Gravity.CENTER_VERTICAL);
        randomInfo.setOrientation(LinearLayout.VERTICAL);
        randomInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        Drawable randomIconD = this.getDrawable(R.drawable.vector_dice);
        randomIconD.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap randomIconB = Bitmap.createBitmap(iconSize,iconSize, Bitmap.Config.ARGB_8888);
        Canvas randomIconC = new Canvas(randomIconB);

        // bcolor is reused by every tile after this point; each assignment is used only by the
        // drawColor on the next line.
        bcolor = Color.rgb(62,0,179);
        randomIconC.drawColor(bcolor);

        left =  spacing * 3 / 2;
        top = spacing * 3 / 2;
        right = iconSize - ((spacing * 3) / 2);
        bottom = iconSize - ((spacing * 3) / 2);

        randomIconD.setBounds(left, top, right, bottom);
        randomIconD.draw(randomIconC);

        RoundedBitmapDrawable randomIconD2 = RoundedBitmapDrawableFactory.create(getResources(), randomIconB);
        randomIconD2.setCircular(true);

        ImageView randomIconImage = new ImageView(this);
        randomIconImage.setImageDrawable(randomIconD2);
        randomIconImage.setPadding(pad * 6, pad, pad * 6, pad);

        TextView mainRandomText = new TextView(this);
        mainRandomText.setPadding(pad * 3, 0, pad, 0);
        mainRandomText.setTextColor(Color.rgb(60,60,60));
        mainRandomText.setTextSize(fontSize + 4);
        mainRandomText.setText(getString(R.string.RandomSettings));

        TextView extraRandomText = new TextView(this);
        extraRandomText.setPadding(pad * 3, 0, pad, 0);
        extraRandomText.setTextColor(Color.rgb(120,120,120));
        extraRandomText.setTextSize(fontSize + 2);
        extraRandomText.setText(getString(R.string.SettingsRandomDetails));

        randomInfo.addView(mainRandomText);
        randomInfo.addView(extraRandomText);

        randomIcon.addView(randomIconImage);
        randomIcon.addView(randomInfo);

        //Term Names Setting
        LinearLayout termIcon = new LinearLayout(this);
        // From here on, several rows build their text column before the icon. Children are still
        // added icon first at the end of each block, so the visual order stays the same.
        termIcon.setOrientation(LinearLayout.HORIZONTAL);
        termIcon.setGravity(Gravity.CENTER_VERTICAL);
        termIcon.setClickable(true);
        termIcon.setBackgroundResource(outValue.resourceId);
        termIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSize));

        LinearLayout termInfo = new LinearLayout(this);
        termInfo.setOrientation(LinearLayout.VERTICAL);
        termInfo.setGravity(Gravity.CENTER_VERTICAL);
        termInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView mainTextTermInfo = new TextView(this);
        mainTextTermInfo.setPadding(pad * 3,0,pad,0);
        mainTextTermInfo.setTextColor(Color.rgb(60,60,60));
        mainTextTermInfo.setTextSize(fontSize + 4);
        mainTextTermInfo.setText(getString(R.string.TermSettings));

        TextView extraTextTermInfo = new TextView(this);
        extraTextTermInfo.setPadding(pad * 3,0,pad,0);
        extraTextTermInfo.setTextColor(Color.rgb(120,120,120));
        extraTextTermInfo.setTextSize(fontSize + 2);
        extraTextTermInfo.setText(getString(R.string.SettingsTermDetails));

        Drawable termIconD = this.getDrawable(R.drawable.vector_label);
        termIconD.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap termIconB = Bitmap.createBitmap(iconSize,iconSize, Bitmap.Config.ARGB_8888);
        Canvas termIconC = new Canvas(termIconB);

        bcolor = Color.rgb(177, 42, 224);
        termIconC.drawColor(bcolor);

        left = spacing * 3 / 2;
        top = spacing * 3 / 2;
        right = iconSize - ((spacing * 3) / 2);
        bottom = iconSize - ((spacing * 3) / 2);

        termIconD.setBounds(left, top, right, bottom);
        termIconD.draw(termIconC);

        RoundedBitmapDrawable termIconD2 = RoundedBitmapDrawableFactory.create(getResources(), termIconB);
        termIconD2.setCircular(true);

        ImageView termIconImage = new ImageView(this);
        termIconImage.setImageDrawable(termIconD2);
        termIconImage.setPadding(pad * 6,pad,pad * 6,pad);

        // Forwards currentYear but not market or currentTerm.
        termIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(Settings2.this, SettingsTermNames.class);
                settingsIntent.putExtra("scale",scale);
                settingsIntent.putExtra("deviceType",deviceType);
                settingsIntent.putExtra("currentYear",currentYear);
                settingsIntent.putExtra("darkMode",darkMode);

                startActivity(settingsIntent);
            }
        });

        termInfo.addView(mainTextTermInfo);
        termInfo.addView(extraTextTermInfo);
        termIcon.addView(termIconImage);
        termIcon.addView(termInfo);

        //Attendance Setting
        LinearLayout attendanceIcon = new LinearLayout(this);
        // Attendance button row.
        attendanceIcon.setOrientation(LinearLayout.HORIZONTAL);
        attendanceIcon.setGravity(Gravity.CENTER_VERTICAL);
        attendanceIcon.setClickable(true);
        attendanceIcon.setBackgroundResource(outValue.resourceId);
        attendanceIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSize));

        LinearLayout attendanceInfo = new LinearLayout(this);
        attendanceInfo.setGravity(Gravity.CENTER_VERTICAL);
        attendanceInfo.setOrientation(LinearLayout.VERTICAL);
        attendanceInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView mainAttendanceText = new TextView(this);
        mainAttendanceText.setPadding(pad * 3,0,pad,0);
        mainAttendanceText.setTextColor(Color.rgb(60,60,60));
        mainAttendanceText.setTextSize(fontSize + 4);
        mainAttendanceText.setText(getString(R.string.CustomizeAttendanceButttonText));

        TextView extraAttendanceText = new TextView(this);
        extraAttendanceText.setPadding(pad * 3,0,pad,0);
        extraAttendanceText.setTextColor(Color.rgb(120,120,120));
        extraAttendanceText.setTextSize(fontSize + 2);
        extraAttendanceText.setText(getString(R.string.SettingsAttendanceDetails));

        Drawable attendanceIconD = this.getDrawable(R.drawable.vector_check);
        attendanceIconD.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap attendanceIconB = Bitmap.createBitmap(iconSize,iconSize, Bitmap.Config.ARGB_8888);
        Canvas attendanceIconC = new Canvas(attendanceIconB);

        // Same tile color as the quick notes row below.
        bcolor = Color.rgb(24,143,70);
        attendanceIconC.drawColor(bcolor);

        left = spacing * 3 / 2;
        top = spacing * 3 / 2;
        right = iconSize - ((spacing * 3) / 2);
        bottom = iconSize - ((spacing * 3) / 2);

        attendanceIconD.setBounds(left, top, right, bottom);
        attendanceIconD.draw(attendanceIconC);

        RoundedBitmapDrawable attendanceIconD2 = RoundedBitmapDrawableFactory.create(getResources(), attendanceIconB);
        attendanceIconD2.setCircular(true);

        ImageView attendanceIconImage = new ImageView(this);
        attendanceIconImage.setImageDrawable(attendanceIconD2);
        attendanceIconImage.setPadding(pad * 6,pad,pad * 6,pad);

        // Forwards only scale, deviceType and darkMode.
        attendanceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(Settings2.this, SettingsAttendance.class);
                settingsIntent.putExtra("scale",scale);
                settingsIntent.putExtra("deviceType",deviceType);
                settingsIntent.putExtra("darkMode",darkMode);

                startActivity(settingsIntent);
            }
        });

        attendanceInfo.addView(mainAttendanceText);
        attendanceInfo.addView(extraAttendanceText);

        attendanceIcon.addView(attendanceIconImage);
        attendanceIcon.addView(attendanceInfo);

        // Cloud account row. Both layouts add it whatever the Play Services check returns, unlike
        // the mail and Classroom rows.
        LinearLayout cloudIcon = new LinearLayout(this);
        cloudIcon.setOrientation(LinearLayout.HORIZONTAL);
        cloudIcon.setGravity(Gravity.CENTER_VERTICAL);
        cloudIcon.setClickable(true);
        cloudIcon.setBackgroundResource(outValue.resourceId);
        cloudIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSize));

        cloudIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards scale, deviceType, market and darkMode.
                Intent settingsIntent = new Intent(Settings2.this, SettingsCloudAccount.class);
                settingsIntent.putExtra("scale",scale);
                settingsIntent.putExtra("deviceType",deviceType);
                settingsIntent.putExtra("market",market);
                settingsIntent.putExtra("darkMode",darkMode);

                startActivity(settingsIntent);
            }
        });

        LinearLayout cloudInfo = new LinearLayout(this);
        cloudInfo.setOrientation(LinearLayout.VERTICAL);
        cloudInfo.setGravity(Gravity.CENTER_VERTICAL);
        cloudInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Title of the cloud row; the dark-mode block recolors it like every other title.
        TextView mainText73 = new TextView(this);
        mainText73.setPadding(pad * 3,0,pad,0);
        mainText73.setTextColor(Color.rgb(60,60,60));
        mainText73.setTextSize(fontSize + 4);
        mainText73.setText(getString(R.string.CloudOptions));

        TextView extraText73 = new TextView(this);
        extraText73.setPadding(pad * 3,0,pad,0);
        extraText73.setTextColor(Color.rgb(120,120,120));
        extraText73.setTextSize(fontSize + 2);
        extraText73.setText(getString(R.string.SettingsCloudDetails));

        Drawable cloudIconD = this.getDrawable(R.drawable.vector_cloud);
        cloudIconD.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap cloudIconB = Bitmap.createBitmap(iconSize,iconSize, Bitmap.Config.ARGB_8888);
        Canvas cloudIconC = new Canvas(cloudIconB);

        bcolor = Color.rgb(140,140,140);
        cloudIconC.drawColor(bcolor);

        left = spacing * 3 / 2;
        top = spacing * 3 / 2;
        right = iconSize - ((spacing * 3) / 2);
        bottom = iconSize - ((spacing * 3) / 2);

        cloudIconD.setBounds(left,top, right, bottom);
        cloudIconD.draw(cloudIconC);

        RoundedBitmapDrawable cloudIconD2 = RoundedBitmapDrawableFactory.create(getResources(), cloudIconB);
        cloudIconD2.setCircular(true);

        ImageView cloudIconImage = new ImageView(this);
        cloudIconImage.setImageDrawable(cloudIconD2);
        cloudIconImage.setPadding(pad * 6,pad,pad * 6,pad);

        cloudInfo.addView(mainText73);
        cloudInfo.addView(extraText73);

        cloudIcon.addView(cloudIconImage);
        cloudIcon.addView(cloudInfo);

        //GCA icon
        LinearLayout gcaIcon = new LinearLayout(this);
        // Google Classroom row. Its title is a fixed string rather than a string resource, while
        // its detail line comes from resources.
        gcaIcon.setOrientation(LinearLayout.HORIZONTAL);
        gcaIcon.setGravity(Gravity.CENTER_VERTICAL);
        gcaIcon.setClickable(true);
        gcaIcon.setBackgroundResource(outValue.resourceId);
        gcaIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSize));

        LinearLayout gcaInfo = new LinearLayout(this);
        gcaInfo.setOrientation(LinearLayout.VERTICAL);
        gcaInfo.setGravity(Gravity.CENTER_VERTICAL);
        gcaInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView mainGCAText = new TextView(this);
        mainGCAText.setPadding(pad * 3,0,pad,0);
        mainGCAText.setTextColor(Color.rgb(60,60,60));
        mainGCAText.setTextSize(fontSize + 4);
        mainGCAText.setText("Google Classroom");

        TextView extraGCAText = new TextView(this);
        extraGCAText.setPadding(pad * 3,0,pad,0);
        extraGCAText.setTextColor(Color.rgb(120,120,120));
        extraGCAText.setTextSize(fontSize + 2);
        extraGCAText.setText(getString(R.string.SettingsClassroomDetails));

        Drawable gcaIconD = this.getDrawable(R.drawable.vector_classroom);
        gcaIconD.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap gcaIconB = Bitmap.createBitmap(iconSize,iconSize, Bitmap.Config.ARGB_8888);
        Canvas gcaIconC = new Canvas(gcaIconB);

        bcolor = Color.rgb(26,193,66);
        gcaIconC.drawColor(bcolor);

        left = spacing * 3 / 2;
        top = spacing * 3 / 2;
        right = iconSize - ((spacing * 3) / 2);
        bottom = iconSize - ((spacing * 3) / 2);

        gcaIconD.setBounds(left,top, right, bottom);
        gcaIconD.draw(gcaIconC);

        RoundedBitmapDrawable gcaIconD2 = RoundedBitmapDrawableFactory.create(getResources(), gcaIconB);
        gcaIconD2.setCircular(true);

        ImageView gcaIconImage = new ImageView(this);
        gcaIconImage.setImageDrawable(gcaIconD2);
        gcaIconImage.setPadding(pad * 6,pad,pad * 6,pad);

        gcaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards only scale, deviceType and darkMode.
                Intent settingsIntent = new Intent(Settings2.this, SettingsGoogleClassroom.class);
                settingsIntent.putExtra("scale",scale);
                settingsIntent.putExtra("deviceType",deviceType);
                settingsIntent.putExtra("darkMode",darkMode);

                startActivity(settingsIntent);
            }
        });

        gcaInfo.addView(mainGCAText);
        gcaInfo.addView(extraGCAText);

        gcaIcon.addView(gcaIconImage);
        gcaIcon.addView(gcaInfo);

        //Grades Symbols Setting
        LinearLayout gradeIcon = new LinearLayout(this);
        // Grade symbols row.
        gradeIcon.setOrientation(LinearLayout.HORIZONTAL);
        gradeIcon.setGravity(Gravity.CENTER_VERTICAL);
        gradeIcon.setClickable(true);
        gradeIcon.setBackgroundResource(outValue.resourceId);
        gradeIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSize));

        LinearLayout gradeInfo = new LinearLayout(this);
        gradeInfo.setGravity(Gravity.CENTER_VERTICAL);
        gradeInfo.setOrientation(LinearLayout.VERTICAL);
        gradeInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView gText = new TextView(this);
        gText.setPadding(pad * 3,0,pad,0);
        gText.setTextColor(Color.rgb(60,60,60));
        gText.setTextSize(fontSize + 4);
        gText.setText(getString(R.string.CustomizeGradeTitle));

        TextView eText = new TextView(this);
        eText.setPadding(pad * 3,0,pad,0);
        eText.setTextColor(Color.rgb(120,120,120));
        eText.setTextSize(fontSize + 2);
        eText.setText(getString(R.string.SettingsGradesDetails));

        Drawable gradeIconD = this.getDrawable(R.drawable.l_action_grade);
        gradeIconD.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap gradeIconB = Bitmap.createBitmap(iconSize,iconSize, Bitmap.Config.ARGB_8888);
        Canvas gradeIconC = new Canvas(gradeIconB);

        // Same tile color as the advisor row.
        bcolor = Color.rgb(234, 64, 122);
        gradeIconC.drawColor(bcolor);

        left = spacing * 3 / 2;
        top = spacing * 3 / 2;
        right = iconSize - ((spacing * 3) / 2);
        bottom = iconSize - ((spacing * 3) / 2);

        gradeIconD.setBounds(left,top,right,bottom);
        gradeIconD.draw(gradeIconC);

        RoundedBitmapDrawable gradeIconD2 = RoundedBitmapDrawableFactory.create(getResources(), gradeIconB);
        gradeIconD2.setCircular(true);

        ImageView gradeIconImage = new ImageView(this);
        gradeIconImage.setImageDrawable(gradeIconD2);
        gradeIconImage.setPadding(pad * 6,pad,pad * 6,pad);

        gradeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards only scale, deviceType and darkMode.
                Intent settingsIntent = new Intent(Settings2.this, SettingsGradeSymbols.class);
                settingsIntent.putExtra("scale",scale);
                settingsIntent.putExtra("deviceType",deviceType);
                settingsIntent.putExtra("darkMode",darkMode);

                startActivity(settingsIntent);
            }
        });

        gradeInfo.addView(gText);
        gradeInfo.addView(eText);

        gradeIcon.addView(gradeIconImage);
        gradeIcon.addView(gradeInfo);

        //Quick Notes Icon
        LinearLayout quickNotesIcon = new LinearLayout(this);
        // Quick notes row.
        quickNotesIcon.setOrientation(LinearLayout.HORIZONTAL);
        quickNotesIcon.setGravity(Gravity.CENTER_VERTICAL);
        quickNotesIcon.setClickable(true);
        quickNotesIcon.setBackgroundResource(outValue.resourceId);
        quickNotesIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSize));

        LinearLayout quickNotesInfo = new LinearLayout(this);
        quickNotesInfo.setOrientation(LinearLayout.VERTICAL);
        quickNotesInfo.setGravity(Gravity.CENTER_VERTICAL);
        quickNotesInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView quickNotesText = new TextView(this);
        quickNotesText.setPadding(pad * 3,0,pad,0);
        quickNotesText.setTextColor(Color.rgb(60,60,60));
        quickNotesText.setTextSize(fontSize + 4);
        quickNotesText.setText(getString(R.string.QuickNotes));

        TextView quickNotesText2 = new TextView(this);
        quickNotesText2.setPadding(pad * 3,0,pad,0);
        quickNotesText2.setTextColor(Color.rgb(120,120,120));
        quickNotesText2.setTextSize(fontSize + 2);
        quickNotesText2.setText(getString(R.string.SettingsQuickNotesDetails));

        Drawable quickNotesIconD = this.getDrawable(R.drawable.vector_ic_customnote);
        quickNotesIconD.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap quickNotesIconB = Bitmap.createBitmap(iconSize,iconSize, Bitmap.Config.ARGB_8888);
        Canvas quickNotesIconC = new Canvas(quickNotesIconB);

        bcolor = Color.rgb(24,143,70);
        quickNotesIconC.drawColor(bcolor);

        left = spacing * 3 / 2;
        top = spacing * 3 / 2;
        right = iconSize - ((spacing * 3) / 2);
        bottom = iconSize - ((spacing * 3) / 2);

        quickNotesIconD.setBounds(left,top,right,bottom);
        quickNotesIconD.draw(quickNotesIconC);

        RoundedBitmapDrawable quickNotesIconD2 = RoundedBitmapDrawableFactory.create(getResources(), quickNotesIconB);
        quickNotesIconD2.setCircular(true);

        ImageView quickNotesIconImage = new ImageView(this);
        quickNotesIconImage.setImageDrawable(quickNotesIconD2);
        quickNotesIconImage.setPadding(pad * 6,pad,pad * 6,pad);

        quickNotesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards only scale, deviceType and darkMode.
                Intent settingsIntent = new Intent(Settings2.this, SettingsQuickNotes.class);
                settingsIntent.putExtra("scale",scale);
                settingsIntent.putExtra("deviceType",deviceType);
                settingsIntent.putExtra("darkMode",darkMode);

                startActivity(settingsIntent);
            }
        });

        quickNotesInfo.addView(quickNotesText);
        quickNotesInfo.addView(quickNotesText2);

        quickNotesIcon.addView(quickNotesIconImage);
        quickNotesIcon.addView(quickNotesInfo);

        //PDF Icon
        LinearLayout pdf = new LinearLayout(this);
        // PDF header row. Its locals named backupFolder… belong to the PDF tile, not to the backup
        // row built later.
        pdf.setOrientation(LinearLayout.HORIZONTAL);
        pdf.setGravity(Gravity.CENTER_VERTICAL);
        pdf.setClickable(true);
        pdf.setBackgroundResource(outValue.resourceId);
        pdf.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSize));

        Drawable backupFolderD = this.getDrawable(R.drawable.l_action_pdf);
        backupFolderD.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap backupFolderB = Bitmap.createBitmap(iconSize,iconSize, Bitmap.Config.ARGB_8888);
        Canvas backupFolderC = new Canvas(backupFolderB);

        bcolor = Color.rgb(117,42,224);
        backupFolderC.drawColor(bcolor);

        // Same 1.5-spacing inset as the other tiles, written across two statements.
        left = spacing * 3/2;
        top = spacing * 3/2;

        right = iconSize - ((spacing * 3) / 2);
        bottom = iconSize - ((spacing * 3) / 2);

        backupFolderD.setBounds(left,top,right,bottom);
        backupFolderD.draw(backupFolderC);

        RoundedBitmapDrawable backupFolderD2 = RoundedBitmapDrawableFactory.create(getResources(), backupFolderB);
        backupFolderD2.setCircular(true);

        ImageView pdfIcon = new ImageView(this);
        pdfIcon.setImageDrawable(backupFolderD2);
        pdfIcon.setPadding(pad * 6,pad,pad * 6,pad);

        LinearLayout pdfInfo = new LinearLayout(this);
        pdfInfo.setGravity(Gravity.CENTER_VERTICAL);
        pdfInfo.setOrientation(LinearLayout.VERTICAL);
        pdfInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView mainTextPDF = new TextView(this);
        mainTextPDF.setPadding(pad * 3,0,pad,0);
        mainTextPDF.setTextColor(Color.rgb(60,60,60));
        mainTextPDF.setTextSize(fontSize + 4);
        mainTextPDF.setText(getString(R.string.PDFHeader));

        TextView extraTextPDF = new TextView(this);
        extraTextPDF.setPadding(pad * 3,0,pad,0);
        extraTextPDF.setTextColor(Color.rgb(120,120,120));
        extraTextPDF.setTextSize(fontSize + 2);
        extraTextPDF.setText(getString(R.string.SettingsPDFHeaderDetails));

        pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards only scale and darkMode; this launch passes no deviceType or market.
                Intent settingsIntent = new Intent(Settings2.this, SettingsPDFHeader.class);
                settingsIntent.putExtra("scale",scale);
                settingsIntent.putExtra("darkMode",darkMode);

                startActivity(settingsIntent);
            }
        });

        pdfInfo.addView(mainTextPDF);
        pdfInfo.addView(extraTextPDF);

        pdf.addView(pdfIcon);
        pdf.addView(pdfInfo);

        //Advisor Icon
        LinearLayout advisorIcon = new LinearLayout(this);
        // Advisors row.
        advisorIcon.setOrientation(LinearLayout.HORIZONTAL);
        advisorIcon.setGravity(Gravity.CENTER_VERTICAL);
        advisorIcon.setClickable(true);
        advisorIcon.setBackgroundResource(outValue.resourceId);
        advisorIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSize));

        Drawable advisorD = this.getDrawable(R.drawable.vector_advisor);
        advisorD.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap advisorB = Bitmap.createBitmap(iconSize,iconSize, Bitmap.Config.ARGB_8888);
        Canvas advisorC = new Canvas(advisorB);

        bcolor = Color.rgb(234, 64, 122);
        advisorC.drawColor(bcolor);

        left = spacing * 3/2;
        top = spacing * 3/2;

        right = iconSize - ((spacing * 3) / 2);
        bottom = iconSize - ((spacing * 3) / 2);

        advisorD.setBounds(left,top,right,bottom);
        advisorD.draw(advisorC);

        RoundedBitmapDrawable advisorD2 = RoundedBitmapDrawableFactory.create(getResources(), advisorB);
        advisorD2.setCircular(true);

        ImageView advisorImage = new ImageView(this);
        advisorImage.setImageDrawable(advisorD2);
        advisorImage.setPadding(pad * 6,pad,pad * 6,pad);

        LinearLayout advisorInfo = new LinearLayout(this);
        advisorInfo.setGravity(Gravity.CENTER_VERTICAL);
        advisorInfo.setOrientation(LinearLayout.VERTICAL);
        advisorInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView mainTextAdvisorInfo = new TextView(this);
        mainTextAdvisorInfo.setPadding(pad * 3,0,pad,0);
        mainTextAdvisorInfo.setTextColor(Color.rgb(60,60,60));
        mainTextAdvisorInfo.setTextSize(fontSize + 4);
        mainTextAdvisorInfo.setText(getString(R.string.AdvisorInfo));

        TextView extraTextAdvisorInfo = new TextView(this);
        extraTextAdvisorInfo.setPadding(pad * 3,0,pad,0);
        extraTextAdvisorInfo.setTextColor(Color.rgb(120,120,120));
        extraTextAdvisorInfo.setTextSize(fontSize + 2);
        extraTextAdvisorInfo.setText(getString(R.string.SettingsAdvisorsDetails));

        advisorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards only scale, deviceType and darkMode.
                Intent settingsIntent = new Intent(Settings2.this, SettingsAdvisors.class);
                settingsIntent.putExtra("scale",scale);
                settingsIntent.putExtra("deviceType",deviceType);
                settingsIntent.putExtra("darkMode",darkMode);

                startActivity(settingsIntent);
            }
        });

        advisorInfo.addView(mainTextAdvisorInfo);
        advisorInfo.addView(extraTextAdvisorInfo);

        advisorIcon.addView(advisorImage);
        advisorIcon.addView(advisorInfo);

        //Subscription Icon
        LinearLayout sub = new LinearLayout(this);
        // Subscription row.
        sub.setOrientation(LinearLayout.HORIZONTAL);
        sub.setGravity(Gravity.CENTER_VERTICAL);
        sub.setClickable(true);
        sub.setBackgroundResource(outValue.resourceId);
        sub.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSize));

        Drawable subicon = this.getDrawable(R.drawable.vector_money);
        subicon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap bsubicon = Bitmap.createBitmap(iconSize,iconSize, Bitmap.Config.ARGB_8888);
        Canvas csubicon = new Canvas(bsubicon);

        bcolor = Color.rgb(30,128,240);
        csubicon.drawColor(bcolor);

        // Unlike every other tile, the inset here is one spacing rather than 1.5. At scale 2.0 the
        // bounds are 10 to 60, so this glyph is 50 px wide instead of 40.
        left = spacing;
        top = spacing;

        right = iconSize - ((spacing));
        bottom = iconSize - ((spacing));

        subicon.setBounds(left,top,right,bottom);
        subicon.draw(csubicon);

        RoundedBitmapDrawable subiconD2 = RoundedBitmapDrawableFactory.create(getResources(), bsubicon);
        subiconD2.setCircular(true);

        ImageView subIconImage = new ImageView(this);
        subIconImage.setImageDrawable(subiconD2);
        subIconImage.setPadding(pad * 6,pad,pad * 6,pad);

        LinearLayout subInfo = new LinearLayout(this);
        subInfo.setGravity(Gravity.CENTER_VERTICAL);
        subInfo.setOrientation(LinearLayout.VERTICAL);
        subInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView mainTextsub = new TextView(this);
        mainTextsub.setPadding(pad * 3,0,pad,0);
        mainTextsub.setTextColor(Color.rgb(60,60,60));
        mainTextsub.setTextSize(fontSize + 4);
        mainTextsub.setText(getString(R.string.Subscription));

        TextView extraTextsub = new TextView(this);
        extraTextsub.setPadding(pad * 3,0,pad,0);
        extraTextsub.setTextColor(Color.rgb(120,120,120));
        extraTextsub.setTextSize(fontSize + 2);
        extraTextsub.setText(getString(R.string.SettingsSubscriptionDetails));

        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only launch that also forwards fontSize, which is always 12 here, next to
                // scale, deviceType, market and darkMode.
                Intent settingsIntent = new Intent(Settings2.this, SettingsSubscription.class);
                settingsIntent.putExtra("scale",scale);
                settingsIntent.putExtra("fontSize",fontSize);
                settingsIntent.putExtra("deviceType",deviceType);
                settingsIntent.putExtra("market",market);
                settingsIntent.putExtra("darkMode",darkMode);

                startActivity(settingsIntent);
            }
        });

        subInfo.addView(mainTextsub);
        subInfo.addView(extraTextsub);

        sub.addView(subIconImage);
        sub.addView(subInfo);

        //Backup Restore Icon
        LinearLayout backupIcon = new LinearLayout(this);
        // Backup and restore row.
        backupIcon.setOrientation(LinearLayout.HORIZONTAL);
        backupIcon.setGravity(Gravity.CENTER_VERTICAL);
        backupIcon.setClickable(true);
        backupIcon.setBackgroundResource(outValue.resourceId);
        backupIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSize));

        Drawable iconBackup = this.getDrawable(R.drawable.vector_storage);
        iconBackup.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap iconB = Bitmap.createBitmap(iconSize,iconSize, Bitmap.Config.ARGB_8888);
        Canvas iconC = new Canvas(iconB);

        bcolor = Color.rgb(97,173,15);
        iconC.drawColor(bcolor);

        left = spacing * 3 / 2;
        top = spacing * 3 / 2;
        right = iconSize -  ((spacing * 3) / 2);
        bottom = iconSize -  ((spacing * 3) / 2);

        iconBackup.setBounds(left,top,right,bottom);
        iconBackup.draw(iconC);

        RoundedBitmapDrawable icond2 = RoundedBitmapDrawableFactory.create(getResources(), iconB);
        icond2.setCircular(true);

        ImageView iconImageView = new ImageView(this);
        iconImageView.setImageDrawable(icond2);
        iconImageView.setPadding(pad * 6,pad,pad * 6,pad);

        LinearLayout backupInfo = new LinearLayout(this);
        backupInfo.setOrientation(LinearLayout.VERTICAL);
        backupInfo.setGravity(Gravity.CENTER_VERTICAL);
        backupInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView mainTextBackup = new TextView(this);
        mainTextBackup.setPadding(pad * 3, 0, pad, 0);
        mainTextBackup.setTextColor(Color.rgb(60,60,60));
        mainTextBackup.setTextSize(fontSize + 4);
        mainTextBackup.setText(getString(R.string.BackupRestore));

        TextView extraTextBackup = new TextView(this);
        extraTextBackup.setPadding(pad * 3, 0, pad, 0);
        extraTextBackup.setTextColor(Color.rgb(120,120,120));
        extraTextBackup.setTextSize(fontSize + 2);
        extraTextBackup.setText(getString(R.string.SettingsBackupDetails));

        backupIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards currentYear and market along with scale, deviceType and darkMode.
                Intent settingsIntent = new Intent(Settings2.this, SettingsBackupRestore.class);
                settingsIntent.putExtra("scale",scale);
                settingsIntent.putExtra("deviceType",deviceType);
                settingsIntent.putExtra("currentYear",currentYear);
                settingsIntent.putExtra("market",market);
                settingsIntent.putExtra("darkMode",darkMode);

                startActivity(settingsIntent);
            }
        });

        backupInfo.addView(mainTextBackup);
        backupInfo.addView(extraTextBackup);

        backupIcon.addView(iconImageView);
        backupIcon.addView(backupInfo);

        //App Files Icon
        LinearLayout fold = new LinearLayout(this);
        // App files row; its locals numbered 7 belong to this tile.
        fold.setOrientation(LinearLayout.HORIZONTAL);
        fold.setGravity(Gravity.CENTER_VERTICAL);
        fold.setClickable(true);
        fold.setBackgroundResource(outValue.resourceId);
        fold.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSize));

        Drawable mFolder7 = this.getDrawable(R.drawable.vector_folder);
        mFolder7.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap bFolder7 = Bitmap.createBitmap(iconSize,iconSize, Bitmap.Config.ARGB_8888);
        Canvas cFolder7 = new Canvas(bFolder7);

        bcolor = Color.rgb(32,120,111);
        cFolder7.drawColor(bcolor);

        left = spacing * 3 / 2;
        top = spacing * 3 / 2;
        right = iconSize - ((spacing * 3) / 2);
        bottom = iconSize - ((spacing * 3) / 2);

        mFolder7.setBounds(left,top,right,bottom);
        mFolder7.draw(cFolder7);

        RoundedBitmapDrawable mFolderd7 = RoundedBitmapDrawableFactory.create(getResources(), bFolder7);
        mFolderd7.setCircular(true);

        ImageView appFileImageView = new ImageView(this);
        appFileImageView.setImageDrawable(mFolderd7);
        appFileImageView.setPadding(pad * 6, pad, pad * 6, pad);

        LinearLayout appFileInfo = new LinearLayout(this);
        appFileInfo.setOrientation(LinearLayout.VERTICAL);
        appFileInfo.setGravity(Gravity.CENTER_VERTICAL);
        appFileInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView mainTextAppFiles = new TextView(this);
        mainTextAppFiles.setPadding(pad * 3, 0, pad, 0);
        mainTextAppFiles.setTextColor(Color.rgb(60,60,60));
        mainTextAppFiles.setTextSize(fontSize + 4);
        mainTextAppFiles.setText(getString(R.string.TitleAppFiles));

        TextView extraTextAppFiles = new TextView(this);
        extraTextAppFiles.setPadding(pad * 3, 0, pad, 0);
        extraTextAppFiles.setTextColor(Color.rgb(120,120,120));
        extraTextAppFiles.setTextSize(fontSize + 2);
        extraTextAppFiles.setText(getString(R.string.SettingsFolderDetails));

        fold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards only scale, deviceType and darkMode.
                Intent settingsIntent = new Intent(Settings2.this, SettingsFolderStats.class);
                settingsIntent.putExtra("scale",scale);
                settingsIntent.putExtra("deviceType",deviceType);
                settingsIntent.putExtra("darkMode",darkMode);

                startActivity(settingsIntent);
            }
        });

        appFileInfo.addView(mainTextAppFiles);
        appFileInfo.addView(extraTextAppFiles);

        fold.addView(appFileImageView);
        fold.addView(appFileInfo);

        //CSV Icon
        LinearLayout csv = new LinearLayout(this);
        // CSV export row.
        csv.setOrientation(LinearLayout.HORIZONTAL);
        csv.setGravity(Gravity.CENTER_VERTICAL);
        csv.setClickable(true);
        csv.setBackgroundResource(outValue.resourceId);
        csv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSize));

        Drawable export = this.getDrawable(R.drawable.vector_export);
        export.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap bExport = Bitmap.createBitmap(iconSize,iconSize, Bitmap.Config.ARGB_8888);
        Canvas cExport = new Canvas(bExport);

        bcolor = Color.rgb(252,104,16);
        cExport.drawColor(bcolor);

        left = spacing * 3 / 2;
        top = spacing * 3 / 2;
        right = iconSize - ((spacing * 3) / 2);
        bottom = iconSize - ((spacing * 3) / 2);

        export.setBounds(left,top, right, bottom);
        export.draw(cExport);

        RoundedBitmapDrawable bExportd = RoundedBitmapDrawableFactory.create(getResources(), bExport);
        bExportd.setCircular(true);

        ImageView csvIcon = new ImageView(this);
        csvIcon.setImageDrawable(bExportd);
        csvIcon.setPadding(pad * 6, pad, pad * 6, pad);

        csv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only launch that forwards currentTerm, together with currentYear, market,
                // scale, deviceType and darkMode.
                Intent settingsIntent = new Intent(Settings2.this, SettingsCSVExport.class);
                settingsIntent.putExtra("scale",scale);
                settingsIntent.putExtra("deviceType",deviceType);
                settingsIntent.putExtra("market",market);
                settingsIntent.putExtra("currentYear",currentYear);
                settingsIntent.putExtra("currentTerm",currentTerm);
                settingsIntent.putExtra("darkMode",darkMode);

                startActivity(settingsIntent);
            }
        });

        LinearLayout csvInfo = new LinearLayout(this);
        csvInfo.setGravity(Gravity.CENTER_VERTICAL);
        csvInfo.setOrientation(LinearLayout.VERTICAL);
        csvInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView mainTextCSV = new TextView(this);
        mainTextCSV.setPadding(pad * 3, 0, pad, 0);
        mainTextCSV.setTextColor(Color.rgb(60,60,60));
        mainTextCSV.setTextSize(fontSize + 4);
        mainTextCSV.setText(getString(R.string.ExportCSV));

        TextView extraTextCSV = new TextView(this);
        extraTextCSV.setPadding(pad * 3, 0, pad, 0);
        extraTextCSV.setTextColor(Color.rgb(120,120,120));
        extraTextCSV.setTextSize(fontSize + 2);
        extraTextCSV.setText(getString(R.string.SettingsCSVDetails));

        csvInfo.addView(mainTextCSV);
        csvInfo.addView(extraTextCSV);

        csv.addView(csvIcon);
        csv.addView(csvInfo);

        //Security Setting
        LinearLayout lockscreenIcon = new LinearLayout(this);
        // Security row. It is built on every API level, but both layouts add it only from API 23
        // (M).
        lockscreenIcon.setOrientation(LinearLayout.HORIZONTAL);
        lockscreenIcon.setGravity(Gravity.CENTER_VERTICAL);
        lockscreenIcon.setClickable(true);
        // Layout params are set before the background here, the reverse of the other rows; the two
        // calls do not depend on each other.
        lockscreenIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSize));
        lockscreenIcon.setBackgroundResource(outValue.resourceId);

        LinearLayout lockscreenInfo = new LinearLayout(this);
        lockscreenInfo.setGravity(Gravity.CENTER_VERTICAL);
        lockscreenInfo.setOrientation(LinearLayout.VERTICAL);
        lockscreenInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView mainTextlockscreen = new TextView(this);
        mainTextlockscreen.setPadding(pad * 3,0,pad,0);
        mainTextlockscreen.setTextColor(Color.rgb(60,60,60));
        mainTextlockscreen.setTextSize(fontSize + 4);
        mainTextlockscreen.setText(getString(R.string.Security));

        TextView extraTextlockscreen = new TextView(this);
        extraTextlockscreen.setPadding(pad * 3,0,pad,0);
        extraTextlockscreen.setTextColor(Color.rgb(120,120,120));
        extraTextlockscreen.setTextSize(fontSize + 2);
        extraTextlockscreen.setText(getString(R.string.SettingsSecurityDetails));

        Drawable lockscreenIconD = this.getDrawable(R.drawable.vector_key);
        lockscreenIconD.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap lockscreenIconB = Bitmap.createBitmap(iconSize,iconSize, Bitmap.Config.ARGB_8888);
        Canvas lockscreenIconC = new Canvas(lockscreenIconB);

        bcolor = Color.rgb(253,150,31);
        lockscreenIconC.drawColor(bcolor);

        left = spacing * 3 / 2;
        top = spacing * 3 / 2;
        right = iconSize - ((spacing * 3) / 2);
        bottom = iconSize - ((spacing * 3) / 2);

        lockscreenIconD.setBounds(left,top, right, bottom);
        lockscreenIconD.draw(lockscreenIconC);

        RoundedBitmapDrawable lockscreenIconD2 = RoundedBitmapDrawableFactory.create(getResources(), lockscreenIconB);
        lockscreenIconD2.setCircular(true);

        ImageView lockscreenIconImage = new ImageView(this);
        lockscreenIconImage.setImageDrawable(lockscreenIconD2);
        lockscreenIconImage.setPadding(pad * 6,pad,pad * 6,pad);

        lockscreenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards only scale, deviceType and darkMode.
                Intent settingsIntent = new Intent(Settings2.this, SettingsSecurity.class);
                settingsIntent.putExtra("scale",scale);
                settingsIntent.putExtra("deviceType",deviceType);
                settingsIntent.putExtra("darkMode",darkMode);

                startActivity(settingsIntent);
            }
        });

        lockscreenInfo.addView(mainTextlockscreen);
        lockscreenInfo.addView(extraTextlockscreen);

        lockscreenIcon.addView(lockscreenIconImage);
        lockscreenIcon.addView(lockscreenInfo);

        // Other apps row, placed in the Miscellaneous group.
        LinearLayout apps = new LinearLayout(this);
        apps.setOrientation(LinearLayout.HORIZONTAL);
        apps.setGravity(Gravity.CENTER_VERTICAL);
        apps.setClickable(true);
        apps.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSize));
        apps.setBackgroundResource(outValue.resourceId);

        Drawable mApps = this.getDrawable(R.drawable.vector_apps);
        mApps.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap bApps = Bitmap.createBitmap(iconSize,iconSize, Bitmap.Config.ARGB_8888);
        Canvas cApps = new Canvas(bApps);

        bcolor = Color.rgb(29,49,138);
        cApps.drawColor(bcolor);

        left = spacing * 3 / 2;
        top = spacing * 3 / 2;
        right = iconSize - ((spacing * 3) / 2);
        bottom = iconSize - ((spacing * 3) / 2);

        mApps.setBounds(left,top, right, bottom);
        mApps.draw(cApps);

        RoundedBitmapDrawable mAppsD2 = RoundedBitmapDrawableFactory.create(getResources(), bApps);
        mAppsD2.setCircular(true);

        ImageView appsImage = new ImageView(this);
        appsImage.setImageDrawable(mAppsD2);
        appsImage.setPadding(pad * 6,pad,pad * 6,pad);

        LinearLayout appsInfo = new LinearLayout(this);
        appsInfo.setGravity(Gravity.CENTER_VERTICAL);
        appsInfo.setOrientation(LinearLayout.VERTICAL);
        appsInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView mainTextApps = new TextView(this);
        mainTextApps.setPadding(pad * 3,0,pad,0);
        mainTextApps.setTextColor(Color.rgb(60,60,60));
        mainTextApps.setTextSize(fontSize + 4);
        mainTextApps.setText(getString(R.string.MenuOtherApps));

        TextView extraTextApps = new TextView(this);
        extraTextApps.setPadding(pad * 3,0,pad,0);
        extraTextApps.setTextColor(Color.rgb(120,120,120));
        extraTextApps.setTextSize(fontSize + 2);
        extraTextApps.setText(getString(R.string.SettingsAppsDetails));

        apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards market, deviceType and darkMode but not scale, unlike most other
                // launches.
                Intent settingsIntent = new Intent(Settings2.this, OtherApps.class);

                settingsIntent.putExtra("market",market);
                settingsIntent.putExtra("deviceType",deviceType);
                settingsIntent.putExtra("darkMode",darkMode);

                startActivity(settingsIntent);
            }
        });

        appsInfo.addView(mainTextApps);
        appsInfo.addView(extraTextApps);

        apps.addView(appsImage);
        apps.addView(appsInfo);

        // Social media row, held in the variable help and placed in the Miscellaneous group.
        LinearLayout help = new LinearLayout(this);
        help.setOrientation(LinearLayout.HORIZONTAL);
        help.setGravity(Gravity.CENTER_VERTICAL);
        help.setClickable(true);
        help.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowSize));
        help.setBackgroundResource(outValue.resourceId);

        Drawable mHelp = this.getDrawable(R.drawable.vector_social_help);
        mHelp.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bitmap bHelp = Bitmap.createBitmap(iconSize,iconSize, Bitmap.Config.ARGB_8888);
        Canvas cHelp = new Canvas(bHelp);

        bcolor = Color.rgb(142, 149, 209);        
        cHelp.drawColor(bcolor);

        left = spacing * 3 / 2;
        top = spacing * 3 / 2;
        right = iconSize - ((spacing * 3) / 2);
        bottom = iconSize - ((spacing * 3) / 2);

        mHelp.setBounds(left,top, right, bottom);
        mHelp.draw(cHelp);

        RoundedBitmapDrawable mHelpd2 = RoundedBitmapDrawableFactory.create(getResources(), bHelp);
        mHelpd2.setCircular(true);

        ImageView helpImage = new ImageView(this);
        helpImage.setImageDrawable(mHelpd2);
        helpImage.setPadding(pad * 6,pad,pad * 6,pad);

        LinearLayout helpInfo = new LinearLayout(this);
        helpInfo.setGravity(Gravity.CENTER_VERTICAL);
        helpInfo.setOrientation(LinearLayout.VERTICAL);
        helpInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView mainText3 = new TextView(this);
        mainText3.setPadding(pad * 3,0,pad,0);
        mainText3.setTextColor(Color.rgb(60,60,60));
        mainText3.setTextSize(fontSize + 4);
        mainText3.setText(getString(R.string.SocialMedia));

        TextView extraText3 = new TextView(this);
        extraText3.setPadding(pad * 3,0,pad,0);
        extraText3.setTextColor(Color.rgb(120,120,120));
        extraText3.setTextSize(fontSize + 2);
        extraText3.setText(getString(R.string.SettingsSocialDetails));

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the other apps launch, this passes market, deviceType and darkMode but no
                // scale.
                Intent settingsIntent = new Intent(Settings2.this, SocialMedia.class);
                settingsIntent.putExtra("market",market);
                settingsIntent.putExtra("deviceType",deviceType);
                settingsIntent.putExtra("darkMode",darkMode);

                startActivity(settingsIntent);
            }
        });

        helpInfo.addView(mainText3);
        helpInfo.addView(extraText3);

        help.addView(helpImage);
        help.addView(helpInfo);

        // Colors every row title in one place: near white in dark mode, and the same dark gray as
        // before in light mode. Detail lines keep their shared gray in both modes. A new row's
        // title must be added to both branches, or it keeps whatever color it had when built.
        if(darkMode)
        {
            mainText73.setTextColor(Color.rgb(230, 230, 230));
            mainGCAText.setTextColor(Color.rgb(230, 230, 230));

            mainTextBackup.setTextColor(Color.rgb(230, 230, 230));
            mainTextCSV.setTextColor(Color.rgb(230, 230, 230));
            mainTextAppFiles.setTextColor(Color.rgb(230, 230, 230));
            mainTextlockscreen.setTextColor(Color.rgb(230, 230, 230));
            mainText3.setTextColor(Color.rgb(230, 230, 230));

            mainTextsub.setTextColor(Color.rgb(230, 230, 230));

            mainPersonalizeText.setTextColor(Color.rgb(230, 230, 230));
            mainTextTermInfo.setTextColor(Color.rgb(230, 230, 230));
            mainAttendanceText.setTextColor(Color.rgb(230, 230, 230));
            gText.setTextColor(Color.rgb(230, 230, 230));
            mainTextPDF.setTextColor(Color.rgb(230, 230, 230));
            quickNotesText.setTextColor(Color.rgb(230, 230, 230));
            mainTextAdvisorInfo.setTextColor(Color.rgb(230, 230, 230));
            mainRandomText.setTextColor(Color.rgb(230, 230, 230));

            mailMainText.setTextColor(Color.rgb(230, 230, 230));
            mainTextApps.setTextColor(Color.rgb(230, 230, 230));
        }
        else
        {
            mainText73.setTextColor(Color.rgb(60,60,60));
            mainGCAText.setTextColor(Color.rgb(60,60,60));

            mainTextBackup.setTextColor(Color.rgb(60,60,60));
            mainTextCSV.setTextColor(Color.rgb(60,60,60));
            mainTextAppFiles.setTextColor(Color.rgb(60,60,60));
            mainTextlockscreen.setTextColor(Color.rgb(60,60,60));
            mainText3.setTextColor(Color.rgb(60,60,60));

            mainTextsub.setTextColor(Color.rgb(60,60,60));

            mainPersonalizeText.setTextColor(Color.rgb(60,60,60));
            mainTextTermInfo.setTextColor(Color.rgb(60,60,60));
            mainAttendanceText.setTextColor(Color.rgb(60,60,60));
            gText.setTextColor(Color.rgb(60,60,60));
            mainTextPDF.setTextColor(Color.rgb(60,60,60));
            quickNotesText.setTextColor(Color.rgb(60,60,60));
            mainTextAdvisorInfo.setTextColor(Color.rgb(60,60,60));
            mainRandomText.setTextColor(Color.rgb(60,60,60));

            mailMainText.setTextColor(Color.rgb(60,60,60));
            mainTextApps.setTextColor(Color.rgb(60,60,60));
        }

        // holds the grouped rows on narrow screens
        LinearLayout settingsList = new LinearLayout(this);
        settingsList.setOrientation(LinearLayout.VERTICAL);

        // Wide layout, above 580 dp: rows are paired two to a line inside elevated cards. Up to
        // 720 dp each fixed-width row is half the screen, e.g. 600 px on a 1200 px screen. Above
        // 720 dp it is 8/20 of the width, e.g. 640 px on 1600 px, so two rows exactly fill the 80%
        // left between the 10% side paddings.
        if(screenWidthDp > 580)
        {
            int cardWidth = screenWidth / 2;

            if(screenWidthDp > 720)
            {
                cardWidth = screenWidth * 8 / 20;
            }

            // Each card is a vertical stack: a bold section title, then its lines of rows.
            LinearLayout cardOne = new LinearLayout(this);
            cardOne.setOrientation(LinearLayout.VERTICAL);
            cardOne.setBackgroundResource(R.drawable.white_rectangle_with_corners);

            if(darkMode)
            {
                // MULTIPLY scales the card background by a dark gray, so a white shape comes out
                // near black.
                cardOne.getBackground().setColorFilter(Color.rgb(30,30,30), PorterDuff.Mode.MULTIPLY);
            }

            // Elevation is given in pixels and is not multiplied by scale, so the shadow depth
            // differs with screen density.
            cardOne.setElevation(10);

            TextView titel = new TextView(this);
            titel.setText(getString(R.string.Subscription));
            titel.setTypeface(null, Typeface.BOLD);
            // Section titles use a fixed 14 sp and do not follow fontSize.
            titel.setTextSize(14);

            if(darkMode)
            {
                titel.setTextColor(Color.WHITE);
            }
            else
            {
                titel.setTextColor(Color.rgb(30,30,30));
            }

            // Left padding of pad * 6 lines the title up with the icon tiles below, which have the
            // same left padding inside their rows.
            titel.setPadding(pad * 6,pad * 2,pad, pad * 2);

            cardOne.addView(titel);
            cardOne.addView(sub);

            // Set after adding, and replaces the row's MATCH_PARENT params. The subscription row
            // is the only row in its card and takes just cardWidth.
            sub.setLayoutParams(new LinearLayout.LayoutParams(cardWidth,rowSize));

            LinearLayout cardTwo = new LinearLayout(this);
            cardTwo.setOrientation(LinearLayout.VERTICAL);
            cardTwo.setBackgroundResource(R.drawable.white_rectangle_with_corners);

            if(darkMode)
            {
                cardTwo.getBackground().setColorFilter(Color.rgb(30,30,30), PorterDuff.Mode.MULTIPLY);
            }

            cardTwo.setElevation(10);

            TextView titel2 = new TextView(this);
            titel2.setText(getString(R.string.PersonalizeOptions));
            titel2.setTypeface(null, Typeface.BOLD);
            titel2.setTextSize(14);

            if(darkMode)
            {
                titel2.setTextColor(Color.WHITE);
            }
            else
            {
                titel2.setTextColor(Color.rgb(30,30,30));
            }

            titel2.setPadding(pad * 6, pad * 2, pad, pad * 2);

            LinearLayout rowLayout7 = new LinearLayout(this);
            rowLayout7.setOrientation(LinearLayout.HORIZONTAL);

            // Only the first row of each pair gets a fixed width. The second keeps MATCH_PARENT
            // and so fills what is left of the line after the first.
            termIcon.setLayoutParams(new LinearLayout.LayoutParams(cardWidth,rowSize));

            rowLayout7.addView(termIcon);
            rowLayout7.addView(pdf);

            LinearLayout rowLayout8 = new LinearLayout(this);
            rowLayout8.setOrientation(LinearLayout.HORIZONTAL);

            attendanceIcon.setLayoutParams(new LinearLayout.LayoutParams(cardWidth,rowSize));

            rowLayout8.addView(attendanceIcon);
            rowLayout8.addView(gradeIcon);

            LinearLayout rowLayout10 = new LinearLayout(this);
            rowLayout10.setOrientation(LinearLayout.HORIZONTAL);

            quickNotesIcon.setLayoutParams(new LinearLayout.LayoutParams(cardWidth,rowSize));

            rowLayout10.addView(quickNotesIcon);
            rowLayout10.addView(advisorIcon);

            LinearLayout rowLayout9 = new LinearLayout(this);
            rowLayout9.setOrientation(LinearLayout.HORIZONTAL);

            personalizeIcon.setLayoutParams(new LinearLayout.LayoutParams(cardWidth,rowSize));

            rowLayout9.addView(personalizeIcon);
            rowLayout9.addView(randomIcon);

            // Pairs are added in the order term/PDF, display/random, attendance/grades, quick
            // notes/advisors, which differs from the order the rows were built in.
            cardTwo.addView(titel2);
            cardTwo.addView(rowLayout7);
            cardTwo.addView(rowLayout9);
            cardTwo.addView(rowLayout8);
            cardTwo.addView(rowLayout10);

            LinearLayout cardThree = new LinearLayout(this);
            cardThree.setOrientation(LinearLayout.VERTICAL);
            cardThree.setBackgroundResource(R.drawable.white_rectangle_with_corners);

            if(darkMode)
            {
                cardThree.getBackground().setColorFilter(Color.rgb(30,30,30), PorterDuff.Mode.MULTIPLY);
            }

            cardThree.setElevation(10);

            TextView titel3 = new TextView(this);
            titel3.setText(getString(R.string.AppData));
            titel3.setTypeface(null, Typeface.BOLD);
            titel3.setTextSize(14);

            if(darkMode)
            {
                titel3.setTextColor(Color.WHITE);
            }
            else
            {
                titel3.setTextColor(Color.rgb(30, 30, 30));
            }

            titel3.setPadding(pad * 6,pad * 2,pad, pad * 2);

            // App data card: backup beside CSV export on one line, then app files beside security.
            LinearLayout vaultlayout = new LinearLayout(this);
            vaultlayout.setOrientation(LinearLayout.HORIZONTAL);

            backupIcon.setLayoutParams(new LinearLayout.LayoutParams(cardWidth,rowSize));

            vaultlayout.addView(backupIcon);
            vaultlayout.addView(csv);

            LinearLayout vaultlayout23 = new LinearLayout(this);
            vaultlayout23.setOrientation(LinearLayout.HORIZONTAL);

            // Security gets cardWidth even when it is not added, so the params are harmless on
            // older versions.
            fold.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, rowSize));
            lockscreenIcon.setLayoutParams(new LinearLayout.LayoutParams(cardWidth,rowSize));

            vaultlayout23.addView(fold);

            // Before API 23 the security row is left out, so app files sits alone on its line.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                vaultlayout23.addView(lockscreenIcon);
            }

            cardThree.addView(titel3);
            cardThree.addView(vaultlayout);
            cardThree.addView(vaultlayout23);

            LinearLayout cardFour = new LinearLayout(this);
            cardFour.setOrientation(LinearLayout.VERTICAL);
            cardFour.setBackgroundResource(R.drawable.white_rectangle_with_corners);

            if(darkMode)
            {
                cardFour.getBackground().setColorFilter(Color.rgb(30,30,30), PorterDuff.Mode.MULTIPLY);
            }

            cardFour.setElevation(10);

            TextView titel4 = new TextView(this);
            titel4.setText(getString(R.string.Linkedaccounts));
            titel4.setTypeface(null, Typeface.BOLD);
            titel4.setTextSize(14);

            if(darkMode)
            {
                titel4.setTextColor(Color.WHITE);
            }
            else
            {
                titel4.setTextColor(Color.rgb(30,30,30));
            }

            titel4.setPadding(pad * 6,pad * 2,pad, pad * 2);

            LinearLayout rowLayout5 = new LinearLayout(this);
            rowLayout5.setOrientation(LinearLayout.HORIZONTAL);

            // The mail row takes the fixed half and the Classroom row fills the rest of the line.
            mailIcon.setLayoutParams(new LinearLayout.LayoutParams(cardWidth,rowSize));

            rowLayout5.addView(mailIcon);
            rowLayout5.addView(gcaIcon);

            LinearLayout rowLayout6 = new LinearLayout(this);
            rowLayout6.setOrientation(LinearLayout.HORIZONTAL);

            // The cloud row is alone on its line, so at cardWidth it leaves the right part of the
            // card empty.
            cloudIcon.setLayoutParams(new LinearLayout.LayoutParams(cardWidth,rowSize));

            rowLayout6.addView(cloudIcon);

            cardFour.addView(titel4);

            // When Play Services reports anything other than SUCCESS, the whole mail and Classroom
            // line is left out, and only the cloud row remains under the title.
            if(isPlayServicesAvailable())
            {
                cardFour.addView(rowLayout5);
            }

            cardFour.addView(rowLayout6);

            LinearLayout cardFive = new LinearLayout(this);
            cardFive.setOrientation(LinearLayout.VERTICAL);
            cardFive.setBackgroundResource(R.drawable.white_rectangle_with_corners);

            if(darkMode)
            {
                cardFive.getBackground().setColorFilter(Color.rgb(30,30,30), PorterDuff.Mode.MULTIPLY);
            }

            cardFive.setElevation(10);

            TextView titel5 = new TextView(this);
            titel5.setText(getString(R.string.Miscellaneous));
            titel5.setTypeface(null, Typeface.BOLD);
            titel5.setTextSize(14);

            if(darkMode)
            {
                titel5.setTextColor(Color.WHITE);
            }
            else
            {
                titel5.setTextColor(Color.rgb(30, 30, 30));
            }

            titel5.setPadding(pad * 6,pad * 2,pad, pad * 2);

            LinearLayout rowLayout11= new LinearLayout(this);
            rowLayout11.setOrientation(LinearLayout.HORIZONTAL);

            // Social media takes the fixed half; other apps fills the rest of the line.
            help.setLayoutParams(new LinearLayout.LayoutParams(cardWidth,rowSize));

            rowLayout11.addView(help);
            rowLayout11.addView(apps);

            cardFive.addView(titel5);
            cardFive.addView(rowLayout11);

            // Empty TextViews act as vertical spacers: text size 6 between cards and 20 after the
            // last one. Their height comes from the text metrics, not from a dp value.
            TextView gap1 = new TextView(this);
            gap1.setText("");
            gap1.setTextSize(6);

            scrollContent.addView(gap1);

            // Cards appear in this order: subscription, app data, personalize, linked accounts,
            // miscellaneous.
            scrollContent.addView(cardOne);

            TextView gap2 = new TextView(this);
            gap2.setText("");
            gap2.setTextSize(6);

            scrollContent.addView(gap2);
            scrollContent.addView(cardThree);

            TextView gap3 = new TextView(this);
            gap3.setText("");
            gap3.setTextSize(6);

            scrollContent.addView(gap3);
            scrollContent.addView(cardTwo);

            TextView gap4 = new TextView(this);
            gap4.setText("");
            gap4.setTextSize(6);

            scrollContent.addView(gap4);
            scrollContent.addView(cardFour);

            TextView gap5 = new TextView(this);
            gap5.setText("");
            gap5.setTextSize(6);

            scrollContent.addView(gap5);
            scrollContent.addView(cardFive);

            TextView gap6 = new TextView(this);
            gap6.setText("");
            gap6.setTextSize(20);

            scrollContent.addView(gap6);

            scrollView.addView(scrollContent);
            // The ScrollView holds only scrollContent, so all cards scroll together below the
            // fixed toolbar.
            rootLayout.addView(scrollView);
        }
        else
        {
            // Narrow layout: one column in which each group is separated by a bottom-line
            // background instead of a card, and every row keeps its full-width MATCH_PARENT
            // params. The subscription section has no title.
            LinearLayout cardOne = new LinearLayout(this);
            cardOne.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
            cardOne.addView(sub);

            settingsList.addView(cardOne);

            LinearLayout cardThree = new LinearLayout(this);
            cardThree.setOrientation(LinearLayout.VERTICAL);
            cardThree.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);

            TextView titel3 = new TextView(this);
            titel3.setText(getString(R.string.AppData));
            titel3.setTypeface(null, Typeface.BOLD);
            titel3.setTextSize(14);

            if(darkMode)
            {
                titel3.setTextColor(Color.WHITE);
            }
            else
            {
                // In light mode, section titles here use the toolbar color resource, unlike the
                // near-black titles of the wide cards.
                titel3.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }

            titel3.setPadding(pad * 6,pad * 2,pad, pad * 2);

            // The text columns are set to transparent, so the row's touch background and the
            // section's bottom line are what show behind them.
            backupInfo.setBackgroundColor(Color.TRANSPARENT);
            appFileInfo.setBackgroundColor(Color.TRANSPARENT);
            csvInfo.setBackgroundColor(Color.TRANSPARENT);
            lockscreenInfo.setBackgroundColor(Color.TRANSPARENT);

            cardThree.addView(titel3);
            cardThree.addView(backupIcon);
            cardThree.addView(csv);
            cardThree.addView(fold);

            // The security row is included only from API 23 (M), as in the wide layout.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                cardThree.addView(lockscreenIcon);
            }

            settingsList.addView(cardThree);

            LinearLayout cardTwo = new LinearLayout(this);
            cardTwo.setOrientation(LinearLayout.VERTICAL);
            cardTwo.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);

            TextView titel2 = new TextView(this);
            titel2.setText(getString(R.string.PersonalizeOptions));
            titel2.setTypeface(null, Typeface.BOLD);
            titel2.setTextSize(14);

            if(darkMode)
            {
                titel2.setTextColor(Color.WHITE);
            }
            else
            {
                titel2.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }

            titel2.setPadding(pad * 6, pad * 2, pad, pad * 2);

            attendanceInfo.setBackgroundColor(Color.TRANSPARENT);
            termInfo.setBackgroundColor(Color.TRANSPARENT);
            gradeInfo.setBackgroundColor(Color.TRANSPARENT);
            quickNotesInfo.setBackgroundColor(Color.TRANSPARENT);
            advisorInfo.setBackgroundColor(Color.TRANSPARENT);
            randomInfo.setBackgroundColor(Color.TRANSPARENT);
            personalizeInfo.setBackgroundColor(Color.TRANSPARENT);

            cardTwo.addView(titel2);
            // All eight personalize rows stack one per line in this order, which differs from the
            // paired order in the wide card.
            cardTwo.addView(personalizeIcon);
            cardTwo.addView(termIcon);
            cardTwo.addView(attendanceIcon);
            cardTwo.addView(gradeIcon);
            cardTwo.addView(pdf);
            cardTwo.addView(quickNotesIcon);
            cardTwo.addView(advisorIcon);
            cardTwo.addView(randomIcon);

            settingsList.addView(cardTwo);

            LinearLayout cardFour = new LinearLayout(this);
            cardFour.setOrientation(LinearLayout.VERTICAL);
            cardFour.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);

            TextView titel4 = new TextView(this);
            titel4.setText(getString(R.string.Linkedaccounts));
            titel4.setTypeface(null, Typeface.BOLD);
            titel4.setTextSize(14);

            if(darkMode)
            {
                titel4.setTextColor(Color.WHITE);
            }
            else
            {
                titel4.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }

            titel4.setPadding(pad * 6, pad * 2, pad, pad * 2);

            gcaInfo.setBackgroundColor(Color.TRANSPARENT);
            mailInfo.setBackgroundColor(Color.TRANSPARENT);

            cardFour.addView(titel4);

            // Here Classroom comes before mail, the reverse of the wide layout's pairing. Both are
            // left out when Play Services reports anything other than SUCCESS.
            if(isPlayServicesAvailable())
            {
                cardFour.addView(gcaIcon);
                cardFour.addView(mailIcon);
            }

            // The cloud row is added on every device, so this section never has only a title.
            cardFour.addView(cloudIcon);

            settingsList.addView(cardFour);

            // Miscellaneous has no section container: its title and two rows go straight into
            // settingsList, so no bottom line follows them.
            TextView titel5 = new TextView(this);
            titel5.setText(getString(R.string.Miscellaneous));
            titel5.setTypeface(null, Typeface.BOLD);
            titel5.setTextSize(14);

            if(darkMode)
            {
                titel5.setTextColor(Color.WHITE);
            }
            else
            {
                titel5.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            }

            titel5.setPadding(pad * 6,pad * 2,pad, pad * 2);

            help.setBackgroundResource(outValue.resourceId);
            helpInfo.setBackgroundColor(Color.TRANSPARENT);

            settingsList.addView(titel5);
            settingsList.addView(help);
            settingsList.addView(apps);

            // settingsList is the only child of scrollContent here, and scrollContent is the
            // single child the ScrollView accepts.
            scrollContent.addView(settingsList);

            scrollView.addView(scrollContent);
            rootLayout.addView(scrollView);
        }

        // Called after the whole tree, toolbar and scroll view included, has been attached to
        // rootLayout.
        setContentView(rootLayout);
    }

    /**
     * Inflates the menu_blank resource into the toolbar menu, and returning true lets the menu be
     * shown. The back arrow is handled in onOptionsItemSelected, not by any item of this menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's navigation arrow arrives with android.R.id.home. Finishing returns to the
        // previous screen, and the event is still passed to super afterwards.
        if (id == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the first start and again each time the user comes back from a child settings
     * screen. The comparison is against the value this instance was built with. A recreated
     * instance reads the same stored value in onCreate, so the check fires only once per change
     * and cannot loop.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        //Check the Night mode flag on preferences, and if the stored value is different from
        //"darkMode" variable, then just recreate this activity so it will take effect the new value
        if(preferences.getBoolean("darkMode", false) != darkMode)
        {
            recreate();
        }
    }
}
