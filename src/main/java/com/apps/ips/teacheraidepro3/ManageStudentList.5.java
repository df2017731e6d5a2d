package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.dialogs.CopyStudentListener;
import app.dialogs.DismissListener;
import app.dialogs.ExitListener;
import app.dialogs.PermissionSettingsListener;
import app.dialogs.RemoveStudentListener;
import app.helpers.Helpers;
import b.b.k.AlertDialog;
import b.b.k.AppCompatActivity;
import b.b.k.v;
import b.i.d.ActivityCompat;
import b.i.e.ContextCompat;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.drive.Drive;

import h.a.a.c_2;

public class ManageStudentList extends AppCompatActivity implements c_2 {

    public int classId;
    public String classStudentNames;

    //Widgets (text)
    public TextView classSelectorText;
    public int studentCount2;

    //Cloud services
    public String dropboxToken;
    public DbxClientV2 dbxClient;
    public GoogleAccountCredential driveCredential;
    public Drive driveService;

    //EditText views
    public EditText searchField;

    //Widgets (other)
    public LinearLayout rootLayout;

    //Device dimensions
    public int screenWidth;
    public float density;
    public int deviceWidth;
    public int deviceHeight;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public int visibleClassCount;

    //Linear layouts:
    public LinearLayout tipsOverlay;
    public String deviceType2;
    public int rowPadding;
    public Classroom classroomService;
    public int rowHeight;
    public GoogleAccountCredential classroomCredential;

    //Profiles
    public int currentYear;
    public int currentTerm;
    public int currentClass;

    public String statusMessage;

    //Size limits for the student and period arrays
    public int maxStudents = 2000;
    public int maxPeriods = 20;
    public boolean darkMode = false;
    public int selectedStudent = 0;
    public String[] studentNames = new String[2000];
    public String[] classLastNames = new String[200];
    public String[] classFirstNames = new String[200];
    public String[] classMiddleNames = new String[200];
    public String[] classExtras = new String[200];
    public TextView[] studentNameViews = new TextView[2000];
    public TextView[] classFirstNameViews = new TextView[200];
    public TextView[] classLastNameViews = new TextView[200];
    public TextView[] classMiddleNameViews = new TextView[2000];
    public LinearLayout[] studentRows = new LinearLayout[200];
    public boolean tipsShown = false;
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
    public String[] periodNames;
    public String[] classIds;
    public boolean visibleClassesChanged;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_manage_students, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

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
                    // Storage read permission is needed before importing. Request code 15 is
                    // matched in onRequestPermissionsResult.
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
                        Intent myItem2 = new Intent(this, ImportFromVersion2.class);
                        myItem2.putExtra("scale", density);
                        myItem2.putExtra("deviceType", deviceType2);
                        myItem2.putExtra("currentYearInt", currentYear);
                        myItem2.putExtra("darkMode", darkMode);
                        this.startActivity(myItem2);
                    }
                } else {
                    Intent myItem2 = new Intent(this, ImportFromVersion2.class);
                    myItem2.putExtra("scale", density);
                    myItem2.putExtra("deviceType", deviceType2);
                    myItem2.putExtra("currentYearInt", currentYear);
                    myItem2.putExtra("darkMode", darkMode);
                    this.startActivity(myItem2);
                }
                break;
            case android.R.id.home:
                // The visible-class count is written only when it changed. This is done before
                // finishing so the change is not lost.
                if(visibleClassesChanged){
                    visibleClassesChanged = false;
                    prefsEditor.putInt("visibleClasses", visibleClassCount);
                    prefsEditor.commit();
                }
                finish(); //Return to home
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The version 2 import entry is always hidden, so its handler is reached only if this line
        // changes.
        menu.findItem(R.id.ImportV2).setVisible(false);

        MenuItem item = menu.findItem(R.id.TipsOverlay);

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

        v.E0(requestCode, permissions, grantResults, ManageStudentList.this);

        switch (requestCode) {
            case 15:
                // An empty grantResults array means the request was cancelled, and it is treated
                // as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    Intent myItem2 = new Intent(ManageStudentList.this, ImportFromVersion2.class);
                    myItem2.putExtra("scale", density);
                    myItem2.putExtra("deviceType", deviceType2);
                    myItem2.putExtra("currentYearInt", currentYear);
                    myItem2.putExtra("darkMode", darkMode);
                    ManageStudentList.this.startActivity(myItem2);
                } else {
                    AlertDialog.Builder permissionDeniedDialogBuilder = new AlertDialog.Builder(ManageStudentList.this);
                    // set dialog message
                    permissionDeniedDialogBuilder.setMessage(getString(R.string.ImportV2PermissionDenied))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.AppSettings), new PermissionSettingsListener(ManageStudentList.this))
                            .setNegativeButton(R.string.Exit, new ExitListener(ManageStudentList.this));
                    AlertDialog permissionDeniedAlertDialog = permissionDeniedDialogBuilder.create();

                    // show it
                    permissionDeniedAlertDialog.show();
                }
                break;
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Class key packs year, term and period into one int. For example year 3, term 2,
            // period 5 gives 30000 + 200 + 5 = 30205. It has to match the key built in onStart so
            // both read the same preference entry.
            classId = (currentTerm * 100) + 10000 * currentYear + currentClass;
            String[] periodTemp = Helpers.getPrefSplit("cn", (currentYear * 100) + currentTerm, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
            // Index 0 of the split is a placeholder, so period n is stored at index n + 1. A blank
            // name falls back to "Period n", numbered from 1.
            if (periodTemp[currentClass + 1].equals("")) {
                classSelectorText.setText(getString(R.string.Period) + " " + (currentClass + 1));
            } else {
                classSelectorText.setText(periodTemp[currentClass + 1]);
            }

            classStudentNames = Helpers.appendIntGetString(Helpers.newBuilderWith("classStudentNames"), classId, prefs, " , ");

            //Explode into array
            String[] studentNames = classStudentNames.split(",");

            // Stored format is a leading " " field, then four fields per student (last, first,
            // middle, extra), then a trailing " ". For example " ,Doe,Jane,A,active, " splits into
            // 6 parts, so (6 - 2) / 4 = 1 student. An empty list " , " splits into 1 part, and
            // integer division of -1 by 4 gives 0, so no rows are built.
            studentCount2 = (studentNames.length - 2) / 4;

            // Student i occupies split indexes 4i+1 to 4i+4, skipping the leading placeholder at
            // index 0. The per-class arrays hold 200 entries, so a stored list with more than 200
            // students would overflow them.
            for (int i = 0; i < studentCount2; i++) {
                classLastNames[i] = studentNames[(i*4)+1];
                classFirstNames[i] = studentNames[(i*4)+2];
                classMiddleNames[i] = studentNames[(i*4)+3];
                classExtras[i] = studentNames[(i*4)+4];
            }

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
        // Saves a pending visible-class change here too, because the activity may be destroyed
        // without leaving through the home button.
        if(visibleClassesChanged){
            visibleClassesChanged = false;
            prefsEditor.putInt("visibleClasses", visibleClassCount);
            prefsEditor.commit();
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        //Credentials:
        //!! Important: AccountName must be set BEFORE attempting service object creation.
        classroomCredential.setSelectedAccountName(prefs.getString("classRoomAccountName", null));
        if (classroomCredential.getSelectedAccountName() != null) {
            classroomService = new com.google.api.services.classroom.Classroom.Builder(
                    httpTransport, jsonFactory, classroomCredential)
                    .setApplicationName(getString(R.string.app_name))
                    .build();
        }

        driveCredential.setSelectedAccountName(prefs.getString("driveAccountName", null));
        if (driveCredential.getSelectedAccountName() != null) {
            driveService = new Drive.Builder(
                    httpTransport, jsonFactory, driveCredential)
                    .setApplicationName(getString(R.string.app_name))
                    .build();
        }

        //Set up DropboxToken
        dropboxToken = prefs.getString("dropboxToken", null);
        // A Dropbox client is created only when a token has been saved.
        if (dropboxToken != null) {
            DbxRequestConfig config = new DbxRequestConfig("TeacherAidePro3");
            dbxClient = new DbxClientV2(config, dropboxToken);
        }

        // The tips overlay is shown automatically once. The flag is cleared right away so later
        // starts skip it.
        boolean showTips = prefs.getBoolean("addStudentsToClassTips", true);
        if (showTips) {
            showTipsOverlay();
            prefsEditor.putBoolean("addStudentsToClassTips", false);
            prefsEditor.commit();
        }

        //Reload ClassSelector
        currentClass = prefs.getInt("currentPeriod", 0);

        // Same year, term and period packing as in onRestoreInstanceState. Student lists are saved
        // under "classStudentNames" plus this number.
        classId = Helpers.multiplyAndAdd(currentTerm, 100, 10000 * currentYear, currentClass);

        // The default value is one placeholder followed by enough empty fields that periods with
        // no saved name split to "" and show "Period n".
        String[] periodTemp = Helpers.getPrefSplit("cn", (currentYear * 100) + currentTerm, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        for (int i = 0; i < maxPeriods; i++) {
            // The length is checked here because a stored string can hold fewer fields than
            // maxPeriods. Missing periods get the default name rather than an index error.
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

        // Classroom ids follow the same placeholder-at-index-0 layout as the period names. A
        // missing entry becomes "" so that every slot up to maxPeriods is filled.
        String[] classroomIdsTemp = Helpers.getPrefSplit("classClassroomIds", (currentYear * 100) + currentTerm, prefs, " ,,,,,,,,,,,,,,,,,,,,, ", ",");
        for (int i = 0; i < maxPeriods; i++) {
            if (classroomIdsTemp.length > i + 1) {
                classIds[i] = classroomIdsTemp[i+1];
            } else {
                classIds[i] = "";
            }
        }

        // "*!" is the stored form of a comma inside a period name. The comma is the field
        // separator, so it is put back only for display.
        classSelectorText.setText(periodNames[currentClass].replace("*!", ","));

        // Order matters here. The lists are loaded first, rows are built from them, then they are
        // sorted and saved, the search filter is applied, and finally colors are set on the rows
        // that now exist.
        loadStudentLists();
        buildStudentRows();
        sortAndSaveStudents();
        filterStudents(searchField.getText().toString());

        updateRowColors();

    }

    public void showStudentMenu(final View v, final int pos) {
        PopupMenu popupMenu = new PopupMenu(ManageStudentList.this, v);

        // Item ids equal the array positions. The click handler dispatches on ids 0 to 3, and
        // index 2 is filled with the active or inactive label below.
        String[] menuItems = {getString(R.string.EditStudentInfo), getString(R.string.CopyToAnotherClass), "", getString(R.string.Remove)};

        if (classExtras[pos].equals("active")) {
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
                    Intent myItem2 = new Intent(ManageStudentList.this, EditStudent.class);
                    myItem2.putExtra("scale", density);
                    myItem2.putExtra("deviceType", deviceType2);
                    myItem2.putExtra("currentYear", currentYear);
                    myItem2.putExtra("currentTerm", currentTerm);
                    myItem2.putExtra("currentClass", currentClass);
                    myItem2.putExtra("newStudent", false);
                    myItem2.putExtra("darkMode", darkMode);
                    myItem2.putExtra("loadNameString", classLastNames[pos] + classFirstNames[pos] + classMiddleNames[pos]);
                    ManageStudentList.this.startActivity(myItem2);
                }

                if (menuItem.getItemId() == 1) {

                    //list the periods excluding the current one
                    int periodIterator = 0;
                    // Both arrays have room for every visible class except the current one. This
                    // assumes currentClass is below visibleClassCount. With only one visible class
                    // they are empty.
                    final String[] classNames = new String[visibleClassCount-1];
                    final int[] classKeys = new int[visibleClassCount-1];

                    for (int i = 0; i < visibleClassCount; i++) {
                        if (i != currentClass) {
                            classKeys[periodIterator] = i;
                            // classKeys maps each dialog row back to its real period index,
                            // because the current period is skipped and the rows are shifted.
                            if (!periodNames[i].equals("")) {
                                classNames[periodIterator] = periodNames[i].replace("*!", ",");
                            } else {
                                classNames[periodIterator] = getString(R.string.Period) + " " + (i + 1);
                            }
                            periodIterator += 1;
                        }
                    }

                    AlertDialog.Builder whichClassDialogBuilder = new AlertDialog.Builder(ManageStudentList.this);

                    whichClassDialogBuilder.setTitle(getString(R.string.Copy) + " " + classLastNames[pos] + " " + classFirstNames[pos] + " " + getString(R.string.To));
                    // The selected row index is looked up in classKeys to find the target period.
                    whichClassDialogBuilder.setItems(classNames, new CopyStudentListener(ManageStudentList.this, classKeys, pos));
                    AlertDialog whichClassAlertDialog = whichClassDialogBuilder.create();
                    whichClassAlertDialog.show();
                }

                if (menuItem.getItemId() == 2) {
                    // Toggles the flag between "active" and "inactive". Anything other than
                    // "active" is treated as inactive and becomes active.
                    if (classExtras[pos].equals("active")) {
                        classExtras[pos] = "inactive";
                        classFirstNameViews[pos].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.UAColor));
                        classLastNameViews[pos].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.UAColor));
                        classMiddleNameViews[pos].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.UAColor));
                    } else {
                        classExtras[pos] = "active";
                        classFirstNameViews[pos].setTextColor(Color.rgb(30,30,30));
                        classLastNameViews[pos].setTextColor(Color.rgb(30,30,30));
                        classMiddleNameViews[pos].setTextColor(Color.rgb(30,30,30));
                    }

                    //Rebuild and save the student list of this class
                    String sortedStudentString = " ,";
                    for (int i = 0; i < studentCount2; i++) {
                        sortedStudentString = Helpers.appendTwo(Helpers.newBuilderWith(Helpers.appendTwo(Helpers.newBuilderWith(Helpers.appendTwo(Helpers.newBuilderWith(Helpers.appendTwo(Helpers.newBuilderWith(sortedStudentString), classLastNames[i], ",")), classFirstNames[i], ",")), classMiddleNames[i], ",")), classExtras[i], ",");
                    }
                    sortedStudentString = Helpers.concatStrings(sortedStudentString, " ");
                    // Written under the key for the current class. Committing persists the toggle
                    // immediately.
                    Helpers.appendAndPutString(Helpers.newBuilderWith("classStudentNames"), classId, prefsEditor, sortedStudentString);
                    prefsEditor.commit();

                }

                if (menuItem.getItemId() == 3) {
                    AlertDialog.Builder removeStudentDialogBuilder = new AlertDialog.Builder(ManageStudentList.this);
                    removeStudentDialogBuilder.setTitle(getString(R.string.Remove) + " " + classLastNames[pos] + " " + classFirstNames[pos])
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

    public void updateRowColors() {
        for (int i = 0; i < studentCount2; i++) {
            // Active students get off-white or off-black text depending on the theme. Inactive
            // students always use the alert color.
            if (classExtras[i].equals("active")) {
                if (darkMode) {
                    classLastNameViews[i].setTextColor(Color.rgb(240, 240, 240));  //Off-white
                    classFirstNameViews[i].setTextColor(Color.rgb(240, 240, 240));  //Off-white
                    classMiddleNameViews[i].setTextColor(Color.rgb(210, 210, 210));  //Grey
                } else {
                    classLastNameViews[i].setTextColor(Color.rgb(60, 60, 60));  //Off-black
                    classFirstNameViews[i].setTextColor(Color.rgb(60, 60, 60));  //Off-black
                    classMiddleNameViews[i].setTextColor(Color.rgb(100,100,100));  //Grey
                }
            } else {
                classFirstNameViews[i].setTextColor(ContextCompat.getColor(this, R.color.UAColor));
                classLastNameViews[i].setTextColor(ContextCompat.getColor(this, R.color.UAColor));
                classMiddleNameViews[i].setTextColor(ContextCompat.getColor(this, R.color.UAColor));
            }
        }
    }
}
