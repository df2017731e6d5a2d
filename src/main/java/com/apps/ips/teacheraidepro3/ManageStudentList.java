package com.apps.ips.teacheraidepro3;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import app.helpers.Helpers;
import app.dialogs.CopyStudentListener;
import app.dialogs.CourseChoiceListener;
import app.dialogs.DismissListener;
import app.dialogs.DismissSheetListener;
import app.dialogs.ErrorMessageRunnable;
import app.dialogs.ExportStudentListClickListener;
import app.dialogs.ExportToRubricScorerListener;
import app.dialogs.ManageListDismissListener;
import app.dialogs.ManageStudentListErrorDialog;
import app.dialogs.ManageStudentListKeyboardHideListener;
import app.dialogs.ManageStudentListNoOpListener;
import app.dialogs.ManageStudentListOpenStoreListener;
import app.dialogs.ManageStudentListSaveListener;
import app.dialogs.OpenOtherAppsListener;
import app.dialogs.PermissionSettingsListener;
import app.dialogs.RemoveAllStudentsConfirmListener;
import app.dialogs.RemoveStudentListener;
import app.dialogs.RemoveStudentsClickListener;
import app.dialogs.ResetClassConfirmListener;
import app.dialogs.SendToNotesListener;
import app.dialogs.ShareStudentListListener;
import app.dialogs.StudentListChoiceListener;
import app.dialogs.StudentListCloudListener;
import app.dialogs.StudentListDismissListener;
import app.dialogs.StudentListItemClickListener;
import app.dialogs.StudentListSheetClickListener;
import app.dialogs.StudentListSortListener;
import com.dropbox.core.v2.DbxClientV2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.drive.Drive;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.files.ListFolderErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.Guardian;
import com.google.api.services.classroom.model.ListCoursesResponse;
import com.google.api.services.classroom.model.ListStudentsResponse;
import com.google.api.services.classroom.model.Student;
import com.google.api.services.drive.model.FileList;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import java.text.Collator;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ManageStudentList extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * OAuth scopes for the Classroom credential built in onCreate: read-only access to rosters,
     * courses, coursework, submissions and guardian links, plus student emails and photos, which
     * RosterImportTask reads for each student.
     */
    public static final String[] SCOPES_CLASSROOM = {
            "https://www.googleapis.com/auth/classroom.rosters.readonly",
            "https://www.googleapis.com/auth/classroom.courses.readonly",
            "https://www.googleapis.com/auth/classroom.profile.emails",
            "https://www.googleapis.com/auth/classroom.profile.photos",
            "https://www.googleapis.com/auth/classroom.student-submissions.students.readonly",
            "https://www.googleapis.com/auth/classroom.coursework.me.readonly",
            "https://www.googleapis.com/auth/classroom.guardianlinks.students.readonly"
    };
    /**
     * Single full-access scope for the Drive credential. DriveFileListTask needs more than read
     * access because it creates the app folder and its CSVImport subfolder when they are missing.
     */
    public static final String[] SCOPES_DRIVE = {"https://www.googleapis.com/auth/drive"};
    /**
     * Number of filled slots in the master-list arrays. It is set by loadStudentLists,
     * countStudents, addStudent and the delete paths, and it bounds the loops over
     * studentFirstNames, studentLastNames and studentIds.
     */
    public int studentCount;
    /**
     * Comment row used for each student that addStudent adds to a class: one empty field per
     * stored assignment title. RosterImportTask builds it before it reads the roster.
     */
    public String assignmentComment;
    /**
     * Number of files found by the last Dropbox or Drive listing. Their names fill the front of
     * classroomOwnerList, and the dialog offers that many names.
     */
    public int fileCount;
    public TextView statusView;
    public String screenSize;
    public TextView allCountView;
    public TextView classCountView;
    public FloatingActionButton addButton;
    public FloatingActionButton cancelButton;
    /**
     * Number of students on the selected class roster, meaning the filled slots of the class
     * arrays. The add paths compare it with maxStudents2 before adding.
     */
    public int studentCount2;
    /**
     * Open and close animations for the two small option rows that appear above the add button.
     * They are loaded in onCreate, started by the add button's first tap and reversed by
     * resetAddButton.
     */
    public Animation miniFab1OpenAnim;
    public Animation miniFab1CloseAnim;
    public Animation miniFab2OpenAnim;
    public Animation miniFab2CloseAnim;
    /**
     * Store identifier from the intent. It chooses the tips text and the label of the sheet import
     * row, and on one store importing a sheet first checks that a spreadsheet app is installed.
     */
    public String market;
    /**
     * Token read from preferences in onStart. When it is non-null a Dropbox client is built, and
     * the master-list import sheet can offer Dropbox as its cloud option.
     */
    public String dropboxAccessToken;
    public DbxClientV2 dropboxClient;
    /**
     * Drive credential. onStart restores its selected account from "driveAccountName", and a
     * selected account makes the import sheet offer Drive ahead of Dropbox.
     */
    public GoogleAccountCredential driveCredential;
    public Drive driveService;
    /**
     * Index of the file the user picked from a listing. The Dropbox download reads the path at
     * this index and the Drive download reads the file id at this index.
     */
    public int selectedFileIndex;
    public int pendingCount = 0;
    public LinearLayout classListLayout;
    public LinearLayout allStudentsContainer;
    public EditText searchField;
    public LinearLayout importResultsLayout;
    /**
     * Base spacing of 5 dp in pixels, 15 px at density 3. Paddings on this screen are multiples of
     * it.
     */
    public int paddingUnit;
    /**
     * Resolved selectableItemBackground attribute. Its resourceId gives buttons and text rows
     * touch feedback.
     */
    public TypedValue selectableBackground;
    public float density;
    /**
     * Message put in place of the master list when the search matches nobody.
     */
    public TextView emptyView;
    public TextView importSheetsLabel;
    public SeekBar textSizeSeekBar;
    public TextView newStudentLabel;
    public TextView importClassroomLabel;
    /**
     * Name text size in dp: 14 on screens under 450 dp wide, otherwise 16. onCreate sets it before
     * any row is built, and student id lines use 4 less.
     */
    public int labelTextSize;
    public TextView resultsHeaderView;
    public LinearLayout classSelectorContainer;
    public LinearLayout importClassroomRow;
    public LinearLayout bottomPanel;
    /**
     * Number of master-list slots that already have row views. buildStudentRows creates views only
     * from this index up to studentCount and then moves it forward.
     */
    public int firstStudentRow;
    public LinearLayout importSheetsContainer;
    /**
     * Number of class-roster slots that already have row views, the roster counterpart of
     * firstStudentRow, running up to studentCount2.
     */
    public int currentPosition;
    /**
     * Full-screen overlay that holds the add button and the two import rows. It is tinted and
     * clickable only while editing; when it is not clickable, touches pass through to the lists
     * beneath.
     */
    public LinearLayout dimPanel;
    /**
     * The "UserDB" preferences. They hold the lists, profiles and per-student rows this screen
     * reads and writes.
     */
    public SharedPreferences prefs;
    public int matchCount;
    /**
     * Shared editor. Several methods queue many puts and flush them with a single commit at the
     * end.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Roster string of the selected class: " ," then first name, last name, id and status for each
     * student, then " ". importClassroomRow trims it before RosterImportTask appends entries, and
     * the task's onPostExecute puts the padding back.
     */
    public String classStudentNames;
    /**
     * Zero-based index of the selected class, saved as "currentPeriod". It indexes periodNames and
     * classIds, so it stays below maxPeriods.
     */
    public int currentClass;
    public LinearLayout tipsOverlay;
    /**
     * Device class from the intent. "phone" and "stablet" get smaller tips text, and anything
     * other than "ltablet" or "mtablet" is locked to portrait.
     */
    public String deviceType;
    public int screenWidth;
    /**
     * Classroom client. It is built in onStart or onActivityResult once an account name is set,
     * and the Classroom tasks call it from doInBackground.
     */
    public Classroom classroomService;
    public int screenHeight;
    public GoogleAccountCredential classroomCredential;
    /**
     * Screen width in dp. Breakpoints at 450, 500, 700, 720 and 900 choose column widths, paddings
     * and bottom-sheet widths.
     */
    public int screenWidthDp;
    /**
     * Selected year and term indices from the intent. They form storage keys such as
     * "allStudentsList" plus the year, and they are part of classId.
     */
    public int currentYear;
    public int currentTerm;
    // number of Google Classroom Courses
    public int courseCount;
    /**
     * Key of the selected class, computed as 10000*year + 100*term + class, so year 1, term 2,
     * class 3 gives 10203. It is the suffix of the "classStudentNames", "date" and "title" keys,
     * and it follows the prefix in per-student keys.
     */
    public int classId;
    /**
     * Master-list string for the year: " ," then first name, last name and id for each student,
     * then " ". It is kept equal to the "allStudentsList" value for the year because the delete
     * paths edit it by text replacement and then save it.
     */
    public String allStudentsData;
    // keeps track of index of ID of current course
    public int loadIndex;
    /**
     * Assessment row used for each student that addStudent adds to a class: "EXEMPT" for every
     * stored assignment title. RosterImportTask builds it.
     */
    public String assessmentData;
    /**
     * Attendance row used for each student that addStudent adds: "E" for every stored date, built
     * by RosterImportTask next to an attendance comment row of empty fields.
     */
    public String attendanceData;
    public String attendanceComment;
    /**
     * Capacity of the master-list arrays and of their row-view arrays.
     */
    public int maxStudents = 2000;
    /**
     * Capacity of the class arrays. The arrow buttons, addNewStudent and RosterImportTask check
     * studentCount2 against it.
     */
    public int maxStudents2 = 200;
    /**
     * Number of classes per term. It sizes periodNames and classIds, and it equals the 20
     * positions of the visible-classes seek bar.
     */
    public int maxPeriods = 20;
    public boolean darkMode = false;
    public int selectedIndex = 0;

    // ALL STUDENTS DATA
    public String[] studentFirstNames = new String[maxStudents];
    /**
     * The three master arrays are filled from slot 0 up to studentCount and are reordered together
     * by sortAndSaveStudents.
     */
    public String[] studentLastNames = new String[maxStudents];
    public String[] studentIds = new String[maxStudents];
    /**
     * studentRecords caches "first,last,id," for a slot. filterStudents sets it for each matching
     * row, saveStudentToClass appends it to the roster, and the delete paths remove that exact
     * text from allStudentsData.
     */
    public String[] studentRecords = new String[maxStudents];

    // CLASS STUDENT DATA
    public String[] classFirstNames = new String[maxStudents2];
    /**
     * Class arrays hold the roster in slot order up to studentCount2 and are parsed four fields
     * per student from classStudentNames.
     */
    public String[] classLastNames=new String[maxStudents2];
    public String[] classStudentIds=new String[maxStudents2];
    public String[] classEmails = new String[maxStudents2];
    /**
     * Status of each roster slot, "active" or "inactive". It is the fourth field of each roster
     * entry and sets the row colors.
     */
    public String[] classStatuses = new String[maxStudents2];

    // ROW VIEWS — ALL STUDENTS
    public LinearLayout[] allRowLayouts = new LinearLayout[maxStudents];
    /**
     * Row views for each master-list slot. They are reused for whichever student occupies that
     * slot after sorting or deleting, and the listeners attached to them capture the slot index.
     */
    public LinearLayout[] allInfoLayouts = new LinearLayout[maxStudents];
    public TextView[] allFirstNameViews = new TextView[maxStudents];
    public TextView[] allLastNameViews = new TextView[maxStudents];
    public TextView[] allStudentIdViews = new TextView[maxStudents];
    public ImageView[] allDeleteButtons = new ImageView[maxStudents];
    public ImageView[] allArrowButtons = new ImageView[maxStudents];

    // ROW VIEWS — CLASS STUDENTS
    public LinearLayout[] classInfoLayouts = new LinearLayout[2000];
    /**
     * Row views for each roster slot, filled by filterStudents and colored by updateRowColors.
     */
    public TextView[] classFirstNameViews = new TextView[maxStudents2];
    public TextView[] classLastNameViews = new TextView[maxStudents2];
    public TextView[] classStudentIdViews = new TextView[2000];
    public ImageView[] classMenuButtons = new ImageView[maxStudents2];
    public LinearLayout[] classRowLayouts = new LinearLayout[maxStudents2];

    /**
     * True while the add button's option rows are open. A second tap on the add button then opens
     * the new-student form instead of the menu.
     */
    public boolean editing = false;
    /**
     * Tracks whether the latest tips overlay is showing, so the toolbar tips item can hide it
     * instead of adding another.
     */
    public boolean tipsShown = false;
    /**
     * One HTTP transport and one JSON factory shared by the Classroom and Drive clients.
     */
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
    // names and IDs of the Google Classroom Courses
    public String[] courseNames = new String[100];
    /**
     * courseIds[0] is also set to the linked course when a class already has one, so
     * RosterImportTask reads courseIds[loadIndex] on both import paths.
     */
    public String[] courseIds = new String[100];
    /**
     * Display names of the classes for the current year and term, filled in onStart. Blank stored
     * names become "Period n", and "*!" stands where the displayed name has a comma.
     */
    public String[] periodNames;
    /**
     * Linked Classroom course id for each class, or "" when the class is unlinked.
     * saveClassroomIds stores them, and onStart loads them for the year and term.
     */
    public String[] classIds;

    // CLASSROOM COURSE LIST
    public String[] classroomOwnerList;
    /**
     * Three arrays of 100 sized in the constructor. Besides their Classroom use, the file listings
     * store file names in classroomOwnerList, Dropbox lowercase paths in classroomRoleList and
     * Drive file ids in classroomStateList, all by the same index.
     */
    public String[] classroomRoleList;
    public String[] classroomStateList;
    public boolean deleteConfirm;
    /**
     * Six term labels for the year, loaded by loadTermNames and used by the class column header
     * and removeStudent.
     */
    public String[] termNames;

    public TextView[] studentTvs=new TextView[200];
    public TextView[] rowViews = new TextView[200];
    public TextView countText;
    /**
     * Set by the seek bar. The back button, the toolbar home item and onSaveInstanceState write
     * visibleClassCount only when this is true, and then clear it.
     */
    public boolean visibleClassesChanged;
    /**
     * How many classes the class selector lists, from 1 to 20. copy-to-class also offers only
     * these classes.
     */
    public int visibleClassCount;
    public TextView classSelectorText;
    public FloatingActionButton importSheetsButton;
    public FloatingActionButton importClassroomButton;
    public LinearLayout rootLayout;
    public SeekBar seekBar;
    public LinearLayout addStudentRow;
    public LinearLayout importSheetsRow;
    public int classStudentCount;
    public String yearName;
    /**
     * Mode passed to getSharedPreferences; 0 is Context.MODE_PRIVATE.
     */
    public int prefsMode = 0;
    public int deviceWidth;
    public int deviceHeight;
    public int rowPadding;
    public int rowHeight;
    public String statusMessage;
    public int selectedStudent = 0;
    public String[] studentNames = new String[2000];
    public TextView[] studentNameViews = new TextView[2000];
    public String currentText;
    public TextView[] textViewsB = new TextView[200];
    public LinearLayout linearLayout;
    /**
     * Request code for the Classroom consent screen started by ClassroomLinkTask.
     * ClassroomCoursesTask uses the same value, 1001, written as a literal.
     */
    private static final int RC_AUTHORIZE_CLASSROOM = 1001;
    public int currentPeriod;
    public FloatingActionButton fab;
    public String emailOfClass;
    public int classNumber;
    public TextView myView;
    public LinearLayout classRow;
    public int loadCount = 0;

    /**
     * Field initializers run before this body, so maxPeriods is already 20 when the period and
     * Classroom id arrays are sized. The Classroom course arrays get 100 slots and there are six
     * term names.
     */
    public ManageStudentList() {
        int periods = maxPeriods;
        periodNames = new String[periods];
        classIds = new String[periods];
        classroomOwnerList = new String[100];
        classroomRoleList = new String[100];
        classroomStateList = new String[100];
        deleteConfirm = false;
        termNames = new String[6];
    }

    /**
     * Picks the Classroom account. A name stored as "classRoomAccountName" is reused; otherwise
     * the account chooser opens for request 1000, which onActivityResult handles. Without
     * GET_ACCOUNTS it asks for that permission under code 1003; the annotation lets
     * EasyPermissions call this method again once it is granted, through the forwarding in
     * onRequestPermissionsResult.
     */
    @AfterPermissionGranted(1003)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(this, "android.permission.GET_ACCOUNTS")) {
            String accountName = prefs.getString("classRoomAccountName", null);
            if (accountName != null) {
                classroomCredential.setSelectedAccountName(accountName);
            } else {
                startActivityForResult(classroomCredential.newChooseAccountIntent(), 1000);
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.ClassroomAccessRequest), 1003,
                    "android.permission.GET_ACCOUNTS");
        }
    }

    /**
     * "connectivity" is the value of Context.CONNECTIVITY_SERVICE. The result is false when no
     * network is active or when the active one is not yet connected.
     */
    public static boolean isNetworkAvailable(ManageStudentList activity) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService("connectivity"))
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Static helper that shows a long toast on the given activity.
     */
    public static void showToast(ManageStudentList activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the add button to its closed state: it clears editing, makes the dim panel
     * transparent and stops it taking taps, restores the idle icon and tint for the theme, hides
     * the label and plays the close animations. The import rows and addNewStudent call it first,
     * so the menu is already closed when the user comes back.
     */
    public void resetAddButton() {
        editing = false;
        dimPanel.setClickable(false);
        dimPanel.setBackgroundColor(Color.TRANSPARENT);
        Drawable drawable = getDrawable(R.drawable.vector_add);
        if (darkMode) {
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
        } else {
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.fabRed), PorterDuff.Mode.MULTIPLY);
            addButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        }
        addButton.setImageDrawable(drawable);
        newStudentLabel.setVisibility(View.GONE);
        // The sheet row also stops being clickable, so taps at its old place fall through once it
        // has animated away.
        importSheetsContainer.startAnimation(miniFab1CloseAnim);
        importSheetsRow.setClickable(false);
        // The Classroom row is only opened when Play services are present, so it is only closed
        // under the same check, as in the add button's open path.
        if (checkGooglePlayServices()) {
            importClassroomRow.setClickable(false);
            bottomPanel.startAnimation(miniFab2CloseAnim);
        }
    }

    /**
     * Writes all 20 classIds as " ," followed by "id," for each class and hands the result and a
     * space to Helpers.concatStrings. onStart reads field i+1 back as class i, so the leading " ,"
     * must stay. The key number is year*100 + term, for example 102 for year 1, term 2.
     */
    public void saveClassroomIds() {
        int termKey = (currentYear * 100) + currentTerm;
        String concatIds = " ,";
        int i;
        for (i = 0; i < maxPeriods; i++) {
            // Unlinked classes add empty fields, so class 0 unlinked and class 1 linked to course
            // abc start the string as " ,,abc,".
            concatIds = concatIds + classIds[i] + ",";
        }

        concatIds = Helpers.concatStrings(concatIds, " ");
        // commit writes synchronously, so the change is on disk before the unlink dialog appears.
        Helpers.putPrefString("classClassroomIds", termKey, prefsEditor, concatIds);
        prefsEditor.commit();
    }

    /**
     * Shows a dialog with one Dismiss button. The title and message are set through
     * Helpers.buildDialog, and the empty click handler is enough because AlertDialog closes itself
     * when any of its buttons is pressed.
     */
    public void showAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Helpers.buildDialog(builder, title, message, true)
                .setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Covers the screen with a tinted, clickable layer holding the tips text and a tutorial link;
     * a tap anywhere on the layer hides it. Each call adds a new layer with addContentView and
     * points tipsOverlay at it, and the toolbar tips item hides the latest one.
     */
    public void showTipsOverlay() {
        tipsShown = true;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        tipsOverlay = new LinearLayout(this);
        tipsOverlay.setOrientation(LinearLayout.VERTICAL);
        tipsOverlay.setPadding(paddingUnit, paddingUnit * 10, paddingUnit, paddingUnit);
        int color = ContextCompat.getColor(this, R.color.TipScreenColor);
        tipsOverlay.setBackgroundColor(color);
        tipsOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsOverlay.setVisibility(View.GONE);
                tipsShown = false;
            }
        });
        // 10 dp in pixels; the tips paddings below are multiples of it.
        int tipPadding = (int) (density * 10.0f);
        TextView tipsView = new TextView(this);
        tipsView.setTextColor(Color.WHITE);
        String tips;
        // The tips text depends on the store value in market.
        if (market.equals("Amazon")) tips = getString(R.string.AddStudentsToClassTipsAmazon);
        else tips = getString(R.string.AddStudentsToClassTips);
        tipsView.setText(tips);
        // In portrait the text keeps nearly the full width. In landscape it is indented by a fifth
        // of the screen width on each side, 432 px on a 2160 px wide screen.
        if (screenWidth < screenHeight) {
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                tipsView.setTextSize(16);
            } else tipsView.setTextSize(18);
            tipsView.setPadding(2 * tipPadding, 6 * tipPadding, 2 * tipPadding, 2 * tipPadding);
        } else {
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                tipsView.setTextSize(16);
            } else tipsView.setTextSize(18);
            tipsView.setPadding(screenWidth / 5, 2 * tipPadding, screenWidth / 5, 2 * tipPadding);

        }

        LinearLayout linkLayout = new LinearLayout(this);
        TextView tutorialLinkView = new TextView(this);
        tutorialLinkView.setText(getString(R.string.YouTubeTutorial));
        tutorialLinkView.setTextSize(22);
        tutorialLinkView.setTextColor(Color.WHITE);
        tutorialLinkView.setTypeface(null, Typeface.BOLD);
        tutorialLinkView.setPadding(4 * paddingUnit, 3 * paddingUnit, paddingUnit, paddingUnit);
        // Opens the tutorial video through a view intent, in whatever app handles the link.
        tutorialLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=ryxJo-YQl0A"));
                startActivity(browserIntent);
            }
        });

        linkLayout.addView(tutorialLinkView);
        tipsOverlay.addView(tipsView);
        tipsOverlay.addView(linkLayout);
        addContentView(tipsOverlay, lp);
    }

    /**
     * Sorts the master arrays in place by last name with a locale-aware Collator, then orders runs
     * of identical last names by first name, and saves the list only when something moved. Both
     * phases are bubble sorts that repeat full passes until a pass makes no swap, so a list
     * already in order costs one pass for each phase and causes no write.
     */
    public void sortAndSaveStudents() {
        int i;
        String temp;
        boolean orderChanged = false;
        // Collator.getInstance uses the default locale, so the order follows local alphabet rules
        // rather than raw character codes.
        Collator fieldOrder = Collator.getInstance();
        boolean isSorted;
        // BUBBLE SORT BY LAST NAME
        do {
            isSorted = true;
            // Example: last names [Lee, Ames, Kim] become [Ames, Lee, Kim] and then [Ames, Kim,
            // Lee] during the first pass. The next pass makes no swap, which ends the loop.
            for (i = 0; i < studentCount - 1; i++) {
                if (fieldOrder.compare(studentLastNames[i], studentLastNames[i + 1]) > 0) {
                    // Only the first names, last names and student ids are swapped. studentRecords is not moved,
                    // so it no longer lines up with the other three arrays once any swap happens.
                    temp = studentFirstNames[i + 1];
                    studentFirstNames[i + 1] = studentFirstNames[i];
                    studentFirstNames[i] = temp;
                    temp = studentLastNames[i + 1];
                    studentLastNames[i + 1] = studentLastNames[i];
                    studentLastNames[i] = temp;
                    temp = studentIds[i + 1];
                    studentIds[i + 1] = studentIds[i];
                    studentIds[i] = temp;
                    //indicate that sorting occurred
                    orderChanged = true;
                    isSorted = false;

                }
            }
        } while (!isSorted);

        // EQUAL LAST NAMES ARE ORDERED BY THE FIRST FIELD
        do {
            isSorted = true;
            for (i = 0; i < studentCount - 1; i++) {
                // This second pass only reorders neighbours whose last names are exactly equal.
                // Because the first pass left equal last names next to each other, this sorts each
                // such group by the first name field.
                if (studentLastNames[i].equals(studentLastNames[i + 1])) {
                    // The grouping test above uses exact equals, and the ordering test here uses
                    // the same collator as the first phase.
                    if (fieldOrder.compare(studentFirstNames[i], studentFirstNames[i + 1]) > 0) {
                        // SWAP THE FIELDS
                        temp = studentFirstNames[i + 1];
                        studentFirstNames[i + 1] = studentFirstNames[i];
                        studentFirstNames[i] = temp;
                        temp = studentLastNames[i + 1];
                        studentLastNames[i + 1] = studentLastNames[i];
                        studentLastNames[i] = temp;
                        temp = studentIds[i + 1];
                        studentIds[i + 1] = studentIds[i];
                        studentIds[i] = temp;
                        //indicate that sorting occurred
                        orderChanged = true;
                        isSorted = false;
                    }
                }
            }
        } while (!isSorted);

        // SAVE ONLY WHEN THE ORDER CHANGED
        if (orderChanged) {
            // The rebuilt string uses the layout loadStudentLists parses: " ," then three fields
            // for each student in the new order.
            String allStudentsIds = " ,";
            for (i = 0; i < studentCount; i++) {
                allStudentsIds = allStudentsIds + studentFirstNames[i] + "," +
                        studentLastNames[i] + "," + studentIds[i] + ",";
            }
            allStudentsIds = Helpers.concatStrings(allStudentsIds, " ");

            // Keeps the in-memory string equal to the saved one, because the delete paths cut text
            // out of allStudentsData and save the result.
            allStudentsData = allStudentsIds;
            Helpers.appendIntAndPutString(Helpers.newBuilderWith("allStudentsList"), currentYear, prefsEditor, allStudentsIds);
            prefsEditor.commit();
        }
    }

    /**
     * Creates row views only for slots added since the last call: roster slots from
     * currentPosition to studentCount2 and master slots from firstStudentRow to studentCount. It
     * then moves both markers forward. It removes no views, so when a count shrinks the spare rows
     * stay in memory, and filterStudents does not attach them.
     */
    public void buildStudentRows() {
        int nameWidth;

        // Roster name columns are the column width less 40 dp for the menu button. A 1080 px
        // screen at density 3 is 360 dp wide, so nameWidth = 540 - 120 = 420 px.
        if (screenWidthDp < 450) {
            nameWidth = (int) (screenWidth / 2 - density * 40.0f);
        } else if (screenWidthDp < 900) {
            nameWidth = (int) (screenWidth * 2 / 5 - density * 40.0f);
        } else {
            nameWidth = (int) (screenWidth / 4 - density * 40.0f);
        }

        // CREATE CLASS ROWS FOR NEW ENTRIES ONLY
        if (studentCount2 > currentPosition) {
            for (int k = currentPosition; k < studentCount2; k++) {
                // CREATE ROW
                classInfoLayouts[k] = new LinearLayout(this);
                classInfoLayouts[k].setOrientation(LinearLayout.VERTICAL);

                classLastNameViews[k] = new TextView(this);
                classLastNameViews[k].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                classLastNameViews[k].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
                classLastNameViews[k].setWidth(nameWidth);
                classLastNameViews[k].setPadding((2 * paddingUnit), paddingUnit, paddingUnit, 0);

                classFirstNameViews[k] = new TextView(this);
                classFirstNameViews[k].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                classFirstNameViews[k].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
                classFirstNameViews[k].setWidth(nameWidth);
                classFirstNameViews[k].setPadding((4 * paddingUnit), 0, paddingUnit, 0);

                classStudentIdViews[k] = new TextView(this);
                classStudentIdViews[k].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize - 4);
                classStudentIdViews[k].setWidth(nameWidth);
                classStudentIdViews[k].setPadding((4 * paddingUnit), 0, paddingUnit, paddingUnit);

                classInfoLayouts[k].addView(classLastNameViews[k]);
                classInfoLayouts[k].addView(classFirstNameViews[k]);
                classInfoLayouts[k].addView(classStudentIdViews[k]);

                // MENU BUTTON
                classMenuButtons[k] = new ImageView(this);
                classMenuButtons[k].setImageResource(R.drawable.vector_more_vert);
                classMenuButtons[k].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                classMenuButtons[k].setBackgroundResource(selectableBackground.resourceId);

                if (darkMode) {
                    classMenuButtons[k].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                } else classMenuButtons[k].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

                // The listener captures the slot index, not a student, so it opens the menu for
                // whichever student is in that slot at the moment of the tap.
                final int deleteClickarayIndex = k;
                classMenuButtons[k].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showStudentMenu(classMenuButtons[deleteClickarayIndex], deleteClickarayIndex);
                    }
                });

                classRowLayouts[k] = new LinearLayout(this);
                classRowLayouts[k].setOrientation(LinearLayout.HORIZONTAL);
                classRowLayouts[k].setGravity(Gravity.CENTER_VERTICAL);
                classRowLayouts[k].setPadding(0, 0, 0, paddingUnit);

                classRowLayouts[k].addView(classInfoLayouts[k]);
                classRowLayouts[k].addView(classMenuButtons[k]);

            }
            currentPosition = studentCount2;
        }

        // Master rows carry a delete and an arrow button, so 70 dp is reserved. At 1080 px and
        // density 3 this gives 540 - 210 = 330 px.
        if (screenWidthDp < 450) {
            nameWidth = (screenWidth / 2) - (int) (density * 70.0f);
        } else if (screenWidthDp < 900) {
            nameWidth = (screenWidth * 2 / 5) - (int) (density * 70.0f);
        } else {
            nameWidth = (screenWidth / 4) - (int) (density * 70.0f);
        }

        // CREATE WIDGETS FOR NEW ENTRIES ONLY
        if (studentCount > firstStudentRow) {
            for (int k = firstStudentRow; k < studentCount; k++) {
                // CREATE ROW
                allInfoLayouts[k] = new LinearLayout(this);
                allInfoLayouts[k].setOrientation(LinearLayout.VERTICAL);

                allLastNameViews[k] = new TextView(this);
                allLastNameViews[k].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                allLastNameViews[k].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
                allLastNameViews[k].setPadding((2 * paddingUnit), paddingUnit, paddingUnit, 0);
                allLastNameViews[k].setWidth(nameWidth);

                allFirstNameViews[k] = new TextView(this);
                allFirstNameViews[k].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                allFirstNameViews[k].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize);
                allFirstNameViews[k].setPadding((4 * paddingUnit), 0, paddingUnit, 0);
                allFirstNameViews[k].setWidth(nameWidth);

                allStudentIdViews[k] = new TextView(this);
                allStudentIdViews[k].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize - 4);
                allStudentIdViews[k].setPadding((4 * paddingUnit), 0, paddingUnit, paddingUnit);
                allStudentIdViews[k].setWidth(nameWidth);
                allStudentIdViews[k].setSingleLine(true);

                allInfoLayouts[k].addView(allLastNameViews[k]);
                allInfoLayouts[k].addView(allFirstNameViews[k]);
                allInfoLayouts[k].addView(allStudentIdViews[k]);

                allRowLayouts[k] = new LinearLayout(this);
                allRowLayouts[k].setOrientation(LinearLayout.HORIZONTAL);
                allRowLayouts[k].setGravity(Gravity.CENTER_VERTICAL);
                allRowLayouts[k].setPadding(0, 0, 0, paddingUnit);

                // DELETE BUTTON
                allDeleteButtons[k] = new ImageView(this);
                allDeleteButtons[k].setImageResource(R.drawable.vector_delete);
                allDeleteButtons[k].setBackgroundResource(selectableBackground.resourceId);
                allDeleteButtons[k].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);

                if (darkMode) {
                    allDeleteButtons[k].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                } else allDeleteButtons[k].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

                // removeStudent receives the slot index; filterStudents stores that slot's
                // "first,last,id," text in studentRecords when it shows the row.
                final int deleteIndex = k;
                allDeleteButtons[k].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeStudent(deleteIndex);
                    }
                });

                // ARROW BUTTON
                allArrowButtons[k] = new ImageView(this);
                allArrowButtons[k].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                allArrowButtons[k].setImageResource(R.drawable.vector_arrow_right);
                allArrowButtons[k].setBackgroundResource(selectableBackground.resourceId);

                if (darkMode) {
                    allArrowButtons[k].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                } else allArrowButtons[k].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

                final int captureIndex = k;
                allArrowButtons[k].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked at tap time, so the roster cap uses the roster size at that
                        // moment rather than at row creation.
                        if (studentCount2 < maxStudents2) {
                            saveStudentToClass(captureIndex);
                        } else showAlertDialog(getString(R.string.Alert), getString(R.string.MaxStudentsWarning));
                    }
                });

                allRowLayouts[k].addView(allDeleteButtons[k]);
                allRowLayouts[k].addView(allInfoLayouts[k]);
                allRowLayouts[k].addView(allArrowButtons[k]);

            }
            // Marks every current master slot as built; rows for later additions start from here.
            firstStudentRow = studentCount;
        }
    }


	//Handle on click listener operations for options menu for class
	public void classMorePopup(View v) {
		//Show the class options popup menu
		PopupMenu popup = new PopupMenu(this, v);

				//Menu options depend on whether class is linked to Classroom
				String[] menuItems;
				//Class is unlinked
				if (classIds[currentClass].equals(""))
				{
					// The popup's items depend on whether the class is linked: item ids 0 to 3 are
					// the same in both cases, and id 4 exists only for linked classes.
					menuItems=new String[]{getString(R.string.EditClassNames), getString(R.string.ExportClassLists), getString(R.string.RemoveAllStudents), getString(R.string.ResetClass)};
				}
				//Class is linked
				else
				{
					// The unlink option is added only for linked classes, so item id 4 can only be
					// clicked when classIds[currentClass] is not empty.
					menuItems=new String[]{getString(R.string.EditClassNames), getString(R.string.ExportClassLists), getString(R.string.RemoveAllStudents), getString(R.string.ResetClass), getString(R.string.UnlinkFromClassroom)};
				}

				// Item ids are the positions in menuItems, and the click handler tests them by
				// number: 0 renames the class, 1 opens the export sheet, 2 removes all students, 3
				// resets the class and 4 unlinks it from Classroom.
				for (int i=0;i<menuItems.length;i++){
					popup.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems[i]);

				}


				//Make text color for the delete option in menu red
				MenuItem menuItemRemoveAll= popup.getMenu().getItem(2);
				// Items 2 and 3 exist in both variants, so getItem(2) and getItem(3) can be tinted
				// in the alert color unconditionally.
				SpannableString spanRemoveAll = new SpannableString(menuItems[2]);
				spanRemoveAll.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.UAColor)), 0, spanRemoveAll.length(), 0);
				menuItemRemoveAll.setTitle(spanRemoveAll);

				//Make text color for the reset option in menu red
				MenuItem menuItemReset= popup.getMenu().getItem(3);
				SpannableString spanReset = new SpannableString(menuItems[3]);
				spanReset.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.UAColor)), 0, spanReset.length(), 0);
				menuItemReset.setTitle(spanReset);

				//Make text color for the unlink option in menu red if class is linked
				if (!classIds[currentClass].equals(""))
				{
					MenuItem menuItemUnlink= popup.getMenu().getItem(4);
					SpannableString spanUnlink = new SpannableString(menuItems[4]);
					spanUnlink.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.UAColor)), 0, spanUnlink.length(), 0);
					menuItemUnlink.setTitle(spanUnlink);
				}


				// One listener handles every item and tests each id in turn; it returns true
				// whichever item was chosen.
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(final MenuItem item) {

						//Edit class name
						if (item.getItemId()==0)
						{
							AlertDialog.Builder alert = new AlertDialog.Builder(ManageStudentList.this);
							alert.setTitle(getString(R.string.EditClassNames));

							LinearLayout lp = new LinearLayout(ManageStudentList.this);
							lp.setOrientation(LinearLayout.VERTICAL);
							lp.setPadding(paddingUnit*2,paddingUnit,paddingUnit*2,paddingUnit);

							// The name field is 180 dp wide and starts with the current name, "*!"
							// shown as commas, and the cursor at the end. Save passes the field to
							// ManageStudentListSaveListener, and Cancel passes it to a listener
							// that hides the keyboard.
							int period_edit_text_width= (int) (180 * density);
							final EditText period_input = new EditText(ManageStudentList.this);
							period_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
							period_input.setWidth(period_edit_text_width);
							period_input.setText(periodNames[currentClass].replace("*!",","));
							period_input.setHint(getString(R.string.Period) + " " + String.valueOf(currentClass + 1));
							period_input.setSelection(period_input.getText().length());
							lp.addView(period_input);

							alert.setView(lp);
							alert.setPositiveButton(getString(R.string.Save), new ManageStudentListSaveListener(ManageStudentList.this, period_input));
							alert.setNegativeButton(getString(R.string.Cancel), new ManageStudentListKeyboardHideListener(ManageStudentList.this, period_input));
							alert.create().show();
						}

						//Export student list
						if (item.getItemId()==1) {
							//Get apps to display on bottom sheet if installed
							boolean rubricScorerInstalled;
							// Each companion app is detected by asking PackageManager for its
							// package. NameNotFoundException means the app is absent, and its
							// export row stays hidden.
							try {
								getPackageManager().getApplicationInfo("com.apps.ips.rubricscorer2", 0);
								rubricScorerInstalled=true;
							} catch (PackageManager.NameNotFoundException e) {
								rubricScorerInstalled=false;
							}

							boolean randomStudentInstalled;
							try {
								getPackageManager().getApplicationInfo("com.apps.ips.randomstudent3", 0);
								randomStudentInstalled=true;
							} catch (PackageManager.NameNotFoundException e) {
								randomStudentInstalled=false;
							}

							boolean teacherNotesInstalled;
							try {
								getPackageManager().getApplicationInfo("com.apps.ips.teachernotes3", 0);
								teacherNotesInstalled=true;
							} catch (PackageManager.NameNotFoundException e) {
								teacherNotesInstalled=false;
							}

							//Create bottom sheet
							View bottomSheetView =getLayoutInflater().inflate(R.layout.bottom_sheet, null);
							// The shared bottom_sheet layout supplies the header, description,
							// four option rows and the cancel line. The dark theme only changes
							// the sheet background here.
							LinearLayout backgroundColor=(LinearLayout) bottomSheetView.findViewById(R.id.llBottom);
							if (darkMode)
							{
								backgroundColor.setBackgroundColor(Color.rgb(50,50,50));
							}
							BottomSheetDialog dialog=new BottomSheetDialog(ManageStudentList.this);
							dialog.setContentView(bottomSheetView);
							dialog.setCanceledOnTouchOutside(true);
							dialog.setCancelable(true);

							//Set header text
							TextView tvHeader=(TextView) bottomSheetView.findViewById(R.id.tvHeader);
							tvHeader.setText(getString(R.string.ExportStudentList));
							tvHeader.setTextColor(Color.rgb(130,130,130));

							//Set description text
							TextView tvDescription=(TextView) bottomSheetView.findViewById(R.id.tvDescription);
							tvDescription.setVisibility(View.VISIBLE);
							tvDescription.setText(getString(R.string.ClassListExportMessage));
							tvDescription.setTextColor(Color.rgb(130,130,130));

							//Check if Rubric Scorer installed
							if (rubricScorerInstalled)
							{
								LinearLayout llRubricScorer=(LinearLayout) bottomSheetView.findViewById(R.id.ll1);
								llRubricScorer.setVisibility(View.VISIBLE);
								TextView tvRubricScorer=(TextView) bottomSheetView.findViewById(R.id.tvOption1);
								tvRubricScorer.setText(getString(R.string.ExportToRubricScorer));
								if (darkMode)
								{
									tvRubricScorer.setTextColor(ContextCompat.getColor(ManageStudentList.this,R.color.ToolBarColorDark));
								}

								//Click listener for Rubric Scorer
								tvRubricScorer.setOnClickListener(new ExportToRubricScorerListener(ManageStudentList.this,dialog));
							}

							//Check if Random Student installed
							if (randomStudentInstalled)
							{
								LinearLayout llRandomStudent=(LinearLayout) bottomSheetView.findViewById(R.id.ll2);
								llRandomStudent.setVisibility(View.VISIBLE);
								TextView tvRandomStudent=(TextView) bottomSheetView.findViewById(R.id.tvOption2);
								tvRandomStudent.setText(getString(R.string.ExportToRandomStudent));
								if (darkMode)
								{
									tvRandomStudent.setTextColor(ContextCompat.getColor(ManageStudentList.this,R.color.ToolBarColorDark));
								}

								//Click listener for Random Student
								tvRandomStudent.setOnClickListener(new ShareStudentListListener(ManageStudentList.this,dialog));
							}

							//Check if Teacher Notes installed
							if (teacherNotesInstalled)
							{
								LinearLayout llTeacherNotes=(LinearLayout) bottomSheetView.findViewById(R.id.ll3);
								llTeacherNotes.setVisibility(View.VISIBLE);
								TextView tvTeacherNotes=(TextView) bottomSheetView.findViewById(R.id.tvOption3);
								tvTeacherNotes.setText(getString(R.string.ExportToTeacherNotes));
								if (darkMode)
								{
									tvTeacherNotes.setTextColor(ContextCompat.getColor(ManageStudentList.this,R.color.ToolBarColorDark));
								}

								//Click listener for Teacher Notes
								tvTeacherNotes.setOnClickListener(new SendToNotesListener(ManageStudentList.this,dialog));
							}

							//Show other apps
                            LinearLayout llOtherApps=(LinearLayout) bottomSheetView.findViewById(R.id.ll4);
                            // The fourth row, for other apps, is shown whatever is installed.
                            llOtherApps.setVisibility(View.VISIBLE);
                            TextView tvOtherApps=(TextView) bottomSheetView.findViewById(R.id.tvOption4);
                            if (darkMode)
                            {
                                tvOtherApps.setTextColor(ContextCompat.getColor(ManageStudentList.this,R.color.ToolBarColorDark));
                            }
                            tvOtherApps.setText(getString(R.string.MenuOtherApps));

                            //Click listener for Other Apps
                            tvOtherApps.setOnClickListener(new OpenOtherAppsListener(ManageStudentList.this,dialog));

							//Set cancel button
							TextView tvOption=(TextView) bottomSheetView.findViewById(R.id.tvCancel);
							tvOption.setText(getString(R.string.Cancel));
							tvOption.setVisibility(View.VISIBLE);
							tvOption.setTypeface(null,Typeface.BOLD);

							//Click listener for Cancel
							tvOption.setOnClickListener(new DismissSheetListener(ManageStudentList.this,dialog));
							// The dialog window exists after show, so the width is set afterwards.
							// Above 500 dp the sheet is held to 500 dp, for example 1500 px at
							// density 3, and keeps full height.
							dialog.show();

							//On large screens, reset width to fixed 500 dp
							if (screenWidthDp>500)
							{
								int dialogWidth = (int) (500 * density);
								dialog.getWindow().setLayout(dialogWidth,ViewGroup.LayoutParams.MATCH_PARENT);
							}
						}

						//Remove all students
						if (item.getItemId()==2){
							//Confirm the deletion command for all students
							AlertDialog.Builder removeAlert = new AlertDialog.Builder(ManageStudentList.this);
							// Not cancelable, so only Remove or Cancel closes the confirmation.
							removeAlert.setCancelable(false);

							//Set up the alert properties
							removeAlert.setTitle(getString(R.string.DeleteClassStudentsHeader) + " " + periodNames[currentClass].replace("*!",","));
							removeAlert.setMessage(getString(R.string.AllStudentsDeleteMessage));

							//Remove all students
							removeAlert.setPositiveButton(getString(R.string.RemoveAllStudents), new RemoveAllStudentsConfirmListener(ManageStudentList.this));

							//Cancel the delete
							removeAlert.setNegativeButton(getString(R.string.Cancel), new ManageListDismissListener(ManageStudentList.this));

							//Display alert
							removeAlert.create().show();
						}

						//Reset class
						if (item.getItemId()==3){
							//Confirm the reset for all students
							AlertDialog.Builder removeAlert = new AlertDialog.Builder(ManageStudentList.this);
							removeAlert.setCancelable(false);

							//Set up the alert properties
							removeAlert.setTitle(getString(R.string.ResetClass));
							removeAlert.setMessage(getString(R.string.ResetClassMessage));

							//Reset the class
							removeAlert.setPositiveButton(getString(R.string.ResetTitle), new ResetClassConfirmListener(ManageStudentList.this));

							//Cancel the reset
							removeAlert.setNegativeButton(getString(R.string.Cancel), new ManageListDismissListener(ManageStudentList.this));

							//Display alert
							removeAlert.create().show();
						}

						//Unlink class
						if (item.getItemId()==4){
							//Clear the class ID for the class
							classIds[currentClass]="";

							//Save the class IDs
							saveClassroomIds();

							//Notify user
							showAlertDialog(getString(R.string.Alert),getString(R.string.UnlinkClassMessage));
						}

						// Returning true marks the menu click as handled.
						return true;
					}
				});

				popup.show();


	}


	//Add student to class
	public void addStudent(String firstName,String lastName,String studentId,String parent1Name,String parent1Email,String parent2Name,String parent2Email){
		// A student matches an existing profile only when first and last name agree ignoring case and
		// the email stored in that profile equals the given student id exactly.
		boolean studentExists=false;
		// Called by RosterImportTask with Classroom data; the student id passed in is the email
		// address. If no matching profile exists, it stores a new profile and appends the student
		// to the master arrays. It then adds the student to the roster string and arrays, and it
		// stores attendance, assessment and comment rows taken from the rows the task built. The
		// editor is not committed here; RosterImportTask commits once at the end.
		String currentFirstName="";
		String currentLastName="";
		String currentStudentId="";


		//Look for student match
		for (int i=0;i<studentCount;i++)
		{
			// After a match is found the remaining iterations do nothing, so the first match in
			// master-list order is used.
			if (studentExists==false)
			{
				// Names are compared after toLowerCase in the default locale, so "al lee" matches
				// "Al Lee".
				if (firstName.toLowerCase().equals(studentFirstNames[i].toLowerCase()) && lastName.toLowerCase().equals(studentLastNames[i].toLowerCase()))
				{
					//Get email
					String[] pref_Student_Info1 = prefs.getString("year" + currentYear + firstName + lastName + studentIds[i], " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ").split(",");
					// Field 8 of the profile string holds the email; the string written below
					// places studentId in both field 3 and field 8.
					String profileEmail=pref_Student_Info1[8];

					//Match on email
					if (profileEmail.equals(studentId))
					{
						studentExists=true;
						currentFirstName=studentFirstNames[i];
						currentLastName=studentLastNames[i];
						currentStudentId=studentIds[i];
					}
				}
			}
		}

		//If student is not already part of list, add it to profiles
		if (studentExists==false)
		{
			// Profile key is "year", the year, first name, last name and student id run together, for example
			// year 2 with first name "Al", last name "Lee" and student id "a@b" gives "year2AlLeea@b". The value
			// is a comma separated record whose fields 1 to 3 are first name, last name and student id.
			prefsEditor.putString("year" + currentYear + firstName + lastName + studentId," ," + firstName + "," + lastName + "," + studentId + ",,0,M,," + studentId + ",,,,,,," + parent1Name + ",,," + parent1Email + ",0,Email," + parent2Name + ",,," + parent2Email + ",0,Email,,, ");

			//Save student to the array lists
			studentFirstNames[studentCount]=firstName;
			studentLastNames[studentCount]=lastName;
			studentIds[studentCount]=studentId;

			//Increment student count
			studentCount++;
		}

		else
		{
			// On a match, the stored first name, last name and student id replace the given ones, so the class
			// entry and its keys below use the exact case already saved for that profile.
			firstName=currentFirstName;
			lastName=currentLastName;
			studentId=currentStudentId;
		}

		//Check if student name combo is already used for class
		if (!classStudentNames.contains(firstName + "," + lastName + "," + studentId + ",") && studentCount2<199) {
			//Add student to class
			StringBuilder sb = new StringBuilder();
			// The duplicate test looks for "first,last,id," in the roster text, so a student
			// already on the roster is skipped whatever their status. 199 is the size at which
			// this method stops adding to the roster.
			sb.append(classStudentNames).append(firstName).append(",").append(lastName);
			// Each student is appended as active; the status follows the student id in the same group.
			classStudentNames=sb.append(",").append(studentId).append(",active,").toString();

			//Store student details for the class
			classFirstNames[studentCount2]=firstName;
			classLastNames[studentCount2]=lastName;
			classStudentIds[studentCount2]=studentId;
			classStatuses[studentCount2]="active";

			//Increment student count
			studentCount2++;

			//Initialize student attendance, assessments and comments
			String studentKey = firstName + lastName + studentId;
			// Per-student keys are a prefix, then classId, then first name, last name and id run
			// together. For class 10203 and Al Lee with id a@b the attendance key is
			// "attendance10203AlLeea@b".
			prefsEditor.putString("attendance" + classId + studentKey, attendanceData);
			prefsEditor.putString("as" + classId + studentKey, assessmentData);
			prefsEditor.putString("attendanceCom" + classId + studentKey, attendanceComment);
			prefsEditor.putString("assignmentCom" + classId + studentKey, assignmentComment);
		}
	}


    /**
     * Shows the master-list menu with import, export and a removal option. Each choice opens the
     * shared bottom sheet with its own header, description and option rows; the row clicks go to
     * listener classes that receive this activity and the sheet so they can dismiss it.
     */
    public void masterListOptionsPopup(View view)
    {

        final PopupMenu popupMenu = new PopupMenu(this, view);

        // The last entry is the removal option and is tinted in the alert color.
        final String[] optionStrings = {getString(R.string.ImportOptions), getString(R.string.ExportOptions), getString(R.string.RemoveNamesNotInClass)};

        for(int i = 0; i < optionStrings.length; i++)
        {
            popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, optionStrings[i]);
        }

        //color the last item
        MenuItem textItem = popupMenu.getMenu().getItem(optionStrings.length-1);
        SpannableString spannableString = new SpannableString(optionStrings[optionStrings.length-1]);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.UAColor)), 0, spannableString.length(), 0);
        textItem.setTitle(spannableString);


        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {


                // Import sheet: two rows import the master lists of the other two years, and a
                // third row offers the cloud service that is set up.
                if(item.getItemId() == 0)
                {

                    final ManageStudentList context = ManageStudentList.this;

                    View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
                    LinearLayout llBottom = (LinearLayout)sheetView.findViewById(R.id.llBottom);
                    if(darkMode)llBottom.setBackgroundColor(Color.rgb(50,50,50));
                    final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
                    mBottomSheetDialog.setContentView(sheetView);
                    mBottomSheetDialog.setCanceledOnTouchOutside(true);
                    mBottomSheetDialog.setCancelable(true);//cancelable from back button

                    TextView header;
                    TextView description;
                    TextView option;
                    TextView cancel;

                    header = (TextView) sheetView.findViewById(R.id.tvHeader);
                    header.setText(context.getString(R.string.MasterListImportOptions));
                    header.setTextColor(Color.rgb(130, 130, 130));

                    description = (TextView) sheetView.findViewById(R.id.tvDescription);
                    description.setVisibility(View.VISIBLE);
                    description.setText(context.getString(R.string.MasterListImportMessage));
                    description.setTextColor(Color.rgb(130, 130, 130));


                    //pick the two other years to import from:
                    String year = "";
                    String term = "";
                    // Year names default to " ,Year 1,Year 2,Year 3,". With no trailing space,
                    // split drops the empty last field, which leaves indices 1 to 3 as the names
                    // of years 0 to 2.
                    String[] yearStrings = prefs.getString("yearNames"," ," + context.getString(R.string.Year) + " 1," + context.getString(R.string.Year) + " 2," + context.getString(R.string.Year) + " 3,").split(",");

                    int listNum1 = 0;
                    int listNum2 = 0;
                    // Picks the two years other than the current one, and each label uses
                    // yearStrings[year + 1]. For example, currentYear 1 gives list numbers 0 and
                    // 2, labelled with yearStrings[1] and yearStrings[3]. The variable term holds
                    // the label of the second row.
                    switch(context.currentYear)
                    {
                        case 0:
                            listNum1 = 1;
                            listNum2 = 2;
                            year = yearStrings[2];
                            term = yearStrings[3];
                            break;
                        case 1:
                            // listNum1 keeps its initial 0 here and in the default case, which is
                            // year 0.
                            listNum2 = 2;
                            year = yearStrings[1];
                            term = yearStrings[3];
                            break;
                        default:
                            listNum2 = 1;
                            year = yearStrings[1];
                            term = yearStrings[2];
                            break;
                    }
                    LinearLayout linearLayout = (LinearLayout) sheetView.findViewById(R.id.ll1);
                    linearLayout.setVisibility(View.VISIBLE);

                    option = (TextView) sheetView.findViewById(R.id.tvOption1);
                    option.setText(context.getString(R.string.Import) + " " + year + " " + context.getString(R.string.List));
                    if(context.darkMode)option.setTextColor(ContextCompat.getColor(context, R.color.ToolBarColorDark));
                    // StudentListItemClickListener receives the year index to import from and the
                    // sheet to dismiss.
                    option.setOnClickListener(new StudentListItemClickListener(context, listNum1, mBottomSheetDialog));


                    linearLayout = (LinearLayout) sheetView.findViewById(R.id.ll2);
                    linearLayout.setVisibility(View.VISIBLE);

                    option = (TextView) sheetView.findViewById(R.id.tvOption2);
                    option.setText(context.getString(R.string.Import) + " " + term + " " + context.getString(R.string.List));
                    if(context.darkMode)option.setTextColor(ContextCompat.getColor(context, R.color.ToolBarColorDark));
                    option.setOnClickListener(new StudentListItemClickListener(context, listNum2, mBottomSheetDialog));

                    linearLayout = (LinearLayout) sheetView.findViewById(R.id.ll3);
                    linearLayout.setVisibility(View.VISIBLE);

                    option = (TextView) sheetView.findViewById(R.id.tvOption3);
                    if(context.darkMode)option.setTextColor(ContextCompat.getColor(context, R.color.ToolBarColorDark));
                    // The cloud row offers Drive when a Drive account is selected, else Dropbox
                    // when onStart loaded a token, and otherwise a row to enable cloud options.
                    if(context.driveCredential.getSelectedAccountName()!= null)
                    {
                        option.setText(context.getString(R.string.FromDrive));
                        option.setOnClickListener(new StudentListDismissListener(context, mBottomSheetDialog));
                    }
                    else if(context.dropboxAccessToken != null)
                    {
                        option.setText(context.getString(R.string.FromDropbox));
                        option.setOnClickListener(new StudentListSheetClickListener(context, mBottomSheetDialog));
                    }
                    else
                    {
                        option.setText(context.getString(R.string.EnableCloudOptions));
                        option.setOnClickListener(new StudentListCloudListener(context, mBottomSheetDialog));
                    }

                    cancel = (TextView) sheetView.findViewById(R.id.tvCancel);
                    cancel.setText(context.getString(R.string.Cancel));
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setTypeface(null, Typeface.BOLD);
                    cancel.setOnClickListener(new DismissSheetListener(context,mBottomSheetDialog));

                    mBottomSheetDialog.show();


                    if(context.screenWidthDp > 500)
                    {
                        int dimension = (int) (context.density * 500);
                        mBottomSheetDialog.getWindow().setLayout(dimension, ViewGroup.LayoutParams.MATCH_PARENT);
                    }

                }
                 // Export sheet: one row labelled for emailing the master list, handled by
                 // ExportStudentListClickListener.
                 if(item.getItemId() == 1)
                {

                    final ManageStudentList context = ManageStudentList.this;

                    View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
                    LinearLayout llBottom = (LinearLayout)sheetView.findViewById(R.id.llBottom);
                    if(darkMode)llBottom.setBackgroundColor(Color.rgb(50,50,50));
                    final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
                    mBottomSheetDialog.setContentView(sheetView);
                    mBottomSheetDialog.setCanceledOnTouchOutside(true);
                    mBottomSheetDialog.setCancelable(true);//cancelable from back button

                    TextView header;
                    TextView description;
                    TextView option;
                    TextView cancel;

                    header = (TextView) sheetView.findViewById(R.id.tvHeader);
                    header.setText(context.getString(R.string.MasterListExportOptions));
                    header.setTextColor(Color.rgb(130, 130, 130));

                    description = (TextView) sheetView.findViewById(R.id.tvDescription);
                    description.setVisibility(View.VISIBLE);
                    description.setText(context.getString(R.string.MasterListExportMessage));
                    description.setTextColor(Color.rgb(130, 130, 130));

                    //make first linear layout visible and set the option:
                    LinearLayout linearLayout = (LinearLayout) sheetView.findViewById(R.id.ll1);
                    linearLayout.setVisibility(View.VISIBLE);

                    option = (TextView) sheetView.findViewById(R.id.tvOption1);
                    option.setText(context.getString(R.string.EmailMasterList));
                    if(context.darkMode)option.setTextColor(ContextCompat.getColor(context, R.color.ToolBarColorDark));
                    option.setOnClickListener(new ExportStudentListClickListener(context, mBottomSheetDialog));

                    cancel = (TextView) sheetView.findViewById(R.id.tvCancel);
                    cancel.setText(context.getString(R.string.Cancel));
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setTypeface(null, Typeface.BOLD);
                    cancel.setOnClickListener(new DismissSheetListener(context,mBottomSheetDialog));

                    mBottomSheetDialog.show();

                    if(context.screenWidthDp > 500)
                    {
                        int dimension = (int) (context.density * 500);
                        mBottomSheetDialog.getWindow().setLayout(dimension, ViewGroup.LayoutParams.MATCH_PARENT);
                    }


                }
                // Removal sheet: a description and one confirm row handled by
                // RemoveStudentsClickListener, which receives the activity and the sheet.
                if(item.getItemId() == 2)
                {

                    final ManageStudentList context = ManageStudentList.this;

                    View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
                    LinearLayout llBottom = (LinearLayout)sheetView.findViewById(R.id.llBottom);
                    if(darkMode)llBottom.setBackgroundColor(Color.rgb(50,50,50));
                    final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
                    mBottomSheetDialog.setContentView(sheetView);
                    mBottomSheetDialog.setCanceledOnTouchOutside(true);
                    mBottomSheetDialog.setCancelable(true);//cancelable from back button

                    TextView header;
                    TextView description;
                    TextView option;
                    TextView cancel;

                    header = (TextView) sheetView.findViewById(R.id.tvHeader);
                    header.setText(context.getString(R.string.RemoveStudentsFromMasterList));
                    header.setTextColor(Color.rgb(130, 130, 130));

                    description = (TextView) sheetView.findViewById(R.id.tvDescription);
                    description.setVisibility(View.VISIBLE);
                    description.setText(context.getString(R.string.RemoveStudentsDescription));
                    description.setTextColor(Color.rgb(130, 130, 130));


                    //make first linear layout visible and set the option:
                    LinearLayout linearLayout = (LinearLayout) sheetView.findViewById(R.id.ll1);
                    linearLayout.setVisibility(View.VISIBLE);

                    option = (TextView) sheetView.findViewById(R.id.tvOption1);
                    option.setText(context.getString(R.string.RemoveStudents));
                    if(context.darkMode)option.setTextColor(ContextCompat.getColor(context, R.color.ToolBarColorDark));
                    option.setOnClickListener(new RemoveStudentsClickListener(context,mBottomSheetDialog));

                    cancel = (TextView) sheetView.findViewById(R.id.tvCancel);
                    cancel.setText(context.getString(R.string.Cancel));
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setTypeface(null, Typeface.BOLD);
                    cancel.setOnClickListener(new DismissSheetListener(context,mBottomSheetDialog));

                    mBottomSheetDialog.show();

                    if(context.screenWidthDp > 500)
                    {
                        int dimension = (int) (context.density * 500);
                        mBottomSheetDialog.getWindow().setLayout(dimension, ViewGroup.LayoutParams.MATCH_PARENT);
                    }


                }

                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Closes the add menu, deletes a leftover temporary photo, and opens EditStudent in
     * new-student mode for the current year, term and class, unless the roster is full. The new
     * student appears here through onStart, which reloads both lists when the form closes.
     */
    public void addNewStudent()
    {

        resetAddButton();

        File mediaStorage;
        // getExternalFilesDir(null) is the app's own external directory. A TempPhoto.jpg left
        // under Photos is deleted before the form opens.
        mediaStorage = new File(getExternalFilesDir(null).toString() + "/Photos/"+"TempPhoto"+".jpg");
        if(mediaStorage.exists())mediaStorage.delete();

        //Go to edit student activity:
        if(studentCount2 < maxStudents2)
        {

            Intent intent =  new Intent(ManageStudentList.this, EditStudent.class);
            intent.putExtra("scale", density);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("currentYear", currentYear);
            intent.putExtra("currentTerm", currentTerm);
            intent.putExtra("currentClass", currentClass);
            intent.putExtra("newStudent", true);
            intent.putExtra("loadNameString", "");
            intent.putExtra("darkMode", darkMode);
            startActivity(intent);

        }
        else
        {
            Toast.makeText(ManageStudentList.this, getString(R.string.MaxStudentsWarning), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Adds master-list slot studentNum to the current class. It appends the cached record and
     * "active" to the roster string, copies the three fields into the class arrays, stores
     * attendance, assessment and comment rows sized to the class's existing dates and assignment
     * titles, commits, and redraws.
     */
    public void saveStudentToClass(int studentNum)
    {

        //Add class data:
        classStudentNames = classStudentNames.trim();
        // The class roster is one comma-separated string padded with a single space at each end;
        // trimming first keeps the padding from piling up, and the student's cached record is
        // prepended directly to the new "active," entry.
        classStudentNames=classStudentNames+studentRecords[studentNum]+"active,";
        // Example: " ,Al,Lee,a@b,active, " trims to ",Al,Lee,a@b,active,", and with the record
        // "Bo,Ng,b@c," it becomes " ,Al,Lee,a@b,active,Bo,Ng,b@c,active, ". An empty roster " , "
        // trims to "," and gets one entry the same way.
        classStudentNames= " "+classStudentNames+" ";
        prefsEditor.putString("classStudentNames"+classId, classStudentNames);
        // The class arrays are filled by slot studentCount2 from the master arrays at studentNum,
        // so the mapping is first name to classFirstNames, last name to classLastNames and student id to
        // classStudentIds; the increment below must follow these writes.
        classFirstNames[studentCount2] = studentFirstNames[studentNum];
        classLastNames[studentCount2] = studentLastNames[studentNum];
        classStudentIds[studentCount2] = studentIds[studentNum];
        classStatuses[studentCount2] = "active";
        studentCount2++;

        // The default " , " splits into two filler fields, so a class with no dates yields zero
        // entries. A stored " ,d1,d2,d3, " splits into 5 fields, which gives 3.
        String[] dateList = prefs.getString("date"+classId," , ").split(",");
        String [] assignmentList = prefs.getString("title"+classId," , ").split(",");
        String attendance = " ,";
        String assignment = " ,";
        String attendance2 = " ,";
        String assignment2 = " ,";
        // Example: three dates give the attendance row " ,E,E,E, " and the comment row " ,,,, ",
        // one empty field per date.
        for(int i = 0; i < dateList.length-2; i++)
        {
            attendance = attendance+"E,";
            attendance2 = attendance2+",";
        }
        attendance=attendance+" ";
        attendance2 = attendance2+" ";
        for(int i = 0; i < assignmentList.length-2; i++)
        {
            // Each existing assignment gets "EXEMPT" for this student and an empty comment field,
            // the same way as the dates above.
            assignment = assignment + "EXEMPT,";
            assignment2 = assignment2 + ",";
        }
        assignment=assignment+" ";
        assignment2 = assignment2 + " ";

        // Per-student keys join the class id with first name, last name and student id, so two students with
        // all three equal in this class would share the same stored rows.
        prefsEditor.putString("attendance"+classId+studentFirstNames[studentNum]+studentLastNames[studentNum]+studentIds[studentNum], attendance);
        prefsEditor.putString("as"+classId+studentFirstNames[studentNum]+studentLastNames[studentNum]+studentIds[studentNum] , assignment);
        prefsEditor.putString("attendanceCom"+classId+studentFirstNames[studentNum]+studentLastNames[studentNum]+studentIds[studentNum], attendance2);
        prefsEditor.putString("assignmentCom"+classId+studentFirstNames[studentNum]+studentLastNames[studentNum]+studentIds[studentNum], assignment2);

        // One commit writes the roster and all four per-student rows together.
        prefsEditor.commit();

        // buildStudentRows must run before filterStudents, so the new roster slot has views for
        // the filter to fill and attach.
        buildStudentRows();
        //re-filter:
        filterStudents(searchField.getText().toString());

        // filterStudents sets text but not status colors, so colors are applied last.
        updateRowColors();

    }

    //handle returns
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1000 is the account chooser opened by chooseAccount. The chosen name is saved as
        // "classRoomAccountName", which onStart restores later, and the Classroom client is
        // rebuilt with the new account.
        if(requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null)
        {
            String account = data.getStringExtra( AccountManager.KEY_ACCOUNT_NAME);
            if (account != null) {

                //set class credential
                classroomCredential.setSelectedAccountName(account);
                prefsEditor.putString("classRoomAccountName", account);
                prefsEditor.commit();

                classroomService = new com.google.api.services.classroom.Classroom.Builder(httpTransport, jsonFactory, classroomCredential)
                        .setApplicationName(getString(R.string.app_name))
                        .setRootUrl(System.getProperty("cloud.rootUrl", com.google.api.services.classroom.Classroom.DEFAULT_ROOT_URL))
                        .build();

                // ClassroomLinkTask makes a one-course test request, so a missing consent shows up
                // there as UserRecoverableAuthIOException. Its string arguments are not read.
                new ClassroomLinkTask().execute(new String[]{"hi", null, null});

            }
        }

    }


    //Upon pressing the back button, save the visible classes count if it changed, then close:
    @Override
    public void onBackPressed()
    {
        // The seek bar only marks the count as changed; the count is written here, in the toolbar
        // home handler and in onSaveInstanceState.
        if(visibleClassesChanged)
        {
            visibleClassesChanged = false;
            prefsEditor.putInt("visibleClasses",visibleClassCount);
            prefsEditor.commit();
        }
        finish();
    }


    /**
     * Builds the whole screen in code: a toolbar, a Classroom management row when Play services
     * are present, the visible-classes seek bar, a two-column card with the searchable master list
     * on the left and the class roster on the right, and a full-screen overlay with the add button
     * and its two import rows. It then counts the stored students and creates their row views, and
     * onStart fills them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All the data this screen uses lives in this one preferences file.
        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();

        //Load background button color
        selectableBackground = new TypedValue();
        // resolveAttribute with resolveRefs true puts the drawable used for touch feedback into
        // resourceId.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        miniFab1OpenAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.mini_fab1_open);
        miniFab1CloseAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.mini_fab1_close);
        miniFab2OpenAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.mini_fab2_open);
        miniFab2CloseAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.mini_fab2_close);

        //Google credentials
        classroomCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES_CLASSROOM))
                .setBackOff(new ExponentialBackOff());
        // Both credentials retry with exponential back-off. Account names are set later, in
        // onStart and onActivityResult.
        driveCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES_DRIVE))
                .setBackOff(new ExponentialBackOff());

        // currentYear and currentTerm default to 0 when the extras lack them; deviceType and
        // market are read as given.
        Bundle bundle = getIntent().getExtras();
        currentYear = bundle.getInt("currentYear",0);
        currentTerm = bundle.getInt("currentTerm",0);
        deviceType = bundle.getString("deviceType");
        yearName = bundle.getString("yearName");
        market = bundle.getString("market");
        darkMode = bundle.getBoolean("darkMode",darkMode);
        // The selected class and the visible count come from preferences, so they survive leaving
        // the screen.
        currentClass = (prefs.getInt("currentPeriod",0));
        visibleClassCount = (prefs.getInt("visibleClasses",10));
        // Only "ltablet" and "mtablet" may rotate; other device types are locked to portrait.
        if((!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //locks phone to portrait
        }
        if(darkMode) setTheme(R.style.AppThemeDark);
        else setTheme(R.style.AppTheme);


        // density converts dp to pixels; at 3.0 paddingUnit becomes 15 px.
        density = (getResources().getDisplayMetrics().density);
        paddingUnit = (int) (density * 5);
        loadTermNames();
        prefs.getInt("visibleClasses",10);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Example: a 1080 px wide screen at density 3 is 360 dp wide, which falls in the narrowest
        // size band below.
        screenWidthDp = (int) (screenWidth/density);

        FrameLayout rootLayoutContainer = new FrameLayout(this);
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        if(darkMode) {
            rootLayout.setBackgroundColor(Color.BLACK);
        }
        else {
            rootLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
        }
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout containerLayout = new LinearLayout(this);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.setGravity(1);
        containerLayout.setPadding(paddingUnit,paddingUnit*2,paddingUnit,paddingUnit);
        containerLayout.setClipToPadding(false);

        LinearLayout topRowContainer = new LinearLayout(this);
        topRowContainer.setOrientation(LinearLayout.VERTICAL);
        topRowContainer.setGravity(Gravity.CENTER);

        //Create manage Google Classroom row
        LinearLayout manageClassroomRow = new LinearLayout(this);
        manageClassroomRow.setGravity(Gravity.CENTER_VERTICAL);
        manageClassroomRow.setOrientation(LinearLayout.HORIZONTAL);
        // The row is a fixed 250 dp wide and as tall as its content.
        manageClassroomRow.setLayoutParams(new LinearLayout.LayoutParams((int) (density * 250), ViewGroup.LayoutParams.WRAP_CONTENT));

        // With a network and a selected Classroom account, a tap opens ManageClassroom for the
        // current year, term and class. With no account it opens the Classroom settings screen,
        // and with no network it shows a toast.
        manageClassroomRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetworkAvailable(com.apps.ips.teacheraidepro3.ManageStudentList.this)) {
                    if(!(classroomCredential.getSelectedAccountName() == null)){

                        Intent newClassroomActivity = new Intent(com.apps.ips.teacheraidepro3.ManageStudentList.this, ManageClassroom.class);
                        newClassroomActivity.putExtra("scale", density);
                        newClassroomActivity.putExtra("deviceType", deviceType);
                        newClassroomActivity.putExtra("darkMode",darkMode);
                        newClassroomActivity.putExtra("currentYear", currentYear);
                        newClassroomActivity.putExtra("currentTerm", currentTerm);
                        newClassroomActivity.putExtra("currentClass", currentClass);
                        startActivity(newClassroomActivity);

                    }
                    else {
                        Intent newSettingsClassroom = new Intent(com.apps.ips.teacheraidepro3.ManageStudentList.this, SettingsGoogleClassroom.class);
                        newSettingsClassroom.putExtra("scale", density);
                        newSettingsClassroom.putExtra("deviceType", deviceType);
                        newSettingsClassroom.putExtra("darkMode",darkMode);
                        startActivity(newSettingsClassroom);
                    }
                }
                else {
                    showToast(com.apps.ips.teacheraidepro3.ManageStudentList.this, "No network connection available.");
                }
            }
        });

        ImageView importIcon = new ImageView(this);
        importIcon.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
        importIcon.setImageDrawable(getDrawable(R.drawable.icon_classroom));

        TextView importLabel = new TextView(this);
        importLabel.setText(getString(R.string.ManageGoogleClassroom));
        importLabel.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
        importLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        if(darkMode) {
            importLabel.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColorDark));
        }
        else {
            importLabel.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        }
        manageClassroomRow.addView(importIcon);
        manageClassroomRow.addView(importLabel);

        topRowContainer.addView(manageClassroomRow);

        // Margins of the seek-bar row and the name text size scale with width: under 450 dp a
        // tenth of the width and 14 dp text, under 700 dp a fifth, otherwise a quarter, both with
        // 16 dp text.
        int margin;
        if(screenWidthDp < 450) {
            margin = screenWidth/10;
            labelTextSize = 14;
        }
        else if(screenWidthDp < 700) {
            margin = screenWidth/5;
            labelTextSize = 16;
        }
        else {
            margin = screenWidth/4;
            labelTextSize = 16;
        }

        LinearLayout modifyClassesRow = new LinearLayout(this);
        modifyClassesRow.setOrientation(LinearLayout.HORIZONTAL);
        modifyClassesRow.setPadding(margin,paddingUnit,margin,paddingUnit*3);
        modifyClassesRow.setGravity(Gravity.CENTER);

        statusView = new TextView(this);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        if(darkMode){
            statusView.setTextColor(Color.WHITE);
        }
        else {
            statusView.setTextColor(Color.rgb(30,30,30));
        }
        statusView.setText(visibleClassCount + " " + getString(R.string.VisibleClasses));

        LinearLayout seekContainer = new LinearLayout(this);
        seekContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(this);
        // Progress 0 to 19 stands for 1 to 20 visible classes, matching maxPeriods. The starting
        // progress is the stored count minus one.
        seekBar.setMax(19);
        seekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        seekBar.setMinimumWidth(300);
        seekBar.setProgress(visibleClassCount-1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The new count only changes the label and the changed flag; it is saved on exit.
                visibleClassCount = progress+1;
                statusView.setText(visibleClassCount + " " + getString(R.string.VisibleClasses));
                visibleClassesChanged = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        modifyClassesRow.addView(statusView);
        seekContainer.addView(seekBar);
        modifyClassesRow.addView(seekContainer);

        // The search box width follows the master column: half the screen under 450 dp, two fifths
        // under 900 dp, otherwise a quarter.
        int searchSize;
        if(screenWidthDp < 450) {
            searchSize = screenWidth/2;
        }
        else if(screenWidthDp < 900) {
            searchSize = screenWidth*2/5;
        }
        else {
            searchSize = screenWidth/4;
        }
        //search UI
        LinearLayout searchContainer = new LinearLayout(this);
        searchContainer.setOrientation(LinearLayout.HORIZONTAL);
        searchContainer.setGravity(Gravity.CENTER);
        searchContainer.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if(darkMode) searchContainer.getBackground().setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
        else searchContainer.getBackground().setColorFilter(Color.rgb(245, 245, 245), PorterDuff.Mode.MULTIPLY);
        searchContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //search icon
        ImageView searchIcon = new ImageView(this);
        searchIcon.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        searchIcon.setImageDrawable(getDrawable(R.drawable.vector_search));
        searchIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        if(darkMode) {
            searchIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        }
        else {
            searchIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }

        //clear search field button
        ImageView clearSearchField = new ImageView(this);
        clearSearchField.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        clearSearchField.setImageDrawable(getDrawable(R.drawable.vector_cancel));
        if(darkMode) {
            clearSearchField.setColorFilter(Color.rgb(180,180,180), PorterDuff.Mode.MULTIPLY);
        }
        else {
            clearSearchField.setColorFilter(Color.rgb(80,80,80), PorterDuff.Mode.MULTIPLY);
        }
        clearSearchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.setText("");
            }
        });

        searchField = new EditText(this);
        searchField.setBackgroundResource(android.R.color.transparent);
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        searchField.setHint(getString(R.string.SearchStudents));
        // Sixteen padding units, 80 dp, are kept for the search and clear icons beside the field.
        searchField.setWidth(searchSize - paddingUnit*16); //space for search icon
        searchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged reruns the filter after every edit, so the list narrows as the
                // user types. The clear icon shows only while the field has text.
                filterStudents(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                if(s.length() > 0) clearSearchField.setVisibility(View.VISIBLE);
                else clearSearchField.setVisibility(View.INVISIBLE);
            }
        });
        searchContainer.addView(searchIcon);
        searchContainer.addView(searchField);
        searchContainer.addView(clearSearchField);
        // Hidden at the start because the field begins empty. INVISIBLE keeps the icon's space, so
        // the field does not move when the icon appears.
        clearSearchField.setVisibility(View.INVISIBLE);

        LinearLayout alignmentContainer = new LinearLayout(this);
        alignmentContainer.setOrientation(LinearLayout.HORIZONTAL);
        alignmentContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
        alignmentContainer.setPadding(paddingUnit,paddingUnit*2,0,paddingUnit*2);
        alignmentContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        alignmentContainer.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        if(darkMode) alignmentContainer.getBackground().setColorFilter(Color.rgb(30, 30, 30), PorterDuff.Mode.MULTIPLY);
        // The elevation gives the two-column card a shadow.
        alignmentContainer.setElevation(5);

        int allStudentsWidth;
        if(screenWidthDp < 450) {
            allStudentsWidth = screenWidth/2;
        }
        else if(screenWidthDp < 900) {
            allStudentsWidth = screenWidth*2/5;
        }
        else {
            allStudentsWidth = screenWidth/4;
        }

        /////////////////////////////ALL STUDENTS column, left side/////////////////
        //set up LinearLayout for all students
        LinearLayout allStudentsMainContainer = new LinearLayout(this);
        allStudentsMainContainer.setOrientation(LinearLayout.VERTICAL);
        Helpers.setLayoutSize(allStudentsWidth,ViewGroup.LayoutParams.MATCH_PARENT,allStudentsMainContainer);
        allStudentsMainContainer.setPadding(0,0, paddingUnit, 0);

        // 50 dp height given to both the master title and the class selector.
        int fabHeight = (int) (density * 50);

        //header
        LinearLayout titleRow = new LinearLayout(this);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);

        TextView allStudentsTitle = new TextView(this);
        allStudentsTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        allStudentsTitle.setGravity(Gravity.CENTER_VERTICAL);
        allStudentsTitle.setSingleLine(false);
        allStudentsTitle.setMaxLines(2);
        allStudentsTitle.setPadding(paddingUnit*2, paddingUnit, paddingUnit, paddingUnit);
        allStudentsTitle.setHeight(fabHeight);
        // The width leaves nine padding units, 45 dp, for the more button beside the title.
        allStudentsTitle.setWidth(allStudentsWidth-paddingUnit*9);
        // YearMasterTitle is a format string that receives the year name from the intent.
        allStudentsTitle.setText(String.format(getResources().getString(R.string.YearMasterTitle), yearName));
        if(darkMode) {
            allStudentsTitle.setTextColor(Color.WHITE);
        }
        else {
            allStudentsTitle.setTextColor(Color.rgb(60,60,60));
        }
        ImageView masterMoreButton = new ImageView(this);
        masterMoreButton.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
        masterMoreButton.setClickable(true);
        masterMoreButton.setBackgroundResource(selectableBackground.resourceId); //sets on touch background
        masterMoreButton.setImageDrawable(getDrawable(R.drawable.vector_more_vert));
        if(darkMode) {
            masterMoreButton.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        }
        else {
            masterMoreButton.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        masterMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                masterListOptionsPopup(masterMoreButton);
            }
        });
        titleRow.addView(allStudentsTitle);
        titleRow.addView(masterMoreButton);

        //number of students
        allCountView = new TextView(this);
        allCountView.setGravity(Gravity.CENTER);
        allCountView.setPadding(paddingUnit,0,paddingUnit,paddingUnit*3);
        if(darkMode) {
            allCountView.setTextColor(Color.rgb(220,220,220));
        }
        else {
            allCountView.setTextColor(Color.rgb(90,90,90));
        }
        allCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);

        //all students list
        ScrollView allScrollView = new ScrollView(this);
        // filterStudents attaches the master rows to this container.
        allStudentsContainer = new LinearLayout(this);
        allStudentsContainer.setOrientation(LinearLayout.VERTICAL);
        allScrollView.addView(allStudentsContainer);
        allStudentsMainContainer.addView(searchContainer);
        allStudentsMainContainer.addView(titleRow);
        allStudentsMainContainer.addView(allCountView);
        allStudentsMainContainer.addView(allScrollView);
        /////////////////////////////END ALL STUDENTS column////////////////////////////
        int classSize;

        // The roster column gets the same width bands as the master column.
        if(screenWidthDp < 450) {
            classSize = screenWidth/2;
        }
        else if(screenWidthDp < 900) {
            classSize = screenWidth*2/5;
        }
        else {
            classSize = screenWidth/4;
        }
        //////////////////////////CLASS LIST column/////////////////////////
        LinearLayout classMainContainer = new LinearLayout(this);
        classMainContainer.setOrientation(LinearLayout.VERTICAL);
        classMainContainer.setLayoutParams(new LinearLayout.LayoutParams(classSize, ViewGroup.LayoutParams.MATCH_PARENT));

        //container row for class selector and more button
        LinearLayout classTitleRow = new LinearLayout(this);
        classTitleRow.setOrientation(LinearLayout.HORIZONTAL);
        classTitleRow.setGravity(Gravity.CENTER_VERTICAL);

        int termTitleHeight = (int) (density * 45);

        //term title
        TextView classSelectorLabel = new TextView(this);
        classSelectorLabel.setGravity(Gravity.CENTER_VERTICAL);
        classSelectorLabel.setMaxLines(2);
        // termNames was filled by loadTermNames earlier in onCreate; currentTerm indexes it, so it
        // must be between 0 and 5.
        classSelectorLabel.setText(termNames[currentTerm]);
        classSelectorLabel.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        classSelectorLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        classSelectorLabel.setHeight(termTitleHeight);
        if(darkMode) {
            classSelectorLabel.setTextColor(Color.rgb(240, 240, 240));
        }
        else {
            classSelectorLabel.setTextColor(Color.rgb(30, 30, 30));
        }

        //class selector
        classSelectorText = new TextView(this);
        classSelectorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        classSelectorText.setWidth(allStudentsWidth-(paddingUnit*9));
        classSelectorText.setGravity(Gravity.CENTER_VERTICAL);
        classSelectorText.setSingleLine(false);
        classSelectorText.setMaxLines(2);
        classSelectorText.setHeight(fabHeight);
        classSelectorText.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
        if(darkMode) {
            classSelectorText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColorDark));
        }
        else {
            classSelectorText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        classSelectorText.setClickable(true);
        classSelectorText.setBackgroundResource(selectableBackground.resourceId); //sets on touch background
        classSelectorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the popup of visible classes; picking one switches the roster through
                // showClassList.
                showClassList(classSelectorText);
            }
        });

        //more button
        ImageView classMoreButton = new ImageView(this);
        classMoreButton.setPadding(paddingUnit*2,paddingUnit*2,paddingUnit*2,paddingUnit*2);
        classMoreButton.setClickable(true);
        classMoreButton.setBackgroundResource(selectableBackground.resourceId); //sets on touch background
        classMoreButton.setImageDrawable(getDrawable(R.drawable.vector_more_vert));
        if(darkMode) {
            classMoreButton.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        }
        else {
            classMoreButton.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        classMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classMorePopup(classMoreButton);
            }
        });

        //add views to class row container
        classTitleRow.addView(classSelectorText);
        classTitleRow.addView(classMoreButton);
        //class count
        classCountView = new TextView(this);
        classCountView.setGravity(Gravity.CENTER);
        classCountView.setPadding(paddingUnit,0,paddingUnit,paddingUnit*3);
        if(darkMode) {
            classCountView.setTextColor(Color.rgb(220,220,220));
        }
        else {
            classCountView.setTextColor(Color.rgb(90,90,90));
        }
        classCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);

        //scrollView for class list
        ScrollView classScrollView = new ScrollView(this);
        // filterStudents attaches the roster rows here. Under 900 dp the list gets 50 dp of bottom
        // padding.
        classListLayout = new LinearLayout(this);
        classListLayout.setOrientation(LinearLayout.VERTICAL);
        Helpers.setLayoutSize(classSize,ViewGroup.LayoutParams.WRAP_CONTENT,classListLayout);
        if(screenWidthDp < 900) classListLayout.setPadding(0,0,0,paddingUnit*10);
        classScrollView.addView(classListLayout);

        //add everything to classMainContainer
        classMainContainer.addView(classSelectorLabel);
        classMainContainer.addView(classTitleRow);
        classMainContainer.addView(classCountView);
        classMainContainer.addView(classScrollView);
        //////////////////////END OF CLASS LIST COLUMN///////////////////////

        //vertical divider line
        LinearLayout verticalDivider1 = new LinearLayout(this);
        if(darkMode) {
            verticalDivider1.setBackgroundColor(Color.rgb(200, 200,200));
        }
        else {
            verticalDivider1.setBackgroundColor(Color.rgb(30, 30,30));
        }

        // A 1 px line between the two columns, light on the dark theme and dark on the light one.
        verticalDivider1.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));

        alignmentContainer.addView(allStudentsMainContainer);
        alignmentContainer.addView(verticalDivider1);
        alignmentContainer.addView(classMainContainer);

        ////NO STUDENTS MESSAGE
        emptyView = new TextView(this);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        emptyView.setText(getString(R.string.NoMatchingStudentsFound));
        emptyView.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);


        Toolbar toolBar = new Toolbar(this);

        // The toolbar is created in code and installed as the action bar, which lets
        // onCreateOptionsMenu inflate its menu into it.
        setSupportActionBar(toolBar);

        Drawable arrow = getDrawable(R.drawable.vector_arrow_back);
        if(darkMode) {
            toolBar.setBackgroundColor(Color.BLACK);
            toolBar.setTitleTextColor(Color.WHITE);
            arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        else {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor2)); //light mode light toolbar color
            toolBar.setTitleTextColor(Color.DKGRAY); //light mode dark text color
            arrow.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        // The title is blank; the toolbar shows the tinted back arrow and the menu.
        toolBar.setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(arrow);

        rootLayout.addView(toolBar);

        // From API 23 the light theme asks for dark status-bar icons over the light bar color.
        // Before that version the flag does not exist, so the light theme uses a grey bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(!darkMode) {
                View decorView;
                decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.ToolBarColor2));
            }
            else {
                View decorView = getWindow().getDecorView(); //get window and view objects
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility());
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
        else if(darkMode) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        else {
            getWindow().setStatusBarColor(Color.rgb(180, 180, 180));
        }

        // The Classroom management row is added only when Play services are available.
        if(checkGooglePlayServices()) containerLayout.addView(topRowContainer);
        containerLayout.addView(modifyClassesRow);

        // A blank 12 dp text line acts as a spacer above the card.
        TextView blankLKJ = new TextView(this);
        blankLKJ.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        blankLKJ.setText(" ");
        containerLayout.addView(blankLKJ);

        containerLayout.addView(alignmentContainer);

        addStudentRow = new LinearLayout(this);
        addStudentRow.setOrientation(LinearLayout.HORIZONTAL);
        addStudentRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Screens wider than 720 dp get more right and bottom padding around the add button.
        if(screenWidthDp > 720) addStudentRow.setPadding(paddingUnit, paddingUnit, paddingUnit*5, paddingUnit*6);
        else addStudentRow.setPadding(paddingUnit, paddingUnit, paddingUnit*3, paddingUnit*3);
        addStudentRow.setClipChildren(false);
        addStudentRow.setClipToPadding(false);

        //Create add button
        addButton = new FloatingActionButton(this);
        Drawable addIcon = getDrawable(R.drawable.vector_add);
        if(darkMode) addIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        else addIcon.setColorFilter(ContextCompat.getColor(this,R.color.fabRed), PorterDuff.Mode.MULTIPLY);
        addButton.setImageDrawable(addIcon);
        if(darkMode) addButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70,70, 70)));
        else addButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE)); //white fab
        // The first tap opens the option rows and sets editing; a tap while they are open goes to
        // addNewStudent.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!editing) {
                    editing = true;
                    //show dimPanel
                    dimPanel.setClickable(true);
                    if(darkMode) dimPanel.setBackgroundColor(ContextCompat.getColor(ManageStudentList.this,R.color.FloatingScreenColorDark)); //show dim panel
                    else dimPanel.setBackgroundColor(ContextCompat.getColor(ManageStudentList.this,R.color.FloatingScreenColor)); //show dim panel

                    //set add button to "show options" mode
                    Drawable icon = getDrawable(R.drawable.vector_add); //button icon
                    icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    addButton.setImageDrawable(icon);
                    if(darkMode) addButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(ManageStudentList.this,R.color.ToolBarColorDark)));
                    else addButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(ManageStudentList.this,R.color.fabRed)));

                    //show import options
                    importSheetsRow.setClickable(true);
                    newStudentLabel.setVisibility(View.VISIBLE);
                    importSheetsContainer.startAnimation(miniFab1OpenAnim);
                    if(checkGooglePlayServices()) {
                        importClassroomRow.setClickable(true);
                        bottomPanel.startAnimation(miniFab2OpenAnim);
                    }
                }
                else {
                    addNewStudent();
                }
            }
        });

        //Create new student label
        newStudentLabel = new TextView(this);
        newStudentLabel.setText(getString(R.string.NewStudent));
        newStudentLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        newStudentLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if(darkMode) newStudentLabel.setTextColor(Color.rgb(230, 230, 230));
        else newStudentLabel.setTextColor(Color.rgb(30, 30, 30));
        newStudentLabel.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);

        // A tap anywhere on the add row, label included, goes straight to the new-student form.
        addStudentRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewStudent();
            }
        });
        // An empty text view with right padding spaces the label away from the button.
        TextView dummy5 = new TextView(this);
        dummy5.setText(""); //just to force it to be larger than necessary for padding
        dummy5.setPadding(0,0,paddingUnit*5,0);
        addStudentRow.addView(newStudentLabel);
        addStudentRow.addView(dummy5);
        addStudentRow.addView(addButton);

        LinearLayout topRowRightContainer = new LinearLayout(this);
        topRowRightContainer.setOrientation(LinearLayout.HORIZONTAL);
        topRowRightContainer.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        topRowRightContainer.addView(addStudentRow);

        Drawable importDrawable = getDrawable(R.drawable.vector_import);
        if(darkMode) importDrawable.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        else importDrawable.setColorFilter(ContextCompat.getColor(this,R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

        //Create import from classroom row
        importClassroomRow = new LinearLayout(this);
        importClassroomRow.setOrientation(LinearLayout.HORIZONTAL);
        importClassroomRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if(screenWidthDp > 720) importClassroomRow.setPadding(paddingUnit, paddingUnit, paddingUnit*6, paddingUnit*4);
        else importClassroomRow.setPadding(paddingUnit, 0, paddingUnit*9/2, paddingUnit*4);
        importClassroomRow.setClipToPadding(false);
        importClassroomRow.setClipChildren(false);
        // If the class already has a linked course, its roster is imported at once, with loadIndex
        // 0 pointing at that course id. Otherwise ClassroomCoursesTask lists the teacher's active
        // courses to choose from. Without a selected account the Classroom settings screen opens
        // instead.
        importClassroomRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAddButton();

                if(isNetworkAvailable(com.apps.ips.teacheraidepro3.ManageStudentList.this)) {
                    if(!(classroomCredential.getSelectedAccountName() == null)){
                        //if they never set up
                        if(classIds[currentClass].equals("")) {
                            //get list of courses
                            courseCount = 0;
                            // courseCount was set to zero just before, because the task appends
                            // courses starting from it.
                            new ClassroomCoursesTask().execute("hi",null,null);
                        }
                        //if they already have set up
                        else {
                            loadIndex = 0;
                            courseIds[0] = classIds[currentClass];
                            // Trimmed so that the spaces RosterImportTask adds around the roster
                            // afterwards do not pile up.
                            classStudentNames = classStudentNames.trim();
                            new RosterImportTask().execute("hi",null,null);
                        }
                    }
                    else {
                        Intent newSettingsClassroom = new Intent(com.apps.ips.teacheraidepro3.ManageStudentList.this, SettingsGoogleClassroom.class);
                        newSettingsClassroom.putExtra("scale", density);
                        newSettingsClassroom.putExtra("deviceType", deviceType);
                        newSettingsClassroom.putExtra("darkMode",darkMode);
                        startActivity(newSettingsClassroom);
                    }
                }
                else {
                    showAlertDialog(getString(R.string.Alert), getString(R.string.no_network));
                }
            }
        });
        bottomPanel = new LinearLayout(this);
        bottomPanel.setOrientation(LinearLayout.HORIZONTAL);
        bottomPanel.setGravity(Gravity.END | Gravity.BOTTOM);
        bottomPanel.addView(importClassroomRow);


        ////////////IMPORT FROM CLASSROOM/////
        importClassroomButton = new FloatingActionButton(this);
        if(darkMode) importClassroomButton.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
        else importClassroomButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE)); //white fab
        importClassroomButton.setImageDrawable(importDrawable);
        importClassroomButton.setSize(1); //sets to MINI, overriding default
        importClassroomButton.setClickable(false);

        //create class import label
        importClassroomLabel = new TextView(this);
        importClassroomLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        importClassroomLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if(darkMode) importClassroomLabel.setTextColor(Color.rgb(230, 230, 230));
        else importClassroomLabel.setTextColor(Color.rgb(30, 30, 30));
        importClassroomLabel.setText(getString(R.string.ImportFromGoogleClassroom));
        // Label text wraps at two thirds of the screen width.
        importClassroomLabel.setMaxWidth(screenWidth*2/3);
        importClassroomLabel.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);

        //create dummy spacer
        TextView dummy4 = new TextView(this);
        dummy4.setText(""); //just to force it to be larger than necessary for padding
        dummy4.setPadding(0,0,paddingUnit*6,0);

        importClassroomRow.addView(importClassroomLabel);
        importClassroomRow.addView(dummy4);
        importClassroomRow.addView(importClassroomButton);

        importSheetsRow = new LinearLayout(this);
        importSheetsRow.setOrientation(LinearLayout.HORIZONTAL);
        importSheetsRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if(screenWidthDp > 720) importSheetsRow.setPadding(paddingUnit, paddingUnit, paddingUnit*6, paddingUnit*4);
        else importSheetsRow.setPadding(paddingUnit, 0, paddingUnit*9/2, paddingUnit*4);
        importSheetsRow.setClipToPadding(false);
        importSheetsRow.setClipChildren(false);
        // On one store, importing a sheet needs a spreadsheet app; when it is missing, a dialog
        // offers to open the app store for it. Otherwise ImportCSVView opens with fromAnotherApp
        // false and no data passed in.
        importSheetsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAddButton();
                //check for Zoho app
                PackageManager packageManager = getPackageManager();
                boolean appInstalled = true;
                try {
                    // getApplicationInfo throws NameNotFoundException when the package is not
                    // installed.
                    packageManager.getApplicationInfo("com.zoho.sheet.android", 0); //throws exception if not found
                }
                catch (PackageManager.NameNotFoundException e) {
                    appInstalled = false;
                }

                if (market.equals("Amazon") && !appInstalled) {
                    //if Amazon and Zoho app not found, advise to download
                    AlertDialog.Builder builder = new AlertDialog.Builder(ManageStudentList.this);
                    builder.setTitle(getString(R.string.Alert))
                            .setMessage(getString(R.string.ZohoSheetMessage))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.GetZohoSheetsApp),
                                    new ManageStudentListOpenStoreListener(ManageStudentList.this))
                            .setNegativeButton(getString(R.string.Dismiss),
                                    new ManageStudentListNoOpListener(ManageStudentList.this));
                    builder.create().show();
                }
                else {
                    //if Google play, or has app Zoho
                    Intent newImportView = new Intent(com.apps.ips.teacheraidepro3.ManageStudentList.this, ImportCSVView.class);
                    newImportView.putExtra("scale", density);
                    newImportView.putExtra("deviceType", deviceType);
                    newImportView.putExtra("market",market);
                    newImportView.putExtra("darkMode",darkMode);
                    newImportView.putExtra("fromAnotherApp",false);
                    newImportView.putExtra("otherAppData","");
                    startActivity(newImportView);
                }
            }
        });
        importSheetsContainer = new LinearLayout(this);
        importSheetsContainer.setOrientation(LinearLayout.HORIZONTAL);
        importSheetsContainer.setGravity(Gravity.END | Gravity.BOTTOM);
        importSheetsContainer.addView(importSheetsRow);

        ////////////IMPORT FROM SHEETS/////
        importSheetsButton = new FloatingActionButton(this);
        if(darkMode) importSheetsButton.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
        else importSheetsButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE)); //white fab
        importSheetsButton.setImageDrawable(importDrawable);
        importSheetsButton.setSize(1); //sets to MINI, overriding default
        importSheetsButton.setClickable(false);

        //create sheets import label
        importSheetsLabel = new TextView(this);
        importSheetsLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        importSheetsLabel.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        if(darkMode) importSheetsLabel.setTextColor(Color.rgb(230, 230, 230));
        else importSheetsLabel.setTextColor(Color.rgb(30, 30, 30));

        // The label reads Google Sheets for the "Google" and "SS" markets and CSV for the other
        // store; any other market value leaves it empty.
        if(market.equals("Google") || market.equals("SS")) {
            importSheetsLabel.setText(getString(R.string.ImportFromGoogleSheets));
        }
        else if(market.equals("Amazon")) {
            importSheetsLabel.setText(getString(R.string.TitleImportCSV));
        }
        importSheetsLabel.setMaxWidth(screenWidth*2/3);
        importSheetsLabel.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);

        //create dummy spacer
        TextView dummy2 = new TextView(this);
        dummy2.setText(""); //just to force it to be larger than necessary for padding
        dummy2.setPadding(0,0,paddingUnit*6,0);

        //add views to container
        importSheetsRow.addView(importSheetsLabel);
        importSheetsRow.addView(dummy2);
        importSheetsRow.addView(importSheetsButton);
        ///////////END IMPORT FROM SHEETS

        dimPanel = new LinearLayout(this);
        dimPanel.setOrientation(LinearLayout.VERTICAL);
        dimPanel.setGravity(Gravity.END | Gravity.BOTTOM);
        dimPanel.setClipToPadding(false);
        dimPanel.setClipChildren(false);

        // While the menu is open, a tap on the dim area closes it.
        dimPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editing) {
                    editing = false;
                    resetAddButton();
                }
            }
        });
        // Set after the listener because setOnClickListener makes a view clickable. The panel
        // starts non-clickable, and the add button enables it.
        dimPanel.setClickable(false);

        // From top to bottom the panel holds the Classroom row, the sheet row and the add row, and
        // its END|BOTTOM gravity pins them to the lower right.
        dimPanel.addView(bottomPanel);
        dimPanel.addView(importSheetsContainer);
        dimPanel.addView(topRowRightContainer);

        bottomPanel.setVisibility(View.INVISIBLE);
        importSheetsContainer.setVisibility(View.INVISIBLE);
        newStudentLabel.setVisibility(View.GONE);

        rootLayout.addView(containerLayout);

        ///// MAIN ROOT LAYOUT ///////
        rootLayoutContainer.addView(rootLayout);
        // Added last, the dim panel is drawn over the lists inside the FrameLayout.
        rootLayoutContainer.addView(dimPanel);

        // countStudents sets only the two counts, which createStudentViews uses to size its loops.
        // classId has not been computed yet here; onStart computes it, reloads both lists and lets
        // buildStudentRows add any rows that are still missing.
        countStudents();
        createStudentViews();

        setContentView(rootLayoutContainer);
        // Keeps the keyboard closed when the screen opens, even though the search field can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //keeps the keyboard hidden on start
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_manage_students, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // Handles the tips toggle, the import-from-version-2 item and the toolbar back arrow.
        int id = item.getItemId();

        switch (id) {
            case R.id.TipsOverlay:
                if (!tipsShown) {
                    showTipsOverlay();
                } else {
                    tipsOverlay.setVisibility(View.GONE);
                    tipsShown = false;
                }
                break;
            case R.id.ImportV2:
                //Check runtime permissions if Android 6.0 and above
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation? only if the user *denied* the
                        // permission before (didn't click "never ask again")
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            Snackbar.make(rootLayout, getString(R.string.ApproveImportRoster), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.Continue), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Request the permission
                                    ActivityCompat.requestPermissions(ManageStudentList.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            15);
                                }
                            }).show();
                        } else {
                            // Request the permission
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    15);
                        }
                    } else {
                        // With the permission already held, the import screen opens at once for
                        // the current year.
                        Intent myItem2 = new Intent(this, ImportFromVersion2.class);
                        myItem2.putExtra("scale", density);
                        myItem2.putExtra("deviceType", deviceType);
                        myItem2.putExtra("currentYearInt", currentYear);
                        myItem2.putExtra("darkMode", darkMode);
                        this.startActivity(myItem2);
                    }
                } else {
                    Intent myItem2 = new Intent(this, ImportFromVersion2.class);
                    myItem2.putExtra("scale", density);
                    myItem2.putExtra("deviceType", deviceType);
                    myItem2.putExtra("currentYearInt", currentYear);
                    myItem2.putExtra("darkMode", darkMode);
                    this.startActivity(myItem2);
                }
                break;
            // The toolbar back arrow saves the visible-classes count as onBackPressed does, then
            // closes the screen.
            case android.R.id.home:
                if(visibleClassesChanged){
                    visibleClassesChanged = false;
                    prefsEditor.putInt("visibleClasses", visibleClassCount);
                    prefsEditor.commit();
                }
                finish(); //Return to home
                break;
        }

        // The superclass also receives every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The version-2 import item is hidden each time the menu is prepared.
        menu.findItem(R.id.ImportV2).setVisible(false);

        MenuItem item = menu.findItem(R.id.TipsOverlay);

        // The tips icon is tinted to stand out against the toolbar in each theme.
        if(darkMode){
            //Set menu icon color to white
            item.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            item.getIcon().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding to EasyPermissions lets it call chooseAccount again for request 1003; request
        // 15 is handled below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, ManageStudentList.this);

        switch (requestCode) {
            case 15:
                // An empty grantResults means the request was interrupted and is treated as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    Intent myItem2 = new Intent(ManageStudentList.this, ImportFromVersion2.class);
                    myItem2.putExtra("scale", density);
                    myItem2.putExtra("deviceType", deviceType);
                    myItem2.putExtra("currentYearInt", currentYear);
                    myItem2.putExtra("darkMode", darkMode);
                    ManageStudentList.this.startActivity(myItem2);
                } else {
                    // On denial, the dialog offers the app settings screen through
                    // PermissionSettingsListener; Exit only closes the dialog.
                    AlertDialog.Builder permissionDeniedDialogBuilder = new AlertDialog.Builder(ManageStudentList.this);
                    // set dialog message
                    permissionDeniedDialogBuilder.setMessage(getString(R.string.ImportV2PermissionDenied))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.AppSettings), new PermissionSettingsListener(ManageStudentList.this))
                            .setNegativeButton(R.string.Exit, new ManageStudentListNoOpListener(ManageStudentList.this));
                    AlertDialog permissionDeniedAlertDialog = permissionDeniedDialogBuilder.create();

                    // show it
                    permissionDeniedAlertDialog.show();
                }
                break;
        }

    }

    /**
     * Runs after onStart when the activity is recreated. It reloads the selected class so the
     * roster matches currentClass, recomputing classId as 10000*year + 100*term + class, the same
     * as showClassList. The master list is left as onStart loaded it.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            classId = (currentTerm * 100) + 10000 * currentYear + currentClass;
            // Class names for the year and term, keyed by year*100 + term. Field i+1 is class i,
            // and a blank field falls back to "Period n".
            String[] periodTemp = Helpers.getPrefSplit("cn", (currentYear * 100) + currentTerm, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
            if (periodTemp[currentClass + 1].equals("")) {
                classSelectorText.setText(getString(R.string.Period) + " " + (currentClass + 1));
            } else {
                classSelectorText.setText(periodTemp[currentClass + 1]);
            }

            // The default " , " stands for an empty roster.
            classStudentNames = Helpers.appendIntGetString(Helpers.newBuilderWith("classStudentNames"), classId, prefs, " , ");

            //Explode into array
            String[] studentNames = classStudentNames.split(",");

            // Stored format is a leading " " field, then four fields per student (first, last,
            // student id, status), then a trailing " ". For example " ,Jane,Doe,A,active, " splits into
            // 6 parts, so (6 - 2) / 4 = 1 student. An empty list " , " splits into 1 part, and
            // integer division of -1 by 4 gives 0, so no rows are built.
            studentCount2 = (studentNames.length - 2) / 4;

            for (int i = 0; i < studentCount2; i++) {
                classFirstNames[i] = studentNames[(i*4)+1];
                classLastNames[i] = studentNames[(i*4)+2];
                classStudentIds[i] = studentNames[(i*4)+3];
                classStatuses[i] = studentNames[(i*4)+4];
            }

            // Needed when the restored roster has more students than rows already built.
            buildStudentRows();

            //Apply the current search text
            filterStudents(searchField.getText().toString());

            //change all row colors
            updateRowColors();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also saved here because the activity can be destroyed without passing through the back
        // button or the home item.
        if(visibleClassesChanged){
            visibleClassesChanged = false;
            prefsEditor.putInt("visibleClasses", visibleClassCount);
            prefsEditor.commit();
        }
    }

    /**
     * Runs on first display and on every return from another screen. It rebuilds the cloud clients
     * from the saved accounts and token, shows the tips on the first run, reloads class names and
     * Classroom links for the year and term, then reloads, sorts and redraws both lists. Students
     * added or edited in other screens show up here through this path.
     */
    @Override
    public void onStart() {

        super.onStart();

        //Credentials:
        //!! Important: AccountName must be set BEFORE attempting service object creation.
        classroomCredential.setSelectedAccountName(prefs.getString("classRoomAccountName", null));
        if (classroomCredential.getSelectedAccountName() != null) {
            // The root URL comes from the "cloud.rootUrl" system property when it is set,
            // otherwise from the library default.
            classroomService = new com.google.api.services.classroom.Classroom.Builder(
                    httpTransport, jsonFactory, classroomCredential)
                    .setApplicationName(getString(R.string.app_name))
                    .setRootUrl(System.getProperty("cloud.rootUrl", com.google.api.services.classroom.Classroom.DEFAULT_ROOT_URL))
                    .build();
        }

        driveCredential.setSelectedAccountName(prefs.getString("driveAccountName", null));
        if (driveCredential.getSelectedAccountName() != null) {
            driveService = new Drive.Builder(
                    httpTransport, jsonFactory, driveCredential)
                    .setApplicationName(getString(R.string.app_name))
                    .setRootUrl(System.getProperty("cloud.rootUrl", Drive.DEFAULT_ROOT_URL))
                    .build();
        }

        //Set up DropboxToken
        dropboxAccessToken = prefs.getString("dropboxToken", null);
        if (dropboxAccessToken != null) {
            // The Dropbox client is built only when a token was saved; its HTTP requestor receives
            // the "cloud.rootUrl" system property.
            DbxRequestConfig config = DbxRequestConfig.newBuilder("TeacherAidePro3")
                    .withHttpRequestor(new cloudstandin.CloudStandInServer.Requestor(System.getProperty("cloud.rootUrl"))).build();
            dropboxClient = new DbxClientV2(config, dropboxAccessToken);
        }

        // The tips flag is cleared right after the first display, so the tips open by themselves
        // only once.
        boolean showTips = prefs.getBoolean("addStudentsToClassTips", true);
        if (showTips) {
            showTipsOverlay();
            prefsEditor.putBoolean("addStudentsToClassTips", false);
            prefsEditor.commit();
        }

        //Reload ClassSelector
        currentClass = prefs.getInt("currentPeriod", 0);

        // classId comes from Helpers.multiplyAddOffset with the term, 100, 10000*year and the
        // class. showClassList writes the same key out directly as 10000*year + 100*term + class.
        classId = Helpers.multiplyAddOffset(currentTerm, 100, 10000 * currentYear, currentClass);

        String[] periodTemp = Helpers.getPrefSplit("cn", (currentYear * 100) + currentTerm, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        for (int i = 0; i < maxPeriods; i++) {
            // A stored string with too few fields leaves the remaining classes as "Period n"
            // instead of reading past the end of the array.
            if (periodTemp.length > i + 1) {
                if (periodTemp[i+1].equals("")) {
                    periodNames[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    periodNames[i] = periodTemp[i+1];
                }
            } else {
                periodNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }

        String[] classroomIdsTemp = Helpers.getPrefSplit("classClassroomIds", (currentYear * 100) + currentTerm, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        // Missing fields mean the class is unlinked, stored as "".
        for (int i = 0; i < maxPeriods; i++) {
            if (classroomIdsTemp.length > i + 1) {
                classIds[i] = classroomIdsTemp[i+1];
            } else {
                classIds[i] = "";
            }
        }

        // periodNames keeps "*!" where the name has a comma; the comma is restored only for
        // display.
        classSelectorText.setText(periodNames[currentClass].replace("*!", ","));

        // loadStudentLists must run before buildStudentRows so the counts include students added
        // elsewhere. Sorting follows and may save, and filterStudents then puts the sorted data
        // into the rows.
        loadStudentLists();
        buildStudentRows();
        sortAndSaveStudents();
        filterStudents(searchField.getText().toString());

        updateRowColors();

    }

    /**
     * Opens the menu for roster slot pos with four items: edit, copy to another class, toggle
     * active or inactive, and remove. The third label shows the opposite of the current status.
     * Toggling rewrites and saves the whole roster string, while editing and removing hand over to
     * EditStudent and RemoveStudentListener.
     */
    public void showStudentMenu(final View v, final int pos) {
        PopupMenu popupMenu = new PopupMenu(ManageStudentList.this, v);

        String[] menuItems = {getString(R.string.EditStudentInfo), getString(R.string.CopyToAnotherClass), "", getString(R.string.Remove)};

        if (classStatuses[pos].equals("active")) {
            menuItems[2] = getString(R.string.MarkInactive);
        } else {
            menuItems[2] = getString(R.string.MarkActive);
        }

        for (int i = 0; i < menuItems.length; i++) {
            popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, menuItems[i]);
        }

        //Show the "Remove" entry in the alert color
        MenuItem menuItem = popupMenu.getMenu().getItem(3);
        SpannableString spanString = new SpannableString(menuItems[3]);
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ManageStudentList.this, R.color.UAColor)), 0, spanString.length(), 0);
        menuItem.setTitle(spanString);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                if (menuItem.getItemId() == 0) {
                    // EditStudent receives the student as first name, last name and id run
                    // together, the same text that ends the per-student keys.
                    Intent myItem2 = new Intent(ManageStudentList.this, EditStudent.class);
                    myItem2.putExtra("scale", density);
                    myItem2.putExtra("deviceType", deviceType);
                    myItem2.putExtra("currentYear", currentYear);
                    myItem2.putExtra("currentTerm", currentTerm);
                    myItem2.putExtra("currentClass", currentClass);
                    myItem2.putExtra("newStudent", false);
                    myItem2.putExtra("darkMode", darkMode);
                    myItem2.putExtra("loadNameString", classFirstNames[pos] + classLastNames[pos] + classStudentIds[pos]);
                    ManageStudentList.this.startActivity(myItem2);
                }

                if (menuItem.getItemId() == 1) {

                    //list the periods excluding the current one
                    int periodIterator = 0;
                    // Both arrays have room for every visible class except the current one, which
                    // may lie beyond the visible classes. With only the current class visible
                    // they are empty.
                    int otherClassCount = currentClass < visibleClassCount ? visibleClassCount - 1 : visibleClassCount;
                    final String[] classNames = new String[otherClassCount];
                    final int[] classKeys = new int[otherClassCount];

                    // Example: visibleClassCount 4 and currentClass 1 give classKeys [0, 2, 3].
                    // Each name is shown with commas restored, or as "Period n" when blank.
                    for (int i = 0; i < visibleClassCount; i++) {
                        if (i != currentClass) {
                            classKeys[periodIterator] = i;
                            if (!periodNames[i].equals("")) {
                                classNames[periodIterator] = periodNames[i].replace("*!", ",");
                            } else {
                                classNames[periodIterator] = getString(R.string.Period) + " " + (i + 1);
                            }
                            periodIterator += 1;
                        }
                    }

                    AlertDialog.Builder whichClassDialogBuilder = new AlertDialog.Builder(ManageStudentList.this);

                    whichClassDialogBuilder.setTitle(getString(R.string.Copy) + " " + classFirstNames[pos] + " " + classLastNames[pos] + " " + getString(R.string.To));
                    // CopyStudentListener receives the class indices in classKeys, matched by
                    // position to the dialog items, and the roster slot pos.
                    whichClassDialogBuilder.setItems(classNames, new CopyStudentListener(ManageStudentList.this, classKeys, pos));
                    AlertDialog whichClassAlertDialog = whichClassDialogBuilder.create();
                    whichClassAlertDialog.show();
                }

                if (menuItem.getItemId() == 2) {
                    // The new status recolors this row directly; updateRowColors is not called on
                    // this path.
                    if (classStatuses[pos].equals("active")) {
                        classStatuses[pos] = "inactive";
                        classFirstNameViews[pos].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.UAColor));
                        classLastNameViews[pos].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.UAColor));
                        classStudentIdViews[pos].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.UAColor));
                    } else {
                        classStatuses[pos] = "active";
                        classFirstNameViews[pos].setTextColor(Color.rgb(30,30,30));
                        classLastNameViews[pos].setTextColor(Color.rgb(30,30,30));
                        classStudentIdViews[pos].setTextColor(Color.rgb(30,30,30));
                    }

                    //Rebuild and save the student list of this class
                    String sortedStudentString = " ,";
                    // Rebuilds the roster in its stored order, four fields per student from the
                    // class arrays, so the changed status is saved in place.
                    for (int i = 0; i < studentCount2; i++) {
                        sortedStudentString = Helpers.appendTwo(Helpers.newBuilderWith(Helpers.appendTwo(Helpers.newBuilderWith(Helpers.appendTwo(Helpers.newBuilderWith(Helpers.appendTwo(Helpers.newBuilderWith(sortedStudentString), classFirstNames[i], ",")), classLastNames[i], ",")), classStudentIds[i], ",")), classStatuses[i], ",");
                    }
                    sortedStudentString = Helpers.concatStrings(sortedStudentString, " ");
                    Helpers.appendIntAndPutString(Helpers.newBuilderWith("classStudentNames"), classId, prefsEditor, sortedStudentString);
                    prefsEditor.commit();

                }

                // Removing needs confirmation, and RemoveStudentListener receives the roster slot.
                if (menuItem.getItemId() == 3) {
                    AlertDialog.Builder removeStudentDialogBuilder = new AlertDialog.Builder(ManageStudentList.this);
                    removeStudentDialogBuilder.setTitle(getString(R.string.Remove) + " " + classFirstNames[pos] + " " + classLastNames[pos])
                            .setMessage(getString(R.string.RemoveStudentAlertText))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.Remove), new RemoveStudentListener(ManageStudentList.this, pos))
                            .setNegativeButton(getString(R.string.Dismiss), new DismissListener(ManageStudentList.this));
                    removeStudentDialogBuilder.create().show();
                }

                return true;
            }
        });
        popupMenu.show();

    }

    /**
     * Colors roster rows by status. Active students get the theme's name and id colors, and
     * inactive ones get the alert color on all three lines. Run it after filterStudents, which
     * sets the text but not these colors.
     */
    public void updateRowColors() {
        for (int i = 0; i < studentCount2; i++) {
            if (classStatuses[i].equals("active")) {
                if (darkMode) {
                    classLastNameViews[i].setTextColor(Color.rgb(240, 240, 240));  //Off-white
                    classFirstNameViews[i].setTextColor(Color.rgb(240, 240, 240));  //Off-white
                    classStudentIdViews[i].setTextColor(Color.rgb(210, 210, 210));  //Grey
                } else {
                    classLastNameViews[i].setTextColor(Color.rgb(60, 60, 60));  //Off-black
                    classFirstNameViews[i].setTextColor(Color.rgb(60, 60, 60));  //Off-black
                    classStudentIdViews[i].setTextColor(Color.rgb(100,100,100));  //Grey
                }
            } else {
                classFirstNameViews[i].setTextColor(ContextCompat.getColor(this, R.color.UAColor));
                classLastNameViews[i].setTextColor(ContextCompat.getColor(this, R.color.UAColor));
                classStudentIdViews[i].setTextColor(ContextCompat.getColor(this, R.color.UAColor));
            }
        }
    }

    /**
     * Deletes master-list slot position. It first searches every term and class of the year for
     * rosters containing the student's "first,last,id," text. If any match, a bottom sheet lists
     * those classes and waits for confirmation; otherwise the student is deleted at once. In both
     * cases the rosters themselves are left unchanged.
     */
    public void removeStudent(final int position) {
        StringBuilder studentClassList = new StringBuilder();
        String studentInfo = studentFirstNames[position] + "," + studentLastNames[position] + "," + studentIds[position] + ",";
        boolean isNew = true;
        // Six terms by maxPeriods classes. Each key is built like classId, so year 1, term 2,
        // class 3 gives 10203.
        for (int i=0; i<6; i++) {
            for (int j = 0; j < maxPeriods; j++) {
                int k1 = 10000 * currentYear + i * 100 + j;
                if (prefs.getString("classStudentNames" + k1, " , ").contains(studentInfo)) {
                    if (studentClassList.toString().equals("")) {
                        // Each class found adds its term name and class name, separated from the
                        // previous one by ", ".
                        studentClassList.append(termNames[i]).append(" ").append(periodNames[j].replace("*!", ","));
                    } else {
                        studentClassList.append(", ").append(termNames[i]).append(" ").append(periodNames[j].replace("*!", ","));
                    }
                    isNew = false;
                }
            }
        }
        if (!isNew) {
            final View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
            LinearLayout llBottom = (LinearLayout) view.findViewById(R.id.llBottom);
            if (darkMode) {
                llBottom.setBackgroundColor(Color.rgb(50, 50, 50));
            }
            final BottomSheetDialog dialog = new BottomSheetDialog(this);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            TextView tvHeader = ((TextView) view.findViewById(R.id.tvHeader));
            tvHeader.setText(getString(R.string.ConfirmDeletion));
            tvHeader.setGravity(Gravity.CENTER);
            tvHeader.setTextSize(17);
            tvHeader.setTextColor(Color.rgb(130, 130, 130));

            TextView tvDescription = ((TextView) view.findViewById(R.id.tvDescription));
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setGravity(Gravity.CENTER);
            // The description names the student, lists each class found and adds the master-list
            // deletion message.
            tvDescription.setText(studentFirstNames[position] + " " + studentLastNames[position] + " " + getString(R.string.IsInFollowingClasses) + "\n\n" + studentClassList.toString() + "\n\n" + getString(R.string.DeletingFromMasterListMessage));
            tvDescription.setTextColor(Color.rgb(130, 130, 130));

            LinearLayout ll1 = (LinearLayout) view.findViewById(R.id.ll1);
            ll1.setVisibility(View.VISIBLE);

            final TextView tvOption1 = (TextView) view.findViewById(R.id.tvOption1);
            tvOption1.setBackgroundResource(selectableBackground.resourceId);
            tvOption1.setText(getString(R.string.Delete) + " " + studentFirstNames[position]);
            tvOption1.setGravity(Gravity.CENTER);
            tvOption1.setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.UAColor));
            tvOption1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // This removes the student's "first,last,id," text, which filterStudents
                    // cached in studentRecords. That cache is set only for rows that matched the
                    // last filter, and the student being deleted is always one of those rows.
                    allStudentsData = allStudentsData.replace("," + studentRecords[position], ",");
                    // Each student's details sit under their own key, built from the year, first name,
                    // last name and student id. That key is dropped together with the list entry.
                    prefsEditor.remove("year" + currentYear + studentFirstNames[position] + studentLastNames[position] + studentIds[position]);
                    prefsEditor.putString("allStudentsList" + currentYear, allStudentsData);
                    prefsEditor.commit();
                    // Reading the saved text back and splitting it rebuilds the arrays, so the
                    // slots after the deleted one move up by one. Example: removing "Al,Lee,a@b,"
                    // turns " ,Al,Lee,a@b,Bo,Ng,b@c, " into " ,Bo,Ng,b@c, ".
                    allStudentsData = prefs.getString("allStudentsList" + currentYear, " , ");
                    String[] values = allStudentsData.split(",");
                    // Same three-field parse as loadStudentLists, so the count drops by one.
                    studentCount = (values.length-2)/3;
                    for (int j = 0; j < studentCount; j++) {
                        studentFirstNames[j] = values[1+j*3];
                        studentLastNames[j] = values[2+j*3];
                        studentIds[j] = values[3+j*3];
                    }
                    // sortAndSaveStudents saves only if the order changes. filterStudents redraws
                    // without the now-spare last row.
                    sortAndSaveStudents();
                    filterStudents(searchField.getText().toString());
                }
            });

            final TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
            tvCancel.setText(getString(R.string.Cancel));
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setBackgroundResource(selectableBackground.resourceId);
            tvCancel.setGravity(Gravity.CENTER);
            tvCancel.setTypeface(null, Typeface.BOLD);
            if (darkMode) {
                tvCancel.setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.ToolBarColorDark));
            } else {
                tvCancel.setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.ToolBarColor));
            }
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            if (screenWidthDp > 500) {
                final int dialogWidth = (int) (500 * density); // Convert 500dp to pixels
                dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } else {
            // Same deletion steps as the confirm button, run without asking because no class holds
            // the student.
            allStudentsData = allStudentsData.replace("," + studentRecords[position], ",");
            prefsEditor.remove("year" + currentYear + studentFirstNames[position] + studentLastNames[position] + studentIds[position]);
            prefsEditor.putString("allStudentsList" + currentYear, allStudentsData);
            prefsEditor.commit();
            allStudentsData = prefs.getString("allStudentsList" + currentYear, " , ");
            String[] values = allStudentsData.split(",");
            studentCount = (values.length-2)/3;
            for (int j = 0; j < studentCount; j++) {
                studentFirstNames[j] = values[1+j*3];
                studentLastNames[j] = values[2+j*3];
                studentIds[j] = values[3+j*3];
            }
            sortAndSaveStudents();
            filterStudents(searchField.getText().toString());
        }
    }

    /**
     * Redraws the class list in full, then shows every master-list student whose first name, last name or
     * student id contains the query.
     */
    public void filterStudents(String query) {
            // Clears and re-adds every roster row in slot order, so the roster itself is not
            // narrowed by the search.
            classListLayout.removeAllViews();
            for (int i = 0; i < studentCount2; i++) {
                // The class arrays keep a student's fields in the same order as the master arrays.
                // classFirstNames matches studentFirstNames and classLastNames matches studentLastNames,
                // as the match test below shows. The views are filled in that same order.
                classLastNameViews[i].setText(classLastNames[i]);
                classFirstNameViews[i].setText(classFirstNames[i]);
                // An empty id hides its line and moves the bottom padding onto the first-name
                // line.
                if (classStudentIds[i].equals("")) {
                    classStudentIdViews[i].setVisibility(View.GONE);
                    classFirstNameViews[i].setPadding(paddingUnit * 4, 0, paddingUnit, paddingUnit);
                } else {
                    classStudentIdViews[i].setText(classStudentIds[i]);
                    classStudentIdViews[i].setVisibility(View.VISIBLE);
                    classFirstNameViews[i].setPadding(paddingUnit * 4, 0, paddingUnit, 0);
                }
                classListLayout.addView(classRowLayouts[i]);
            }

            classCountView.setText(studentCount2+" "+getString(R.string.StudentsLower));
            allStudentsContainer.removeAllViews();
            matchCount = 0;
            // One rounded grey drawable is shared by all disabled rows.
            GradientDrawable myGrad = new GradientDrawable();
            myGrad.setCornerRadius(10);
            if (darkMode) {
                myGrad.setColor(Color.rgb(100, 100, 100));
            } else {
                myGrad.setColor(Color.rgb(230, 230, 230));
            }
            // Example: the query "le" matches the last name "Lee" and the first name "Alex".
            query = query.toLowerCase(Locale.getDefault());
            for (int i = 0; i < studentCount; i++) {
                // Both the stored fields and the query are lowercased, so the match ignores
                // case.
                if (studentFirstNames[i].toLowerCase(Locale.getDefault()).contains(query) || studentLastNames[i].toLowerCase(Locale.getDefault()).contains(query) || studentIds[i].toLowerCase(Locale.getDefault()).contains(query)) {
                    boolean isDisabled = false;
                    // A master student who is already on this roster is shown greyed with the
                    // arrow hidden; an invisible view takes no taps, so the student cannot be
                    // added again from this row. The comparison uses exact first name, last name
                    // and id.
                    for (int j = 0; j < studentCount2; j++) {
                        if (studentFirstNames[i].equals(classFirstNames[j]) && studentLastNames[i].equals(classLastNames[j]) && studentIds[i].equals(classStudentIds[j])) {
                            isDisabled = true;
                        }
                    }
                    allLastNameViews[i].setText(studentLastNames[i]);
                    allFirstNameViews[i].setText(studentFirstNames[i]);
                    if (studentIds[i].equals("")) {
                        allStudentIdViews[i].setVisibility(View.GONE);
                        allFirstNameViews[i].setPadding(paddingUnit * 4, 0, paddingUnit, paddingUnit);
                    } else {
                        allStudentIdViews[i].setText(studentIds[i]);
                        allStudentIdViews[i].setVisibility(View.VISIBLE);
                        allFirstNameViews[i].setPadding(paddingUnit * 4, 0, paddingUnit, 0);
                    }
                    // Rows of students who do not match are simply not added back.
                    allStudentsContainer.addView(allRowLayouts[i]);
                    // Cached for removeStudent and saveStudentToClass, which use this exact text.
                    studentRecords[i] = studentFirstNames[i] + "," + studentLastNames[i] + "," + studentIds[i] + ",";
                    if (darkMode) {
                        allFirstNameViews[i].setTextColor(Color.rgb(230, 230, 230));
                        allLastNameViews[i].setTextColor(Color.rgb(230, 230, 230));
                        allStudentIdViews[i].setTextColor(Color.rgb(230, 230, 230));
                    } else {
                        allFirstNameViews[i].setTextColor(Color.rgb(30, 30, 30));
                        allLastNameViews[i].setTextColor(Color.rgb(30, 30, 30));
                        allStudentIdViews[i].setTextColor(Color.rgb(30, 30, 30));
                    }
                    if (isDisabled) {
                        allInfoLayouts[i].setBackground(myGrad);
                        allArrowButtons[i].setVisibility(View.INVISIBLE);
                    } else {
                        allInfoLayouts[i].setBackgroundColor(0);
                        allArrowButtons[i].setVisibility(View.VISIBLE);
                    }
                    matchCount = matchCount + 1;
                }
            }
            // The count shows the size of the whole master list, not the number of matches.
            allCountView.setText(studentCount+" "+getString(R.string.StudentsLower));
            // With no matches, the empty message takes the list's place.
            if (matchCount == 0) {
                allStudentsContainer.addView(emptyView);
            }
    }


    /**
     * Lists the first visibleClassCount classes. Picking one saves it as "currentPeriod",
     * recomputes classId, parses that class's roster into the class arrays and redraws; the master
     * list stays as it is.
     */
    public void showClassList(View v) {
        PopupMenu popup = new PopupMenu(ManageStudentList.this, v);
        for (int i = 0; i < visibleClassCount; i ++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, periodNames[i].replace("*!",","));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                currentClass = item.getItemId();
                prefsEditor.putInt("currentPeriod", currentClass);
                prefsEditor.commit();
                classSelectorText.setText(periodNames[currentClass].replace("*!",","));
                // Example: year 1, term 2, class 3 gives 10203.
                classId = 10000*currentYear + currentTerm*100 + currentClass;
                classStudentNames = prefs.getString("classStudentNames" + classId, " , ");
                String[] values = classStudentNames.split(",");
                // The same (length - 2) / 4 parse as loadStudentLists, where " , " gives 0.
                studentCount2 = (values.length-2)/4;
                for (int j = 0; j < studentCount2; j++) {
                    classFirstNames[j] = values[1+j*4];
                    classLastNames[j] = values[2+j*4];
                    classStudentIds[j] = values[3+j*4];
                    classStatuses[j] = values[4+j*4];
                }
                buildStudentRows();
                filterStudents(searchField.getText().toString());
                updateRowColors();
                return true;
            }
        });
        popup.show();
    }


    /**
     * Copies another year's master list into the current one. The parameter is the other year's
     * index. Each student missing from the current list gets their profile copied from that year's
     * key to the current year's key and is appended. Students without a stored profile are
     * skipped. Both lists are then reloaded, sorted and redrawn, and a success dialog is shown.
     */
    public void importMasterList(int currentPeriodId) {
        String masterListData = prefs.getString("allStudentsList" + currentPeriodId, " , ");
        String[] values = masterListData.split(",");
        int studentCount = (values.length-2)/3;
        // Example: " ,Al,Lee,a@b, " becomes "  ,Al,Lee,a@b,", so each stored student follows a
        // comma for the contains test below.
        String allStudentsData2 = "  " + allStudentsData.trim();

        for (int j = 0; j < studentCount; j++) {
            String student = values[1+j*3] + "," + values[2+j*3] + "," + values[3+j*3] + ",";
            String studentKey = values[1+j*3] + values[2+j*3] + values[3+j*3];
            // A student is skipped if "first,last,id," stands as whole fields in the current
            // list.
            if (!allStudentsData2.contains("," + student)) {
                // The profile key is "year", then the source year, then first name, last name and
                // id run together.
                String studentData = prefs.getString("year" + currentPeriodId + studentKey, "");
                if (!studentData.equals("")) {
                    prefsEditor.putString("year" + currentYear + studentKey, studentData);
                    allStudentsData2 += student;
                }
            }
        }
        // The trailing space restores the stored layout, and the leading spaces form the first
        // filler field. Appending "Bo,Ng,b@c," to the example gives "  ,Al,Lee,a@b,Bo,Ng,b@c, ".
        prefsEditor.putString("allStudentsList" + currentYear, allStudentsData2 + " ");
        prefsEditor.commit();

        loadStudentLists();
        sortAndSaveStudents();
        buildStudentRows();
        filterStudents(searchField.getText().toString());
        updateRowColors();
        showAlertDialog(getString(R.string.Alert), getString(R.string.MasterListSuccessfullyImported));
    }

    /**
     * Builds row views for the current class and for the master list. Rows are created once here,
     * and filterStudents only fills them in and attaches them. Later rows beyond firstStudentRow
     * would need new views.
     */
    public void createStudentViews() {
        // Marks every current roster slot as built, just as firstStudentRow is set for the master
        // list below.
        currentPosition = studentCount2;
        int textBoxWidth = 0;
        // Same width bands as buildStudentRows: the column width less 40 dp for roster names, and
        // less 70 dp for master names further down.
        if (screenWidthDp<450) {
            textBoxWidth = (int) (screenWidth/2 - 40*density);
        } else if (screenWidthDp<900) {
            textBoxWidth = (int) (screenWidth*2/5 - 40*density);
        } else {
            textBoxWidth = (int) (screenWidth/4 - 40*density);
        }
        for (int i = 0; i < studentCount2; i++) {
            classInfoLayouts[i] = new LinearLayout(this);
            classInfoLayouts[i].setOrientation(LinearLayout.VERTICAL);
            classLastNameViews[i] = new TextView(this);
            classLastNameViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            classLastNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,labelTextSize);
            classLastNameViews[i].setWidth(textBoxWidth);
            classLastNameViews[i].setPadding(paddingUnit*2,paddingUnit,paddingUnit,0);
            classLastNameViews[i].setSingleLine(true);
            classFirstNameViews[i] = new TextView(this);
            classFirstNameViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            classFirstNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,labelTextSize);
            classFirstNameViews[i].setWidth(textBoxWidth);
            classFirstNameViews[i].setPadding(paddingUnit*4,0,paddingUnit,0);
            classFirstNameViews[i].setSingleLine(true);
            classStudentIdViews[i] = new TextView(this);
            classStudentIdViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,labelTextSize-4);
            classStudentIdViews[i].setPadding(paddingUnit*4,0,paddingUnit,paddingUnit);
            // The id lines start grey; updateRowColors sets the final colors after filtering.
            classStudentIdViews[i].setTextColor(Color.rgb(100,100,100));
            classStudentIdViews[i].setSingleLine(true);
            classInfoLayouts[i].addView(classLastNameViews[i]);
            classInfoLayouts[i].addView(classFirstNameViews[i]);
            classInfoLayouts[i].addView(classStudentIdViews[i]);
            classMenuButtons[i] = new ImageView(this);
            classMenuButtons[i].setImageResource(R.drawable.vector_more_vert);
            classMenuButtons[i].setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
            classMenuButtons[i].setBackgroundResource(selectableBackground.resourceId);
            if (darkMode) {
                classMenuButtons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            } else {
                classMenuButtons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
            final int classNumber = i;
            classMenuButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStudentMenu(classMenuButtons[classNumber], classNumber);
                }
            });
            classRowLayouts[i] = new LinearLayout(this);
            classRowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            classRowLayouts[i].setGravity(Gravity.CENTER_VERTICAL);
            classRowLayouts[i].setPadding(0,0,0,paddingUnit);
            classRowLayouts[i].addView(classInfoLayouts[i]);
            classRowLayouts[i].addView(classMenuButtons[i]);
        }
        firstStudentRow = studentCount;
        if (screenWidthDp<450) {
            textBoxWidth = (int) (screenWidth/2 - 70*density);
        } else if (screenWidthDp<900) {
            textBoxWidth = (int) (screenWidth*2/5 - 70*density);
        } else {
            textBoxWidth = (int) (screenWidth/4 - 70*density);
        }
        for (int i = 0; i < studentCount; i++) {
            allInfoLayouts[i] = new LinearLayout(this);
            allInfoLayouts[i].setOrientation(LinearLayout.VERTICAL);
            allLastNameViews[i] = new TextView(this);
            allLastNameViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            allLastNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,labelTextSize);
            allLastNameViews[i].setPadding(paddingUnit*2,paddingUnit,paddingUnit,0);
            allLastNameViews[i].setWidth(textBoxWidth);
            allLastNameViews[i].setSingleLine(true);
            allFirstNameViews[i] = new TextView(this);
            allFirstNameViews[i].setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            allFirstNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,labelTextSize);
            allFirstNameViews[i].setPadding(paddingUnit*4,0,paddingUnit,0);
            allFirstNameViews[i].setWidth(textBoxWidth);
            allFirstNameViews[i].setSingleLine(true);
            allStudentIdViews[i] = new TextView(this);
            allStudentIdViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,labelTextSize-4);
            allStudentIdViews[i].setPadding(paddingUnit*4,0,paddingUnit,paddingUnit);
            allStudentIdViews[i].setWidth(textBoxWidth);
            allStudentIdViews[i].setSingleLine(true);
            allInfoLayouts[i].addView(allLastNameViews[i]);
            allInfoLayouts[i].addView(allFirstNameViews[i]);
            allInfoLayouts[i].addView(allStudentIdViews[i]);
            allDeleteButtons[i] = new ImageView(this);
            allDeleteButtons[i].setImageResource(R.drawable.vector_delete);
            allDeleteButtons[i].setBackgroundResource(selectableBackground.resourceId);
            allDeleteButtons[i].setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
            if (darkMode) {
                allDeleteButtons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            } else {
                allDeleteButtons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
            final int finalI = i;
            allDeleteButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeStudent(finalI);
                }
            });
            allArrowButtons[i] = new ImageView(this);
            allArrowButtons[i].setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
            allArrowButtons[i].setImageResource(R.drawable.vector_arrow_right);
            allArrowButtons[i].setBackgroundResource(selectableBackground.resourceId);
            if (darkMode) {
                allArrowButtons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
            } else {
                allArrowButtons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            }
            // The arrow adds this slot's student to the current class when the roster has room,
            // otherwise it shows the maximum-students alert.
            allArrowButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (studentCount2<maxStudents2) {
                        saveStudentToClass(finalI);
                    } else {
                        showAlertDialog(getString(R.string.Alert),getString(R.string.MaxStudentsWarning));
                    }
                }
            });
            allRowLayouts[i] = new LinearLayout(this);
            allRowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            allRowLayouts[i].setGravity(Gravity.CENTER_VERTICAL);
            allRowLayouts[i].setPadding(0,0,0,paddingUnit);
            allRowLayouts[i].addView(allDeleteButtons[i]);
            allRowLayouts[i].addView(allInfoLayouts[i]);
            allRowLayouts[i].addView(allArrowButtons[i]);
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. Callers use it to decide whether the
     * Classroom rows are added and animated.
     */
    public final boolean checkGooglePlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
            }
            return false;
        }
        return true;
    }

    /**
     * Parses the year's master list and the selected class's roster from preferences into their
     * arrays and sets both counts. It does not touch views; callers follow it with
     * buildStudentRows and filterStudents.
     */
    public void loadStudentLists() {
        allStudentsData = prefs.getString("allStudentsList" + currentYear, " , ");
        String[] allStudentsArray = allStudentsData.split(",");
        // The stored list is a space, then "firstName,lastName,studentId," per student, then a trailing
        // space, so split yields a leading and trailing filler field around groups of three.
        // Example: " a,b,c,d,e,f, " splits into 8 fields, giving (8-2)/3 = 2 students. The default
        // " , " gives 0.
        studentCount = (allStudentsArray.length - 2) / 3;
        for (int i = 0; i < studentCount; i++) {
            studentFirstNames[i] = allStudentsArray[i * 3 + 1];
            studentLastNames[i] = allStudentsArray[i * 3 + 2];
            studentIds[i] = allStudentsArray[i * 3 + 3];
        }
        // Reads the roster stored under the current classId, so classId must be set before this
        // call.
        classStudentNames = prefs.getString("classStudentNames" + classId," , ");
        String [] classStudentArray = classStudentNames.split(",");
        // Same layout as the master list but with four fields per student. Example: " F,L,I,S, "
        // splits into 6 fields, giving (6-2)/4 = 1 student.
        studentCount2 = (classStudentArray.length - 2)/4;
        for(int i=0;i<studentCount2;i++){
            classFirstNames[i] = classStudentArray[i*4 + 1];
            classLastNames[i] = classStudentArray[i*4 + 2];
            classStudentIds[i] = classStudentArray[i*4 + 3];
            classStatuses[i] = classStudentArray[i*4 + 4];
        }
    }
    /**
     * Sets only the two counts and the two strings, without filling the arrays; onCreate uses it
     * to size the first round of row creation.
     */
    public void countStudents() {
        classStudentNames = prefs.getString("classStudentNames" + classId," , ");
        String [] classStudentArray = classStudentNames.split(",");
        studentCount2 = (classStudentArray.length - 2)/4;
        allStudentsData = prefs.getString("allStudentsList" + currentYear, " , ");
        String[] allStudentsArray = allStudentsData.split(",");
        studentCount = (allStudentsArray.length - 2) / 3;
    }
    /**
     * Reads the year's term names, where fields 1 to 6 are terms 0 to 5. Blank names become "Term
     * n", and "*!" turns back into a comma. The default's trailing space keeps split from dropping
     * the empty fields before it.
     */
    public void loadTermNames() {
        String str = prefs.getString("termNames" + currentYear, " ,,,,,,, ");
        String[] myTermsArray = str.split(",");
        for (int i = 0; i < 6; i++) {
            if(myTermsArray[i+1].equals("")){
                termNames[i] = getString(R.string.Term) + " " + (i + 1);
            } else {
                termNames[i] = myTermsArray[i+1].replace("*!", ",");
            }
        }

    }

    /**
     * Checks Classroom access right after an account is chosen by asking for one course. A consent
     * requirement opens the consent screen with RC_AUTHORIZE_CLASSROOM, and Play services problems
     * and other errors are shown through runnables run on the UI thread. A spinner shows until
     * onPostExecute, which then shows the linking message whatever the outcome.
     */
    public class ClassroomLinkTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        public String doInBackground(String... params) {

            try {
                // The response is not used; the request only has to succeed or throw.
                ListCoursesResponse response = classroomService.courses().list().setPageSize(1).setTeacherId("me").execute();

            } catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
                runOnUiThread(new ManageStudentListErrorDialog(ManageStudentList.this,availabilityException.getConnectionStatusCode()));

            } catch (UserRecoverableAuthIOException userAuthException) {
                // The consent intent is started from doInBackground with request code 1001.
                startActivityForResult(userAuthException.getIntent(), RC_AUTHORIZE_CLASSROOM);

            } catch (final Exception e) {
                runOnUiThread(new ErrorMessageRunnable(ManageStudentList.this,"The following error occurred:\n" + e.getMessage()));
            }
            return null;

        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Shown after the spinner closes, whether or not the test request succeeded.
            showAlertDialog(getString(R.string.Alert), getString(R.string.LinkingToClassroomAccountMessage));
        }

        @Override
        public void onPreExecute() {

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.LinkingToClassroomAccount));
            if(darkMode) {
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    /**
     * Imports the local file CSVImport/MasterListImport.csv, which the download tasks write. The
     * first line must equal the master-list header text; otherwise nothing is imported and an
     * invalid-list dialog is shown. When the file does not exist the method returns without a
     * message.
     */
    public void importMasterList() {
        boolean validMasterList = false;
        String fileName = getExternalFilesDir(null) + "/CSVImport/MasterListImport.csv";
        File file = new File(fileName);
        if (file.exists()) {
            // Starts from the current list without its padding, for example ",Al,Lee,a@b,";
            // accepted students are appended in the same three-field form.
            String importStudents = allStudentsData.trim();
            int lineNum = 0;
            String thisLine = "";
            // try-with-resources closes the reader even when reading throws. A read error keeps
            // whatever lines were accepted before it.
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                while ((thisLine = br.readLine()) != null) {
                    if (lineNum == 0) {
                        if (thisLine.equals("Teacher Aide Pro Master Student List")) {
                            validMasterList = true;
                        }
                    } else if (validMasterList) {
                        String[] masterListArray = thisLine.split(",");
                        int elementCount = masterListArray.length;
                        // Only profile rows are accepted: 28 fields, or 30 as EditStudent saves
                        // them and the export writes them; other rows are skipped silently.
                        if (elementCount == 28 || elementCount == 30) {
                            // Duplicate detection is a substring match on "firstName,lastName,studentId,"
                            // against the existing list, so an already present student is neither
                            // re-added nor overwritten.
                            if (!importStudents.contains(masterListArray[1] + "," + masterListArray[2] + "," + masterListArray[3] + ",")) {
                                importStudents = importStudents + masterListArray[1] + "," + masterListArray[2] + "," + masterListArray[3] + ",";
                                // The whole CSV line becomes the student's profile under the
                                // current year's key, so fields 1 to 3 must be first name, last
                                // name and id, as in the profiles addStudent writes.
                                prefsEditor.putString("year" + currentYear + masterListArray[1]+masterListArray[2]+masterListArray[3], thisLine);
                            }
                        }
                    }
                    lineNum++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (validMasterList) {
                // Padded with a space on each side to restore the stored layout.
                prefsEditor.putString("allStudentsList"+currentYear, " " + importStudents + " ");
                prefsEditor.commit();
                loadStudentLists();
                sortAndSaveStudents();
                buildStudentRows();
                filterStudents(searchField.getText().toString());
                updateRowColors();
                showAlertDialog(getString(R.string.Alert), getString(R.string.MasterListSuccessfullyImported));

            } else {
                showAlertDialog(getString(R.string.Alert),getString(R.string.NotAValidMasterList));
            }
        }
    }
    /**
     * Neither callback acts; after a grant for 1003, the annotated chooseAccount is called again
     * instead.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
    }

    /**
     * Lists the /CSVImport folder in Dropbox, keeps each entry's name and lowercase path by index,
     * and offers the names to choose from. A missing folder counts as no files. Other Dropbox
     * errors set listFailed, so the no-files dialog does not follow the error message.
     */
    public class DropboxFileListTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);
        public boolean listFailed = false;

        @Override
        public String doInBackground(String... params) {
            // Reset first so a failed listing leaves zero entries.
            fileCount = 0;
            try {
                ListFolderResult result = dropboxClient.files().listFolder("/CSVImport");
                // Entries are written by index into the arrays sized 100 in the constructor.
                fileCount = result.getEntries().size();
                for (int i = 0; i < fileCount; i++) {
                    classroomOwnerList[i] = result.getEntries().get(i).getName();
                    classroomRoleList[i] = result.getEntries().get(i).getPathLower();
                }
            } catch (ListFolderErrorException e) {
                // A missing CSVImport folder holds no files.
                if (!e.errorValue.isPath() || !e.errorValue.getPathValue().isNotFound()) {
                    listFailed = true;
                    runOnUiThread(new ErrorMessageRunnable(ManageStudentList.this, "The following error occurred:\n" + e.getMessage()));
                }
            } catch (DbxException e) {
                listFailed = true;
                runOnUiThread(new ErrorMessageRunnable(ManageStudentList.this, "The following error occurred:\n" + e.getMessage()));
            }
            return null;

        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Only the first fileCount names are copied into the dialog's item array.
            if (fileCount > 0) {
                String[] ownerArray = new String[fileCount];
                for (int i = 0; i < fileCount; i++) {
                    ownerArray[i] = classroomOwnerList[i];
                }
                AlertDialog.Builder adb;
                adb = new AlertDialog.Builder(ManageStudentList.this);
                adb.setTitle(getString(R.string.SelectMasterListFile));
                // StudentListChoiceListener handles the tap on a file name.
                adb.setItems(ownerArray, new StudentListChoiceListener(ManageStudentList.this));
                AlertDialog ad = adb.create();
                ad.show();
            } else if (!listFailed) {
                showAlertDialog(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.RetrievingFileListFromDropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if(darkMode) {
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    /**
     * Finds or creates the app folder at the Drive root and its CSVImport subfolder, then lists
     * the untrashed files inside and offers their names. Names and Drive ids share indices in
     * classroomOwnerList and classroomStateList.
     */
    public class DriveFileListTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);
        public boolean checkRootFolderExist = false;
        public boolean checkCSVFolderExist = false;
        public String TAPParentFolderId = "";
        public String CSVParentFolderId = "";
        public boolean listFailed = false;

        @Override
        public String doInBackground(String... params) {
            try {
                    String pageToken = null;
                    // Pages through every folder with the app folder's name; if several match, the
                    // id of the last one seen is kept.
                    do {
                        FileList result = driveService.files().list()
                                .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                                .setSpaces("drive")
                                .setFields("nextPageToken, files(id, name)")
                                .setPageToken(pageToken)
                                .execute();
                        for (com.google.api.services.drive.model.File file : result.getFiles()) {
                            TAPParentFolderId = file.getId();
                            checkRootFolderExist = true;
                        }
                        pageToken = result.getNextPageToken();
                    } while (pageToken != null);
                // Creating the folder when none exists returns its id, which the next query needs
                // as the parent.
                if(!checkRootFolderExist) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    TAPParentFolderId = driveService.files().create(fileMetadata).setFields("id").execute().getId();

                }
                pageToken = null;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='CSVImport' and '" + TAPParentFolderId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        CSVParentFolderId = file.getId();
                        checkCSVFolderExist = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                // The CSVImport folder is found or created the same way, inside the app folder.
                if(!checkCSVFolderExist) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(TAPParentFolderId));
                    fileMetadata.setName("CSVImport");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    CSVParentFolderId = driveService.files().create(fileMetadata).setFields("id").execute().getId();
                }
                fileCount = 0;
                pageToken = null;
                do {
                    FileList importResult = driveService.files().list()
                            .setSpaces("drive")
                            .setQ("'" + CSVParentFolderId + "' in parents and trashed = false")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken).execute();

                    for (com.google.api.services.drive.model.File file : importResult.getFiles()) {
                        // Names and Drive ids share indices so the user's choice maps to the id used
                        // by DriveMasterListDownloadTask; the arrays hold 100.
                        if (fileCount < 100) {
                            classroomOwnerList[fileCount]=file.getName();
                            classroomStateList[fileCount]=file.getId();
                            fileCount++;
                        }
                    }
                    pageToken = importResult.getNextPageToken();
                } while (pageToken != null);
            } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
                listFailed = true;
                runOnUiThread(new ManageStudentListErrorDialog(ManageStudentList.this, availabilityException.getConnectionStatusCode()));
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                listFailed = true;
                // The consent screen is started with startActivity, so no result comes back to
                // this screen.
                startActivity(userRecoverableException.getIntent());
            } catch (final IOException e) {
                listFailed = true;
                runOnUiThread(new ErrorMessageRunnable(ManageStudentList.this, "The following error occurred:\n" + e.getMessage()));
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The dialog appears only when files were found and no step failed, because a failure
            // has already shown its own message.
            if (fileCount > 0 && !listFailed) {
                String[] ownerArray = new String[fileCount];
                for (int i = 0; i < fileCount; i++) {
                    ownerArray[i] = classroomOwnerList[i];
                }
                AlertDialog.Builder adb;
                adb = new AlertDialog.Builder(ManageStudentList.this);
                adb.setTitle(getString(R.string.SelectFileToRestore));
                adb.setItems(ownerArray, new StudentListSortListener(ManageStudentList.this));
                AlertDialog ad = adb.create();
                ad.show();
            } else if (!listFailed) {
                showAlertDialog(getString(R.string.Alert), getString(R.string.NoFilesPresent));
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.RetrievingFileListFromDrive));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if(darkMode) {
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    /**
     * Downloads the chosen Dropbox file into the local import file and, if that succeeds, imports
     * it with importMasterList.
     */
    public class DropboxDownloadTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);
        public boolean downloadFailed = false;

        @Override
        public String doInBackground(String... params) {
            String baseFileName = getExternalFilesDir(null).toString();
            // The CSVImport directory must already exist under the app's external files directory;
            // otherwise opening the stream throws and downloadFailed is set.
            File file = new File(baseFileName, "CSVImport/MasterListImport.csv");
            try (OutputStream outputStream = new FileOutputStream(file)) {
                // classroomRoleList holds the lowercase paths that DropboxFileListTask stored.
                dropboxClient.files().download(classroomRoleList[selectedFileIndex]).download(outputStream);
            } catch (DbxException | IOException e) {
                downloadFailed = true;
                runOnUiThread(new ErrorMessageRunnable(ManageStudentList.this, "The following error occurred:\n" + e.getMessage()));
            }
            return null;

        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the UI thread after the download finished; a failed download skips the
            // import.
            if (!downloadFailed) importMasterList();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.ImportingFileFromDropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if(darkMode) {
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    /**
     * Downloads the chosen Drive file into the same local import file and imports it if the
     * download succeeded.
     */
    public class DriveMasterListDownloadTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);
        public boolean downloadFailed = false;

        @Override
        public String doInBackground(String... params) {
            String baseFileName = getExternalFilesDir(null).toString();
            java.io.File file = new File(baseFileName, "CSVImport/MasterListImport.csv");
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                // executeMediaAndDownloadTo streams the file's content, found by its Drive id in
                // classroomStateList, into the output stream.
                driveService.files().get(classroomStateList[selectedFileIndex]).executeMediaAndDownloadTo(fileOutputStream);
            } catch (IOException e) {
                downloadFailed = true;
                runOnUiThread(new ErrorMessageRunnable(ManageStudentList.this, "The following error occurred:\n" + e.getMessage()));
            }
            return null;

        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Imports what the download wrote into the staging file, only when it succeeded.
            if (!downloadFailed) importMasterList();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.ImportMasterListBePatient));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if(darkMode) {
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Loads up to two pages of at most 30 courses taught by the signed-in account, keeps the
     * ACTIVE ones, up to 100, in courseNames and courseIds, and offers their names.
     * CourseChoiceListener handles the choice; with no courses a message is shown.
     */
    public class ClassroomCoursesTask extends AsyncTask {

        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        public void onPreExecute() {

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.ClassroomNamesDownloading));

            if(darkMode) {progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);}

            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        public Object doInBackground(Object[] params) {

            try {

                // setTeacherId("me") limits the list to courses the signed-in account teaches.
                ListCoursesResponse response = classroomService.courses().list().setPageSize(30)
                        .setTeacherId("me").execute();
                List<Course> courses = response.getCourses();

                if (courses != null) {

                    for(Course course : courses) {

                        // The state filter runs on both pages, so only ACTIVE courses are listed.
                        if(course.getCourseState().equals("ACTIVE")) {

                            // The 100 limit matches the course arrays sized in the field
                            // declarations.
                            if(courseCount < 100) {
                                courseNames[courseCount] = course.getName();
                                courseIds[courseCount] = course.getId();
                                courseCount += 1;
                            }
                        }
                    }
                }

                // Only one follow-up page is requested, so at most 60 courses are examined.
                if (response.getNextPageToken() != null) {

                    // obtain list of second HTTPs request list
                    List<Course> courses2 = classroomService.courses().list()
                            .setPageToken(response.getNextPageToken()).setPageSize(30)
                            .setTeacherId("me").execute().getCourses();

                    // adds values from second HTTPs request list to main list
                    if (courses2 != null) {
                        for (Course course : courses2) {

                            if(courseCount < 100 && course.getCourseState().equals("ACTIVE")) {
                                courseNames[courseCount] = course.getName();
                                courseIds[courseCount] = course.getId();
                                courseCount += 1;
                            }
                        }
                    }
                }

            } catch (GooglePlayServicesAvailabilityIOException availabilityException) {

                int connectionStatusCode = availabilityException.getConnectionStatusCode();
                runOnUiThread(new ManageStudentListErrorDialog(ManageStudentList.this, connectionStatusCode));

            } catch (UserRecoverableAuthIOException userRecoverableException) {

                // Request code 1001 is the same value as RC_AUTHORIZE_CLASSROOM.
                startActivityForResult(userRecoverableException.getIntent(), 1001);

            } catch (Exception e) {

                runOnUiThread(new ErrorMessageRunnable
                        (ManageStudentList.this, "The following error occurred:\n" + e.getMessage()));
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {

            if(progressDialog != null) {

                progressDialog.dismiss();
                progressDialog = null;
            }
            // courseArr holds only the names found, in the order they were returned.
            String[] courseArr = new String[courseCount];

            for(int i = 0; i < courseCount; i++) {
                courseArr[i] = courseNames[i];
            }

            if(courseCount > 0) {

                AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(ManageStudentList.this);

                alertDialogBuilder.setTitle(getString(R.string.SelectRosterToImport));
                alertDialogBuilder.setItems(courseArr, new CourseChoiceListener(ManageStudentList.this, courseArr));
                alertDialogBuilder.show();

            } else {
                showAlertDialog(getString(R.string.Alert),
                        getString(R.string.NoGoogleClassesFound));
            }
        }
    }


    /**
     * Imports the roster of course courseIds[loadIndex] into the current class. It builds the rows
     * for new members, reads up to three pages of students, and adds each named student with up to
     * two guardians through addStudent; photos are saved for the first two pages. onPostExecute
     * rebuilds the master-list and roster strings, commits and redraws. If no page returned
     * students, it only shows a message.
     */
    public class RosterImportTask extends AsyncTask {

        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        // set when a student list was returned by Classroom
        public boolean studentDataObtained = false;

        /**
         * Resolves both paths to their canonical form and accepts the file only if it lies below
         * Photos, so a name whose parts contain ".." or separators leading elsewhere is refused.
         * An IOException counts as outside.
         */
        private boolean isInsidePhotosFolder(File file) {
            try {
                String base = new File(getExternalFilesDir(null) + "/Photos").getCanonicalPath();
                return file.getCanonicalPath().startsWith(base + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            progressDialog.setMessage(getString(R.string.BePatientStudentRosterDownloading));

            if(darkMode) {progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);}

            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {

            // number of stored dates and assignment titles of the current class
            int cycleCount = Helpers.appendIntPrefSplit(Helpers.newBuilderWith("date"),
                    classId, prefs, " , ", ",").length - 2;

            // Both counts subtract the two filler fields of the stored layout, as
            // saveStudentToClass does, so " , " gives zero.
            int assignmentCount = Helpers.appendIntPrefSplit(Helpers.newBuilderWith("title"),
                    classId, prefs, " , ", ",").length - 2;

            // These rows are built once per import and stored by addStudent for each student it
            // adds to the class.
            attendanceData = " ,";
            attendanceComment = " ,";

            for(int i = 0; i < cycleCount; i++) {
                attendanceData = Helpers.appendTwo(new StringBuilder(), attendanceData,"E,");
                attendanceComment = Helpers.appendTwo(new StringBuilder(), attendanceComment,",");
            }

            attendanceData = Helpers.appendTwo(new StringBuilder(), attendanceData," ");
            attendanceComment = Helpers.appendTwo(new StringBuilder(), attendanceComment," ");

            assessmentData = " ,";
            assignmentComment = " ,";

            for(int i = 0; i < assignmentCount; i++) {
                assessmentData = Helpers.appendTwo(new StringBuilder(), assessmentData,"EXEMPT,");
                assignmentComment = Helpers.appendTwo(new StringBuilder(), assignmentComment,",");
            }

            assessmentData = Helpers.appendTwo(new StringBuilder(), assessmentData," ");
            assignmentComment = Helpers.appendTwo(new StringBuilder(), assignmentComment," ");

            ListStudentsResponse response = null;
            List<Student> students;

            try {

                // A failed request leaves both students and response null, so nothing is added and
                // the later pages are skipped.
                response = classroomService.courses().students().list(courseIds[loadIndex]).execute();
                students = response.getStudents();

            } catch(IOException e) {
                e.printStackTrace();
                students = null;
            }

            if (students != null) { //presence of students recorded if in Classroom
                studentDataObtained = true;

                for (Student student : students) {
                    // Students without a profile are skipped entirely.
                    if (student.getProfile() != null) {

                        String studentFirstName = "", studentFamilyName = "", emailAddress = "", guardian1Name = "", guardian1Email = "", guardian2Name = "", guardian2Email = "", photoUrl = "";
                        List<Guardian> listOfGuardians = null;

                        if (Helpers.studentGivenName(student) != null) {
                            studentFirstName = Helpers.studentGivenName(student);
                        }

                        if (Helpers.studentFamilyName(student) != null) {
                            studentFamilyName = Helpers.studentFamilyName(student);
                        }

                        if (student.getProfile().getEmailAddress() != null) {
                            emailAddress = student.getProfile().getEmailAddress();
                        }

                        if(student.getProfile().getPhotoUrl() != null) {
                            String photoUrlSuffix = student.getProfile().getPhotoUrl();
                            // The profile's photo URL is prefixed with "https:" before it is
                            // downloaded.
                            photoUrl = Helpers.newBuilderWith("https:").append(photoUrlSuffix).toString();
                        }

                        // block used to obtain names & e-mail addresses of student's first two guardian, if applicable
                        if (!emailAddress.equals("")) {

                            try {

                                listOfGuardians = classroomService.userProfiles().guardians().list(emailAddress).execute().getGuardians();

                                if (listOfGuardians != null) {

                                    int guardianCount = 0;

                                    for (Guardian guardian : listOfGuardians) {

                                        // Only the first two guardians are kept; any later ones
                                        // are counted and ignored.
                                        if (guardianCount == 0) {

                                            if (guardian != null && guardian.getGuardianProfile() != null &&
                                                    guardian.getGuardianProfile().getName() != null &&
                                                    guardian.getGuardianProfile().getName().getFullName() != null) {

                                                guardian1Name = guardian.getGuardianProfile().getName().getFullName();
                                            }

                                            if (guardian != null && guardian.getInvitedEmailAddress() != null) {
                                                guardian1Email = guardian.getInvitedEmailAddress();
                                            }
                                        }
                                        if (guardianCount == 1) {

                                            if (guardian != null && guardian.getGuardianProfile() != null &&
                                                    guardian.getGuardianProfile().getName() != null &&
                                                    guardian.getGuardianProfile().getName().getFullName() != null) {

                                                guardian2Name = guardian.getGuardianProfile().getName().getFullName();
                                            }

                                            if (guardian != null && guardian.getInvitedEmailAddress() != null) {
                                                guardian2Email = guardian.getInvitedEmailAddress();
                                            }

                                        }

                                        guardianCount++;
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // A student needs a given name or a family name to be added.
                        if (!studentFirstName.equals("") || !studentFamilyName.equals("")) {

                            // Checked for each student, so a long roster stops growing at
                            // maxStudents2.
                            if (studentCount2 < maxStudents2) {

                                addStudent(studentFirstName, studentFamilyName, emailAddress, guardian1Name, guardian1Email, guardian2Name, guardian2Email);

                                // The photo file is named first_last_email.jpg under Photos. An
                                // existing file is kept and not downloaded again.
                                String filePathName = getExternalFilesDir(null) + "/Photos/" + studentFirstName + "_" + studentFamilyName + "_" + emailAddress + ".jpg";
                                File imageFile = new File(filePathName);

                                if(!photoUrl.equals("") && !imageFile.exists() && isInsidePhotosFolder(imageFile)) {

                                    try {
                                        URL url = new URL(photoUrl);
                                        try (InputStream in = new BufferedInputStream(url.openStream());
                                             OutputStream out = new BufferedOutputStream(new FileOutputStream(filePathName))) {

                                            int i;
                                            // Copies byte by byte through buffered streams; any
                                            // failure deletes the partial file.
                                            while ((i = in.read()) != -1) {
                                                out.write(i);
                                            }
                                        }

                                    } catch(Exception ignored) { imageFile.delete(); }
                                }
                            }
                        }
                    }
                }
            }

            // The second page uses the token from the first response, with the same course id.
            if (response != null && response.getNextPageToken() != null) {

                ListStudentsResponse nextResponse = null;
                List<Student> nextStudents;

                try {
                    nextResponse = classroomService.courses().students().list(courseIds[loadIndex]).setPageToken(response.getNextPageToken()).execute();
                    nextStudents = nextResponse.getStudents();
                } catch(IOException e) {
                    e.printStackTrace();
                    nextStudents = null;
                }

                if (nextStudents != null) {
                    studentDataObtained = true;

                    for (Student student : nextStudents) {

                        if (student.getProfile() != null) {

                            String studentFirstName = "", studentFamilyName = "", emailAddress = "", guardian1Name = "", guardian1Email = "", guardian2Name = "", guardian2Email = "", photoUrl ="";

                            List<Guardian> listOfGuardians = null;

                            if (Helpers.studentGivenName(student) != null) {
                                studentFirstName = Helpers.studentGivenName(student);
                            }

                            if (Helpers.studentFamilyName(student) != null) {
                                studentFamilyName = Helpers.studentFamilyName(student);
                            }

                            if (student.getProfile().getEmailAddress() != null) {
                                emailAddress = student.getProfile().getEmailAddress();
                            }

                            if(student.getProfile().getPhotoUrl() != null) {
                                String photoUrlSuffix = student.getProfile().getPhotoUrl();
                                photoUrl = Helpers.newBuilderWith("https:").append(photoUrlSuffix).toString();
                            }

                            // block obtains first and second guardian names & e-mail addresses
                            if (!emailAddress.equals("")) {

                                try {
                                    listOfGuardians = classroomService.userProfiles().guardians()
                                            .list(emailAddress).execute().getGuardians();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (listOfGuardians != null) {

                                    int guardianCount = 0;

                                    for (Guardian guardian : listOfGuardians) {

                                        // On this page a guardian without a profile is skipped and
                                        // not counted, so the first two guardians that have
                                        // profiles are kept.
                                        if (guardian.getGuardianProfile() != null) {
                                            if (guardianCount == 0) {
                                                if (guardian.getGuardianProfile().getName() != null && guardian.getGuardianProfile().getName().getFullName() != null) {
                                                    guardian1Name = guardian.getGuardianProfile().getName().getFullName();
                                                }
                                                guardian1Email = guardian.getInvitedEmailAddress();
                                            }
                                            if (guardianCount == 1) {
                                                if (guardian.getGuardianProfile().getName() != null && guardian.getGuardianProfile().getName().getFullName() != null) {
                                                    guardian2Name = guardian.getGuardianProfile().getName().getFullName();
                                                }
                                                guardian2Email = guardian.getInvitedEmailAddress();
                                            }
                                            guardianCount++;
                                        }
                                    }
                                }
                            }
                            if (!studentFirstName.equals("") || !studentFamilyName.equals("")) {

                                if (studentCount2 < maxStudents2) {

                                    addStudent(studentFirstName, studentFamilyName, emailAddress, guardian1Name, guardian1Email, guardian2Name, guardian2Email);

                                    String filePathName = getExternalFilesDir(null) + "/Photos/" + studentFirstName + "_" + studentFamilyName + "_" + emailAddress + ".jpg";
                                    File imageFile = new File(filePathName);

                                    if(!photoUrl.equals("") && !imageFile.exists() && isInsidePhotosFolder(imageFile)) {

                                        try {
                                            URL url = new URL(photoUrl);
                                            try (InputStream in = new BufferedInputStream(url.openStream());
                                                 OutputStream out = new BufferedOutputStream(new FileOutputStream(filePathName))) {

                                                int i;
                                                while ((i = in.read()) != -1) {
                                                    out.write(i);
                                                }
                                            }

                                        } catch(Exception ignored) { imageFile.delete(); }
                                    }
                                }
                            }
                        }
                    }
                }

                // A third page is read the same way but without photo downloads; no further page
                // is requested.
                if (nextResponse != null && nextResponse.getNextPageToken() != null) {

                    List<Student> lastStudents;

                    try {
                        lastStudents = classroomService.courses().students().list(courseIds[loadIndex])
                                .setPageToken(nextResponse.getNextPageToken()).execute().getStudents();
                    } catch(IOException e) {
                        e.printStackTrace();
                        lastStudents = null;
                    }

                    if (lastStudents != null) {
                        studentDataObtained = true;

                        for (Student student : lastStudents) {

                            if (student.getProfile() != null) {

                                String studentFirstName = "", studentFamilyName = "", emailAddress = "", guardian1Name = "", guardian1Email = "", guardian2Name = "", guardian2Email = "";

                                List<Guardian> listOfGuardians = null;

                                if (Helpers.studentGivenName(student) != null) {
                                    studentFirstName = Helpers.studentGivenName(student);
                                }

                                if (Helpers.studentFamilyName(student) != null) {
                                    studentFamilyName = Helpers.studentFamilyName(student);
                                }

                                if (student.getProfile().getEmailAddress() != null) {
                                    emailAddress = student.getProfile().getEmailAddress();
                                }

                                // block obtains first and second guardian names & e-mail addresses
                                if (!emailAddress.equals("")) {

                                    try {
                                        listOfGuardians = classroomService.userProfiles().guardians()
                                                .list(emailAddress).execute().getGuardians();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (listOfGuardians != null) {

                                        int guardianCount = 0;

                                        for (Guardian guardian : listOfGuardians) {

                                            if (guardianCount == 0) {

                                                if (guardian.getGuardianProfile() != null && guardian.getGuardianProfile().getName() != null && guardian.getGuardianProfile().getName().getFullName() != null) {
                                                    guardian1Name = guardian.getGuardianProfile().getName().getFullName();
                                                }

                                                if (guardian.getInvitedEmailAddress() != null) {
                                                    guardian1Email = guardian.getInvitedEmailAddress();
                                                }

                                            }

                                            if (guardianCount == 1) {

                                                if (guardian.getGuardianProfile() != null && guardian.getGuardianProfile().getName() != null && guardian.getGuardianProfile().getName().getFullName() != null) {
                                                    guardian2Name = guardian.getGuardianProfile().getName().getFullName();
                                                }

                                                if (guardian.getInvitedEmailAddress() != null) {
                                                    guardian2Email = guardian.getInvitedEmailAddress();
                                                }

                                            }

                                            guardianCount++;
                                        }
                                    }
                                }
                                if (!studentFirstName.equals("") || !studentFamilyName.equals("")) {
                                    if (studentCount2 < maxStudents2) {
                                        addStudent(studentFirstName, studentFamilyName, emailAddress, guardian1Name, guardian1Email, guardian2Name, guardian2Email);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // onPostExecute does not read the return value.
            return 0L;
        }

        @Override
        public void onPostExecute(Object result) {

            progressDialog.dismiss();

            // Rebuilds the master-list string from the arrays addStudent extended, wraps the
            // roster string in spaces through Helpers, and commits both together with the profile
            // and per-student writes queued during the import.
            if (studentDataObtained) {

                // The all-students string is " ," followed by first name, last name, student id triples and a
                // final " ", the same padding the split helper expects; entry i fills three slots.
                allStudentsData = " ,";

                for(int i = 0; i < studentCount; i++) {
                    allStudentsData = Helpers.appendTwo(new StringBuilder(), allStudentsData,studentFirstNames[i] + ",");
                    allStudentsData = Helpers.appendTwo(new StringBuilder(), allStudentsData,studentLastNames[i] + ",");
                    allStudentsData = Helpers.appendTwo(new StringBuilder(), allStudentsData,studentIds[i] + ",");
                }

                prefsEditor.putString(Helpers.newBuilderWith("allStudentsList")
                        .append(currentYear).toString(), allStudentsData + " ");
                // addStudent appends to the roster without padding, so the leading and trailing
                // spaces of the stored layout are added here.
                classStudentNames = Helpers.appendTwo(Helpers.newBuilderWith(" "), classStudentNames, " ");

                prefsEditor.putString(Helpers.newBuilderWith("classStudentNames")
                        .append(classId).toString(), classStudentNames);

                prefsEditor.commit();

                // Sorting may save the master list again. buildStudentRows then creates rows for
                // the new slots before filterStudents fills them.
                resetAddButton();
                sortAndSaveStudents();
                buildStudentRows();
                filterStudents(searchField.getText().toString());

            } else {

                showAlertDialog(getString(R.string.Alert),
                        getString(R.string.NoClassroomStudentsAddedYet));

                resetAddButton();
            }
        }
    }
} // END OF THIS CLASS
