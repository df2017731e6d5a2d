/*
 * Shows one class's students as a grid of photo thumbnails with names, and can turn the same list
 * into an HTML sheet for PDF export. onCreate combines the year, term and class extras into
 * classKey, reads the roster from the "UserDB" preferences and calls loadStudents. loadStudents
 * fills the parallel name, ID and file arrays and the two counts, which the grid, buildHtml and
 * exportPdf all read later. Menu item 1 runs exportPdf, which loads the HTML into an offscreen
 * WebView. StudentPhotosPictureListener continues from there.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.dialogs.StudentPhotosNoOpListener;
import app.dialogs.StudentPhotosPictureListener;

import com.google.common.io.BaseEncoding;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

/**
 * The photos of a class's students (Photos/First_Last_ID.jpg under the app's files folder) as a
 * sheet of names and pictures, which the menu exports to PDF/StudentPhotos_<class>.pdf.
 */
public class StudentPhotos extends AppCompatActivity {

    public int prefsMode = MODE_PRIVATE;
    public SharedPreferences prefs;
    public float scale;
    public int paddingUnit;
    public String deviceType;
    public boolean darkMode;
    public int currentYear, currentTerm, currentClass, classKey;

    /**
     * This is the capacity of the four parallel arrays below. Index i in each array refers to the
     * same student.
     */
    public int maxStudents = 200;
    public int studentCount = 0;
    public String[] firstNames = new String[maxStudents];
    public String[] lastNames = new String[maxStudents];
    public String[] studentIds = new String[maxStudents];
    public File[] photoFiles = new File[maxStudents];
    public int photoCount = 0;
    public String className;
    public String pdfName;
    public boolean adobeReaderInstalled, pdfViewerInstalled;

    /**
     * Reads the roster and finds each student's photo; characters a file name can't hold are
     * "-" in the photo's name.
     */
    public void loadStudents() {
        // The roster is comma-separated, with each student taking four fields from index 1 on:
        // first name, last name, ID and one more that is not read here. The default " , " splits
        // into two items, so (2 - 2) / 4 gives 0 students. Ten items give (10 - 2) / 4 = 2
        // students, read from indices 1 to 8.
        String[] roster = prefs.getString("classStudentNames" + classKey, " , ").split(",");
        studentCount = (roster.length - 2) / 4;
        photoCount = 0;
        for (int i = 0; i < studentCount; i++) {
            firstNames[i] = roster[(i * 4) + 1];
            lastNames[i] = roster[(i * 4) + 2];
            studentIds[i] = roster[(i * 4) + 3];
            // Each of \ / ? : " * > < | becomes "-" in all three parts. For example, a last name
            // "Lee/Kim" maps to the file name part "Lee-Kim".
            photoFiles[i] = new File(getExternalFilesDir(null) + "/Photos/" + firstNames[i].replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                    + lastNames[i].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + studentIds[i].replaceAll("[\\\\/?:\"*><|]", "-") + ".jpg");
            // Only files that exist are counted. exportPdf and the info line both branch on this
            // count.
            if (photoFiles[i].exists()) {
                photoCount++;
            }
        }
    }

    /**
     * The sheet as HTML: four students a row, each photo (or an empty box) above the name.
     */
    public String buildHtml() {
        StringBuilder html = new StringBuilder();
        // htmlEncode escapes the class name and the student names, so characters such as < or &
        // show as text instead of breaking the markup.
        html.append("<html><body style=\"font-family:sans-serif\"><h3>").append(TextUtils.htmlEncode(className)).append("&nbsp")
                .append(getString(R.string.Photos)).append("</h3><table style=\"width:100%;text-align:center\">");
        for (int i = 0; i < studentCount; i++) {
            // A row opens at indexes 0, 4, 8 and so on. It closes at indexes 3, 7 and so on, or at
            // the last student. With 6 students that gives a row of 4 and a row of 2, the second
            // closed at i = 5.
            if (i % 4 == 0) {
                html.append("<tr>");
            }
            html.append("<td style=\"width:25%;padding:8px\">");
            if (photoFiles[i].exists()) {
                try {
                    // The whole file is read and inlined as a base64 data URI, so the page needs
                    // no file access or base URL to show it.
                    html.append("<img src=\"data:image/jpeg;base64,").append(BaseEncoding.base64().encode(Files.toByteArray(photoFiles[i])))
                            .append("\" width=\"150\" height=\"150\">");
                } catch (IOException e) {
                    // A photo file that cannot be read gets the same empty grey box as a missing
                    // one.
                    html.append("<div style=\"width:150px;height:150px;margin:auto;background:#EBEBEB\"></div>");
                }
            } else {
                html.append("<div style=\"width:150px;height:150px;margin:auto;background:#EBEBEB\"></div>");
            }
            html.append("<br>").append(TextUtils.htmlEncode(firstNames[i])).append(" ").append(TextUtils.htmlEncode(lastNames[i])).append("</td>");
            if (i % 4 == 3 || i == studentCount - 1) {
                html.append("</tr>");
            }
        }
        return html.append("</table></body></html>").toString();
    }

    /**
     * Loads the sheet into a WebView; StudentPhotosPictureListener writes the PDF once it has
     * drawn and opens it.
     */
    public void exportPdf() {
        // With no stored photo at all, the user gets a warning and no WebView is created.
        if (photoCount == 0) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.NoPhotosWarning))
                    .setPositiveButton(getString(R.string.OK), new StudentPhotosNoOpListener(this)).show();
            return;
        }
        WebView webView = new WebView(this);
        // Never attached to a window, so it is given the page size here.
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setPictureListener(new StudentPhotosPictureListener(this, webView));
        // The base URL is null because every image is already inline as data.
        webView.loadDataWithBaseURL(null, buildHtml(), "text/html", "utf-8", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("UserDB", prefsMode);
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        darkMode = extras.getBoolean("darkMode");
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        currentClass = extras.getInt("currentClass");
        // For example, year 3, term 2 and class 5 give classKey 30205. The class name list below
        // uses year * 100 + term, which for the same example is key "cn302".
        classKey = currentYear * 10000 + currentTerm * 100 + currentClass;
        paddingUnit = (int) (5 * scale);
        // Index 0 of the list is a leading field, so class n is at n + 1. "*!" in a stored name is
        // turned back into the comma it stands for, because commas separate the list.
        String[] classNames = prefs.getString("cn" + (currentYear * 100 + currentTerm), " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        className = classNames[currentClass + 1].replace("*!", ",");
        // The PDF name gets the same character replacement as the photo file names.
        pdfName = className.replaceAll("[\\\\/?:\"*><|]", "-");

        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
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
        getSupportActionBar().setTitle(getString(R.string.Photos) + ": " + className);

        // A light status bar with the toolbar color is used only on API 23 and up in light mode.
        // Every other case gets a black status bar.
        if (Build.VERSION.SDK_INT >= 23 && !darkMode) {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        } else {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        loadStudents();
        int cellSize = (int) (90 * scale);
        GridLayout grid = new GridLayout(this);
        // The column count is the screen width divided by the cell width plus its padding. For
        // example, width 1080 at scale 3 gives 1080 / (270 + 30) = 3 columns. Math.max keeps at
        // least one column.
        grid.setColumnCount(Math.max(1, getResources().getDisplayMetrics().widthPixels / (cellSize + paddingUnit * 2)));
        for (int i = 0; i < studentCount; i++) {
            LinearLayout cell = new LinearLayout(this);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            ImageView photo = new ImageView(this);
            photo.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));
            photo.setBackgroundColor(Color.rgb(235, 235, 235));
            if (photoFiles[i].exists()) {
                // decodeFile returns null for a file it cannot decode. The cell then keeps its
                // grey background.
                Bitmap bitmap = BitmapFactory.decodeFile(photoFiles[i].getPath());
                if (bitmap != null) {
                    // extractThumbnail scales and center-crops the photo to the square cell size.
                    photo.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, cellSize, cellSize));
                }
            }
            TextView name = new TextView(this);
            name.setText(firstNames[i] + "\n" + lastNames[i]);
            name.setGravity(Gravity.CENTER_HORIZONTAL);
            name.setWidth(cellSize);
            name.setTextColor(darkMode ? Color.rgb(230, 230, 230) : Color.rgb(30, 30, 30));
            cell.addView(photo);
            cell.addView(name);
            grid.addView(cell);
        }
        TextView info = new TextView(this);
        // The no-students message wins over the no-photos message, and the general info text shows
        // only when at least one photo exists.
        info.setText(getString(studentCount == 0 ? R.string.NoStudentsInThisClass
                : photoCount == 0 ? R.string.NoPhotosStoredYet : R.string.StudentPhotosInfo));
        info.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);
        info.setTextColor(darkMode ? Color.rgb(230, 230, 230) : Color.rgb(30, 30, 30));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(grid);
        mainLayout.addView(toolbar);
        mainLayout.addView(info);
        mainLayout.addView(scrollView);
        setContentView(mainLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the value that onOptionsItemSelected matches to start the export.
        MenuItem pdf = menu.add(0, 1, 0, getString(R.string.ViewPDF));
        pdf.setIcon(R.drawable.l_action_pdf);
        pdf.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // The export runs only from this menu item, after onCreate has already called
            // loadStudents.
            case 1:
                exportPdf();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
