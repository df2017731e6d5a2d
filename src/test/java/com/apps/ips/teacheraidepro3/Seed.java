/*
 * Writes a fixed, small UserDB preferences file and returns it, so tests can check what activities
 * save into it. Every list value is comma separated between a leading " ," and a trailing ", ".
 * Per-class keys end in class key 0, and per-student keys add first name, last name and id, so
 * "as0AnnLee7" holds the first student's scores lined up with the two titles in "title0".
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.SharedPreferences;

/** A small seeded UserDB: year 0, term 0, class 0 (classKey 0) with two students, two days and two assignments. */
public final class Seed {
    private Seed() {}

    /**
     * Called before each test. It clears FileProvider's cached path strategies and then overwrites
     * the listed keys in the same UserDB file.
     */
    public static SharedPreferences userDb(Context context) {
        try {
            // FileProvider keeps the first test's storage root; each Robolectric test has its own
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field or a refused access fails setup at once, so a test never runs with
            // stale paths.
            throw new IllegalStateException(e);
        }
        SharedPreferences prefs = context.getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        // A comma inside a value is written as *!, as the grade test shows, so "Science*! Lab" is
        // one class name. commit writes synchronously, so activities started right after this read
        // these values.
        prefs.edit()
                .putInt("currentYear", 0).putInt("currentMP", 0).putInt("currentPeriod", 0)
                .putInt("visibleClasses", 2).putBoolean("darkMode", false)
                .putString("yearNames", " ,Year 1,Year 2,Year 3, ")
                .putString("termNames0", " ,Fall,Spring,,,,, ")
                .putString("cn0", " ,Math 1,Science*! Lab,,,,,,,,,,,,,,,,,,, ")
                .putString("allStudentsList0", " ,Ann,Lee,7,Bob,Kim,8, ")
                .putString("classStudentNames0", " ,Ann,Lee,7,active,Bob,Kim,8,active, ")
                .putString("year0AnnLee7", " ,Ann,Lee,7,,0,F,5551234,ann@x.org,1 Main St!* Apt 2,Ms Adv,,,,,Mom Lee,5551,,mom@x.org,0,Email,,,,,0,Email,,, ")
                .putString("year0BobKim8", " ,Bob,Kim,8,,0,M,,bob@x.org,,,,,,,,,,,0,Email,,,,,0,Email,,, ")
                .putString("date0", " ,1700000000000,1700086400000, ")
                .putString("classNotes0", " ,,, ")
                .putString("attendance0AnnLee7", " ,P,UA, ").putString("attendanceCom0AnnLee7", " ,,sick, ")
                .putString("attendance0BobKim8", " ,TU,P, ").putString("attendanceCom0BobKim8", " ,,, ")
                .putString("title0", " ,Quiz 1,Test 1, ").putString("Adescription0", " ,,, ")
                .putString("Adate0", " ,1700000000000,1700500000000, ").putString("mxp0", " ,10,100, ")
                .putString("Acat0", " ,Quizzes,Tests, ").putString("AclassroomId0", " ,,, ")
                .putString("as0AnnLee7", " ,8,MISSING, ").putString("assignmentCom0AnnLee7", " ,good,, ")
                .putString("as0BobKim8", " ,10,85, ").putString("assignmentCom0BobKim8", " ,,, ")
                .putBoolean("categoryEnabled0", true).putBoolean("weightingEnabled0", true)
                .putString("w0", " ,Quizzes,40,Tests,60, ")
                .putString("sNotes0AnnLee7", " ,1700000000000,Helped a peer,P,1700090000000,Late again,N, ")
                .putString("advisors", " ,Ms Adv,5550000,adv@x.org,0, ")
                .putString("standardValues", " ,Exceeding,E,100,Meeting,M,85,Approaching,A,70,Beginning,B,50,,,0, ")
                .commit();
        // Returned so that tests read what the activities saved into this same file.
        return prefs;
    }
}
