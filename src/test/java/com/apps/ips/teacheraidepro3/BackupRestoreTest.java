/*
 * Robolectric tests for SettingsBackupRestore: they write backup files, change UserDB, restore
 * from a file, and check what comes back. The @Before method makes AsyncTask work run inline and
 * opens the screen over seeded data. The tests cover a full round trip for every preference type,
 * rewriting and emailing a chosen backup, a settings-only restore, and a file that is not a
 * backup.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import app.dialogs.BackupRestoreListener;
import app.dialogs.RestoreBackupClickListener;
import app.dialogs.RestoreChoiceClickListener;
import app.dialogs.SaveFileListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    SharedPreferences prefs;
    SettingsBackupRestore screen;

    @Before
    public void open() throws Exception {
        // Runs AsyncTask bodies on the calling thread, so each save or restore has finished before
        // the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        prefs = Seed.userDb(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsBackupRestore.class)
                .putExtra("scale", 2.0f).putExtra("deviceType", "phone").putExtra("currentYear", 0)
                .putExtra("market", "Google").putExtra("darkMode", false);
        screen = Robolectric.buildActivity(SettingsBackupRestore.class, intent).setup().get();
    }

    @Test
    public void backupChangeRestoreGivesTheSeededDataBack() {
        // One value of each preference type, including a set with a tab and an empty element and a
        // string with a newline and a backslash, so the backup format must escape them and read
        // them back exactly.
        prefs.edit().putLong("lastReviewPromptMS", 1234567890123L).putFloat("f", 1.5f).putInt("nextLicenseCheckInDays", 30)
                .putStringSet("set", new HashSet<>(Arrays.asList("a\tb", ""))).putString("multi", "x\ny\\z").commit();
        EditText name = new EditText(screen);
        name.setText("Monday");
        new SaveFileListener(screen, name).onClick(null, 0);
        // SaveFileListener writes UserBackup/<typed name>.txt under the app's external files
        // directory.
        File backup = new File(screen.getExternalFilesDir(null), "UserBackup/Monday.txt");
        assertTrue(backup.exists());

        // Changes made after the backup: one key overwritten, one removed, one int changed and one
        // key added; the restore must undo all four.
        prefs.edit().putString("as0AnnLee7", " ,0,0, ").remove("year0BobKim8").putInt("currentYear", 2).putString("extra", "new").commit();

        screen.chooseLocation("Device");
        // Looks up the backup's position in the list that chooseLocation("Device") filled, then
        // picks that entry.
        new RestoreChoiceClickListener(screen).onClick(null, Arrays.asList(screen.restoreFiles).indexOf(backup));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(" ,8,MISSING, ", prefs.getString("as0AnnLee7", ""));
        assertTrue(prefs.getString("year0BobKim8", "").contains("bob@x.org"));
        assertEquals(0, prefs.getInt("currentYear", -1));
        assertTrue(prefs.getBoolean("categoryEnabled0", false));
        assertEquals(1234567890123L, prefs.getLong("lastReviewPromptMS", 0));
        assertEquals(1.5f, prefs.getFloat("f", 0), 0);
        assertEquals(new HashSet<>(Arrays.asList("a\tb", "")), prefs.getStringSet("set", null));
        assertEquals("x\ny\\z", prefs.getString("multi", ""));
        // Keys missing from the backup are deleted, which makes the restore a full replacement and
        // not a merge.
        assertFalse(prefs.contains("extra"));
        // the subscription check's cache is not restored from a file
        assertFalse(prefs.contains("nextLicenseCheckInDays"));
    }

    @Test
    public void chosenBackupIsWrittenAgainAndEmailed() {
        EditText name = new EditText(screen);
        name.setText("Old");
        new SaveFileListener(screen, name).onClick(null, 0);
        prefs.edit().putString("title0", " ,Quiz 9, ").commit();
        // Choosing entry 1, "Old.txt", rewrites that file with the current data, so "Quiz 9" is
        // what the later restore brings back.
        new BackupRestoreListener(screen, new String[]{"new", "Old.txt"}).onClick(null, 1);
        prefs.edit().putString("title0", " ,changed, ").commit();
        assertTrue(screen.restoreBackup(new File(screen.getExternalFilesDir(null), "UserBackup/Old.txt")));
        assertEquals(" ,Quiz 9, ", prefs.getString("title0", ""));

        screen.showEmailList();
        // Entry 0 of the email list has to be sent as an ACTION_SEND whose stream points at
        // Old.txt.
        new app.dialogs.BackupRestoreSelectListener(screen).onClick(null, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().contains("Old.txt"));
    }

    @Test
    public void settingsRestoreLeavesClassDataAlone() {
        // A settings backup goes to settingsPath; restoring it must reset darkMode while the
        // changed class scores stay as they are.
        screen.backupSettings();
        prefs.edit().putBoolean("darkMode", true).putString("as0AnnLee7", " ,1,1, ").commit();
        File[] files = new File(screen.settingsPath).listFiles();
        new RestoreBackupClickListener(screen, files).onClick(null, 0);
        assertFalse(prefs.getBoolean("darkMode", true));
        assertEquals(" ,1,1, ", prefs.getString("as0AnnLee7", ""));
    }

    @Test
    public void aFileThatIsNoBackupLeavesUserDbAsItIs() throws Exception {
        File bad = new File(screen.getExternalFilesDir(null), "UserBackup/notes.txt");
        bad.getParentFile().mkdirs();
        java.nio.file.Files.write(bad.toPath(), "hello".getBytes());
        // A file that does not parse as a backup makes restoreBackup return false and leaves the
        // seeded scores untouched.
        assertFalse(screen.restoreBackup(bad));
        assertEquals(" ,8,MISSING, ", prefs.getString("as0AnnLee7", ""));
    }
}
