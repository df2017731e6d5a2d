/*
 * Checks that the year chosen in ManageStudentList survives the hop to ImportFromVersion2. The
 * list is opened for year 2 and its ImportV2 menu item is clicked. The intent it starts is then
 * used to build the import screen. yearNames is given three entries so that year index 2 exists,
 * and read-external-storage is granted beforehand.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ImportFromVersion2 takes its year from the extra that ManageStudentList sends. */
@RunWith(RobolectricTestRunner.class)
public class ImportFromVersion2Test {

    @Test
    public void yearSentByTheStudentListReachesTheImport() {
        Seed.userDb(RuntimeEnvironment.getApplication()).edit().putString("yearNames", " ,Y1,Y2,Y3, ").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent listIntent = new Intent(RuntimeEnvironment.getApplication(), ManageStudentList.class)
                .putExtra("currentYear", 2).putExtra("currentTerm", 0).putExtra("currentClass", 0)
                .putExtra("deviceType", "phone").putExtra("yearName", "Y3").putExtra("market", "Google")
                .putExtra("darkMode", false).putExtra("className", "");
        ManageStudentList list = Robolectric.buildActivity(ManageStudentList.class, listIntent).setup().get();
        shadowOf(list).clickMenuItem(R.id.ImportV2);

        Intent sent = shadowOf(list).getNextStartedActivity();
        assertEquals(ImportFromVersion2.class.getName(), sent.getComponent().getClassName());
        // The captured intent is used unchanged, so currentYear can only be 2 if the list screen
        // put it there.
        ImportFromVersion2 screen = Robolectric.buildActivity(ImportFromVersion2.class, sent).setup().get();
        assertEquals(2, screen.currentYear);
    }
}
