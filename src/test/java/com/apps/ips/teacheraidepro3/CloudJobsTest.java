/*
 * Runs the app's cloud features end to end through their own screens. Before each test a
 * CloudStandInServer starts with a JSON fixture of courses, students, guardians and a Dropbox
 * account, and its root URL is published through the cloud.rootUrl system property so the clients
 * send their requests there. Background work of async tasks runs inline, and the tests idle the
 * main looper to deliver results and dialogs. The server keeps its files under the temporary store
 * folder, so uploads are checked by reading that folder directly. Picks are made in the latest
 * list dialog through items() and clickItem().
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.dialogs.StudentListSheetClickListener;
import cloudstandin.CloudStandInServer;

/** The cloud jobs through the screens' own code, with the real clients talking to the stand-in cloud server. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so fixtures and server
     * files never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    CloudStandInServer server;
    File store;
    /**
     * JUnit builds a new instance for each test, so this field holds the application Robolectric
     * set up for that test.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        File given = tmp.newFile("given.json");
        // Only course c1 is ACTIVE, and the import test expects only that course to be offered.
        // Only student s1 has a guardian.
        Files.write(given.toPath(), ("{\"courses\": [{\"id\": \"c1\", \"name\": \"Biology 7\", \"courseState\": \"ACTIVE\"},"
                + " {\"id\": \"c2\", \"name\": \"Old Biology\", \"courseState\": \"ARCHIVED\"}],"
                + " \"students\": [" + student("s1", "Ann", "Lee") + ", " + student("s2", "Bob", "Kim") + "],"
                + " \"guardians\": [{\"studentId\": \"s1\", \"invitedEmailAddress\": \"pat.lee@home.example\","
                + " \"guardianProfile\": {\"name\": {\"fullName\": \"Pat Lee\"}}}],"
                + " \"dropboxAccount\": {\"given_name\": \"Terry\", \"surname\": \"Teacher\", \"email\": \"terry@school.example\"}}")
                .getBytes(StandardCharsets.UTF_8));
        store = tmp.newFolder("cloud");
        // The test does not build the server URL itself; it reads the URL back from rootUrl()
        // after the server starts.
        server = new CloudStandInServer(0, given, store);
        System.setProperty("cloud.rootUrl", server.rootUrl());
        // Each task's doInBackground runs as it is started; its onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Seeding runs after the server is up, and each test then adds the account names it needs
        // on top of the seeded data.
        Seed.userDb(app);
    }

    @After
    public void stopServer() {
        // The property is cleared so that a later test cannot pick up this test's URL.
        System.clearProperty("cloud.rootUrl");
        server.stop();
    }

    /**
     * Builds one roster entry for course c1. The email is the lowercased given name at the school
     * domain, which the import test expects to find in the stored roster.
     */
    static String student(String id, String given, String family) {
        return "{\"courseId\": \"c1\", \"userId\": \"" + id + "\", \"profile\": {\"id\": \"" + id + "\", \"name\": {\"givenName\": \""
                + given + "\", \"familyName\": \"" + family + "\"}, \"emailAddress\": \"" + given.toLowerCase() + "@school.example\"}}";
    }

    SharedPreferences prefs() {
        // The UserDB file with mode 0, MODE_PRIVATE, which the asserts read to see what the
        // screens stored.
        return app.getSharedPreferences("UserDB", 0);
    }

    Intent intent(Class<?> screen) {
        // Index extras of 0 make the screens use the year-0 and class-0 keys asserted below, such
        // as classStudentNames0 and allStudentsList0.
        return new Intent(app, screen).putExtra("scale", 2.0f).putExtra("deviceType", "phone").putExtra("market", "Google")
                .putExtra("darkMode", false).putExtra("currentYear", 0).putExtra("currentTerm", 0).putExtra("currentClass", 0)
                .putExtra("yearName", "Year 1").putExtra("className", "Math 1");
    }

    /** The items of the dialog shown last. */
    static String[] items() {
        // Each adapter item is turned into text with String.valueOf, so a null item becomes the
        // text "null".
        ListAdapter adapter = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        String[] items = new String[adapter.getCount()];
        for (int i = 0; i < items.length; i++) items[i] = String.valueOf(adapter.getItem(i));
        return items;
    }

    static void clickItem(int position) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks are sent with a null view, using the position as the id as well.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Links Dropbox on the cloud-account screen: its sign-in gets a token from the server, the screen stores it. */
    void linkDropbox() {
        // Turning the switch on starts the sign-in. The pause and resume that follow are the
        // lifecycle step after which, as the check below shows, the screen shows the linked
        // account's email.
        ActivityController<SettingsCloudAccount> controller = Robolectric.buildActivity(SettingsCloudAccount.class, intent(SettingsCloudAccount.class)).setup();
        controller.get().dropboxSwitch.setChecked(true);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        // This email comes only from the fixture's dropboxAccount block, so seeing it shows that
        // the account call reached the server.
        assertEquals("terry@school.example", controller.get().dropboxAccountText.getText().toString());
    }

    @Test
    public void importsTwoStudentRosterFromClassroomCourse() {
        prefs().edit().putString("classRoomAccountName", "terry@school.example").commit();
        ManageStudentList list = Robolectric.buildActivity(ManageStudentList.class, intent(ManageStudentList.class)).setup().get();
        list.importClassroomRow.performClick();
        ShadowLooper.idleMainLooper();
        // Only the active course is listed; the archived course is left out.
        assertArrayEquals(new String[] {"Biology 7"}, items());

        clickItem(0);
        String roster = prefs().getString("classStudentNames0", "");
        // Each student is stored as first name, last name, email and active. The guardian's name
        // and invited email go under a key built from the year index, the names and the email.
        assertTrue(roster, roster.contains("Ann,Lee,ann@school.example,active,") && roster.contains("Bob,Kim,bob@school.example,active,"));
        assertTrue(prefs().getString("year0AnnLeeann@school.example", "").contains("Pat Lee,,,pat.lee@home.example"));
        // Course id c1 is recorded in the class's comma-wrapped list of Classroom ids.
        assertTrue(prefs().getString("classClassroomIds0", "").contains(",c1,"));
    }

    @Test
    public void uploadsBackupToDriveAndListsIt() {
        prefs().edit().putString("driveAccountName", "terry@school.example").commit();
        SettingsBackupRestore screen = Robolectric.buildActivity(SettingsBackupRestore.class, intent(SettingsBackupRestore.class)).setup().get();
        // With only a Drive account name set, the backup saved here is then listed on Drive.
        screen.saveBackup("Friday", false);
        ShadowLooper.idleMainLooper();

        screen.chooseLocation("Drive");
        // Row 0 of the location dialog leads to the list of cloud backups, and the backup name
        // appears there with .txt added.
        clickItem(0);
        assertArrayEquals(new String[] {"Friday.txt"}, items());
    }

    @Test
    public void uploadsBackupToDropboxAndListsIt() {
        linkDropbox();
        // Linking the account creates these four folders on the server, and they are checked as
        // directories in the store.
        for (String folder : new String[] {"UserBackup", "AutoBackup", "CSVImport", "Photos"}) {
            assertTrue(folder, new File(store, "dropbox/" + folder).isDirectory());
        }
        SettingsBackupRestore screen = Robolectric.buildActivity(SettingsBackupRestore.class, intent(SettingsBackupRestore.class)).setup().get();
        screen.saveBackup("Friday", false);
        ShadowLooper.idleMainLooper();

        screen.chooseLocation("Dropbox");
        clickItem(0);
        assertArrayEquals(new String[] {"Friday.txt"}, items());
    }

    @Test
    public void downloadsMasterListFromDropbox() throws Exception {
        linkDropbox();
        // A header line and one student row are written straight into the server's store, so only
        // the download path is tested.
        Files.write(new File(store, "dropbox/CSVImport/MasterList.csv").toPath(), ("Teacher Aide Pro Master Student List\n"
                + " ,Cat,Day,9,,0,F,,cat@x.org,,,,,,,Sam Day,,,sam@x.org,0,Email,,,,,0,Email, \n").getBytes(StandardCharsets.UTF_8));
        // The local CSVImport folder is created beforehand to receive the downloaded file.
        new File(app.getExternalFilesDir(null), "CSVImport").mkdirs();
        ManageStudentList list = Robolectric.buildActivity(ManageStudentList.class, intent(ManageStudentList.class)).setup().get();

        // The sheet listener is called directly with a null view instead of going through the
        // bottom sheet's UI.
        new StudentListSheetClickListener(list, new BottomSheetDialog(list)).onClick(null);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[] {"MasterList.csv"}, items());
        clickItem(0);
        assertTrue(prefs().getString("allStudentsList0", "").contains("Cat,Day,9,"));
        // The row's first fields become the master-list entry, and the guardian name it carries
        // ends up in the student's profile key.
        assertTrue(prefs().getString("year0CatDay9", "").contains("Sam Day"));
    }

    @Test
    public void sendsTestMailThatServerSaves() throws Exception {
        prefs().edit().putString("GmailAccountName", "terry@school.example").commit();
        SettingsBulkEmailOptions screen = Robolectric.buildActivity(SettingsBulkEmailOptions.class, intent(SettingsBulkEmailOptions.class)).setup().get();
        screen.testEmailLayout.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        // The first mail sent to this test's fresh store is expected at gmail/1.eml.
        File saved = new File(store, "gmail/1.eml");
        assertTrue(saved.exists());
        String mail = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        assertTrue(mail, mail.contains("To: terry@school.example") && mail.contains("Subject: " + screen.getString(R.string.GmailTestSubject)));
    }

    @Test
    public void startSendsTheDaysAutoBackupToDropbox() throws Exception {
        linkDropbox();
        TeacherAidePro pro = Robolectric.buildActivity(TeacherAidePro.class).setup().get();
        // Starting the main activity writes the day's auto-backup locally, and the first file in
        // the AutoBackup folder is taken as that backup.
        File local = new File(pro.getExternalFilesDir(null), "AutoBackup").listFiles()[0];
        File sent = new File(store, "dropbox/AutoBackup/" + local.getName());
        // The upload finishes asynchronously, so the test polls up to 100 times at 100 ms
        // intervals, about ten seconds in all, until the server copy is as long as the local file.
        // It then compares the two byte for byte.
        for (int i = 0; i < 100 && sent.length() < local.length(); i++) {
            Thread.sleep(100);
        }
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(sent.toPath()));
    }

    @Test
    public void failedCloudRestoreKeepsTheLocalBackup() throws Exception {
        linkDropbox();
        SettingsBackupRestore screen = Robolectric.buildActivity(SettingsBackupRestore.class, intent(SettingsBackupRestore.class)).setup().get();
        screen.saveBackup("Friday", false);
        ShadowLooper.idleMainLooper();
        File local = new File(screen.getExternalFilesDir(null), "UserBackup/Friday.txt");
        byte[] before = Files.readAllBytes(local.toPath());

        screen.chooseLocation("Dropbox");
        // This click opens the Dropbox listing. The file is then deleted so that the restore
        // requested by the second click cannot download it.
        clickItem(0);
        // the cloud copy goes away between the listing and the download
        assertTrue(new File(store, "dropbox/UserBackup/Friday.txt").delete());
        clickItem(0);
        // The failed download must leave the local backup byte for byte unchanged.
        assertArrayEquals(before, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void driveRestoreWithNoCloudFilesLeavesDataAsItIs() {
        prefs().edit().putString("driveAccountName", "terry@school.example").commit();
        SettingsBackupRestore screen = Robolectric.buildActivity(SettingsBackupRestore.class, intent(SettingsBackupRestore.class)).setup().get();
        // an older sync left its files on the device; Drive holds none
        new app.dialogs.BackupWriter().writeData(screen, screen.getExternalFilesDir(null) + "/CloudBackup/BackupDataForCloudSync.txt", prefs());
        prefs().edit().putString("title0", " ,changed, ").commit();

        // Item 0 of the restore choice triggers the restore with Drive linked. With no files on
        // Drive, the older local sync file must not be applied, so the changed title0 stays.
        new app.dialogs.SettingsRestoreClickListener(screen).onClick(null, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(" ,changed, ", prefs().getString("title0", ""));
    }

    @Test
    public void unreachableDropboxIsNotReportedAsSaved() {
        linkDropbox();
        SettingsBackupRestore screen = Robolectric.buildActivity(SettingsBackupRestore.class, intent(SettingsBackupRestore.class)).setup().get();
        // Once the server is stopped the upload cannot connect, so the dialog message must differ
        // from the text for a saved file.
        server.stop();
        screen.saveBackup("Friday", false);
        ShadowLooper.idleMainLooper();
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertFalse(message.getText().toString().equals(screen.getString(R.string.FileHasBeenSaved)));
    }

    @Test
    public void rosterPastThirtyStudentsWithAnUnnamedGuardianImports() throws Exception {
        // The setup server is replaced by one holding 31 students, one more than thirty. Only the
        // last student has a guardian, and that guardian's profile is empty, so there is no
        // guardian name.
        server.stop();
        StringBuilder students = new StringBuilder();
        for (int i = 0; i < 31; i++) students.append(i == 0 ? "" : ", ").append(student("s" + i, "Kid" + i, "Doe"));
        File given = tmp.newFile("given31.json");
        Files.write(given.toPath(), ("{\"courses\": [{\"id\": \"c1\", \"name\": \"Biology 7\", \"courseState\": \"ACTIVE\"}], \"students\": [" + students
                + "], \"guardians\": [{\"studentId\": \"s30\", \"invitedEmailAddress\": \"pat@home.example\", \"guardianProfile\": {}}]}").getBytes(StandardCharsets.UTF_8));
        server = new CloudStandInServer(0, given, tmp.newFolder("cloud31"));
        System.setProperty("cloud.rootUrl", server.rootUrl());
        prefs().edit().putString("classRoomAccountName", "terry@school.example").commit();
        ManageStudentList list = Robolectric.buildActivity(ManageStudentList.class, intent(ManageStudentList.class)).setup().get();
        list.importClassroomRow.performClick();
        ShadowLooper.idleMainLooper();
        clickItem(0);
        // The last student, s30, was imported, so the roster was not cut off at thirty and the
        // guardian without a name did not stop the import.
        assertTrue(prefs().getString("classStudentNames0", "").contains("Kid30"));
    }
}
