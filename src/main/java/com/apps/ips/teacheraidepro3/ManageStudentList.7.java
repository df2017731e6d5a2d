package com.apps.ips.teacheraidepro3;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import app.dialogs.ErrorMessageRunnable;
import app.dialogs.ManageStudentListErrorDialog;
import app.dialogs.StudentListChoiceListener;
import app.dialogs.StudentListSortListener;
import pub.devrel.easypermissions.EasyPermissions;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.ListCoursesResponse;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

public class ManageStudentList extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    public int currentYear;
    public boolean darkMode = false;
    public int pendingCount = 0;
    public int classId;

    public String allStudentsData;
    public String classStudentNames;

    public String[] termNames;
    /**
     * Fixed capacity: a stored list with more than 2000 students overflows these arrays in
     * loadStudentLists.
     */
    public String[] studentIds = new String[2000];
    public String[] studentLastNames = new String[2000];
    public String[] studentEmails = new String[2000];
    public String[] studentExtras = new String[2000];
    public int studentCount;
    public int studentCount2;
    /**
     * Fixed capacity of 200 per class; more stored entries overflow these arrays.
     */
    public String[] classLastNames = new String[200];
    public String[] classFirstNames = new String[200];
    public String[] classMiddleNames = new String[200];
    public String[] classExtras = new String[200];
    public TextView[] textViewsB = new TextView[200];

    public EditText searchField;
    public LinearLayout linearLayout;
    public Drive driveService;
    public Classroom classroomService;
    public DbxClientV2 dropboxClient;
    private static final int RC_AUTHORIZE_CLASSROOM = 1001;
    public int paddingUnit;
    public int currentPeriod;
    public int selectedFileIndex;
    public int fileCount;
    public int currentPosition;
    public String[] classroomStateList;
    public String[] classroomOwnerList;
    public String[] classroomRoleList;
    public SeekBar seekBar;
    public TextView newStudentLabel;
    public TextView countText;
    public LinearLayout bottomLayout;
    public TextView emptyView;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public void loadStudentLists() {
        allStudentsData = prefs.getString("allStudentsList" + currentYear, " , ");
        String[] allStudentsArray = allStudentsData.split(",");
        // The stored list is a space, then "id,lastName,email," per student, then a trailing
        // space, so split yields a leading and trailing filler field around groups of three.
        // Example: " a,b,c,d,e,f, " splits into 8 fields, giving (8-2)/3 = 2 students. The default
        // " , " gives 0.
        studentCount = (allStudentsArray.length - 2) / 3;
        // Entries start at index 1 because index 0 is the leading filler field.
        for (int i = 0; i < studentCount; i++) {
            studentIds[i] = allStudentsArray[i * 3 + 1];
            studentLastNames[i] = allStudentsArray[i * 3 + 2];
            studentEmails[i] = allStudentsArray[i * 3 + 3];
        }
        classStudentNames = prefs.getString("classStudentNames" + classId," , ");
        String [] classStudentArray = classStudentNames.split(",");
        // Same layout as the master list but with four fields per student. Example: " L,F,M,X, "
        // splits into 6 fields, giving (6-2)/4 = 1 student.
        studentCount2 = (classStudentArray.length - 2)/4;
        for(int i=0;i<studentCount2;i++){
            classLastNames[i] = classStudentArray[i*4 + 1];
            classFirstNames[i] = classStudentArray[i*4 + 2];
            classMiddleNames[i] = classStudentArray[i*4 + 3];
            classExtras[i] = classStudentArray[i*4 + 4];
        }
    }
    /**
     * Recomputes both counts from preferences without touching the name arrays, so the arrays may
     * hold stale entries past the new counts.
     */
    public void countStudents() {
        classStudentNames = prefs.getString("classStudentNames" + classId," , ");
        String [] classStudentArray = classStudentNames.split(",");
        studentCount2 = (classStudentArray.length - 2)/4;
        allStudentsData = prefs.getString("allStudentsList" + currentYear, " , ");
        String[] allStudentsArray = allStudentsData.split(",");
        studentCount = (allStudentsArray.length - 2) / 3;
    }
    public void loadTermNames() {
        // The default holds seven filler-delimited slots so indices 1..6 exist even when nothing
        // is stored; a stored value with fewer fields would overflow the loop below.
        String str = prefs.getString("termNames" + currentYear, " ,,,,,,, ");
        String[] myTermsArray = str.split(",");
        for (int i = 0; i < 6; i++) {
            // Empty slots fall back to a numbered default label, e.g. slot 0 becomes the Term
            // string plus " 1".
            if(myTermsArray[i+1].equals("")){
                termNames[i] = getString(R.string.Term) + " " + (i + 1);
            } else {
                // Term names are stored with "*!" standing in for commas so they do not break the
                // comma-separated format.
                termNames[i] = myTermsArray[i+1].replace("*!", ",");
            }
        }

    }

    public class ClassroomLinkTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        public String doInBackground(String... params) {

            try {
                // A minimal one-course request made only to trigger authorization; the response
                // itself is not used.
                ListCoursesResponse response = classroomService.courses().list().setPageSize(1).setTeacherId("me").execute();

            } catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
                // Dialogs must be shown on the UI thread, so errors from the background thread are
                // posted there.
                runOnUiThread(new ManageStudentListErrorDialog(ManageStudentList.this,availabilityException.getConnectionStatusCode()));

            } catch (UserRecoverableAuthIOException userAuthException) {
                // Authorization needs user consent, so the consent screen is launched and its
                // result arrives under RC_AUTHORIZE_CLASSROOM.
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
            // The alert is shown whether or not the request succeeded, since doInBackground always
            // returns null.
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
     * Reads the locally staged CSV and merges its students into the master list for the current
     * year. Does nothing if the file is absent.
     */
    public void importMasterList() {
        boolean validMasterList = false;
        String fileName = getExternalFilesDir(null) + "/CSVImport/MasterListImport.csv";
        File file = new File(fileName);
        if (file.exists()) {
            // Trimming removes the leading and trailing filler spaces; they are added back when
            // the merged list is saved.
            String importStudents = allStudentsData.trim();
            int lineNum = 0;
            String thisLine = "";
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                while ((thisLine = br.readLine()) != null) {
                    // The first line must be exactly the master-list header; otherwise every
                    // following line is ignored and the import is reported as invalid.
                    if (lineNum == 0) {
                        if (thisLine.equals("Teacher Aide Pro Master Student List")) {
                            validMasterList = true;
                        }
                    } else if (validMasterList) {
                        String[] masterListArray = thisLine.split(",");
                        int elementCount = masterListArray.length;
                        // Only rows with exactly 28 comma-separated fields are accepted; other
                        // rows are skipped silently.
                        if (elementCount == 28) {
                            // Duplicate detection is a substring match on "id,lastName,email,"
                            // against the existing list, so an already present student is neither
                            // re-added nor overwritten.
                            if (!importStudents.contains(masterListArray[1] + "," + masterListArray[2] + "," + masterListArray[3] + ",")) {
                                importStudents = importStudents + masterListArray[1] + "," + masterListArray[2] + "," + masterListArray[3] + ",";
                                // The full CSV row is kept under a key built from the year and the
                                // three identifying fields.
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
                // Saved before reloading so that loadStudentLists reads the merged list back from
                // preferences.
                prefsEditor.putString("allStudentsList"+currentYear, " " + importStudents + " ");
                // commit is synchronous, so the reload below sees the new value.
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
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
    }

    public class DropboxFileListTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        public String doInBackground(String... params) {
            // Reset first so a failed listing leaves zero entries and onPostExecute reports no
            // files.
            fileCount = 0;
            try {
                ListFolderResult result = dropboxClient.files().listFolder("/CSVImport");
                fileCount = result.getEntries().size();
                for (int i = 0; i < fileCount; i++) {
                    // Names are shown to the user; the lowercase paths are what
                    // DropboxDownloadTask downloads by selected index.
                    classroomOwnerList[i] = result.getEntries().get(i).getName();
                    classroomRoleList[i] = result.getEntries().get(i).getPathLower();
                }
            } catch (DbxException e) {
            }
            return null;

        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (fileCount > 0) {
                String[] ownerArray = new String[fileCount];
                for (int i = 0; i < fileCount; i++) {
                    ownerArray[i] = classroomOwnerList[i];
                }
                AlertDialog.Builder adb;
                adb = new AlertDialog.Builder(ManageStudentList.this);
                adb.setTitle(getString(R.string.SelectMasterListFile));
                adb.setItems(ownerArray, new StudentListChoiceListener(ManageStudentList.this));
                AlertDialog ad = adb.create();
                ad.show();
            } else {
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
    public class DriveFileListTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);
        public boolean checkRootFolderExist = false;
        public boolean checkCSVFolderExist = false;
        public String TAPParentFolderId = "";
        public String CSVParentFolderId = "";

        @Override
        public String doInBackground(String... params) {
            try {
                    String pageToken = null;
                    do {
                        FileList result = driveService.files().list()
                                .setQ("name='TeacherAidePro (v3)' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                                .setSpaces("drive")
                                .setFields("nextPageToken, files(id, name)")
                                .setPageToken(pageToken)
                                .execute();
                        // If several folders share this name, the last one returned wins.
                        for (com.google.api.services.drive.model.File file : result.getFiles()) {
                            TAPParentFolderId = file.getId();
                            checkRootFolderExist = true;
                        }
                        pageToken = result.getNextPageToken();
                    } while (pageToken != null);
                // Creates the app root folder on first use so the CSVImport lookup below has a
                // parent.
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
                if(!checkCSVFolderExist) {
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(TAPParentFolderId));
                    fileMetadata.setName("CSVImport");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    CSVParentFolderId = driveService.files().create(fileMetadata).setFields("id").execute().getId();
                }
                fileCount = 0;
                // Only the first page of the folder listing is read here.
                FileList importResult = driveService.files().list()
                        .setSpaces("drive")
                        .setQ("'" + CSVParentFolderId + "' in parents")
                        .setFields("nextPageToken, files(id, name)").execute();

                for (com.google.api.services.drive.model.File file : importResult.getFiles()) {
                    // Names and Drive ids share indices so the user's choice maps to the id used
                    // by DriveMasterListDownloadTask.
                    classroomOwnerList[fileCount]=file.getName();
                    classroomStateList[fileCount]=file.getId();
                    fileCount++;
                }
            } catch (final IOException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (fileCount > 0) {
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
            } else {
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
    public class DropboxDownloadTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        public String doInBackground(String... params) {
            String baseFileName = getExternalFilesDir(null).toString();
            // Overwrites the same staging file that importMasterList reads, so download and import
            // must run in this order.
            File file = new File(baseFileName, "CSVImport/MasterListImport.csv");
            try (OutputStream outputStream = new FileOutputStream(file)) {
                dropboxClient.files().download(classroomRoleList[selectedFileIndex]).download(outputStream);
            } catch (DbxException | IOException e) {
            }
            return null;

        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the UI thread after the download finished; a failed download leaves any
            // earlier staged file to be imported.
            importMasterList();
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
    public class DriveMasterListDownloadTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        public String doInBackground(String... params) {
            String baseFileName = getExternalFilesDir(null).toString();
            java.io.File file = new File(baseFileName, "CSVImport/MasterListImport.csv");
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                driveService.files().get(classroomStateList[selectedFileIndex]).executeMediaAndDownloadTo(fileOutputStream);
            } catch (IOException e) {
            }
            return null;

        }

        @Override
        public void onPostExecute(String result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Imports whatever the download wrote into the staging file.
            importMasterList();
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

}
