/*
 * Builds a settings screen that reports how many files, and how many decimal megabytes, sit in
 * several storage folders, and lets the user delete them. Each updateXStats method lists one
 * folder and writes a count and a size into shared fields. onCreate calls each of these before
 * building the row whose TextView shows those fields, and every delete path calls the same method
 * again and rewrites that TextView. The photo row also relies on findUnusedPhotos, which compares
 * photo file names with student ids read from SharedPreferences, so prefs must be loaded first.
 * Row clicks open dialogs that share one selection array and one array of unused photo names.
 */
package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.dialogs.AutobackupEmailListener;
import app.dialogs.BottomSheetDismissListener;
import app.dialogs.FolderStatsDismissListener;

import app.helpers.Helpers;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Expects the launching Intent to carry the extras scale (float), deviceType (String) and darkMode
 * (boolean); onCreate reads them before it builds any view, and the rest of the layout depends on
 * them.
 */
public class SettingsFolderStats extends AppCompatActivity {

    /**
     * baseTextSize is the sp base for row text (titles add 3, stat lines add 2). screenWidthDp and
     * screenWidthPx drive the padding breakpoints and the bottom-sheet width cap. iconPadding is 5
     * dp converted to pixels.
     */
    public int baseTextSize, screenWidthDp, screenWidthPx, iconPadding;
    /**
     * Multiplies dp into pixels and comes from the Intent rather than the display; e.g. 2.0 turns
     * the 500 dp bottom-sheet cap into 1000 px.
     */
    public float scale;
    /**
     * Only the values ltablet and mtablet leave rotation free; any other value locks the screen to
     * portrait.
     */
    public String deviceType;
    public Display display;
    /**
     * Passed as the mode to getSharedPreferences; 0 is the value of Context.MODE_PRIVATE.
     */
    public int privateMode = 0;
    /**
     * The UserDB preferences; findUnusedPhotos reads the student lists from here, so this must be
     * set before it runs.
     */
    public SharedPreferences prefs;
    /**
     * Kept as fields so the dialog callbacks can rewrite the stat lines after a deletion without
     * rebuilding the layout.
     */
    public TextView photoStatsText, unusedPhotosText, pdfStatsText, progressStatsText, userBackupStatsText;
    public TextView autobackupStatsText, rosterStatsText, rubricStatsText;
    /**
     * Filled by the update methods. unusedPhotoCount also tells how many leading entries of
     * unusedPhotoNames belong to the latest scan.
     */
    public int photoCount, unusedPhotoCount, pdfCount, progressCount, userBackupCount, autobackupCount, rosterCount, rubricFileCount;
    /**
     * Sizes in decimal megabytes (bytes divided by 1,000,000), formatted for display by
     * formatMegabytes.
     */
    public double photoSizeMb,  pdfSizeMb, progressSizeMb, userBackupSizeMb, autobackupSizeMb, rosterSizeMb, rubricSizeMb;
    /**
     * findUnusedPhotos writes this from index 0 on each run. Entries past unusedPhotoCount may
     * keep names from an earlier run, but confirmDelete reads only the first unusedPhotoCount.
     */
    public String[] unusedPhotoNames = new String[5000];
    public boolean darkMode = false;
    /**
     * Checkbox state shared by the user-backup, roster and rubric dialogs. Index i matches
     * items[i] of whichever dialog is open, and each dialog clears its own first n entries before
     * it is shown.
     */
    public boolean selectedFlags[] = new boolean[1000];


    /**
     * Lists the Rosters folder under the external storage root, not the stats directory the other
     * folders use, and sums the lengths of entries that are not directories. If the path is not a
     * readable directory, listFiles returns null and the size stays 0.
     */
    public void updateRosterStats()  {
        rosterCount = 0;
        long fileSize = 0;
        String extPref = Environment.getExternalStorageDirectory().toString();
        String dir1 = Helpers.concatStrings( extPref, "/IPS_SharedFolder/Rosters" );
        File f = new File(dir1);
        File files[] = f.listFiles();
        if ( files != null ) {
            int fileCount = 0;
            for (int i = 0; i < files.length; i++) {
                // Subdirectories add to neither the count nor the size; only plain entries of this
                // folder level are measured.
                if (!files[i].isDirectory()) {
                    fileSize += files[i].length();
                    fileCount++;
                }
            }
            fileCount++;
            rosterCount = fileCount;
        }
        // Dividing by 1000000.0 keeps the fraction, so 2,500,000 bytes gives 2.5.
        rosterSizeMb = fileSize / 1000000.0;
    }


    /**
     * Counts every entry in the UserBackup folder, subdirectories included, and sums their
     * lengths. A null listing leaves both the count and the size at 0. Called from onCreate and
     * again after the user deletes backups.
     */
    public void updateUserBackupStats()  {
        userBackupCount = 0;
        long fileSize = 0;
        String str = Helpers.appendStatsDir(SettingsFolderStats.this, null, new StringBuilder(), "/UserBackup");
        File f = new File(str);
        File tempFiles[] = f.listFiles();
        if ( tempFiles != null ) {
            userBackupCount = tempFiles.length;
            for (int i = 0; i < tempFiles.length; i++) {
                fileSize += tempFiles[i].length();
            }
        }
        // Decimal megabytes, not 2^20: 1,048,576 bytes becomes 1.048576 and is shown as 1.0 after
        // formatMegabytes.
        userBackupSizeMb = fileSize / 1000000.0;
    }

    /**
     * Same measuring scheme as the user backups, for the AutoBackup folder. It runs in onCreate
     * and again after the age-based purge in confirmDelete.
     */
    public void updateAutobackupStats()  {
        autobackupCount = 0;
        long fileSize = 0;
        String str = Helpers.appendStatsDir(SettingsFolderStats.this, null, new StringBuilder(), "/AutoBackup");
        File f = new File(str);
        File tempFiles[] = f.listFiles();
        if ( tempFiles != null ) {
            autobackupCount = tempFiles.length;
            for (int i = 0; i < tempFiles.length; i++) {
                fileSize += tempFiles[i].length();
            }
        }
        autobackupSizeMb = fileSize / 1000000.0;
    }



    /**
     * Only regular files count, so the ProgressReports subfolder, which updateProgressStats
     * measures on its own, adds nothing to the PDF count or size.
     */
    public void updatePdfStats()  {
        pdfCount = 0;
        long fileSize = 0;
        String str = Helpers.appendStatsDir(SettingsFolderStats.this, null, new StringBuilder(), "/PDF");
        File f = new File(str);
        File tempFiles[] = f.listFiles();
        if ( tempFiles != null ) {
            for (int i = 0; i < tempFiles.length; i++) {
                if( tempFiles[i].isFile() ) {
                    fileSize += tempFiles[i].length();
                    pdfCount++;
                }
            }
        }
        pdfSizeMb = fileSize / 1000000.0;
    }


    /**
     * Counts every entry in the Photos folder; findUnusedPhotos lists the same folder to decide
     * which of these photos match no student.
     */
    public void updatePhotoStats()  {
        photoCount = 0;
        long fileSize = 0;
        String str = Helpers.appendStatsDir(SettingsFolderStats.this, null, new StringBuilder(), "/Photos");
        File f = new File(str);
        File tempFiles[] = f.listFiles();
        if ( tempFiles != null ) {
            photoCount = tempFiles.length;
            for (int i = 0; i < tempFiles.length; i++) {
                fileSize += tempFiles[i].length();
            }
        }
        photoSizeMb = fileSize / 1000000.0;
    }



    /**
     * Measures the ProgressReports folder nested inside PDF; its entries are left out of pdfCount
     * because updatePdfStats skips non-files.
     */
    public void updateProgressStats()  {
        progressCount = 0;
        long fileSize = 0;
        String str = Helpers.appendStatsDir(SettingsFolderStats.this, null, new StringBuilder(), "/PDF/ProgressReports");
        File f = new File(str);
        File tempFiles[] = f.listFiles();
        if ( tempFiles != null ) {
            progressCount = tempFiles.length;
            for (int i = 0; i < tempFiles.length; i++) {
                fileSize += tempFiles[i].length();
            }
        }
        progressSizeMb = fileSize / 1000000.0;
    }


    // Check stored photos and compare to existing student names in the all students lists... any which don't match, add to list of
    // unused photos
    public void findUnusedPhotos() {
        // Builds a deduplicated list of student ids from three allStudentsList preferences. It
        // then adds to unusedPhotoNames every photo whose name, with .jpg removed, matches none of
        // those ids.
        unusedPhotoCount = 0;
        String fileList [] = new String[5000];
        int studentCount = 0;
        String allStudentsList[];
        String rosterName;
        // Reads the preference split for indexes 0, 1 and 2 through Helpers.getPrefSplit; the
        // bound 3 fixes how many lists are merged.
        for ( int i = 0; i < 3; i++ ) {
            rosterName = "allStudentsList";
            allStudentsList = Helpers.getPrefSplit( rosterName, i, prefs, " , ", "," );
            // Each student uses three consecutive fields starting at index 1, and one leading and
            // one trailing field fall outside the triples. E.g. a split of length 8 gives (8-2)/3
            // = 2 students, built from indices 1-3 and 4-6. Length 7 gives 5/3 = 1 by integer
            // division.
            int rosterStudents = ( allStudentsList.length - 2 ) / 3;
            for (int j = 0; j < rosterStudents; j++ ) {
                // The fields are joined with underscores, so fields A, B and C give the id A_B_C.
                // That id must equal a photo file name with .jpg removed for the photo to count as
                // used.
                String studentId = allStudentsList[(j * 3) + 1] + "_" + allStudentsList[(j * 3) + 2] + "_" + allStudentsList[(j * 3) + 3];
                boolean exists = false;
                // A linear scan of the ids gathered so far, so a student who appears in more than
                // one of the three lists is stored only once.
                for (int k = 0; k < studentCount; k++) {
                    if ( studentId.equals(fileList [k]) ) {
                        exists = true;
                    }
                }
                if ( exists == false ) {
                    fileList [studentCount] = studentId;
                    studentCount++;
                }
            }
        }
        // The same Photos folder that updatePhotoStats counts. A null listing leaves
        // unusedPhotoCount at the 0 set above.
        String str = Helpers.appendStatsDir(SettingsFolderStats.this, null, new StringBuilder(), "/Photos");
        File f = new File(str);
        File files[] = f.listFiles();
        if ( files != null ) {
            int fid = 0;
            for (int i = 0; i < files.length; i++) {
                // Check whether the photo belongs to a known student
                boolean exists = false;
                for ( int j = 0; j < studentCount; j++ ) {
                    // replace strips every ".jpg" in the name, not only a suffix. A file named
                    // A_B_C.png or A_B_C.JPG keeps its extension, never equals an id, and so is
                    // counted as unused.
                    String partial = ((files[i].getName()).replace(".jpg", ""));
                    if ( partial.equals( fileList [j] ) ) {
                        exists = true;
                    }
                }
                // fid and unusedPhotoCount rise together, so after the loop the names occupy
                // exactly indices 0 to unusedPhotoCount-1.
                if ( !exists ) {
                    unusedPhotoNames[fid] = files[i].getName();
                    fid++;
                    unusedPhotoCount++;
                }
            }
        }
    }

    // Photos folder stats listener
    private View.OnClickListener photoStatsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Option 0 deletes all photos and option 1 deletes only unused ones. Both go through
            // confirmDelete, which asks once more before touching any file.
            String items[] = new String[2];
            items[0] = getString(R.string.DeleteAllPhotosText);
            items[1] = getString(R.string.DeleteUsedPhotosTitle);
            // Uses photoCount from the last updatePhotoStats run. With no photos the menu is
            // skipped and a long toast appears instead.
            if ( photoCount > 0 ) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFolderStats.this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if ( item == 0 ) { confirmDelete("allPhotos");
                        } else {
                            confirmDelete("unusedPhotos");
                        }
                    }
                });
                builder.create().show();
            } else {
                Toast.makeText(SettingsFolderStats.this, getString(R.string.NoPhotosStoredYet), Toast.LENGTH_LONG).show();
            }
        }
    };

    // UserBackup folder stats listener
    private View.OnClickListener userBackupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The guard uses the count from the last recount, but the folder is listed again here
            // so the dialog shows the files present at click time.
            if ( userBackupCount > 0 ) {
                String str = Helpers.appendStatsDir(SettingsFolderStats.this, null, new StringBuilder(), "/UserBackup");
                File f = new File(str);
                File files[] = f.listFiles();
                // items is sized to this fresh listing, so items[i], files[i] and selectedFlags[i]
                // all refer to the same entry.
                String items[] = new String[files.length];
                for ( int i = 0; i < files.length; i++ ) {
                    items[i] = files[i].getName();
                    // Clears the flags left by any earlier dialog, because the same array serves
                    // several dialogs.
                    selectedFlags[i] = false;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFolderStats.this);
                builder.setTitle(getString(R.string.SelectFiledToDelete));
                // Passing null as the checked array starts every box unchecked, which matches the
                // flags just cleared.
                builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        selectedFlags[which] = isChecked;
                    }
                });
                builder.setPositiveButton(getString(R.string.DeleteText), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by name inside the same folder path str. The result of delete is
                        // not checked, so a file that stays on disk is simply counted again by the
                        // recount below.
                        for ( int i = 0; i < items.length; i++ ) {
                            if ( selectedFlags[i] == true ) {
                                File file = new File(str + "/" + items[i]);
                                file.delete();
                            }
                        }
                        // After deleting, the stats are recounted from disk.
                        updateUserBackupStats();
                        // Same layout as the line onCreate builds: count, Files label, five
                        // spaces, size with one decimal, then MB.
                        userBackupStatsText.setText( userBackupCount + " " + getString(R.string.Files) + "     " + formatMegabytes( userBackupSizeMb ) + " MB");
                    }
                });
                builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // User cancelled, do nothing
                    }
                });
                builder.create().show();
            }
        }
    };

    // Shared rubric exports (from Rubric Scorer) folder stats listener
    private View.OnClickListener rubricStatsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Works on RubricScorerAssignments under the external storage root. Entries are
            // counted first so that items has exactly one slot per non-directory entry.
            if ( rubricFileCount > 0 ) {
                String extPref = Environment.getExternalStorageDirectory().toString();
                String dir1 = Helpers.concatStrings( extPref, "/IPS_SharedFolder/RubricScorerAssignments" );
                File f = new File(dir1);
                File files[] = f.listFiles();
                int fileCount = 0;
                for ( int i = 0; i < files.length; i++ ) {
                    if ( !files[i].isDirectory() ) {
                        fileCount++;
                    }
                }
                // If the folder holds only subdirectories, an alert with the NoFilesPresent
                // message is shown instead of the selection dialog.
                if ( fileCount > 0 ) {
                    String items[] = new String[fileCount];
                    // fid is the next free slot and advances only for files. items and
                    // selectedFlags stay packed from index 0 while i walks every entry,
                    // directories included.
                    int fid = 0;
                    for ( int i = 0; i < files.length; i++ ) {
                        if ( !files[i].isDirectory() ) {
                            // Don't add subdirectories to the list
                            items[fid] = files[i].getName();
                            selectedFlags[fid] = false;
                            fid++;
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFolderStats.this);
                    builder.setTitle(getString(R.string.SelectFiledToDelete));
                    builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            selectedFlags[which] = isChecked;
                        }
                    });
                    builder.setPositiveButton(getString(R.string.DeleteText), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // items.length equals the number of files offered, so only flags the
                            // dialog could have set are read. Each name is joined back onto dir1
                            // to rebuild its path.
                            for (int i = 0; i < items.length; i++) {
                                if (selectedFlags[i] == true) {
                                    File file = new File(dir1 + "/" + items[i]);
                                    file.delete();
                                }
                            }
                            // Recounts the folder and writes the new numbers into rubricStatsText,
                            // the TextView onCreate assigned for this section.
                            updateRubricStats();
                            rubricStatsText.setText(rubricFileCount + " " + getString(R.string.Files) + "     " + formatMegabytes( rubricSizeMb ) + " MB");
                        }
                    });
                    builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // User cancelled, do nothing
                        }
                    });
                    builder.create().show();
                } else {
                    showAlert( getString(R.string.Alert), getString(R.string.NoFilesPresent));
                }
            }
        }
    };


    // Shared rosters folder stats listener
    private View.OnClickListener rosterStatsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same flow as the rubric dialog, for the shared Rosters folder: count the files,
            // build a packed list of names, let the user tick entries, delete them, recount.
            if ( rosterCount > 0 ) {
                String extPref = Environment.getExternalStorageDirectory().toString();
                String dir1 = Helpers.concatStrings( extPref, "/IPS_SharedFolder/Rosters" );
                File f = new File(dir1);
                File files[] = f.listFiles();
                int fileCount = 0;
                for ( int i = 0; i < files.length; i++ ) {
                    if ( !files[i].isDirectory() ) {
                        fileCount++;
                    }
                }
                // A folder holding only subdirectories produces an alert rather than an empty
                // selection list.
                if ( fileCount > 0 ) {
                    String items[] = new String[fileCount];
                    // Packs file names from index 0 and skips directories, so selectedFlags[which]
                    // from the dialog lines up with items[which].
                    int fid = 0;
                    for ( int i = 0; i < files.length; i++ ) {
                        if ( !files[i].isDirectory() ) {
                            // Don't add subdirectories to the list
                            items[fid] = files[i].getName();
                            selectedFlags[fid] = false;
                            fid++;
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFolderStats.this);
                    builder.setTitle(getString(R.string.SelectFiledToDelete));
                    builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            selectedFlags[which] = isChecked;
                        }
                    });
                    builder.setPositiveButton(getString(R.string.DeleteText), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes each ticked name under dir1. Names are taken from the
                            // snapshot made when the dialog opened, not from a new listing.
                            for (int i = 0; i < items.length; i++) {
                                if (selectedFlags[i] == true) {
                                    File file = new File(dir1 + "/" + items[i]);
                                    file.delete();
                                }
                            }
                            // Recounts with updateRosterStats so the text reflects what is left on
                            // disk after the deletions.
                            updateRosterStats();
                            rosterStatsText.setText(rosterCount + " " + getString(R.string.Files) + "     " + formatMegabytes( rosterSizeMb ) + " MB");
                        }
                    });
                    builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // User cancelled, do nothing
                        }
                    });
                    builder.create().show();
                } else {
                    showAlert( getString(R.string.Alert), getString(R.string.NoFilesPresent));
                }
            }
        }
    };

    // Autobackup folder stats listener
    private View.OnClickListener autobackupStatsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Instead of a file list, shows a bottom sheet with two options and Cancel. Each
            // option gets its own listener, built with this activity and the dialog.
            if ( autobackupCount > 0 ) {
                final View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
                final BottomSheetDialog dialog = new BottomSheetDialog( SettingsFolderStats.this );
                dialog.setContentView(bottomSheetView);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);

                TextView tvHeader = (TextView) bottomSheetView.findViewById(R.id.tvHeader);
                tvHeader.setText(getString(R.string.AutobackOptions));
                tvHeader.setTextColor(Color.rgb(130, 130, 130));

                TextView tvDescription = (TextView) bottomSheetView.findViewById(R.id.tvDescription);
                // The description line is blank for this sheet, but the same grey text colour as
                // the header is still applied.
                tvDescription.setText("");
                tvDescription.setTextColor(Color.rgb(130, 130, 130));
                LinearLayout l1 = (LinearLayout) bottomSheetView.findViewById(R.id.ll1);
                l1.setVisibility(View.VISIBLE);
                TextView tvOption1 = (TextView) bottomSheetView.findViewById(R.id.tvOption1);
                tvOption1.setText(getString(R.string.DeleteAutobackupFiles));
                tvOption1.setOnClickListener( new FolderStatsDismissListener( SettingsFolderStats.this, dialog ) );

                LinearLayout l2 = (LinearLayout) bottomSheetView.findViewById(R.id.ll2);
                l2.setVisibility(View.VISIBLE);
                TextView tvOption2 = (TextView) bottomSheetView.findViewById(R.id.tvOption2);
                tvOption2.setText(getString(R.string.EmailAutobackupFile));
                tvOption2.setOnClickListener( new AutobackupEmailListener( SettingsFolderStats.this, dialog ));

                TextView tvCancel = (TextView) bottomSheetView.findViewById(R.id.tvCancel);
                tvCancel.setText(getString(R.string.Cancel));
                tvCancel.setVisibility(View.VISIBLE);
                // A bold Cancel marks it apart from the two action options above it.
                tvCancel.setTypeface(null, Typeface.BOLD);
                tvCancel.setOnClickListener( new BottomSheetDismissListener( SettingsFolderStats.this, dialog ) );
                dialog.show();
                // If screen is wide, limit dialog width
                if ( screenWidthDp > 500 ) {
                    // E.g. with scale 2.0 the sheet becomes 1000 px wide, centred on a wider
                    // screen. The height is set to MATCH_PARENT.
                    int bottomSheetWidthPx = (int) ((float) 500 * scale);
                    dialog.getWindow().setLayout(bottomSheetWidthPx, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            }
        }
    };


    // PDF folder stats listener (for class-wide reports)
    private View.OnClickListener pdfStatsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Goes straight to the confirmation without checking pdfCount. With no files the
            // delete branch removes nothing and the recount shows 0.
            confirmDelete( "classReports" );
        }
    };


    // Progress reports stats listener
    private View.OnClickListener progressStatsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same as the PDF row: no count check, only the confirmation dialog, which deletes the
            // plain files directly inside ProgressReports.
            confirmDelete( "progressReports" );
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectableItemBackground once; every clickable row below reuses
        // outValue.resourceId as its touch-feedback background.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        // Loaded before any stats are computed, because findUnusedPhotos reads the student lists
        // from these preferences.
        prefs = getSharedPreferences("UserDB", privateMode);
        prefs.edit();
        Bundle extras = getIntent().getExtras();
        // getExtras() must return a Bundle; scale and deviceType are used without defaults further
        // down.
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        baseTextSize = 16;
        extras.getString("market");
        darkMode = extras.getBoolean("darkMode");
        // The theme follows the darkMode extra; the colours set by hand later in onCreate follow
        // the same flag.
        if ( darkMode ) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        // Phones and any unrecognised deviceType are locked to portrait; only the two tablet
        // values may rotate.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        baseTextSize = 14;

        // Create and get screen width
        Point size = new Point();
        display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        screenWidthPx = size.x;
        // Converts the width to dp with the Intent's scale; e.g. 1080 px / 2.625 = 411.4,
        // truncated to 411 dp, which falls in the narrow-padding band below.
        screenWidthDp = (int) ( (float)screenWidthPx / scale);

        // Root column: the toolbar goes first and the scroll view second, so the toolbar stays
        // fixed while the folder rows scroll.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        if ( darkMode ) {
            linearLayout.setBackgroundColor( Color.BLACK );
        } else {
            linearLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
        }
        // Set up toolbar
        Toolbar myToolbar = new Toolbar(this);
        // Must come before the getSupportActionBar calls below, which configure this Toolbar as
        // the action bar.
        setSupportActionBar(myToolbar);
        // The back arrow is tinted with MULTIPLY to match the title colour: white on black in dark
        // mode, dark grey on the light toolbar colour otherwise.
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        if ( darkMode ) {
            myToolbar.setBackgroundColor( Color.BLACK );
            myToolbar.setTitleTextColor( Color.WHITE );
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            myToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            myToolbar.setTitleTextColor(Color.DKGRAY);
            upArrow.setColorFilter( Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(getString(R.string.TitleAppFiles));

        // 5 dp in pixels; e.g. scale 3.0 gives 15 px. The layout uses multiples of it, such as 4x
        // for side padding and 9x for the stat-line indent.
        iconPadding = (int) ( 5.0f * scale );

        linearLayout.addView(myToolbar);

        // Needed for the Status Bar to view the proper color on top of the screen
        if (Build.VERSION.SDK_INT >= 23) {
            if ( !darkMode ) {
                // The light-status-bar flag draws dark icons, so they stay visible on the light
                // ToolBarColor2 painted behind them.
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ToolBarColor2));
            } else {
                // The existing flags are written back unchanged, and the status bar is painted
                // black to match the dark toolbar.
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                getWindow().getDecorView().setSystemUiVisibility(flags);
                getWindow().setStatusBarColor( Color.BLACK );
            }
        } else {
            if ( darkMode ) {
                getWindow().setStatusBarColor(Color.BLACK);
            } else {
                // The light-status-bar flag exists only from API 23, so older versions get a mid
                // grey in place of the light toolbar colour.
                getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
            }
        }
        LinearLayout linearLayoutFolderStats = new LinearLayout(this);
        linearLayoutFolderStats.setOrientation(LinearLayout.VERTICAL);
        linearLayoutFolderStats.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        ScrollView scrollView = new ScrollView( this );

        // Three width bands: under 450 dp a fixed side padding of 4 x iconPadding; 450 to 699 dp
        // one fifth of the pixel width on each side; 700 dp and up one third on each side. E.g.
        // 800 dp at scale 2.0 is 1600 px, giving 533 px padding per side and about 534 px of
        // content.
        if (screenWidthDp < 450 ) {
            // Small-ish phones
            linearLayoutFolderStats.setPadding( iconPadding * 4, 0, iconPadding * 4, 0 );
        } else if (screenWidthDp < 700 ) {
            // Large phones and small tablets
            linearLayoutFolderStats.setPadding( screenWidthPx / 5, 0, screenWidthPx / 5, 0 );
        } else {
            // Larger tablets... limit width
            linearLayoutFolderStats.setPadding( screenWidthPx / 3, iconPadding, screenWidthPx / 3, iconPadding );
        }

        // The column sits inside a ScrollView so a long list of rows can scroll on short screens.
        scrollView.addView( linearLayoutFolderStats );
        linearLayout.addView(scrollView);

        // Both photo numbers must be computed before the two stat lines below read photoCount,
        // photoSizeMb and unusedPhotoCount.
        updatePhotoStats();
        findUnusedPhotos();

        TextView tv1;
        LinearLayout rowContainer;
        LinearLayout row;
        rowContainer = new LinearLayout(this);
        // The outer container takes the click and shows the ripple, while the inner row carries
        // the bottom grey line that separates sections.
        rowContainer.setClickable(true);
        rowContainer.setBackgroundResource(outValue.resourceId);
        rowContainer.setOnClickListener(photoStatsClickListener);
        row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
        row.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        tv1 = new TextView(this);
        tv1.setTextSize(baseTextSize + 3);
        tv1.setPadding( iconPadding * 3, iconPadding * 2, iconPadding, 0 );
        if ( darkMode ) {
            tv1.setTextColor(Color.rgb(230, 230, 230));
        } else {
            tv1.setTextColor(Color.rgb(30, 30, 30));
        }
        tv1.setText(getString(R.string.StudentPhotosInfo) );
        row.addView(tv1);
        // Photos
        photoStatsText = new TextView(this);
        photoStatsText.setTextSize(baseTextSize + 2);
        photoStatsText.setPadding( iconPadding * 9, 0, iconPadding, 0 );
        if ( darkMode ) {
            photoStatsText.setTextColor( Color.rgb(200, 200, 200) );
        } else {
            photoStatsText.setTextColor( Color.rgb(80, 80, 80) );
        }
        photoStatsText.setGravity(Gravity.START);
        // E.g. 12 files totalling 3.456 MB show as 12, the Photos label, five spaces, then 3.5 MB.
        photoStatsText.setText(photoCount + " " + getString(R.string.Photos) + "     " + formatMegabytes( photoSizeMb ) + " MB");
        row.addView(photoStatsText);

        // Unused Photos
        unusedPhotosText = new TextView(this);
        unusedPhotosText.setTextSize(baseTextSize + 2);
        unusedPhotosText.setPadding( iconPadding * 9, 0, iconPadding, iconPadding * 2 );
        if ( darkMode ) {
            unusedPhotosText.setTextColor( Color.rgb(200, 200, 200) );
        } else {
            unusedPhotosText.setTextColor( Color.rgb(80, 80, 80) );
        }
        // This line shows only a count; unused photos have no size of their own here.
        unusedPhotosText.setText(unusedPhotoCount + " " + getString(R.string.UnusedPhotos));
        row.addView(unusedPhotosText);

        rowContainer.addView(row);
        linearLayoutFolderStats.addView(rowContainer);

        // User Backups
        updateUserBackupStats();
        // Each following section repeats the photo pattern: recount the folder, make a clickable
        // container with its listener, add a title, then add the stat line built from the new
        // numbers.
        rowContainer = new LinearLayout(this);
        rowContainer.setClickable(true);
        rowContainer.setBackgroundResource(outValue.resourceId);
        rowContainer.setOnClickListener(userBackupClickListener);
        row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
        row.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        tv1 = new TextView(this);
        tv1.setTextSize(baseTextSize + 3);
        tv1.setPadding( iconPadding * 3, iconPadding * 2, iconPadding, 0 );
        if ( darkMode ) {
            tv1.setTextColor(Color.rgb(230, 230, 230));
        } else {
            tv1.setTextColor(Color.rgb(30, 30, 30));
        }
        tv1.setText(getString(R.string.UserbackupLabel));
        row.addView(tv1);
        // User Backup Stats
        userBackupStatsText = new TextView(this);
        userBackupStatsText.setTextSize(baseTextSize + 2);
        userBackupStatsText.setPadding( iconPadding * 9, 0, iconPadding, iconPadding * 2 );
        if ( darkMode ) {
            userBackupStatsText.setTextColor( Color.rgb(200, 200, 200) );
        } else {
            userBackupStatsText.setTextColor( Color.rgb(80, 80, 80) );
        }
        // Reads the fields updateUserBackupStats just filled; the delete callback later rewrites
        // this same TextView.
        userBackupStatsText.setText( userBackupCount + " " + getString(R.string.Files) + "     " + formatMegabytes( userBackupSizeMb ) + " MB");
        row.addView(userBackupStatsText);
        rowContainer.addView(row);
        linearLayoutFolderStats.addView(rowContainer);

        // Autobackup Files
        updateAutobackupStats();
        rowContainer = new LinearLayout(this);
        rowContainer.setClickable(true);
        rowContainer.setBackgroundResource(outValue.resourceId);
        // Tapping this row opens the autobackup bottom sheet rather than a file list.
        rowContainer.setOnClickListener(autobackupStatsClickListener);
        row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
        row.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        tv1 = new TextView(this);
        tv1.setTextSize(baseTextSize + 3);
        tv1.setPadding( iconPadding * 3, iconPadding * 2, iconPadding, 0 );
        if ( darkMode ) {
            tv1.setTextColor(Color.rgb(230, 230, 230));
        } else {
            tv1.setTextColor(Color.rgb(30, 30, 30));
        }
        tv1.setText(getString(R.string.AutobackupInfo) );
        row.addView(tv1);
        // Autobackup Stats
        autobackupStatsText = new TextView(this);
        autobackupStatsText.setTextSize(baseTextSize + 2);
        autobackupStatsText.setPadding( iconPadding * 9, 0, iconPadding, iconPadding * 2 );
        if ( darkMode ) {
            autobackupStatsText.setTextColor( Color.rgb(200, 200, 200) );
        } else {
            autobackupStatsText.setTextColor( Color.rgb(80, 80, 80) );
        }
        autobackupStatsText.setText( autobackupCount + " " + getString(R.string.Files) + "     " + formatMegabytes( autobackupSizeMb ) + " MB");
        row.addView(autobackupStatsText);
        rowContainer.addView(row);
        linearLayoutFolderStats.addView(rowContainer);

        // PDFs
        updatePdfStats();
        rowContainer = new LinearLayout(this);
        rowContainer.setClickable(true);
        rowContainer.setBackgroundResource(outValue.resourceId);
        // The PDF row's click goes directly to the class-report delete confirmation.
        rowContainer.setOnClickListener(pdfStatsClickListener);
        row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
        row.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        tv1 = new TextView(this);
        tv1.setTextSize(baseTextSize + 3);
        tv1.setPadding( iconPadding * 3, iconPadding * 2, iconPadding, 0 );
        if ( darkMode ) {
            tv1.setTextColor(Color.rgb(230, 230, 230));
        } else {
            tv1.setTextColor(Color.rgb(30, 30, 30));
        }
        tv1.setText(getString(R.string.PDFReportsInfo) );
        row.addView(tv1);
        // PDF Stats
        pdfStatsText = new TextView(this);
        pdfStatsText.setTextSize(baseTextSize + 2);
        pdfStatsText.setPadding( iconPadding * 9, 0, iconPadding, iconPadding * 2 );
        if ( darkMode ) {
            pdfStatsText.setTextColor( Color.rgb(200, 200, 200) );
        } else {
            pdfStatsText.setTextColor( Color.rgb(80, 80, 80) );
        }
        pdfStatsText.setText( pdfCount + " " + getString(R.string.Files) + "     " + formatMegabytes( pdfSizeMb ) + " MB");
        row.addView(pdfStatsText);
        rowContainer.addView(row);
        linearLayoutFolderStats.addView(rowContainer);

        // Progress Reports
        updateProgressStats();
        rowContainer = new LinearLayout(this);
        rowContainer.setClickable(true);
        rowContainer.setBackgroundResource(outValue.resourceId);
        // The progress row's click goes directly to the progress-report delete confirmation.
        rowContainer.setOnClickListener(progressStatsClickListener);
        row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
        row.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        tv1 = new TextView(this);
        tv1.setTextSize(baseTextSize + 3);
        tv1.setPadding( iconPadding * 3, iconPadding * 2, iconPadding, 0 );
        if ( darkMode ) {
            tv1.setTextColor(Color.rgb(230, 230, 230));
        } else {
            tv1.setTextColor(Color.rgb(30, 30, 30));
        }
        tv1.setText(getString(R.string.ProgressReportsInfo) );
        row.addView(tv1);
        // Progress Report Stats
        progressStatsText = new TextView(this);
        progressStatsText.setTextSize(baseTextSize + 2);
        progressStatsText.setPadding( iconPadding * 9, 0, iconPadding, iconPadding * 2 );
        if ( darkMode ) {
            progressStatsText.setTextColor( Color.rgb(200, 200, 200) );
        } else {
            progressStatsText.setTextColor( Color.rgb(80, 80, 80) );
        }
        progressStatsText.setText( progressCount + " " + getString(R.string.Files) + "     " + formatMegabytes( progressSizeMb ) + " MB");
        row.addView(progressStatsText);
        rowContainer.addView(row);
        linearLayoutFolderStats.addView(rowContainer);

        // Shared class lists (built, but not added to the screen)
        updateRosterStats();
        rowContainer = new LinearLayout(this);
        rowContainer.setClickable(true);
        rowContainer.setBackgroundResource(outValue.resourceId);
        // rosterStatsText assigned below is the TextView the roster delete callback rewrites after
        // it recounts.
        rowContainer.setOnClickListener(rosterStatsClickListener);
        row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
        row.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        tv1 = new TextView(this);
        tv1.setTextSize(baseTextSize + 3);
        tv1.setPadding( iconPadding * 3, iconPadding * 2, iconPadding, 0 );
        if ( darkMode ) {
            tv1.setTextColor(Color.rgb(230, 230, 230));
        } else {
            tv1.setTextColor(Color.rgb(30, 30, 30));
        }
        tv1.setText("Shared class lists");
        // Roster Stats
        rosterStatsText = new TextView(this);
        rosterStatsText.setTextSize(baseTextSize + 2);
        rosterStatsText.setPadding( iconPadding * 9, 0, iconPadding, iconPadding * 2 );
        if ( darkMode ) {
            rosterStatsText.setTextColor( Color.rgb(200, 200, 200) );
        } else {
            rosterStatsText.setTextColor( Color.rgb(80, 80, 80) );
        }
        rosterStatsText.setText( rosterCount + " " + getString(R.string.Files) + "     " + formatMegabytes( rosterSizeMb ) + " MB");
        // The title is added after the stats text is built, unlike the other rows, but the order
        // inside the row is still title first, then stats.
        row.addView(tv1);
        row.addView(rosterStatsText);
        rowContainer.addView(row);

        // RubricScorer exports (built, but not added to the screen)
        updateRubricStats();
        rowContainer = new LinearLayout(this);
        rowContainer.setClickable(true);
        rowContainer.setBackgroundResource(outValue.resourceId);
        // Wires the rubric selection dialog; rubricStatsText below is the view its delete callback
        // updates.
        rowContainer.setOnClickListener(rubricStatsClickListener);
        row = new LinearLayout(this);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
        row.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        tv1 = new TextView(this);
        tv1.setTextSize(baseTextSize + 3);
        tv1.setPadding( iconPadding * 3, iconPadding * 2, iconPadding, 0 );
        if ( darkMode ) {
            tv1.setTextColor(Color.rgb(230, 230, 230));
        } else {
            tv1.setTextColor(Color.rgb(30, 30, 30));
        }
        tv1.setText("RubricScorer Exports");
        // Rubric Stats
        rubricStatsText = new TextView(this);
        rubricStatsText.setTextSize(baseTextSize + 2);
        rubricStatsText.setPadding( iconPadding * 9, 0, iconPadding, iconPadding * 2 );
        if ( darkMode ) {
            rubricStatsText.setTextColor( Color.rgb(200, 200, 200) );
        } else {
            rubricStatsText.setTextColor( Color.rgb(80, 80, 80) );
        }
        rubricStatsText.setText( rubricFileCount + " " + getString(R.string.Files) + "     " + formatMegabytes( rubricSizeMb ) + " MB");
        row.addView(tv1);
        row.addView(rubricStatsText);
        rowContainer.addView(row);

        // The content view is set only after the whole view tree is built.
        setContentView(linearLayout);

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_blank, which puts no items of its own in the toolbar; returning true lets
        // the menu be shown.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow closes this screen; super is still called afterwards for
            // every item.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Measures the RubricScorerAssignments folder under the external storage root. Every entry,
     * including subdirectories, adds its length; a null listing leaves the size at 0.
     */
    public void updateRubricStats()  {
        rubricFileCount = 0;
        long fileSize = 0;
        String extPref = Environment.getExternalStorageDirectory().toString();
        String dir1 = Helpers.concatStrings( extPref, "/IPS_SharedFolder/RubricScorerAssignments" );
        File dir = new File(dir1);
        File tempFiles[] = dir.listFiles();
        if ( tempFiles != null ) {
            rubricFileCount = tempFiles.length + 1;
            for (int i = 0; i < tempFiles.length; i++) {
                fileSize += tempFiles[i].length();
            }
        }
        rubricSizeMb = fileSize / 1000000.0;
    }

    /**
     * Formats a megabyte value with exactly one decimal and grouping every three digits. In a
     * locale with a dot separator, 1234.56 becomes 1,234.6 and 0 becomes 0.0; in any other locale
     * they become 1.234,6 and 0,0.
     */
    public String formatMegabytes( double bytes ) {
        String modifiedValString = "";
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Only the default locale's decimal separator is checked. Dot locales get dot and comma;
        // every other locale gets comma and dot.
        char test = DecimalFormatSymbols.getInstance( Locale.getDefault()).getDecimalSeparator();
        if ( ("" + test).equals(".") ) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        } else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }
        DecimalFormat df = new DecimalFormat("###,###.###", symbols);
        // HALF_UP rounds ties away from zero: 0.25, exact in binary, becomes 0.3. Minimum and
        // maximum fraction digits of 1 force a single decimal even for whole numbers.
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(1);
        df.setMaximumFractionDigits(1);
        modifiedValString = df.format(bytes);
        return modifiedValString;
    }


    /**
     * The option string picks both the warning message and, once the user presses Delete, the
     * branch that runs. An unknown option gives an empty message and a Delete button that matches
     * no branch.
     */
    public void confirmDelete( String option ) {
        String msg = "";
        if ( option.equals("allPhotos") ) { msg = getString(R.string.DeleteAllPhotosWarning); }
        if ( option.equals("unusedPhotos") ) { msg = getString(R.string.DeleteUnusedPhotos); }
        if ( option.equals("autobackupFiles") ) { msg = getString(R.string.DeleteAutobackupFiles); }
        if ( option.equals("classReports") ) { msg = getString(R.string.DeleteClassPDFFiles); }
        if ( option.equals("progressReports") ) { msg = getString(R.string.DeleteStudentPDFFiles); }
        // A final copy so the anonymous click listener below can read the option.
        final String type = option;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.DeleteText), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Deletes every entry the Photos listing returns, then recomputes both the
                        // photo totals and the unused list, since removing photos changes both.
                        if ( type.equals("allPhotos") ) {
                            String str = Helpers.appendStatsDir(SettingsFolderStats.this, null, new StringBuilder(), "/Photos");
                            File dir = new File(str);
                            File tempFiles[] = dir.listFiles();
                            if ( tempFiles != null ) {
                                for ( int i = 0; i < tempFiles.length; i++ ) {
                                    tempFiles[i].delete();
                                }
                            }
                            updatePhotoStats();
                            findUnusedPhotos();
                            photoStatsText.setText(photoCount + " " + getString(R.string.Photos) + "    " + formatMegabytes( photoSizeMb ) + " MB");
                            unusedPhotosText.setText(unusedPhotoCount + " " + getString(R.string.UnusedPhotos));
                        }
                        if ( type.equals("unusedPhotos") ) {
                            // The trailing slash lets each stored file name be appended directly
                            // to form its full path.
                            String str = Helpers.appendStatsDir(SettingsFolderStats.this, null, new StringBuilder(), "/Photos/");
                            // Uses the names saved by the most recent findUnusedPhotos run, from
                            // onCreate or the last deletion, rather than scanning the folder
                            // again.
                            for ( int i = 0; i < unusedPhotoCount; i++ ) {
                                String filePath2 = Helpers.newBuilderWith( str ).append( unusedPhotoNames[i] ).toString();
                                File file = new File( filePath2 );
                                file.delete();
                            }
                            // The recount refreshes both lines; after a delete where every unused
                            // file was removed, the unused count drops to 0.
                            updatePhotoStats();
                            findUnusedPhotos();
                            photoStatsText.setText(photoCount + " " + getString(R.string.Photos) + "    " + formatMegabytes( photoSizeMb ) + " MB");
                            unusedPhotosText.setText(unusedPhotoCount + " " + getString(R.string.UnusedPhotos));
                        }
                        if ( type.equals("autobackupFiles") ) {
                            String str = Helpers.appendStatsDir(SettingsFolderStats.this, null, new StringBuilder(), "/AutoBackup");
                            File f = new File(str);
                            File tempFiles[] = f.listFiles();
                            // tempFiles is read here without a null check, unlike the other
                            // branches.
                            // 1,209,600,000 ms is 14 × 24 × 60 × 60 × 1000. Only files last
                            // modified more than 14 days before now are deleted; newer autobackups
                            // are kept.
                            long oldestTime = 1209600000;  // 14 days
                            long currentTime = System.currentTimeMillis();
                            for (int i = 0; i < tempFiles.length; i++) {
                                long fileModTime = tempFiles[i].lastModified();
                                if ((fileModTime + oldestTime) < currentTime) {
                                    tempFiles[i].delete();
                                }
                            }
                            // Recounts what survived the age check; files newer than the cutoff
                            // stay in both the count and the size.
                            updateAutobackupStats();
                            autobackupStatsText.setText( autobackupCount + " " + getString(R.string.Files) + "     " + formatMegabytes( autobackupSizeMb ) + " MB");
                        }
                        // Only plain files directly in PDF are removed, so the ProgressReports
                        // subfolder and its contents survive this branch.
                        if ( type.equals("classReports") ) {
                            String str = Helpers.appendStatsDir(SettingsFolderStats.this, null, new StringBuilder(), "/PDF");
                            File f = new File(str);
                            File tempFiles[] = f.listFiles();
                            if ( tempFiles != null ) {
                                for (int i = 0; i < tempFiles.length; i++) {
                                    if( tempFiles[i].isFile() ) {
                                        tempFiles[i].delete();
                                    }
                                }
                            }
                            updatePdfStats();
                            pdfStatsText.setText( pdfCount + " " + getString(R.string.Files) + "     " + formatMegabytes( pdfSizeMb ) + " MB");
                        }
                        // Removes only plain files inside ProgressReports; any subfolders there
                        // are kept. The row is then refreshed from a new count.
                        if ( type.equals("progressReports") ) {
                            String str = Helpers.appendStatsDir(SettingsFolderStats.this, null, new StringBuilder(), "/PDF/ProgressReports");
                            File f = new File(str);
                            File tempFiles[] = f.listFiles();
                            if ( tempFiles != null ) {
                                for (int i = 0; i < tempFiles.length; i++) {
                                    if( tempFiles[i].isFile() ) {
                                        tempFiles[i].delete();
                                    }
                                }
                            }

                            updateProgressStats();
                            progressStatsText.setText( progressCount + " " + getString(R.string.Files) + "     " + formatMegabytes( progressSizeMb ) + " MB");

                        }
                    }
                })
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // User cancelled, do nothing
                    }
                });
        // The dialog can be cancelled with Back or an outside tap, and Cancel only closes it;
        // files change only through the Delete button.
        builder.create().show();

    }

    /**
     * Shows a simple message dialog built with Helpers.buildDialog, using the given title and
     * message; its Dismiss button only closes it.
     */
    public void showAlert( String title, String msg ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Helpers.buildDialog( builder, title, msg, false )
                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                // Nothing to do on dismiss
            }
        });
        // The dialog is created from the same builder passed to Helpers.buildDialog, so whatever
        // that helper set on it applies here too.
        builder.create().show();
    }
}
