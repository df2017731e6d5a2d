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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import app.helpers.Helpers;
import b.b.k.v;
import com.dropbox.core.v2.DbxClientV2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.drive.Drive;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import java.text.Collator;

public class ManageStudentList extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    public static final String[] SCOPES_CLASSROOM = {
            "https://www.googleapis.com/auth/classroom.rosters.readonly",
            "https://www.googleapis.com/auth/classroom.courses.readonly",
            "https://www.googleapis.com/auth/classroom.profile.emails",
            "https://www.googleapis.com/auth/classroom.profile.photos",
            "https://www.googleapis.com/auth/classroom.student-submissions.students.readonly",
            "https://www.googleapis.com/auth/classroom.coursework.me.readonly",
            "https://www.googleapis.com/auth/classroom.guardianlinks.students.readonly"
    };
    public static final String[] SCOPES_DRIVE = {"https://www.googleapis.com/auth/drive"};
    public int studentCount;
    public String assignmentComment;
    public int fileCount;
    public TextView statusView;
    public String screenSize;
    public TextView allCountView;
    public TextView classCountView;
    public FloatingActionButton addStudentButton;
    public FloatingActionButton addButton;
    public FloatingActionButton cancelButton;
    public int studentCount2;
    public Animation miniFab1OpenAnim;
    public Animation miniFab1CloseAnim;
    public Animation miniFab2OpenAnim;
    public Animation miniFab2CloseAnim;
    public String market;
    public String dropboxAccessToken;
    public DbxClientV2 dropboxClient;
    public GoogleAccountCredential driveCredential;
    public Drive driveService;
    public int selectedFileIndex;
    public int pendingCount;
    public LinearLayout classListLayout;
    public LinearLayout allStudentsContainer;
    public EditText searchField;
    public LinearLayout importResultsLayout;
    public int paddingUnit;
    public TypedValue selectableBackground;
    public float density;
    public TextView emptyView;
    public TextView importSheetsLabel;
    public SeekBar textSizeSeekBar;
    public TextView newStudentLabel;
    public TextView importClassroomLabel;
    public int labelTextSize;
    public TextView resultsHeaderView;
    public LinearLayout classSelectorContainer;
    public LinearLayout importClassroomRow;
    public LinearLayout bottomLayout;
    public LinearLayout bottomPanel;
    public int firstStudentRow;
    public LinearLayout importSheetsContainer;
    public int currentPosition;
    public LinearLayout dimPanel;
    public SharedPreferences prefs;
    public int matchCount;
    public SharedPreferences.Editor prefsEditor;
    public String classStudentNames;
    public int currentClass;
    public LinearLayout tipsOverlay;
    public String deviceType;
    public int screenWidth;
    public Classroom classroomService;
    public int screenHeight;
    public GoogleAccountCredential classroomCredential;
    public int screenWidthDp;
    public int currentYear;
    public int currentTerm;
    public int courseCount;
    public int classId;
    public String allStudentsData;
    public int loadIndex;
    public String assessmentData;
    public String attendanceData;
    public String attendanceComment;
    public int maxStudents = 2000;
    public int maxStudents2 = 200;
    public int maxPeriods = 20;
    public boolean darkMode = false;
    public int selectedIndex = 0;

    // ALL STUDENTS DATA
    public String[] studentIds = new String[2000];
    public String[] studentLastNames = new String[2000];
    public String[] studentEmails = new String[2000];
    public String[] studentExtras = new String[2000];

    // CLASS STUDENT DATA
    public String[] classStudentIds = new String[200];
    public String[] classLastNames = new String[200];
    public String[] classEmails = new String[200];
    public String[] classExtras = new String[200];

    // ROW VIEWS — ALL STUDENTS
    public LinearLayout[] allRowLayouts = new LinearLayout[2000];
    public LinearLayout[] allInfoLayouts = new LinearLayout[2000];
    public TextView[] allFirstNameViews = new TextView[2000];
    public TextView[] allLastNameViews = new TextView[2000];
    public TextView[] allMiddleNameViews = new TextView[2000];
    public ImageView[] allDeleteButtons = new ImageView[2000];
    public ImageView[] allArrowButtons = new ImageView[2000];

    // ROW VIEWS — CLASS STUDENTS
    public LinearLayout[] classInfoLayouts = new LinearLayout[2000];
    public TextView[] classFirstNameViews = new TextView[200];
    public TextView[] classLastNameViews = new TextView[200];
    public TextView[] classMiddleNameViews = new TextView[2000];
    public ImageView[] classMenuButtons = new ImageView[200];
    public LinearLayout[] classRowLayouts = new LinearLayout[200];

    public boolean editing = false;
    public boolean tipsShown = false;
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
    public String[] courseNames = new String[100];
    public String[] courseIds = new String[100];
    public String[] periodNames;
    public String[] classIds;

    // CLASSROOM COURSE LIST
    public String[] classroomOwnerList;
    public String[] classroomRoleList;
    public String[] classroomStateList;
    public boolean deleteConfirm;
    public String[] termNames;

    /**
     * Array sizes follow maxPeriods, so periodNames and classIds always have 20 slots. The course
     * lists are capped at 100.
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

    @AfterPermissionGranted(1003)
    private void chooseAccount() {
        // Needs GET_ACCOUNTS before using the credential. If it is missing, permission is
        // requested with code 1003, and the annotation runs this method again once it is granted.
        if (v.g0(this, "android.permission.GET_ACCOUNTS")) {
            // A saved account name is reused without showing the chooser. Otherwise the picker
            // result comes back with request code 1000.
            String accountName = getPreferences(MODE_PRIVATE).getString("classRoomAccountName", null);
            if (accountName != null) {
                classroomCredential.setSelectedAccountName(accountName);
            } else {
                startActivityForResult(classroomCredential.newChooseAccountIntent(), 1000);
            }
        } else {
            v.K0(this, getString(R.string.ClassroomAccessRequest), 1003,
                    "android.permission.GET_ACCOUNTS");
        }
    }

    public static boolean isNetworkAvailable(ManageStudentList activity) {
        // Reports false when there is no active network as well as when the active one is not
        // connected.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService("connectivity"))
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void showToast(ManageStudentList activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Collapses the expanded add menu. It clears the dim overlay's click capture and restores the
     * add icon colours for the current theme.
     */
    public void resetAddButton() {
        editing = false;
        dimPanel.setClickable(false);
        dimPanel.setBackgroundColor(Color.TRANSPARENT);
        Drawable drawable = getDrawable(R.drawable.vector_add);
        if (darkMode) {
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            addStudentButton.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(70, 70, 70)));
        } else {
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.fabRed), PorterDuff.Mode.MULTIPLY);
            addStudentButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        }
        addStudentButton.setImageDrawable(drawable);
        newStudentLabel.setVisibility(View.GONE);
        importSheetsContainer.startAnimation(miniFab1CloseAnim);
        bottomLayout.setClickable(false);
        // The Classroom import row and its animation are only touched when Play Services is
        // available.
        if (checkGooglePlayServices()) {
            importClassroomRow.setClickable(false);
            bottomPanel.startAnimation(miniFab2CloseAnim);
        }
    }

    public void saveClassroomIds() {
        // Builds a key from year and term, for example year 2 and term 3 give 203. This only stays
        // unique while currentTerm is below 100.
        int termKey = (currentYear * 100) + currentTerm;
        String concatIds = " ,";
        int i;
        // All maxPeriods slots are written, including ones that were never set, so each saved
        // record always has the same number of fields.
        for (i = 0; i < maxPeriods; i++) {
            concatIds = concatIds + classIds[i] + ",";
        }

        concatIds = Helpers.concat(concatIds, " ");
        Helpers.putIndexed("classClassroomIds", termKey, prefsEditor, concatIds);
        prefsEditor.commit();
    }

    public void showAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Helpers.setupDialog(builder, title, message, true)
                .setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Adds a full-screen overlay on top of the content. Tapping it hides the overlay but leaves it
     * in the view tree.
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
        int tipPadding = (int) (density * 10.0f);
        TextView tipsView = new TextView(this);
        tipsView.setTextColor(Color.WHITE);
        String tips;
        if (market.equals("Amazon")) tips = getString(R.string.AddStudentsToClassTipsAmazon);
        else tips = getString(R.string.AddStudentsToClassTips);
        tipsView.setText(tips);
        // In portrait the text gets top padding under the header. In landscape the side padding is
        // a fifth of the screen width on each side, which keeps lines shorter.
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

    public void sortAndSaveStudents() {
        int i;
        String temp;
        boolean orderChanged = false;
        Collator fieldOrder = Collator.getInstance();
        boolean isSorted;
        // BUBBLE SORT BY LAST NAME
        do {
            isSorted = true;
            // Bubble sort over only the first studentCount entries. The loop repeats until a full
            // pass makes no swap, so an already sorted list costs one pass. With zero or one
            // student the inner loop never runs.
            for (i = 0; i < studentCount - 1; i++) {
                // Compares with the default-locale Collator, so the order follows local
                // alphabetical rules rather than raw char codes. A null last name inside the first
                // studentCount entries makes this compare throw.
                if (fieldOrder.compare(studentLastNames[i], studentLastNames[i + 1]) > 0) {
                    // Only the ids, last names and emails are swapped. studentExtras is not moved,
                    // so it no longer lines up with the other three arrays once any swap happens.
                    temp = studentIds[i + 1];
                    studentIds[i + 1] = studentIds[i];
                    studentIds[i] = temp;
                    temp = studentLastNames[i + 1];
                    studentLastNames[i + 1] = studentLastNames[i];
                    studentLastNames[i] = temp;
                    temp = studentEmails[i + 1];
                    studentEmails[i + 1] = studentEmails[i];
                    studentEmails[i] = temp;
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
                // such group by the id field.
                if (studentLastNames[i].equals(studentLastNames[i + 1])) {
                    if (fieldOrder.compare(studentIds[i], studentIds[i + 1]) > 0) {
                        // SWAP THE FIELDS
                        temp = studentIds[i + 1];
                        studentIds[i + 1] = studentIds[i];
                        studentIds[i] = temp;
                        temp = studentLastNames[i + 1];
                        studentLastNames[i + 1] = studentLastNames[i];
                        studentLastNames[i] = temp;
                        temp = studentEmails[i + 1];
                        studentEmails[i + 1] = studentEmails[i];
                        studentEmails[i] = temp;
                        //indicate that sorting occurred
                        orderChanged = true;
                        isSorted = false;
                    }
                }
            }
        } while (!isSorted);

        // SAVE ONLY WHEN THE ORDER CHANGED
        if (orderChanged) {
            // The saved string starts with " ," and each student adds three comma-terminated
            // fields. For example, one student with fields a, b, c gives " ,a,b,c," before the
            // trailing piece is added.
            String allStudentsIds = " ,";
            for (i = 0; i < studentCount; i++) {
                allStudentsIds = allStudentsIds + studentIds[i] + "," +
                        studentLastNames[i] + "," + studentEmails[i] + ",";
            }
            allStudentsIds = Helpers.concat(allStudentsIds, " ");

            allStudentsData = allStudentsIds;
            // The list is stored under a key built from "allStudentsList" and currentYear, so each
            // year keeps its own list.
            Helpers.appendAndPut(Helpers.builderOf("allStudentsList"), currentYear, prefsEditor, allStudentsIds);
            prefsEditor.commit();
        }
    }

    public void buildStudentRows() {
        int nameWidth;

        // The name width comes from screen width buckets in dp. For example, a 1080 px wide screen
        // at density 3 is 360 dp, which gives 1080/2 − 120 = 420 px.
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

                classMiddleNameViews[k] = new TextView(this);
                classMiddleNameViews[k].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize - 4);
                classMiddleNameViews[k].setWidth(nameWidth);
                classMiddleNameViews[k].setPadding((4 * paddingUnit), 0, paddingUnit, paddingUnit);

                classInfoLayouts[k].addView(classLastNameViews[k]);
                classInfoLayouts[k].addView(classFirstNameViews[k]);
                classInfoLayouts[k].addView(classMiddleNameViews[k]);

                // MENU BUTTON
                classMenuButtons[k] = new ImageView(this);
                classMenuButtons[k].setImageResource(R.drawable.vector_more_vert);
                classMenuButtons[k].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
                classMenuButtons[k].setBackgroundResource(selectableBackground.resourceId);

                if (darkMode) {
                    classMenuButtons[k].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
                } else classMenuButtons[k].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);

                // The index is copied into a final local so that each listener keeps its own row
                // index and not the loop variable.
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

        // The all-students row holds two icons (delete and arrow) instead of one, so 70 dp is
        // taken off instead of 40.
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

                allMiddleNameViews[k] = new TextView(this);
                allMiddleNameViews[k].setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelTextSize - 4);
                allMiddleNameViews[k].setPadding((4 * paddingUnit), 0, paddingUnit, paddingUnit);
                allMiddleNameViews[k].setWidth(nameWidth);
                allMiddleNameViews[k].setSingleLine(true);

                allInfoLayouts[k].addView(allLastNameViews[k]);
                allInfoLayouts[k].addView(allFirstNameViews[k]);
                allInfoLayouts[k].addView(allMiddleNameViews[k]);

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
                        // A student is added to the class only while the class is under
                        // maxStudents2 (200), the length of the class arrays. Otherwise a warning
                        // dialog is shown.
                        if (studentCount2 < maxStudents2) {
                            saveStudentToClass(captureIndex);
                        } else showAlertDialog(getString(R.string.Alert), getString(R.string.MaxStudentsWarning));
                    }
                });

                allRowLayouts[k].addView(allDeleteButtons[k]);
                allRowLayouts[k].addView(allInfoLayouts[k]);
                allRowLayouts[k].addView(allArrowButtons[k]);

            }
            firstStudentRow = studentCount;
        }
    }
} // END OF THIS CLASS
