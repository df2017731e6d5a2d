package app.dialogs;

import android.content.SharedPreferences;

import com.apps.ips.teacheraidepro3.SettingsBackupRestore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes only the settings of the "UserDB" preferences, in BackupWriter's format. A key is class
 * data when it is one of the prefixes below followed by its class, term or year number
 * (classKey = year*10000 + term*100 + class, termKey = year*100 + term); every other key is a
 * setting.
 */
public class SettingsWriter {
    /** Keys of one class: prefix + classKey, some followed by the student key. Longer names first. */
    public static final String[] CLASS_PREFIXES = {"classStudentNames", "classNotes", "date", "attendanceCom", "attendance",
            "title", "Adescription", "Adate", "mxp", "Acat", "AclassroomId", "assignmentCom", "as", "sNotes",
            "categoryEnabled", "weightingEnabled", "standardEnabled", "w", "customGrades", "gradeScale",
            "seatCoordinatesTwo", "seatCoordinates", "seatingChartTemplateIntTwo", "seatingChartTemplateInt", "groupStudents"};
    /** Keys of one term: prefix + termKey. */
    public static final String[] TERM_PREFIXES = {"cn", "classClassroomIds"};
    /** Keys of one year: prefix + year, some followed by the student key. */
    public static final String[] YEAR_PREFIXES = {"allStudentsList", "year", "termNames", "customTitles", "visibleTerms"};

    public boolean writeSettings(SettingsBackupRestore screen, String path, SharedPreferences prefs) {
        Map<String, Object> settings = new LinkedHashMap<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (isSetting(entry.getKey())) {
                settings.put(entry.getKey(), entry.getValue());
            }
        }
        return BackupWriter.writeEntries(path, settings);
    }

    public static boolean isSetting(String key) {
        return !key.startsWith("templateCoordinates") && dataPrefix(key, CLASS_PREFIXES) == null
                && dataPrefix(key, TERM_PREFIXES) == null && dataPrefix(key, YEAR_PREFIXES) == null;
    }

    /** The prefix of the list that key starts with when a digit follows it, else null. */
    public static String dataPrefix(String key, String[] prefixes) {
        for (String prefix : prefixes) {
            if (key.startsWith(prefix) && key.length() > prefix.length() && Character.isDigit(key.charAt(prefix.length()))) {
                return prefix;
            }
        }
        return null;
    }
}
