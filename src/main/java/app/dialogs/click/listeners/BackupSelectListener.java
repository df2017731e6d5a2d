package app.dialogs.click.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.dialogs.SettingsFileImporter;
import app.dialogs.SettingsWriter;

import com.apps.ips.teacheraidepro3.ImportFromVersion2;
import com.apps.ips.teacheraidepro3.R;

import java.io.File;
import java.util.Map;

/**
 * Imports the chosen version-2 backup into the year of ImportFromVersion2. A version-2 backup holds
 * one school year, in BackupWriter's entry format, under this version's keys without a year: class
 * keys term*100 + class, term keys the term, year keys year 0. Class and term data of the chosen
 * term (selectedTerm, 10 = all six) go to the same term of the current year; the year's students
 * are added to its master list (profiles included); version 2's own settings are left out.
 */
public class BackupSelectListener implements DialogInterface.OnClickListener {
    public final ImportFromVersion2 activity;
    public final File[] files;

    public BackupSelectListener(ImportFromVersion2 activity, File[] files) {
        this.activity = activity;
        this.files = files;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Map<String, Object> entries = SettingsFileImporter.readEntries(files[which]);
        if (entries == null) {
            activity.showAlert(activity.getString(R.string.Alert), activity.getString(R.string.NotABackupFile));
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int year = activity.currentYear;
        int term = activity.selectedTerm;
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            String key = entry.getKey();
            String prefix = SettingsWriter.dataPrefix(key, SettingsWriter.CLASS_PREFIXES);
            if (prefix != null) {
                int end = digitsEnd(key, prefix.length());
                int classKey = Integer.parseInt(key.substring(prefix.length(), end));
                if (term == 10 || classKey / 100 == term) {
                    SettingsFileImporter.putEntry(editor, prefix + (year * 10000 + classKey) + key.substring(end), entry.getValue());
                }
                continue;
            }
            prefix = SettingsWriter.dataPrefix(key, SettingsWriter.TERM_PREFIXES);
            if (prefix != null) {
                int end = digitsEnd(key, prefix.length());
                int termKey = Integer.parseInt(key.substring(prefix.length(), end));
                if (term == 10 || termKey == term) {
                    SettingsFileImporter.putEntry(editor, prefix + (year * 100 + termKey) + key.substring(end), entry.getValue());
                }
                continue;
            }
            prefix = SettingsWriter.dataPrefix(key, SettingsWriter.YEAR_PREFIXES);
            if (prefix != null) {
                String rest = key.substring(digitsEnd(key, prefix.length()));
                if (prefix.equals("allStudentsList")) {
                    // add the students the master list lacks
                    String master = prefs.getString("allStudentsList" + year, " , ").trim();
                    String[] students = entry.getValue().toString().split(",");
                    for (int s = 0; s < (students.length - 2) / 3; s++) {
                        String student = students[3 * s + 1] + "," + students[3 * s + 2] + "," + students[3 * s + 3] + ",";
                        if (!master.contains("," + student)) {
                            master = master + student;
                        }
                    }
                    editor.putString("allStudentsList" + year, " " + master + " ");
                } else {
                    SettingsFileImporter.putEntry(editor, prefix + year + rest, entry.getValue());
                }
            }
        }
        editor.commit();
        activity.showAlert(activity.getString(R.string.Alert), activity.getString(R.string.DataImported));
    }

    public static int digitsEnd(String key, int start) {
        int end = start;
        while (end < key.length() && Character.isDigit(key.charAt(end))) {
            end++;
        }
        return end;
    }
}
