package app.dialogs;

import android.content.SharedPreferences;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

/**
 * Writes the entries of the "UserDB" preferences to a backup file. The first line is HEADER; then
 * one entry a line: a type letter (S String, I int, L long, F float, B boolean, T string set), a
 * tab, the key, a tab and the value. Backslash, tab and line breaks inside keys and values are
 * written as \\, \t, \n and \r, so every line stays one entry. A set is written as its members,
 * each after a tab. SettingsFileImporter reads the format back.
 */
public class BackupWriter {
    public static final String HEADER = "UserDB backup";

    /** Writes every entry of prefs to the file at path, creating its folders. */
    public boolean writeData(SettingsBackupRestore screen, String path, SharedPreferences prefs) {
        return writeEntries(path, prefs.getAll());
    }

    public static boolean writeEntries(String path, Map<String, ?> entries) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
            out.write(HEADER + "\n");
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object value = entry.getValue();
                String type;
                String text;
                if (value instanceof String) {
                    type = "S";
                    text = escape((String) value);
                } else if (value instanceof Integer) {
                    type = "I";
                    text = value.toString();
                } else if (value instanceof Long) {
                    type = "L";
                    text = value.toString();
                } else if (value instanceof Float) {
                    type = "F";
                    text = value.toString();
                } else if (value instanceof Boolean) {
                    type = "B";
                    text = value.toString();
                } else if (value instanceof Set) {
                    type = "T";
                    StringBuilder sb = new StringBuilder();
                    for (Object member : (Set<?>) value) {
                        sb.append("\t").append(escape(String.valueOf(member)));
                    }
                    text = sb.toString();
                } else {
                    continue;
                }
                out.write(type + "\t" + escape(entry.getKey()) + "\t" + text + "\n");
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }
}
