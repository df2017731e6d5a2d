/*
 * Starts the second settings screen under Robolectric with year index 1 and term 0. It checks the
 * rows by the text they show and by the screen that tapping a row starts. Helpers search the view
 * tree depth first: one gathers every TextView's text, one finds the first TextView with the exact
 * given text, and one climbs from that view to the row that handles clicks.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Settings2Test {

    /**
     * Year index 1, and not 0, lets the term test see that exact value passed on in the started
     * intent.
     */
    static Intent settingsIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), Settings2.class)
                .putExtra("scale", 2.0f).putExtra("deviceType", "phone").putExtra("market", "Google")
                .putExtra("currentYear", 1).putExtra("currentTerm", 0);
    }

    /**
     * Each TextView, buttons included, adds its text and a newline, and groups add their
     * children's text in order, so the result can be searched with contains.
     */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Matches only the whole text via contentEquals and returns the first match in depth-first
     * order, or null when none matches.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the row that holds the given text: the nearest ancestor with a click listener. */
    static void clickRow(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        // Clicks the first view up the parent chain that has a listener; the climb expects such an
        // ancestor to exist.
        view.performClick();
    }

    @Test
    public void rowsShowTheirStrings() {
        Settings2 activity = Robolectric.buildActivity(Settings2.class, settingsIntent()).setup().get();
        // Every listed row title must appear somewhere in the window's text, and the string itself
        // is the failure message.
        String shown = texts(activity.getWindow().getDecorView());
        for (int id : new int[]{R.string.UIDisplayOptions, R.string.TermSettings, R.string.SettingsTermDetails,
                R.string.CustomizeAttendanceButttonText, R.string.CloudOptions, R.string.CustomizeGradeTitle,
                R.string.QuickNotes, R.string.PDFHeader, R.string.AdvisorInfo, R.string.BackupRestore,
                R.string.TitleAppFiles, R.string.ExportCSV, R.string.SocialMedia, R.string.BulkEmailSettings}) {
            assertTrue(activity.getString(id), shown.contains(activity.getString(id)));
        }
    }

    @Test
    public void termRowOpensTermNamesForTheCurrentYear() {
        Settings2 activity = Robolectric.buildActivity(Settings2.class, settingsIntent()).setup().get();
        clickRow(findText(activity.getWindow().getDecorView(), activity.getString(R.string.TermSettings)));
        // The tap must start the term names screen with an intent that carries the year index 1
        // and the device type from the settings intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsTermNames.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("currentYear", -1));
        assertEquals("phone", started.getStringExtra("deviceType"));
    }
}
