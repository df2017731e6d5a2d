package com.apps.ips.teacheraidepro3;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.dialogs.CourseChoiceListener;
import app.dialogs.ErrorMessageRunnable;
import app.dialogs.ManageStudentListErrorDialog;
import app.helpers.Helpers;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.Guardian;
import com.google.api.services.classroom.model.ListCoursesResponse;
import com.google.api.services.classroom.model.ListStudentsResponse;
import com.google.api.services.classroom.model.Student;

import h.a.a.c_2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

/**
 * Screen for building a class roster; one background task fetches the teacher's active Google
 * Classroom courses and a second imports the chosen course's students, guardians and photos.
 */
public class ManageStudentList extends AppCompatActivity implements c_2 {

    public int studentNumber;
    public String assignmentComment;
    public int currentClassId;
    public String classStudentNames;
    public FloatingActionButton fab;
    public int studentCount2;
    public String emailOfClass;
    public EditText editText;
    public int classNumber;
    public SeekBar seekBar;
    public TextView myView;
    public LinearLayout classRow;
    public int paddingUnit;
    public SharedPreferences mPref;
    public SharedPreferences.Editor mPrefEditor;
    public Classroom mService;
    public int currentYear;
    // keeps track of index of ID of current course
    public int loadIndex;
    public String allStudentsData;
    // number of Google Classroom Courses
    public int courseCount;
    public String attendanceData;
    public String attendanceComment;
    public String assessmentData;
    public int maxStudents2 = 200;
    public boolean darkMode = false;
    public int loadCount = 0;
    /**
     * Per-student arrays for the all-years list are sized at ten times the per-class limit, so the
     * import loop indexes them by studentNumber while class-only arrays stay at maxStudents2.
     */
    public String[] studentIds = new String[maxStudents2 * 10];
    public String[] studentLastNames = new String[maxStudents2 * 10];
    public String[] studentEmails = new String[maxStudents2 * 10];
    public String[] classFirstNames = new String[maxStudents2];
    public String[] classMiddleNames = new String[maxStudents2];
    public TextView[] studentNameViews = new TextView[maxStudents2];
    public LinearLayout[] classRowLayouts = new LinearLayout[maxStudents2];
    // names and IDs of the Google Classroom Courses
    public String[] courseNames = new String[100];
    public String[] courseIds = new String[100];

    /**
     * Fills courseNames and courseIds on a worker thread, then shows a picker whose item order
     * matches those arrays, so a choice's index can be used as loadIndex.
     */
    public class ClassroomCoursesTask extends AsyncTask {

        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        public void onPreExecute() {

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.ClassroomNamesDownloading));

            // A transparent window background lets the dark theme show through the spinner dialog.
            if(darkMode) {progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);}

            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        public Object doInBackground(Object[] params) {

            try {

                // Only two pages of 30 are read, so at most 60 courses are seen even when the
                // second response carries another page token.
                ListCoursesResponse response = mService.courses().list().setPageSize(30)
                        .setTeacherId("me").execute();
                List<Course> courses = response.getCourses();

                if (courses != null) {

                    for(Course course : courses) {

                        // The state filter runs on the first page only; courses from the second
                        // page are added whatever their state.
                        if(course.getCourseState().equals("ACTIVE")) {

                            // Guard keeps the write inside the 100-slot arrays; courseCount is not
                            // reset here, so a second run appends after the earlier courses.
                            if(courseCount < 100) {
                                courseNames[courseCount] = course.getName();
                                courseIds[courseCount] = course.getId();
                                courseCount += 1;
                            }
                        }
                    }
                }

                if (response.getNextPageToken() != null) {

                    // obtain list of second HTTPs request list
                    List<Course> courses2 = mService.courses().list()
                            .setPageToken(response.getNextPageToken()).setPageSize(30)
                            .setTeacherId("me").execute().getCourses();

                    // adds values from second HTTPs request list to main list
                    if (courses2 != null) {
                        for (Course course : courses2) {

                            if(courseCount < 100) {
                                courseNames[courseCount] = course.getName();
                                courseIds[courseCount] = course.getId();
                                courseCount += 1;
                            }
                        }
                    }
                }

            } catch (GooglePlayServicesAvailabilityIOException availabilityException) {

                int connectionStatusCode = availabilityException.getConnectionStatusCode();
                // Dialogs must be shown from the UI thread, so the error is posted with
                // runOnUiThread instead of being shown from the worker.
                runOnUiThread(new ManageStudentListErrorDialog(ManageStudentList.this, connectionStatusCode));

            } catch (UserRecoverableAuthIOException userRecoverableException) {

                // Starts the Google consent screen; request code 1001 lets the activity result
                // handler tell this flow apart.
                startActivityForResult(userRecoverableException.getIntent(), 1001);

            } catch (Exception e) {

                runOnUiThread(new ErrorMessageRunnable
                        (ManageStudentList.this, "The following error occurred:\n" + e.getMessage()));
            }
            // Course results reach onPostExecute through the shared fields, not through the return
            // value.
            return null;
        }

        @Override
        public void onPostExecute(Object result) {

            // Clearing the reference after dismiss makes a repeat call do nothing.
            if(progressDialog != null) {

                progressDialog.dismiss();
                progressDialog = null;
            }
            // The picker needs an array exactly courseCount long; the 100-slot field array may
            // hold nulls past that point.
            String[] courseArr = new String[courseCount];

            for(int i = 0; i < courseCount; i++) {
                courseArr[i] = courseNames[i];
            }

            if(courseCount > 0) {

                AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(ManageStudentList.this);

                alertDialogBuilder.setTitle(getString(R.string.SelectRosterToImport));
                // The listener receives the same courseArr, so a tapped position maps back to
                // courseIds at that index.
                alertDialogBuilder.setItems(courseArr, new CourseChoiceListener(ManageStudentList.this, courseArr));
                alertDialogBuilder.show();

            } else {
                showAlertDialog(getString(R.string.Alert),
                        getString(R.string.NoGoogleClassesFound));
            }
        }
    }


    /**
     * Imports the roster of courseIds[loadIndex] through addStudent, reading up to three pages of
     * students, then saves the roster strings and rebuilds the list.
     */
    public class RosterImportTask extends AsyncTask {

        public ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        // set when a student list was returned by Classroom
        public boolean studentDataObtained = false;

        /**
         * Resolving canonical paths turns ".." segments and links into real locations; names taken
         * from Classroom form the file name, so they could otherwise point outside Photos. An
         * unresolvable path counts as outside.
         */
        private boolean isInsidePhotosFolder(File file) {
            try {
                String base = new File(getExternalFilesDir(null) + "/Photos").getCanonicalPath();
                // The separator is appended so a sibling folder such as "Photos2" does not pass
                // the prefix test.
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
            int cycleCount = Helpers.getSplitPreference(Helpers.newBuilderWith("date"),
                    currentClassId, mPref, " , ", ",").length - 2;

            int assignmentCount = Helpers.getSplitPreference(Helpers.newBuilderWith("title"),
                    currentClassId, mPref, " , ", ",").length - 2;

            // Blank attendance and assessment rows are built with one slot per existing date or
            // assignment, so a new student lines up with existing columns; with 2 dates the row is
            // " ,E,E, ".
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
                // Imported students start every existing assignment as EXEMPT, so they are not
                // graded on work set before they joined.
                assessmentData = Helpers.appendTwo(new StringBuilder(), assessmentData,"EXEMPT,");
                assignmentComment = Helpers.appendTwo(new StringBuilder(), assignmentComment,",");
            }

            assessmentData = Helpers.appendTwo(new StringBuilder(), assessmentData," ");
            assignmentComment = Helpers.appendTwo(new StringBuilder(), assignmentComment," ");

            ListStudentsResponse response = null;
            List<Student> students;

            try {

                // A failed request leaves response null, which also skips the page-token follow-up
                // below.
                response = mService.courses().students().list(courseIds[loadIndex]).execute();
                students = response.getStudents();

            } catch(IOException e) {
                e.printStackTrace();
                students = null;
            }

            // studentDataObtained turns true even for an empty page; it only tells onPostExecute
            // that Classroom answered.
            if (students != null) { //presence of students recorded if in Classroom
                studentDataObtained = true;

                for (Student student : students) {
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
                            // The profile photo URL is protocol-relative, so the "https:" scheme
                            // is added before it is opened.
                            photoUrl = Helpers.newBuilderWith("https:").append(photoUrlSuffix).toString();
                        }

                        // block used to obtain names & e-mail addresses of student's first two guardian, if applicable
                        if (!emailAddress.equals("")) {

                            try {

                                listOfGuardians = mService.userProfiles().guardians().list(emailAddress).execute().getGuardians();

                                if (listOfGuardians != null) {

                                    int guardianCount = 0;

                                    for (Guardian guardian : listOfGuardians) {

                                        // Only the first two guardians are kept; guardianCount
                                        // still counts the rest so later ones fall through.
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
                        // Students with neither a given nor a family name are skipped, since the
                        // roster is keyed by name.
                        if (!studentFirstName.equals("") || !studentFamilyName.equals("")) {

                            // Students beyond maxStudents2 are dropped, keeping addStudent inside
                            // the per-class arrays.
                            if (studentCount2 < maxStudents2) {

                                addStudent(studentFirstName, studentFamilyName, emailAddress, guardian1Name, guardian1Email, guardian2Name, guardian2Email);

                                // The photo file name is built from name and e-mail, so a student
                                // with the same values on a later import finds the file already
                                // there and it is not downloaded again.
                                String filePathName = getExternalFilesDir(null) + "/Photos/" + studentFirstName + "_" + studentFamilyName + "_" + emailAddress + ".jpg";
                                File imageFile = new File(filePathName);

                                // Photo download is best effort; any failure is swallowed and the
                                // student is still added.
                                if(!photoUrl.equals("") && !imageFile.exists() && isInsidePhotosFolder(imageFile)) {

                                    try {
                                        URL url = new URL(photoUrl);
                                        InputStream in = new BufferedInputStream(url.openStream());
                                        OutputStream out = new BufferedOutputStream(new FileOutputStream(filePathName));

                                        int i;
                                        while ((i = in.read()) != -1) {
                                            out.write(i);
                                        }
                                        in.close();
                                        out.close();

                                    } catch(Exception ignored) {}
                                }
                            }
                        }
                    }
                }
            }

            // The second page repeats the first page's steps; a failure on it keeps the students
            // already added.
            if (response != null && response.getNextPageToken() != null) {

                ListStudentsResponse nextResponse = null;
                List<Student> nextStudents;

                try {
                    nextResponse = mService.courses().students().list(courseIds[loadIndex]).setPageToken(response.getNextPageToken()).execute();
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
                                    listOfGuardians = mService.userProfiles().guardians()
                                            .list(emailAddress).execute().getGuardians();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (listOfGuardians != null) {

                                    int guardianCount = 0;

                                    for (Guardian guardian : listOfGuardians) {

                                        // Guardians without a profile are not counted here, so the
                                        // next guardian can fill that slot.
                                        if (guardian.getGuardianProfile() != null) {
                                            if (guardianCount == 0) {
                                                guardian1Name = guardian.getGuardianProfile().getName().getFullName();
                                                guardian1Email = guardian.getInvitedEmailAddress();
                                            }
                                            if (guardianCount == 1) {
                                                guardian2Name = guardian.getGuardianProfile().getName().getFullName();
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
                                            InputStream in = new BufferedInputStream(url.openStream());
                                            OutputStream out = new BufferedOutputStream(new FileOutputStream(filePathName));

                                            int i;
                                            while ((i = in.read()) != -1) {
                                                out.write(i);
                                            }
                                            in.close();
                                            out.close();

                                        } catch(Exception ignored) {}
                                    }
                                }
                            }
                        }
                    }
                }

                // A third page adds students without downloading photos; a fourth page is never
                // requested.
                if (nextResponse != null && nextResponse.getNextPageToken() != null) {

                    List<Student> lastStudents;

                    try {
                        lastStudents = mService.courses().students().list(courseIds[loadIndex])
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
                                        listOfGuardians = mService.userProfiles().guardians()
                                                .list(emailAddress).execute().getGuardians();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (listOfGuardians != null) {

                                        int guardianCount = 0;

                                        for (Guardian guardian : listOfGuardians) {

                                            if (guardianCount == 0) {

                                                if (guardian.getGuardianProfile().getName().getFullName() != null) {
                                                    guardian1Name = guardian.getGuardianProfile().getName().getFullName();
                                                }

                                                if (guardian.getInvitedEmailAddress() != null) {
                                                    guardian1Email = guardian.getInvitedEmailAddress();
                                                }

                                            }

                                            if (guardianCount == 1) {

                                                if (guardian.getGuardianProfile().getName().getFullName() != null) {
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
            // The result is unused; onPostExecute reads studentDataObtained and the shared fields.
            return 0L;
        }

        @Override
        public void onPostExecute(Object result) {

            // Dismissed first so the dialog does not stay up over the rebuilt list or the alert.
            progressDialog.dismiss();

            if (studentDataObtained) {

                // The all-students string is " ," followed by id, last name, e-mail triples and a
                // final " ", the same padding the split helper expects; entry i fills three slots.
                allStudentsData = " ,";

                for(int i = 0; i < studentNumber; i++) {
                    allStudentsData = Helpers.appendTwo(new StringBuilder(), allStudentsData,studentIds[i] + ",");
                    allStudentsData = Helpers.appendTwo(new StringBuilder(), allStudentsData,studentLastNames[i] + ",");
                    allStudentsData = Helpers.appendTwo(new StringBuilder(), allStudentsData,studentEmails[i] + ",");
                }

                // The all-students list is stored per year, while the class roster is stored under
                // the class id.
                mPrefEditor.putString(Helpers.newBuilderWith("allStudentsList")
                        .append(currentYear).toString(), allStudentsData + " ");
                classStudentNames = Helpers.appendTwo(Helpers.newBuilderWith(" "), classStudentNames, " ");

                mPrefEditor.putString(Helpers.newBuilderWith("classStudentNames")
                        .append(currentClassId).toString(), classStudentNames);

                // commit writes synchronously, so the saved lists are on disk before the rows are
                // sorted and rebuilt from them.
                mPrefEditor.commit();

                resetAddButton();
                sortAndSaveStudents();
                buildStudentRows();
                // Reapplying the current search text keeps the rebuilt list filtered as before the
                // import.
                filterStudents(editText.getText().toString());

            } else {

                showAlertDialog(getString(R.string.Alert),
                        getString(R.string.NoClassroomStudentsAddedYet));

                resetAddButton();
            }
        }
    }

}
