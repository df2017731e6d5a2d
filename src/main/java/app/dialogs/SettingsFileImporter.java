/*
 * Parses a tab-separated backup text file into typed values and writes the setting keys among them
 * into the screen's preferences. readEntries checks the header line, then turns each "type, key,
 * value" line into a String, Integer, Long, Float, Boolean or string set. putEntry maps each value
 * type to the matching editor put call. unescape reverses the backslash escapes used in keys,
 * strings and set members.
 */
package app.dialogs;

import android.content.SharedPreferences;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads files in BackupWriter's format. importSettings puts only the settings entries of a file
 * (see SettingsWriter.isSetting) into the screen's preferences, so a full backup chosen here
 * leaves the class data as it is.
 */
public class SettingsFileImporter {

    /**
     * When the file cannot be read or is not a backup, the preferences stay untouched; otherwise
     * all chosen keys are written and committed in one step.
     */
    public void importSettings(String path, SettingsBackupRestore screen) {
        Map<String, Object> entries = readEntries(new File(path));
        if (entries == null) {
            return;
        }
        SharedPreferences.Editor editor = screen.prefs.edit();
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            if (SettingsWriter.isSetting(entry.getKey())) {
                putEntry(editor, entry.getKey(), entry.getValue());
            }
        }
        editor.commit();
    }

    /** The entries of a backup file in file order, or null when the file is no backup. */
    public static Map<String, Object> readEntries(File file) {
        // The LinkedHashMap keeps first-seen order; a key repeated later keeps its first position
        // but takes the later value.
        Map<String, Object> entries = new LinkedHashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line = in.readLine();
            // The first line must equal the header exactly, so an empty file or any other text
            // yields null.
            if (line == null || !line.equals(BackupWriter.HEADER)) {
                return null;
            }
            while ((line = in.readLine()) != null) {
                // The limit of 3 keeps any further tabs inside parts[2], which the set case relies
                // on; lines with fewer parts are skipped.
                String[] parts = line.split("\t", 3);
                if (parts.length < 3) {
                    continue;
                }
                String key = unescape(parts[1]);
                // Type letters other than these six are skipped silently, and numbers and booleans
                // are parsed without unescaping.
                switch (parts[0]) {
                    case "S":
                        entries.put(key, unescape(parts[2]));
                        break;
                    case "I":
                        entries.put(key, Integer.parseInt(parts[2]));
                        break;
                    case "L":
                        entries.put(key, Long.parseLong(parts[2]));
                        break;
                    case "F":
                        entries.put(key, Float.parseFloat(parts[2]));
                        break;
                    case "B":
                        // parseBoolean never throws: any text other than "true", ignoring case,
                        // gives false.
                        entries.put(key, Boolean.parseBoolean(parts[2]));
                        break;
                    case "T":
                        Set<String> members = new LinkedHashSet<>();
                        // The -1 limit keeps trailing empty members: a value of tab, "x", tab
                        // splits into "", "x", "" and gives the set of "x" and the empty string.
                        String[] items = parts[2].split("\t", -1);
                        // items[0] is the empty text before the first member's tab
                        for (int i = 1; i < items.length; i++) {
                            members.add(unescape(items[i]));
                        }
                        entries.put(key, members);
                        break;
                }
            }
        } catch (IOException | NumberFormatException e) {
            // One malformed number discards the whole file, not just its line.
            return null;
        }
        return entries;
    }

    @SuppressWarnings("unchecked")
    public static void putEntry(SharedPreferences.Editor editor, String key, Object value) {
        // The subscription check's cache comes from the store alone, never from a file
        if (key.equals("nextLicenseCheckInDays")) {
            return;
        }
        // Values of any other type are ignored.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        }
    }

    public static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A backslash escapes the next character: t, n and r become tab, newline and carriage
            // return, and any other character is kept, so a doubled backslash gives one. A lone
            // backslash at the end is kept as is.
            if (c == '\\' && i + 1 < s.length()) {
                i++;
                char n = s.charAt(i);
                if (n == 't') {
                    sb.append('\t');
                } else if (n == 'n') {
                    sb.append('\n');
                } else if (n == 'r') {
                    sb.append('\r');
                } else {
                    sb.append(n);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
