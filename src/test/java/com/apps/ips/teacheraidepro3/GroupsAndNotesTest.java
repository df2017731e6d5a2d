/*
 * Robolectric tests for the group and class-note screens. Each test starts from the preferences
 * Seed.userDb returns and reads its results back from them. The intent helper launches both
 * screens for year, term and class 0, so every stored key read here ends in 0. Group tests drive
 * GroupUI through makeRandomGroups, or through addGroup followed by GroupAssignListener, then
 * check the groupStudents0 string and a fresh GroupUI that reads it back. The notes test drives
 * SaveNoteListener and NotesMenuListener against classNotes0. The last test renders the groups to
 * a picture and reads the HTML handed to the shadowed WebView.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import app.dialogs.GroupAssignListener;
import app.dialogs.NotesMenuListener;
import app.dialogs.SaveNoteListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class GroupsAndNotesTest {

    /**
     * Year, term and class are all 0 here, which is why the assertions read keys such as
     * groupStudents0 and classNotes0.
     */
    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("scale", 2.0f).putExtra("deviceType", "phone")
                .putExtra("darkMode", false).putExtra("currentYear", 0).putExtra("currentTerm", 0).putExtra("currentClass", 0);
    }

    @Test
    public void randomGroupsPutEveryStudentInOneGroupAndAreSaved() {
        SharedPreferences prefs = Seed.userDb(RuntimeEnvironment.getApplication());
        GroupUI ui = Robolectric.buildActivity(GroupUI.class, intent(GroupUI.class)).setup().get();
        // Asks for two groups, and the assertions expect one of the two students in each.
        ui.makeRandomGroups(2);
        String saved = prefs.getString("groupStudents0", "");
        // The saved string opens with a blank field, and each group is written as its name, its
        // member count, then first name, last name and id of each member.
        assertTrue(saved, saved.startsWith(" ,Group 1,1,") && saved.contains(",Group 2,1,"));
        assertTrue(saved, saved.contains("Ann,Lee,7") && saved.contains("Bob,Kim,8"));
        // No student is left among the unassigned candidates once random groups are made.
        assertEquals(0, ui.candidateCount);
    }

    @Test
    public void chosenGroupsAreSavedAndShownAgain() {
        SharedPreferences prefs = Seed.userDb(RuntimeEnvironment.getApplication());
        GroupUI ui = Robolectric.buildActivity(GroupUI.class, intent(GroupUI.class)).setup().get();
        // Two empty groups are made first, so the listener has a second group to fill.
        ui.addGroup();
        ui.addGroup();
        // Both students are free; pick Bob (the second candidate) for the second group.
        new GroupAssignListener(ui, new boolean[]{false, true}, 1, ui.groupStart(1) + ui.groupSizes[1]).onClick(null, 0);
        // Traced: Group 1 with count 0 and no members, then Group 2 with count 1 followed by Bob's
        // three fields, closed by a trailing space.
        assertEquals(" ,Group 1,0,Group 2,1,Bob,Kim,8, ", prefs.getString("groupStudents0", ""));
        // Ann stays as the single candidate.
        assertEquals(1, ui.candidateCount);

        // A second activity on the same preferences shows the saved string is parsed back: two
        // groups, Bob as the first member listed, Ann still a candidate.
        GroupUI again = Robolectric.buildActivity(GroupUI.class, intent(GroupUI.class)).setup().get();
        assertEquals(2, again.groupCount);
        assertEquals("Bob Kim", again.memberNames[0]);
        assertEquals("Ann Lee", again.candidateNames[0]);
    }

    @Test
    public void classNoteIsSavedCopiedAndPasted() {
        SharedPreferences prefs = Seed.userDb(RuntimeEnvironment.getApplication());
        ClassNotes notes = Robolectric.buildActivity(ClassNotes.class, intent(ClassNotes.class)).setup().get();
        // The assertion expects two dates in the seeded data, and index 0 below is the first of
        // them.
        assertEquals(2, notes.dateCount);
        EditText text = new EditText(notes);
        text.setText("Fire drill, early dismissal");
        // Saving at index 0 stores the text with its comma replaced by *!, so the note cannot
        // split the comma-separated classNotes0 string; the second slot stays empty.
        new SaveNoteListener(notes, text, 0).onClick(null, 0);
        assertEquals(" ,Fire drill*! early dismissal,, ", prefs.getString("classNotes0", ""));

        // Item 1 on note 0 followed by item 2 on note 1 copies the first note into the second
        // slot, as the next assertion shows.
        new NotesMenuListener(notes, 0).onMenuItemClick(new RoboMenuItem(1));
        new NotesMenuListener(notes, 1).onMenuItemClick(new RoboMenuItem(2));
        assertEquals(" ,Fire drill*! early dismissal,Fire drill*! early dismissal, ", prefs.getString("classNotes0", ""));
        // Item 3 on note 0 empties the first slot and leaves the pasted copy in place.
        new NotesMenuListener(notes, 0).onMenuItemClick(new RoboMenuItem(3));
        assertEquals(" ,,Fire drill*! early dismissal, ", prefs.getString("classNotes0", ""));
    }

    /**
     * LastWebView from PDFTextReportsTest keeps the last WebView, so its loaded data can be read
     * after exportPdf.
     */
    @Test
    @Config(shadows = PDFTextReportsTest.LastWebView.class)
    public void groupPictureIsCutFromTheLaidOutGroups() {
        Seed.userDb(RuntimeEnvironment.getApplication());
        GroupUI ui = Robolectric.buildActivity(GroupUI.class, intent(GroupUI.class)).setup().get();
        ui.makeRandomGroups(2);
        // Idling lets the group views lay out before exporting; a width of 0 would mean the
        // picture was cut from views never measured.
        shadowOf(Looper.getMainLooper()).idle();
        ui.exportPdf();
        // Runs any work the export posted before the HTML is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ui.groupViews[1].getWidth() > 0);
        String html = shadowOf(PDFTextReportsTest.LastWebView.last).getLastLoadDataWithBaseURL().data;
        // The HTML starts with the class name, a non-breaking-space entity and Groups, then embeds
        // the picture as a base64 PNG data URI.
        assertTrue(html, html.startsWith("Math 1&nbspGroups<br><br><img src=\"data:image/png;base64,"));
    }
}
