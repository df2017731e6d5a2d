/*
 * Robolectric tests for several smaller screens: random-call settings, substitute reports,
 * Classroom linking, screen-lock settings and the other-apps list. Each test starts from
 * Seed.userDb and builds its screen with the shared extras. It then drives the screen through its
 * listeners or views and reads preferences, rendered text or the started intent. texts gathers the
 * text of each TextView so a whole screen can be searched, and intent pins year, term and class to
 * 0.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import android.app.KeyguardManager;
import android.content.Context;
import android.widget.LinearLayout;

import app.dialogs.ClassroomChoiceListener;
import app.dialogs.ClassroomMenuListener;
import app.dialogs.PeriodChoiceListener;
import app.dialogs.ReportSelectionListener;
import app.dialogs.SubstituteReportDateListener;

@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

    /**
     * Depth-first, one text per line, so that contains can search the whole screen.
     */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("scale", 2.0f).putExtra("deviceType", "phone").putExtra("market", "Google").putExtra("darkMode", false)
                .putExtra("currentYear", 0).putExtra("currentTerm", 0).putExtra("currentClass", 0);
    }

    @Test
    public void randomOptionToggledIsTheKeySeatingChartReads() {
        SharedPreferences prefs = Seed.userDb(RuntimeEnvironment.getApplication());
        SettingsRandomOptions activity = Robolectric.buildActivity(SettingsRandomOptions.class, intent(SettingsRandomOptions.class)).setup().get();
        // callOneTime is on by default (SeatingChartNew reads it with default true); tapping its row turns it off.
        assertTrue(activity.optionSwitches[2].isChecked());
        ((View) activity.optionSwitches[2].getParent()).performClick();
        // Only callOneTime changes; randomVoiceEnabled still reads true with a true default.
        assertFalse(prefs.getBoolean("callOneTime", true));
        assertTrue(prefs.getBoolean("randomVoiceEnabled", true));
    }

    @Test
    public void substituteDocumentsHtmlHasTheClassAndTheDaysAssignment() {
        Seed.userDb(RuntimeEnvironment.getApplication());
        PDFSubstituteReports activity = Robolectric.buildActivity(PDFSubstituteReports.class, intent(PDFSubstituteReports.class)).setup().get();
        // The day of Quiz 1 (Adate 1700000000000), picked through the date listener.
        Calendar day = Calendar.getInstance();
        // Quiz 1's stored date in milliseconds, split in the default time zone into year,
        // zero-based month and day for the listener.
        day.setTimeInMillis(1700000000000L);
        new SubstituteReportDateListener(activity).onValues(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The class note is left out.
        new ReportSelectionListener(activity).onClick(null, 2, false);
        // createReport loads its HTML into webView, and the shadow keeps the last data loaded.
        activity.createReport();
        String html = shadowOf(activity.webView).getLastLoadDataWithBaseURL().data;
        // Students appear last name first, and only the assignment on that day, Quiz 1, is listed,
        // not Test 1.
        assertTrue(html, html.contains("Lee, Ann") && html.contains("Kim, Bob"));
        assertTrue(html, html.contains("Quiz 1") && !html.contains("Test 1"));
        // The Notes heading followed by a closing bold tag would mark the notes section, which was
        // deselected.
        assertFalse(html, html.contains(activity.getString(R.string.Notes) + "</B>"));
    }

    @Test
    public void manageClassroomShowsTheClassesAndSavesCourseLinks() {
        SharedPreferences prefs = Seed.userDb(RuntimeEnvironment.getApplication());
        ManageClassroom activity = Robolectric.buildActivity(ManageClassroom.class, intent(ManageClassroom.class)).setup().get();
        String shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Math 1") && shown.contains("Science, Lab") && shown.contains("Quiz 1"));

        // One course is put straight into the screen's course arrays, and courseCount limits the
        // choices to it.
        activity.courseNames[0] = "Bio, 2";
        activity.courseIds[0] = "c1";
        activity.courseCount = 1;
        // A class the user named keeps its name; one still called "Period 3" takes the course's name.
        new PeriodChoiceListener(activity, 1).onClick(null, 0);
        new PeriodChoiceListener(activity, 2).onClick(null, 0);
        // In the split cn0, index 0 is the blank lead, so index 2 belongs to class 1 and index 3
        // to class 2, matching the listener indexes 1 and 2.
        String[] names = prefs.getString("cn0", "").split(",");
        String[] ids = prefs.getString("classClassroomIds0", "").split(",");
        // Commas inside names are stored as *!, so Bio, 2 becomes Bio*! 2.
        assertEquals("Science*! Lab", names[2]);
        assertEquals("Bio*! 2", names[3]);
        assertEquals("c1", ids[2]);
        assertEquals("c1", ids[3]);
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Bio, 2"));

        // Unlinking through the class menu empties the stored id.
        org.robolectric.fakes.RoboMenuItem unlink = new org.robolectric.fakes.RoboMenuItem(2);
        // The listener is given a menu item with id 2 whose title is the unlink option's text.
        unlink.setTitle(activity.getString(R.string.UnlinkFromClassroom));
        new ClassroomMenuListener(activity, 1).onMenuItemClick(unlink);
        // Slot 2 of classClassroomIds0 belongs to class 1, and it is now empty.
        assertEquals("", prefs.getString("classClassroomIds0", "").split(",")[2]);
    }

    @Test
    public void linkingAnAssignmentStoresTheCourseworkIdInItsSlot() {
        SharedPreferences prefs = Seed.userDb(RuntimeEnvironment.getApplication());
        ManageClassroom activity = Robolectric.buildActivity(ManageClassroom.class, intent(ManageClassroom.class)).setup().get();
        activity.courseWorkTitles[0] = "Lab report";
        activity.courseWorkIds[0] = "w9";
        activity.assignmentCount = 1;
        // Choosing course work 0 for assignment 1 writes w9 into the second slot of AclassroomId0
        // and leaves the first slot empty.
        new ClassroomChoiceListener(activity, 1).onClick(null, 0);
        assertEquals(" ,,w9, ", prefs.getString("AclassroomId0", ""));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Lab report"));
    }

    @Test
    public void screenLockTurnsOnOnlyWhenTheDeviceHasASecureLock() {
        SharedPreferences prefs = Seed.userDb(RuntimeEnvironment.getApplication());
        SettingsSecurity activity = Robolectric.buildActivity(SettingsSecurity.class, intent(SettingsSecurity.class)).setup().get();
        // Turning the switch on without a secure lock is undone at once, and nothing is stored.
        activity.lockSwitch.setChecked(true);
        assertFalse(activity.lockSwitch.isChecked());
        assertFalse(prefs.getBoolean("lockscreenEnabled", false));
        // Once the keyguard shadow reports a secure device, the same action holds and is saved.
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        activity.lockSwitch.setChecked(true);
        assertTrue(prefs.getBoolean("lockscreenEnabled", false));
    }

    @Test
    public void otherAppOpensItsPageInTheStoreTheAppCameFrom() {
        // The later putExtra with the same key replaces the Google value set by intent, so the
        // screen sees Amazon.
        OtherApps activity = Robolectric.buildActivity(OtherApps.class, intent(OtherApps.class).putExtra("market", "Amazon")).setup().get();
        // The first child of the content frame is the screen's layout, and its child 1 is the row
        // whose link the assertion ties to APP_PACKAGES[0].
        LinearLayout content = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        content.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started intent uses the Amazon store's URI scheme, with the package as its p
        // parameter.
        assertEquals("amzn://apps/android?p=" + OtherApps.APP_PACKAGES[0], started.getDataString());
    }
}
