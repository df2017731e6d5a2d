/*
 * Drives the category and weighting editor against the seeded UserDB preferences and checks both
 * what it shows and what it writes back. Each test seeds the preferences first and then opens the
 * screen through open(), so the activity reads that data while it is set up. The helpers idle the
 * main looper before they read the latest dialog, because dialogs and click handlers are posted
 * there. Results are checked in the stored preference strings, which are comma lists that begin
 * and end with a space entry.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** CategoriesAndWeightingNew on the seeded class 0 (Quizzes 40, Tests 60). */
@RunWith(RobolectricTestRunner.class)
public class CategoriesAndWeightingNewTest {

    /** The extras the main screen sends. */
    static CategoriesAndWeightingNew open() {
        // The index extras of 0 pick the class whose keys the tests read back with the suffix 0,
        // such as w0, categoryEnabled0 and weightingEnabled0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoriesAndWeightingNew.class)
                .putExtra("currentYear", 0).putExtra("currentMP", 0).putExtra("currentPeriod", 0)
                .putExtra("scale", 2f).putExtra("deviceType", "phone").putExtra("darkMode", false);
        // setup() runs create, start and resume, so the returned activity has built its views
        // before any test touches them.
        return Robolectric.buildActivity(CategoriesAndWeightingNew.class, intent).setup().get();
    }

    static AlertDialog latestDialog() {
        // Pending posts run first, so a dialog shown from a click handler exists before
        // getLatestDialog is asked for it. The cast throws ClassCastException if the latest dialog
        // is of another type.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void pickListItem(int row) {
        // The row is passed as both position and id, and no view is given, so the list's item
        // listener receives null for the view.
        latestDialog().getListView().performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first walk that collects EditText views in layout order, so the dialog's first field
     * ends up at index 0.
     */
    static void collectEditTexts(View view, java.util.List<EditText> out) {
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectEditTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void showsTheSeededCategoriesAndWeights() {
        Seed.userDb(RuntimeEnvironment.getApplication());
        CategoriesAndWeightingNew screen = open();
        String shown = EditorsTest.texts(screen.getWindow().getDecorView());
        // Matching is by substring over all the text dumped from the window, so "40" also matches
        // any longer text that contains it. The whole dump is put in the failure message.
        for (String s : new String[] {"Math 1", "Quizzes", "40", "Tests", "60"}) assertTrue(s + " in:\n" + shown, shown.contains(s));
        assertTrue(screen.categorySwitch.isChecked());
        assertTrue(screen.weightingSwitch.isChecked());
    }

    @Test
    public void addedCategoryIsSavedToTheClass() {
        SharedPreferences prefs = Seed.userDb(RuntimeEnvironment.getApplication());
        CategoriesAndWeightingNew screen = open();
        ((ViewGroup) screen.fabLayout).getChildAt(0).performClick();
        // The fab layout's first child is the add button, and it has opened this dialog. Its first
        // EditText takes the category name and its second takes the weight.
        AlertDialog dialog = latestDialog();
        java.util.List<EditText> fields = new java.util.ArrayList<>();
        collectEditTexts(dialog.getWindow().getDecorView(), fields);
        fields.get(0).setText("Labs");
        fields.get(1).setText("20");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The new name and weight pair is appended after the seeded pairs in w0, and the space
        // entries at both ends stay in place. The category count goes from 2 to 3.
        assertEquals(" ,Quizzes,40,Tests,60,Labs,20, ", prefs.getString("w0", ""));
        assertEquals(3, screen.categoryCount);
    }

    @Test
    public void categoriesAreCopiedFromAnotherClass() {
        SharedPreferences prefs = Seed.userDb(RuntimeEnvironment.getApplication());
        prefs.edit().putString("w1", " ,Labs,100, ").commit();
        CategoriesAndWeightingNew screen = open();
        // The copy item walks through three list dialogs in turn: year, then term, then class, and
        // each pick opens the next one.
        shadowOf(screen).clickMenuItem(R.id.Copy);
        pickListItem(0); // Year 1
        pickListItem(0); // Fall
        // Row 1 is the second class, whose w1 list was set above. The equality check below shows
        // that its list replaces class 0's list rather than being merged into it.
        pickListItem(1); // Science, Lab
        assertEquals(" ,Labs,100, ", prefs.getString("w0", ""));
        String shown = EditorsTest.texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Labs"));
    }

    @Test
    public void turningCategoriesOffTurnsWeightingOff() {
        SharedPreferences prefs = Seed.userDb(RuntimeEnvironment.getApplication());
        CategoriesAndWeightingNew screen = open();
        // Unchecking fires the switch listener at once, and it writes both flags. The defaults of
        // true make the asserts fail if either key was never written.
        screen.categorySwitch.setChecked(false);
        assertFalse(prefs.getBoolean("categoryEnabled0", true));
        assertFalse(prefs.getBoolean("weightingEnabled0", true));
    }

    @Test
    public void helpOverlayClosesOnTap() {
        Seed.userDb(RuntimeEnvironment.getApplication());
        CategoriesAndWeightingNew screen = open();
        shadowOf(screen).clickMenuItem(R.id.Help);
        // The Help menu item shows the overlay, and a tap on it must hide it as GONE rather than
        // INVISIBLE.
        screen.helpLayout.performClick();
        assertEquals(View.GONE, screen.helpLayout.getVisibility());
    }
}
