/*
 * Robolectric tests for ManageStudentList, which shows the year's master list beside the roster of
 * the current class. Each test seeds preferences with Seed.userDb, sometimes adding or replacing
 * keys, then opens the screen with open. It acts through row buttons, popup menus and dialogs, and
 * asserts on the stored strings and on the screen's counters. Stored lists are comma-separated
 * with a blank first field and a trailing space; the master list keeps three fields per student
 * and the class roster four, the last being active. Per-student keys join a prefix, a year or
 * class index, and first name, last name and id.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ManageStudentListTest {

    /**
     * Collects the text of each TextView in depth-first order, one per line, so that assertions
     * can search a whole screen with contains.
     */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The extras StudentListLauncher sends. */
    static ManageStudentList open() {
        // Year, term and class are all 0, so roster keys end in 0 and profile keys begin with
        // year0; the class name Math 1 is one of the texts asserted as shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageStudentList.class)
                .putExtra("currentYear", 0).putExtra("currentTerm", 0).putExtra("currentClass", 0)
                .putExtra("deviceType", "phone").putExtra("yearName", "Year 1").putExtra("market", "Google")
                .putExtra("darkMode", false).putExtra("className", "Math 1");
        return Robolectric.buildActivity(ManageStudentList.class, intent).setup().get();
    }

    /** Clicks item {@code item} of the last popup menu and the positive button of the dialog it opens. */
    static void popupItemThenConfirm(int item) {
        // Takes whichever popup was shown most recently, so the caller must open the right one
        // just before this call.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm button posted, so the stored strings are final before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsSeededMasterListAndClass() {
        Seed.userDb(RuntimeEnvironment.getApplication());
        ManageStudentList list = open();
        String shown = texts(list.getWindow().getDecorView());
        // Fall is expected as the seeded term name, alongside the class name and both seeded
        // students.
        for (String name : new String[] {"Ann", "Lee", "Bob", "Kim", "Math 1", "Fall"}) {
            assertTrue(name + " in:\n" + shown, shown.contains(name));
        }
        // studentCount counts the master list and studentCount2 the class roster; both are 2 with
        // the plain seed.
        assertEquals(2, list.studentCount);
        assertEquals(2, list.studentCount2);
    }

    @Test
    public void arrowAddsMasterStudentToClassWithBlankRows() {
        // Cat is added to the master list only, with a profile, so the arrow on Cat's row is the
        // only move under test.
        Seed.userDb(RuntimeEnvironment.getApplication()).edit()
                .putString("allStudentsList0", " ,Ann,Lee,7,Bob,Kim,8,Cat,Day,9, ")
                .putString("year0CatDay9", " ,Cat,Day,9,,0,F,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ").commit();
        ManageStudentList list = open();
        int cat = -1;
        // Cat's index is looked up rather than assumed; it stays -1 if Cat is missing, and the
        // click below would then throw.
        for (int i = 0; i < list.studentCount; i++) if (list.studentFirstNames[i].equals("Cat")) cat = i;
        list.allArrowButtons[cat].performClick();

        SharedPreferences prefs = list.prefs;
        assertTrue(prefs.getString("classStudentNames0", "").contains(",Cat,Day,9,active,"));
        // Joining a class fills attendance with E entries and assignments with EXEMPT entries, two
        // of each here.
        assertEquals(" ,E,E, ", prefs.getString("attendance0CatDay9", null));
        assertEquals(" ,EXEMPT,EXEMPT, ", prefs.getString("as0CatDay9", null));
        assertEquals(3, list.studentCount2);
    }

    @Test
    public void rowMenuRemovesStudentFromClass() {
        Seed.userDb(RuntimeEnvironment.getApplication());
        ManageStudentList list = open();
        list.classMenuButtons[0].performClick();
        // Item 3 of the row menu removes the student, and confirming it leaves one student.
        popupItemThenConfirm(3);

        String roster = list.prefs.getString("classStudentNames0", "");
        assertEquals(1, list.studentCount2);
        // Split gives the blank lead, the trailing space and four fields per student, so (length -
        // 2) / 4 counts students: for one student, (6 - 2) / 4 = 1.
        assertEquals(1, (roster.split(",").length - 2) / 4);
        // The student who remains is whoever is now at class index 0, matched together with the
        // active flag.
        assertTrue(roster, roster.contains(list.classFirstNames[0] + "," + list.classLastNames[0] + "," + list.classStudentIds[0] + ",active,"));
    }

    @Test
    public void rowMenuOpensEditStudentWithProfileKey() {
        Seed.userDb(RuntimeEnvironment.getApplication());
        ManageStudentList list = open();
        list.classMenuButtons[0].performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Item 0 of the row menu starts EditStudent; the started intent is checked rather than a
        // new screen being built.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));

        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(EditStudent.class.getName(), started.getComponent().getClassName());
        // EditStudent reads "year" + year + this string: the key the profile is stored under.
        assertTrue(list.prefs.contains("year0" + started.getStringExtra("loadNameString")));
        assertEquals("phone", started.getStringExtra("deviceType"));
    }

    @Test
    public void grantedAccountsPermissionKeepsTheLinkedClassroomAccountWithoutAChooser() {
        // A linked account name is stored and the permission is granted first, so the result
        // callback can select that account without starting a chooser.
        Seed.userDb(RuntimeEnvironment.getApplication()).edit().putString("classRoomAccountName", "terry@school.example").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        ManageStudentList list = open();
        // The callback is invoked directly, as the system would invoke it after a grant.
        list.onRequestPermissionsResult(1003, new String[] {Manifest.permission.GET_ACCOUNTS}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Null means no activity was started for a result, so no account chooser appeared.
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        assertEquals("terry@school.example", list.classroomCredential.getSelectedAccountName());
    }

    @Test
    public void classMenuRemovesAllStudents() {
        Seed.userDb(RuntimeEnvironment.getApplication());
        ManageStudentList list = open();
        // classSelectorText serves as the anchor view for the class menu.
        list.classMorePopup(list.classSelectorText);
        // Item 2 of the class menu removes every student; after confirming, the roster is left as
        // a blank field and a trailing space with no students.
        popupItemThenConfirm(2);

        assertEquals(" , ", list.prefs.getString("classStudentNames0", null));
        assertEquals(0, list.studentCount2);
        // The master list keeps both students.
        assertEquals(2, list.studentCount);
    }

    @Test
    public void masterMenuImportsOtherYearsList() {
        // Year 1 holds a new student, Eve, and a changed profile for Ann, who is already in year
        // 0.
        Seed.userDb(RuntimeEnvironment.getApplication()).edit()
                .putString("allStudentsList1", " ,Eve,Fox,5,Ann,Lee,7, ")
                .putString("year1EveFox5", " ,Eve,Fox,5,,0,F,,eve@x.org,,,,,,,,,,,0,Email,,,,,0,Email,,, ")
                .putString("year1AnnLee7", " ,Ann,Lee,7,changed,0,F,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ")
                // A class may hold more students than the master list: new master rows must still get views.
                .putString("classStudentNames0", " ,Ann,Lee,7,active,Bob,Kim,8,active,Zed,Old,1,active, ").commit();
        ManageStudentList list = open();
        // allCountView anchors the master-list menu; item 0 opens a sheet whose first option runs
        // the import from the other year.
        list.masterListOptionsPopup(list.allCountView);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tvOption1).performClick();

        SharedPreferences prefs = list.prefs;
        // Eve's row and her whole profile, including the e-mail field, are copied to year 0 keys.
        assertTrue(prefs.getString("allStudentsList0", "").contains(",Eve,Fox,5,"));
        assertTrue(prefs.getString("year0EveFox5", "").contains("eve@x.org"));
        // A student already on this year's list is neither added twice nor overwritten.
        assertFalse(prefs.getString("year0AnnLee7", "").contains("changed"));
        // Ann, Bob and Eve give a master count of 3, so Zed from the class roster is not added to
        // the master list.
        assertEquals(3, list.studentCount);
        // Fox in the master container shows that the new row got a view even though the class held
        // more rows than the old master list.
        assertTrue(texts(list.allStudentsContainer).contains("Fox"));
    }

    @Test
    public void rowMenuCopiesStudentToAnotherClass() {
        Seed.userDb(RuntimeEnvironment.getApplication());
        ManageStudentList list = open();
        // The key suffix is taken from the class row before the copy, and it matches the
        // attendance1 key read below.
        String key = list.classFirstNames[0] + list.classLastNames[0] + list.classStudentIds[0];
        list.classMenuButtons[0].performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        // The only other visible class is period 2 (classKey 1).
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);

        // Class 1 had no roster, so after the copy it holds only this student, and its attendance
        // string carries no entries.
        assertEquals(" ," + list.classFirstNames[0] + "," + list.classLastNames[0] + "," + list.classStudentIds[0] + ",active, ",
                list.prefs.getString("classStudentNames1", null));
        assertEquals(" , ", list.prefs.getString("attendance1" + key, null));
    }

    @Test
    public void classMenuResetsClass() {
        Seed.userDb(RuntimeEnvironment.getApplication());
        ManageStudentList list = open();
        list.classMorePopup(list.classSelectorText);
        // Item 3 of the class menu resets the class.
        popupItemThenConfirm(3);

        SharedPreferences prefs = list.prefs;
        // The roster, dates, titles and per-student attendance, assignment and note keys of class
        // 0 are all deleted.
        for (String key : new String[] {"classStudentNames0", "date0", "title0", "attendance0AnnLee7", "as0BobKim8", "sNotes0AnnLee7"}) {
            assertFalse(key, prefs.contains(key));
        }
        // cn0 survives the reset, so the stored class names are kept.
        assertTrue(prefs.contains("cn0"));
        assertEquals(0, list.studentCount2);
    }

    @Test
    public void masterMenuRemovesNamesInNoClass() {
        // Ann is on class 0, Bob is only on class 102, and Cat is on no roster.
        Seed.userDb(RuntimeEnvironment.getApplication()).edit()
                .putString("classStudentNames0", " ,Ann,Lee,7,active, ")
                .putString("classStudentNames102", " ,Bob,Kim,8,active, ")
                .putString("allStudentsList0", " ,Ann,Lee,7,Bob,Kim,8,Cat,Day,9, ")
                .putString("year0CatDay9", " ,Cat,Day,9,,0,F,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ").commit();
        ManageStudentList list = open();
        list.masterListOptionsPopup(list.allCountView);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Item 2 of the master menu removes names that are in no class, and the sheet's first
        // option confirms it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(2));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOption1).performClick();

        // Bob is only in term 1's period 3, which still counts.
        String master = list.prefs.getString("allStudentsList0", "");
        assertTrue(master, master.contains(",Ann,Lee,7,") && master.contains(",Bob,Kim,8,"));
        assertFalse(master, master.contains("Cat"));
        // Cat's profile is deleted along with Cat's row.
        assertFalse(list.prefs.contains("year0CatDay9"));
        assertEquals(2, list.studentCount);
    }

    @Test
    public void exportedMasterListImportsAgain() throws Exception {
        SharedPreferences prefs = Seed.userDb(RuntimeEnvironment.getApplication());
        ManageStudentList list = open();
        // Both folders are created under the external files directory so the export can write its
        // file and the copy has a place to land.
        java.io.File dir = list.getExternalFilesDir(null);
        new java.io.File(dir, "CSVExport").mkdirs();
        new java.io.File(dir, "CSVImport").mkdirs();
        // The export listener is called directly with a new sheet, so the view argument is null.
        new app.dialogs.ExportStudentListClickListener(list, new com.google.android.material.bottomsheet.BottomSheetDialog(list)).onClick(null);
        // The export is copied into CSVImport as MasterListImport.csv, where the import below is
        // expected to find it.
        java.nio.file.Files.copy(new java.io.File(dir, "CSVExport/MasterStudentList.csv").toPath(), new java.io.File(dir, "CSVImport/MasterListImport.csv").toPath());
        String ann = prefs.getString("year0AnnLee7", "");
        // Ann's row and profile are wiped, and the screen's cached allStudentsData is reset to
        // match, so the import has to restore both.
        prefs.edit().putString("allStudentsList0", " , ").remove("year0AnnLee7").commit();
        list.allStudentsData = " , ";

        list.importMasterList();

        assertTrue(prefs.getString("allStudentsList0", ""), prefs.getString("allStudentsList0", "").contains(",Ann,Lee,7,"));
        // The restored profile must equal the one saved before the export, field for field.
        assertEquals(ann, prefs.getString("year0AnnLee7", ""));
    }

    @Test
    public void rowMenuCopyWorksWhenTheClassIsBeyondTheVisibleOnes() {
        // currentPeriod 2 and a roster for class 2 make class 2 the open class when the screen
        // starts.
        Seed.userDb(RuntimeEnvironment.getApplication()).edit()
                .putInt("currentPeriod", 2).putString("classStudentNames2", " ,Ann,Lee,7,active, ").commit();
        ManageStudentList list = open();
        list.classMenuButtons[0].performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        // The copy dialog offers two target classes here.
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
    }

    @Test
    public void searchWithCapitalsFindsTheStudent() {
        Seed.userDb(RuntimeEnvironment.getApplication());
        ManageStudentList list = open();
        // The search text starts with a capital letter and still matches Bob Kim alone.
        list.filterStudents("Kim");
        assertEquals(1, list.matchCount);
    }
}
