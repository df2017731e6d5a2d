/*
 * Drives each settings screen through Robolectric. open builds a screen with the extras it reads,
 * and each test clicks the views, popup items or dialog buttons whose listeners the screen set up.
 * The test then checks both the values written to the UserDB preferences and the screen's own
 * fields. latestDialog, pressPositive and typeAndSave act on whichever dialog ShadowDialog saw
 * last, so each call has to come right after the click that shows that dialog.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** One short test per job of the settings screens, through the listeners that the screens create. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Preferences from Seed.userDb, fetched before every test; the assertions read the screens'
     * saves back from here.
     */
    SharedPreferences prefs;

    @Before
    public void seed() {
        prefs = Seed.userDb(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the screen through setup with a phone layout, scale 2, the Google market, year 0 and
     * light mode. A test that needs another market builds its own Intent instead.
     */
    static <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("scale", 2.0f).putExtra("deviceType", "phone").putExtra("market", "Google")
                .putExtra("currentYear", 0).putExtra("darkMode", false);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Depth-first search that checks a parent before its children and returns the first view of
     * the type, or null if the tree has none. Tests use it to reach a dialog's first EditText, a
     * switch, or the floating button.
     */
    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Only valid once a screen has shown an AppCompat AlertDialog, because the cast throws for any
     * other kind of dialog.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses the latest dialog's positive button and lets its handler run. */
    static void pressPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click handler posted, such as the save and the view refresh,
        // before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Types into the latest dialog's first text field and presses its positive button. */
    static void typeAndSave(String text) {
        AlertDialog dialog = latestDialog();
        // Only the first EditText is filled; any other field in the dialog keeps what the screen
        // put there.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        pressPositive(dialog);
    }

    // SettingsTermNames

    @Test
    public void termNames_aTermNameIsSavedToTermNamesOfTheYear() {
        // The stored list starts and ends with a blank element, and *! holds a comma inside a
        // name, so the first year is displayed as "2025, 26 North".
        prefs.edit().putString("yearNames", " ,2025*! 26 North,Year 2,Year 3, ").commit();
        SettingsTermNames activity = open(SettingsTermNames.class);
        assertEquals("2025, 26 North", activity.yearNameView.getText().toString());
        activity.yearNameView.performClick();
        // The edit dialog must be prefilled with the readable name, with its comma restored.
        assertEquals("2025, 26 North", find(latestDialog().getWindow().getDecorView(), EditText.class).getText().toString());
        latestDialog().dismiss();
        activity.termViews[2].performClick();
        typeAndSave("Winter, late");
        // The third term sits at index 3, after the blank head; its comma is stored as *!, and the
        // other slots keep the seeded values.
        assertEquals(" ,Fall,Spring,Winter*! late,,,, ", prefs.getString("termNames0", null));
        assertEquals("Winter, late", activity.termViews[2].getText().toString());
    }

    @Test
    public void termNames_deletingATermRemovesItsClassDataAndName() {
        SettingsTermNames activity = open(SettingsTermNames.class);
        // Deleting asks for confirmation first. The positive button removes term 0's roster,
        // scores and cn entry, and blanks that term's name.
        activity.deleteIcons[0].performClick();
        pressPositive(latestDialog());
        assertNull(prefs.getString("classStudentNames0", null));
        assertNull(prefs.getString("as0AnnLee7", null));
        assertNull(prefs.getString("cn0", null));
        // Only the first slot is blanked and Spring stays where it was, so the other terms keep
        // their positions.
        assertEquals(" ,,Spring,,,,, ", prefs.getString("termNames0", null));
        // An emptied term falls back to the Term label followed by its one-based number.
        assertEquals(activity.getString(R.string.Term) + " 1", activity.termViews[0].getText().toString());
        // The master list of the year is not term data.
        assertNotNull(prefs.getString("allStudentsList0", null));
    }

    // SettingsAdvisors

    @Test
    public void advisors_deleteFromTheRowMenuSavesTheShorterList() {
        // Each advisor takes four fields after the blank head: a name, a phone, an email and a
        // last field, which is 0 for both advisors here.
        prefs.edit().putString("advisors", " ,Ms Adv,5550000,adv@x.org,0,Mr Two,5551111,two@x.org,0, ").commit();
        SettingsAdvisors activity = open(SettingsAdvisors.class);
        activity.advMenuButtons[0].performClick();
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        // Calling the popup's listener with the item at index 1 runs the delete path directly.
        popup.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(1));
        assertEquals(" ,Mr Two,5551111,two@x.org,0, ", prefs.getString("advisors", null));
        assertEquals(1, activity.advisorCount);
        // The freed second row layout stays in the screen, hidden, while advisorCount drops to 1.
        assertEquals(View.GONE, activity.advLayouts[1].getVisibility());
    }

    @Test
    public void advisors_aNewAdvisorIsSavedToAdvisors() {
        SettingsAdvisors activity = open(SettingsAdvisors.class);
        // The floating action button inside bottomBar opens the new-advisor dialog, and
        // typeAndSave fills only its name field.
        find(activity.bottomBar, com.google.android.material.floatingactionbutton.FloatingActionButton.class).performClick();
        typeAndSave("Mr New");
        // The new advisor's three other fields are saved empty, whereas the seeded advisor's last
        // field is 0.
        assertEquals(" ,Ms Adv,5550000,adv@x.org,0,Mr New,,,, ", prefs.getString("advisors", null));
        assertEquals(View.VISIBLE, activity.advLayouts[1].getVisibility());
    }

    // SettingsAttendance

    @Test
    public void attendance_aPickedColourIsSavedForItsRow() {
        SettingsAttendance activity = open(SettingsAttendance.class);
        activity.colorViews[1].performClick();
        AlertDialog dialog = latestDialog();
        // The swatch is found by its Integer tag 12, the same number the screen stores as the
        // row's colour index, as the last assertion checks.
        dialog.getWindow().getDecorView().findViewWithTag(12).performClick();
        pressPositive(dialog);
        // The list keeps a comma after every entry, the last one included, and row 1 now reads 12.
        assertEquals("8,12,3,1,5,13,16,17,17,17,17,17,", prefs.getString("attendanceColorInt", null));
        assertEquals(12, activity.colorIndices[1]);
    }

    @Test
    public void attendance_anEditedCodeIsSavedWithItsAbsenceFlag() {
        SettingsAttendance activity = open(SettingsAttendance.class);
        ((View) activity.symbolViews[3].getParent().getParent()).performClick();
        // The row was opened by clicking the grandparent of symbolViews[3], which is the view that
        // holds the row's click listener.
        AlertDialog dialog = latestDialog();
        find(dialog.getWindow().getDecorView(), androidx.appcompat.widget.SwitchCompat.class).setChecked(true);
        typeAndSave("XY");
        // Row 3 maps to index 4 of both stored lists, which are offset by one leading element. The
        // absence flag is stored as the text "true".
        assertEquals("XY", prefs.getString("defaultAttendanceSymbols", "").split(",")[4]);
        assertEquals("true", prefs.getString("defaultCountAsAbsence", "").split(",")[4]);
    }

    // SettingsGradeSymbols

    @Test
    public void gradeSymbols_aRangeBoundIsSavedToGradeRangeValues() {
        SettingsGradeSymbols activity = open(SettingsGradeSymbols.class);
        activity.rangeLabels[0].performClick();
        typeAndSave("90");
        // Only the top bound is typed, while the expected string also fixes the three bounds that
        // the screen keeps.
        assertEquals(" ,90,75,60,50, ", prefs.getString("gradeRangeValues", null));
        assertEquals(">= 90%", activity.rangeLabels[0].getText().toString());
    }

    // SettingsDisplayOptions

    @Test
    public void displayOptions_areSavedOnBack() {
        SettingsDisplayOptions activity = open(SettingsDisplayOptions.class);
        // The switches only change the screen; the values are read after onBackPressed, which is
        // where this screen is expected to write them.
        activity.firstNameFirstSwitch.setChecked(false);
        activity.reverseOrderSwitch.setChecked(true);
        activity.onBackPressed();
        assertFalse(prefs.getBoolean("firstNameFirst", true));
        assertTrue(prefs.getBoolean("reverseOrder", false));
    }

    @Test
    public void displayOptions_areKeptWhenDarkModeRestartsTheScreen() {
        SettingsDisplayOptions activity = open(SettingsDisplayOptions.class);
        activity.reverseOrderSwitch.setChecked(true);
        // Dark mode restarts the screen, so the reverse-order change made just before it must
        // already be stored when the switch is flipped.
        activity.darkModeSwitch.setChecked(true);
        assertTrue(prefs.getBoolean("darkMode", false));
        assertTrue(prefs.getBoolean("reverseOrder", false));
    }

    // SettingsFolderStats

    File autoBackups() throws IOException {
        // Builds AutoBackup under the app's external files directory with one old file and one
        // fresh file, so that an age-based delete can tell them apart.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "AutoBackup");
        dir.mkdirs();
        File old = new File(dir, "old.txt");
        try (FileWriter w = new FileWriter(old)) { w.write("old"); }
        // 30L * 24 * 3600 * 1000 is 2,592,000,000 ms, about 30 days. The long literal keeps the
        // product from overflowing int, whose maximum is 2,147,483,647.
        old.setLastModified(System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
        try (FileWriter w = new FileWriter(new File(dir, "new.txt"))) { w.write("new"); }
        return dir;
    }

    void openAutobackupSheet(SettingsFolderStats activity) {
        // Climbs from the stats text through its parents to the first view with a click listener,
        // which is the row that opens the sheet.
        View row = activity.autobackupStatsText;
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
    }

    @Test
    public void folderStats_deletingAutobackupsKeepsTheRecentOnes() throws IOException {
        File dir = autoBackups();
        SettingsFolderStats activity = open(SettingsFolderStats.class);
        openAutobackupSheet(activity);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Option 1 of the sheet is the delete choice, and it asks for confirmation before
        // deleting.
        sheet.findViewById(R.id.tvOption1).performClick();
        pressPositive(latestDialog());
        // Only old.txt, dated 30 days back, is removed; new.txt is recent enough to be kept.
        assertFalse(new File(dir, "old.txt").exists());
        assertTrue(new File(dir, "new.txt").exists());
        assertEquals(0, activity.photoCount);
    }

    @Test
    public void folderStats_emailingAnAutobackupSendsTheNewestFile() throws IOException {
        autoBackups();
        SettingsFolderStats activity = open(SettingsFolderStats.class);
        openAutobackupSheet(activity);
        // Option 2 shares a backup. The started Intent is read from the shadow, so no app is
        // actually launched.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOption2).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // new.txt is the newest file because old.txt's modified time was moved 30 days back.
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("new.txt"));
    }

    // SettingsQuickNotes

    @Test
    public void quickNotes_loadDefaultsThenBackSavesTheDefaultNotes() {
        SettingsQuickNotes activity = open(SettingsQuickNotes.class);
        // clickMenuItem invokes the options item with that id as if it had been chosen from the
        // menu, and the positive button confirms loading the defaults.
        shadowOf(activity).clickMenuItem(R.id.LoadDefaults);
        pressPositive(latestDialog());
        activity.onBackPressed();
        // Index 1 holds the first note because the defaults string also begins with a blank
        // element. The stored list keeps *!, while the field shows a comma.
        String firstDefault = activity.getString(R.string.DefaultPositiveNotes).split(",")[1];
        assertEquals(firstDefault, prefs.getString("positiveNotes", "").split(",")[1]);
        assertEquals(firstDefault.replace("*!", ","), activity.noteFields[0].getText().toString());
    }

    // SettingsBulkEmailOptions

    @Test
    public void bulkEmail_whatsAppCodeIsSaved() {
        SettingsBulkEmailOptions activity = open(SettingsBulkEmailOptions.class);
        activity.whatsAppCodeView.performClick();
        // The padded input is saved trimmed, and the view shows it with a plus sign in front.
        typeAndSave(" 44 ");
        assertEquals("44", prefs.getString("whatsAppCode", null));
        assertEquals("+44", activity.whatsAppCodeView.getText().toString());
    }

    @Test
    public void bulkEmail_samsungStoreOpensTheAccountChooser() {
        // Built by hand because this test needs the SS market, and open always sends Google.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsBulkEmailOptions.class)
                .putExtra("scale", 2.0f).putExtra("deviceType", "phone").putExtra("market", "SS").putExtra("darkMode", false);
        // The account row is the parent of accountNameView. In the SS market, tapping it must
        // start an activity for a result.
        SettingsBulkEmailOptions activity = Robolectric.buildActivity(SettingsBulkEmailOptions.class, intent).setup().get();
        ((View) activity.accountNameView.getParent()).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    // WebViewActivity

    @Test
    public void webView_showsTheSampleTable() {
        // Built with the default Intent, without any of the extras that open adds.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // getLastLoadData returns the HTML the screen passed to loadData, so the table is checked
        // without rendering it.
        String html = shadowOf(activity.webView).getLastLoadData().data;
        assertTrue(html, html.contains("<TD>Alex</TD>"));
    }

    // ---- SettingsGoogleClassroom

    @Test
    public void classroomAccountLinkedElsewhereIsUsedWithoutAChooser() {
        // The account is stored after the screen has started. The granted result for request code
        // 1003 is then delivered by hand.
        SettingsGoogleClassroom screen = open(SettingsGoogleClassroom.class);
        prefs.edit().putString("classRoomAccountName", "terry@school.example").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
        screen.onRequestPermissionsResult(1003, new String[] {android.Manifest.permission.GET_ACCOUNTS}, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        // No chooser may start; the stored account name goes straight onto the credential.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals("terry@school.example", screen.credential.getSelectedAccountName());
    }
}
