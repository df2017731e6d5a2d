package com.apps.ips.teacheraidepro3;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import b.b.k.k;
import b.i.e.a_2;

import app.dialogs.ExportStudentListClickListener;
import app.dialogs.CancelMasterListExportClickListener;
import app.dialogs.RemoveStudentsClickListener;
import app.dialogs.CancelRemoveStudentsClickListener;
import app.dialogs.ImportOptionOneClickListener;
import app.dialogs.StudentListItemClickListener;
import app.dialogs.StudentListDismissListener;
import app.dialogs.StudentListSheetClickListener;
import app.dialogs.StudentListCloudListener;
import app.dialogs.DismissSheetListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.classroom.Classroom;

import h.a.a.c_2;
import java.io.File;

/**
 * Screen for the master student list of the current year, with import, export and remove actions
 * offered as bottom sheets, and for adding master students to the current class.
 */
public class ManageStudentList extends k implements c_2 {

    public boolean darkMode = false;
    public int selectedIndex = 0;

    public EditText searchField;

    //screen scale, passed on to other activities
    public float density;

    public int currentYear;
    public int currentTerm;
    public int currentClass;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public int studentCount;
    /**
     * Master list capacity is 2000, matching maxStudents; the class arrays below hold 200,
     * matching maxStudents2.
     */
    public String[] studentIds = new String[2000];
    public String[] studentLastNames = new String[2000];
    public String[] studentEmails = new String[2000];
    public String[] studentExtras = new String[2000];

    public TextView[] rowViews = new TextView[200];
    //number of students in the class
    public int studentCount2;
    public String[] classLastNames = new String[200];
    public String[] classFirstNames = new String[200];
    public String[] classMiddleNames = new String[200];
    public String[] classExtras = new String[200];

    public String classStudentNames;

    public int classId;
    public int firstStudentRow;
    public int paddingUnit;

    public TextView countText;

    public int maxStudents = 2000;
    public int maxStudents2 = 200;

    public int screenWidth2;
    public String deviceType2;

    //Google drive/classroom variables
    public GoogleAccountCredential driveCredential;
    public GoogleAccountCredential classroomCredential;
    public final HttpTransport httpTransport = new NetHttpTransport();
    public final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

    public boolean visibleClassesChanged;

    //Classroom service:
    public Classroom classroomService;
    public int visibleClassCount;


    public int pendingCount;

    //drop box global variables:
    public String dropboxAccessToken;


    public void masterListOptionsPopup(View view)
    {

        final PopupMenu popupMenu = new PopupMenu(this, view);

        final String[] optionStrings = {getString(R.string.ImportOptions), getString(R.string.ExportOptions), getString(R.string.RemoveNamesNotInClass)};

        for(int i = 0; i < optionStrings.length; i++)
        {
            popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, optionStrings[i]);
        }

        //color the last item
        MenuItem textItem = (MenuItem)popupMenu.getMenu().getItem(optionStrings.length-1);
        SpannableString spannableString = new SpannableString(optionStrings[optionStrings.length-1]);
        spannableString.setSpan(new ForegroundColorSpan(a_2.b(this, R.color.UAColor)), 0, spannableString.length(), 0);
        textItem.setTitle(spannableString);


        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {


                // The item ids are the indexes of optionStrings, so reordering that array changes
                // which sheet each entry opens.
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
                    // The default year list has a blank first entry, so index 1 to 3 hold the
                    // three year names and index 0 is never a real year.
                    String[] yearStrings = prefs.getString("yearNames"," ," + context.getString(R.string.Year) + " 1," + context.getString(R.string.Year) + " 2," + context.getString(R.string.Year) + " 3,").split(",");

                    int listNum1 = 0;
                    int listNum2 = 0;
                    // Picks the two years other than currentYear; the listNum values are the ones
                    // passed to the import listeners. For currentYear 1 listNum1 stays 0, and any
                    // value above 1 is treated like year 2.
                    switch(context.currentYear)
                    {
                        case 0:
                            listNum1 = 1;
                            listNum2 = 2;
                            year = yearStrings[2];
                            term = yearStrings[3];
                            break;
                        case 1:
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
                    if(context.darkMode)option.setTextColor(a_2.b(context, R.color.ToolBarColorDark));
                    option.setOnClickListener(new ImportOptionOneClickListener(context, listNum1, mBottomSheetDialog));


                    linearLayout = (LinearLayout) sheetView.findViewById(R.id.ll2);
                    linearLayout.setVisibility(View.VISIBLE);

                    option = (TextView) sheetView.findViewById(R.id.tvOption2);
                    option.setText(context.getString(R.string.Import) + " " + term + " " + context.getString(R.string.List));
                    if(context.darkMode)option.setTextColor(a_2.b(context, R.color.ToolBarColorDark));
                    option.setOnClickListener(new StudentListItemClickListener(context, listNum2, mBottomSheetDialog));

                    linearLayout = (LinearLayout) sheetView.findViewById(R.id.ll3);
                    linearLayout.setVisibility(View.VISIBLE);

                    option = (TextView) sheetView.findViewById(R.id.tvOption3);
                    if(context.darkMode)option.setTextColor(a_2.b(context, R.color.ToolBarColorDark));
                    // Drive takes priority over Dropbox when both are linked; the third option
                    // only offers to enable cloud options when neither is.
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


                    // On wide screens the sheet is capped at 500 dp, converted to pixels with the
                    // screen density, for example 1000 px at density 2.0; the window exists only
                    // after show(), so this must follow it.
                    if(context.screenWidth2 > 500)
                    {
                        int dimension = (int) (context.density * 500);
                        mBottomSheetDialog.getWindow().setLayout(dimension, ViewGroup.LayoutParams.MATCH_PARENT);
                    }

                }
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
                    if(context.darkMode)option.setTextColor(a_2.b(context, R.color.ToolBarColorDark));
                    option.setOnClickListener(new ExportStudentListClickListener(context, mBottomSheetDialog));

                    cancel = (TextView) sheetView.findViewById(R.id.tvCancel);
                    cancel.setText(context.getString(R.string.Cancel));
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setTypeface(null, Typeface.BOLD);
                    cancel.setOnClickListener(new CancelMasterListExportClickListener(context,mBottomSheetDialog));

                    mBottomSheetDialog.show();

                    if(context.screenWidth2 > 500)
                    {
                        int dimension = (int) (context.density * 500);
                        mBottomSheetDialog.getWindow().setLayout(dimension, ViewGroup.LayoutParams.MATCH_PARENT);
                    }


                }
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
                    if(context.darkMode)option.setTextColor(a_2.b(context, R.color.ToolBarColorDark));
                    option.setOnClickListener(new RemoveStudentsClickListener(context,mBottomSheetDialog));

                    cancel = (TextView) sheetView.findViewById(R.id.tvCancel);
                    cancel.setText(context.getString(R.string.Cancel));
                    cancel.setVisibility(View.VISIBLE);
                    cancel.setTypeface(null, Typeface.BOLD);
                    cancel.setOnClickListener(new CancelRemoveStudentsClickListener(context,mBottomSheetDialog));

                    mBottomSheetDialog.show();

                    if(context.screenWidth2 > 500)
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

    public void addNewStudent()
    {

        resetAddButton();

        File mediaStorage;
        // Any leftover temporary photo is deleted before opening the editor, so a new student
        // never starts with a picture from an earlier edit.
        mediaStorage = new File(getExternalFilesDir(null).toString() + "/Photos/"+"TempPhoto"+".jpg");
        if(mediaStorage.exists())mediaStorage.delete();

        //Go to edit student activity:
        if(studentCount2 < maxStudents2)
        {

            Intent intent =  new Intent(ManageStudentList.this, EditStudent.class);
            intent.putExtra("scale", density);
            intent.putExtra("deviceType", deviceType2);
            intent.putExtra("currentYear", currentYear);
            intent.putExtra("currentTerm", currentTerm);
            intent.putExtra("currentClass", currentClass);
            intent.putExtra("newStudent", true);
            // An empty name string together with newStudent true tells the editor to start from a
            // blank record.
            intent.putExtra("loadNameString", "");
            intent.putExtra("darkMode", darkMode);
            startActivity(intent);

        }
        else
        {
            Toast.makeText(ManageStudentList.this, getString(R.string.MaxStudentsWarning), Toast.LENGTH_LONG).show();
        }

    }

    public void saveStudentToClass(int studentNum)
    {

        //Add class data:
        classStudentNames = classStudentNames.trim();
        // The class roster is one comma-separated string padded with a single space at each end;
        // trimming first keeps the padding from piling up, and the student's extra field is
        // prepended directly to the new "active," entry.
        classStudentNames=classStudentNames+studentExtras[studentNum]+"active,";
        // Re-pad with one leading and one trailing space so the stored value has the same shape as
        // the one read back for this class.
        classStudentNames= " "+classStudentNames+" ";
        prefsEditor.putString("classStudentNames"+classId, classStudentNames);
        // The class arrays are filled by slot studentCount2 from the master arrays at studentNum,
        // so the mapping is id to classLastNames, last name to classFirstNames and email to
        // classMiddleNames; the increment below must follow these writes.
        classLastNames[studentCount2] = studentIds[studentNum];
        classFirstNames[studentCount2] = studentLastNames[studentNum];
        classMiddleNames[studentCount2] = studentEmails[studentNum];
        classExtras[studentCount2] = "active";
        studentCount2++;

        // Both lists are stored with a blank entry at each end, so the default " , " splits into
        // one blank element and an empty list has length 1; the loops below run length minus 2
        // times, which is zero for that default.
        String[] dateList = prefs.getString("date"+classId," , ").split(",");
        String [] assignmentList = prefs.getString("title"+classId," , ").split(",");
        String attendance = " ,";
        String assignment = " ,";
        String attendance2 = " ,";
        String assignment2 = " ,";
        // One "E," per stored date, so the new student's attendance lines up with the existing
        // columns; with dates " ,a,b, " the split gives 4 parts and the result is " ,E,E, ".
        for(int i = 0; i < dateList.length-2; i++)
        {
            attendance = attendance+"E,";
            attendance2 = attendance2+",";
        }
        attendance=attendance+" ";
        attendance2 = attendance2+" ";
        // Every existing assignment is marked EXEMPT for the late-added student, one entry per
        // stored title, using the same length minus 2 count as the attendance loop.
        for(int i = 0; i < assignmentList.length-2; i++)
        {
            assignment = assignment + "EXEMPT,";
            assignment2 = assignment2 + ",";
        }
        assignment=assignment+" ";
        assignment2 = assignment2 + " ";

        // Per-student keys join the class id with id, last name and email, so two students with
        // all three equal in this class would share the same stored rows.
        prefsEditor.putString("attendance"+classId+studentIds[studentNum]+studentLastNames[studentNum]+studentEmails[studentNum], attendance);
        prefsEditor.putString("as"+classId+studentIds[studentNum]+studentLastNames[studentNum]+studentEmails[studentNum] , assignment);
        prefsEditor.putString("attendanceCom"+classId+studentIds[studentNum]+studentLastNames[studentNum]+studentEmails[studentNum], attendance2);
        prefsEditor.putString("assignmentCom"+classId+studentIds[studentNum]+studentLastNames[studentNum]+studentEmails[studentNum], assignment2);

        // commit writes synchronously, so the values are on disk before the rows are rebuilt from
        // them.
        prefsEditor.commit();

        // Rebuild the rows, then reapply the current search text and row colors, since rebuilding
        // shows every student.
        buildStudentRows();
        //re-filter:
        filterStudents(searchField.getText().toString());

        updateRowColors();

    }

    //handle returns
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1000 is the account picker; the result is ignored unless it is OK and carries
        // extras.
        if(requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null)
        {
            String account = data.getStringExtra( AccountManager.KEY_ACCOUNT_NAME);
            if (account != null) {

                //set class credential
                classroomCredential.setSelectedAccountName(account);
                // The chosen account is stored so it can be restored on later launches; the
                // Classroom service is then rebuilt with the new credential before the link task
                // runs.
                prefsEditor.putString("classRoomAccountName", account);
                prefsEditor.commit();

                classroomService = new com.google.api.services.classroom.Classroom.Builder(httpTransport, jsonFactory, classroomCredential)
                        .setApplicationName(getString(R.string.app_name))
                        .build();

                new ClassroomLinkTask().execute(new String[]{"hi", null, null});

            }
        }

    }


    //Upon pressing the back button, save the visible classes count if it changed, then close:
    @Override
    public void onBackPressed()
    {
        // The visible class count is saved only when it changed, and the flag is cleared so it is
        // not written again.
        if(visibleClassesChanged)
        {
            visibleClassesChanged = false;
            prefsEditor.putInt("visibleClasses",visibleClassCount);
            prefsEditor.commit();
        }
        finish();
    }


}
