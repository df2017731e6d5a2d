/*
 * Reads a class's settings, assignment lists and a student's scores from one SharedPreferences
 * file, where each list is a comma-separated string, and turns them into averages, score colors,
 * display text, point totals, letter grades and per-assignment statistics. Each public entry
 * method first sets prefs and classKey (and studentKey where scores are needed), then calls
 * loadSettings, and where needed loadAssignments and loadScores in that order, because loadScores
 * fills only assignmentCount slots. All loaded and computed data lives in instance fields, so each
 * call overwrites what the previous call left. Stored lists carry one padding element at each end,
 * which is why most indexes are offset by one and most counts subtract two.
 */
package app.dialogs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.apps.ips.teacheraidepro3.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

/**
 * The fixed array sizes below are upper bounds: the loaders write into these arrays by index, so
 * stored lists must not hold more custom grades, categories, standards or assignments than these
 * sizes allow.
 */
public class GradeCalculator {

    // SharedPreferences access
    public SharedPreferences prefs;  // used to get info from SharedPreferences files
    public String prefsName = "UserDB"; // Uniquely designates the SharedPreferences file
    public int prefsMode = Context.MODE_PRIVATE;
    /**
     * Sizes the assignment arrays when they are created by the field initializers below, so
     * changing it after construction does not resize them.
     */
    public int maxAssignments = 200;

    /**
     * Appended directly after classKey to form the key of the score list, so it must be set before
     * loadScores runs.
     */
    public String studentKey; // Key used to load the student's assignment scores
    /**
     * Suffix for every per-class preference key, so the same key names hold separate data for each
     * class.
     */
    public int classKey;



    // Fields set by loadSettings()
    public String decimalSeparator;
    public boolean categoriesEnabled;
    public boolean standardEnabled;
    public boolean weightingEnabled;
    /**
     * Derived from the stored list length as (length - 2) / 2, so a list holding n name/percent
     * pairs gives n.
     */
    public int customGradeCount; // Stores how many custom scores are available

    /**
     * Parallel with customGradePoints: the name at index i is worth the percentage at index i of
     * an assignment's maximum. A custom grade worth 90 on a 20-point assignment counts as 18
     * points.
     */
    public String[] customGradeNames = new String[30];
    public int[] customGradePoints = new int[30];
    /**
     * Counts only categories with a non-empty name; those are packed from index 0, so indexes here
     * need not match positions in the stored list.
     */
    public int categoryCount= 0; // Stores how many categories are used
    public String categoryNames[] = new String[50];
    /**
     * Weights are kept as text and parsed each time they are used; a weight that does not parse
     * counts as 0.
     */
    public String categoryWeights[] = new String[50];
    /**
     * Index 0 to 4 matches the score codes S1 to S5.
     */
    public String standardNames[] = new String[5];
    public int[] standardPoints = new int[5];

    // Fields set by loadAssignments() and loadScores()
    public int assignmentCount; // Stores how many assignments are used
    public String[] assignmentNames = new String[maxAssignments]; // Stores the names of assignments in the class
    /**
     * Milliseconds. A stored date that contains a '.' is read as seconds and multiplied by 1000,
     * so "12.5" becomes 12500.
     */
    public long[] assignmentDates = new long[maxAssignments]; // Stores the dates of assignments in the class
    public float[] assignmentPoints = new float[maxAssignments]; // Stores the total points assignments in the class
    public String[] assignmentCategories = new String[maxAssignments];
    /**
     * Each entry is a number, MISSING, ABSENT, EXEMPT, empty, a custom grade name or a standard
     * code S1 to S5.
     */
    public String[] assignmentScores = new String[maxAssignments]; // Stores the score for assignments in the class

    // Fields set by computeAverage()
    public float weightedAverage = 0;
    /**
     * Counts MISSING and ABSENT entries and every entry whose number was tried, including text
     * that then failed to parse; only the plain-points branch updates it.
     */
    public int countedCount= 0; // Number of scored assignments counted without categories

    /**
     * Indexed like categoryNames; computeAverage and categoryTotals both reset and refill these,
     * so each call overwrites the other's results.
     */
    public float[] categoryScores = new float[50]; // Store the student's totals for each category
    public float[] categoryPoints = new float[50];


    /**
     * Does nothing; all state is loaded by the public methods each time they are called.
     */
    public GradeCalculator() {
    }


    /* ---------------------------------------------------------------------------------------------- computeAverage()
     *
     * Calculations are restricted to the given date range
     * Exempt never count
     * Missing and absent count as 0/max
     */
    public float computeAverage(Context context, String student, int classKey, long startDate, long endDate) {

        // The next three fields must be set before the loads, since loadSettings and
        // loadAssignments read classKey and loadScores reads studentKey as well.
        prefs = context.getSharedPreferences(prefsName, prefsMode);
        studentKey = student;
        this.classKey = classKey;

        // Order matters: loadScores reads assignmentCount, which loadAssignments sets.
        loadSettings(context);
        loadAssignments();
        loadScores();


        // Standard mode takes priority over category mode, and category mode over plain points.
        // Here each in-range S1 to S5 score adds that standard's points and one entry; MISSING and
        // ABSENT add an entry worth 0; any other text is ignored. The result is average standard
        // points, not a percentage: S1 worth 4 plus one MISSING gives 4 / 2 = 2.
        if (standardEnabled) { // --------------------------------------------------------------------------------------- Standard-based calculations
            int SUMcounted = 0;
            int MATHcounted = 0;

            for (int gr = 0; gr < assignmentCount; gr++) {
                if (assignmentDates[gr] >= startDate && assignmentDates[gr] <= endDate) { // only counts scores within date range
                    if (!assignmentScores[gr].equals("") &&
                            !assignmentScores[gr].equals("EXEMPT")) {

                        if (assignmentScores[gr].equals("MISSING") ||
                                assignmentScores[gr].equals("ABSENT")) {
                            MATHcounted += 1;
                        } else {
                            for (int st = 0; st < 5; st++) {
                                if (assignmentScores[gr].equals("S" + (st + 1))) {
                                    SUMcounted += standardPoints[st];
                                    MATHcounted += 1;
                                }
                            }
                        }
                    }
                }
            }
            if (MATHcounted > 0) {
                // Float division: 7 points over 2 assignments gives 3.5.
                weightedAverage = (float) SUMcounted / MATHcounted;
            } else {
                // -1 signals that no in-range assignment was counted.
                weightedAverage = -1;
            }
        } else if (categoriesEnabled) { // --------------------------------------------------------------------------- Category Calculations

            // Sums earned and possible points per category over in-range assignments. Categories
            // named as the default category, empty or "null" are zeroed, so they drop out of every
            // later step.
            for (int qc = 0; qc < categoryCount; qc++) {
                if (!categoryNames[qc].equals(context.getString(R.string.defaultCategory)) &&
                        !categoryNames[qc].equals("") &&
                        !categoryNames[qc].equals("null")) {
                    categoryScores[qc] = 0;
                    categoryPoints[qc] = 0;

                    for (int gr = 0; gr < assignmentCount; gr++) {
                        if (assignmentDates[gr] >= startDate && assignmentDates[gr] <= endDate) { // only counts assignments within date range
                            if (assignmentCategories[gr].equals(categoryNames[qc])) {
                                if (!assignmentScores[gr].equals("") &&
                                        !assignmentScores[gr].equals("EXEMPT")) {

                                    // The first custom grade whose name matches wins and is
                                    // converted from a percentage to points of this assignment;
                                    // only unmatched scores fall through to the marker and number
                                    // checks.
                                    boolean customProcessed = false;
                                    for (int cg = 0; cg < customGradeCount; cg++) {
                                        if (!customProcessed && assignmentScores[gr].equals(customGradeNames[cg])) {
                                            categoryScores[qc] += ((float) customGradePoints[cg] * assignmentPoints[gr]) / 100f;
                                            categoryPoints[qc] += assignmentPoints[gr];
                                            customProcessed = true;
                                        }
                                    }

                                    if (!customProcessed) {

                                        if (assignmentScores[gr].equals("MISSING") ||
                                                assignmentScores[gr].equals("ABSENT")) {
                                            categoryPoints[qc] += assignmentPoints[gr]; // missing or absent counted as 0/max
                                        } else {

                                            // Text that does not parse adds nothing to either
                                            // total, so it neither raises nor lowers the category.
                                            boolean canConvert = true;
                                            try {
                                                Float.parseFloat(assignmentScores[gr]);
                                            } catch (Exception e) {
                                                canConvert = false;
                                            }

                                            if (canConvert) {
                                                categoryScores[qc] += Float.parseFloat(assignmentScores[gr].trim());
                                                categoryPoints[qc] += assignmentPoints[gr];
                                            }
                                        }
                                    }
                                }
                            }
                            }
                    }
                } else {
                    categoryScores[qc] = 0;
                    categoryPoints[qc] = 0;
                }
            }
            // Used only as a flag: it becomes 1 when any category has possible points.
            float PointCountSum = 0;
            for (int qc = 0; qc < categoryCount; qc++) {
                if (categoryPoints[qc] != 0) {
                    PointCountSum = 1;
                }
            }

            boolean canConvert;
            // Weights are summed only over categories that have possible points, so the weights of
            // categories with no graded work are shared out among the rest.
            float SumCounted = 0;
            for (int qc = 0; qc < categoryCount; qc++) {
                if (categoryPoints[qc] != 0) {
                    canConvert = true;
                    try {
                        Float.parseFloat(categoryWeights[qc].trim());
                    } catch (NumberFormatException e) {
                        canConvert = false;
                    }

                    if (canConvert) {
                        SumCounted += Float.parseFloat(categoryWeights[qc].trim());
                    } else {
                        SumCounted += 0;
                    }
                }
            }

            // Rescales each weight to a share of 100 over the categories that count. With weights
            // 40 and 60 and only the first category graded, SumCounted is 40 and that category's
            // share becomes 100.
            float[] BasePercentages = new float[categoryCount];
            for (int qc = 0; qc < categoryCount; qc++) {
                if (categoryPoints[qc] != 0) {
                    canConvert = true;
                    try {
                        Float.parseFloat(categoryWeights[qc].trim());
                    } catch (NumberFormatException e) {
                        canConvert = false;
                    }

                    if (canConvert) {
                        BasePercentages[qc] = (Float.parseFloat(categoryWeights[qc].trim()) * 100f) / SumCounted;
                    } else {
                        BasePercentages[qc] = 0;
                    }
                } else {
                    BasePercentages[qc] = 0;
                }
            }

            if (PointCountSum != 0) {
                weightedAverage = 0;
                if (weightingEnabled) { // weighting enabled
                    for (int qc = 0; qc < categoryCount; qc++) {
                        if (categoryPoints[qc] != 0) {
                            // Adds each category's share times its earned-to-possible ratio.
                            // Shares 40 and 60 with 18/20 and 7/10 give 36 + 42 = 78.
                            weightedAverage +=( BasePercentages[qc] * categoryScores[qc])/categoryPoints[qc];
                        }
                    }
                } else { // weighting not enabled
                    // Without weighting, all category points are pooled: 18/20 and 7/10 give 25/30
                    // * 100 = 83.33.
                    float csSUM = 0;
                    float ctSUM = 0;
                    for (int qc = 0; qc < categoryCount; qc++) {
                        if (categoryPoints[qc] != 0) {
                            csSUM += categoryScores[qc];
                            ctSUM += categoryPoints[qc];
                            }
                        }
                    weightedAverage = (csSUM * 100)/ctSUM;
                }
            } else {
                // -1 signals that no category had possible points in the range.
                weightedAverage = -1;
            }
        } else { // ---------------------------------------------------------------------------------------------------- No Category Calculations, No Standard Based Calculations

            // Plain mode: one running total of earned points and one of possible points over all
            // in-range scores, ignoring categories.
            float SumCounted = 0;
            float PointsCounted = 0;
            countedCount = 0;

            for (int gr = 0; gr < assignmentCount; gr++) {
                if (assignmentDates[gr] >= startDate && assignmentDates[gr] <= endDate) { // only counts assignments within date range

                    if (!assignmentScores[gr].equals("EXEMPT") &&
                            !assignmentScores[gr].equals("")) {

                        // Custom grades are checked first, so a custom grade named like a number
                        // or marker takes precedence over that reading.
                        boolean scoreProcessed = false;
                        for (int cg = 0; cg < customGradeCount; cg++) {
                            if (!scoreProcessed && assignmentScores[gr].equals(customGradeNames[cg])) {
                                SumCounted += ((float) customGradePoints[cg] * assignmentPoints[gr]) / 100f;
                                PointsCounted += assignmentPoints[gr];
                                scoreProcessed = true;
                            }
                        }

                        if (!scoreProcessed) {
                            if (assignmentScores[gr].equals("MISSING") ||
                                    assignmentScores[gr].equals("ABSENT")) {
                                countedCount += 1;
                                PointsCounted += assignmentPoints[gr]; // missing or absent counted as 0/max
                            } else {

                                boolean canConvert = true;
                                try {
                                    countedCount += 1;
                                    Float.valueOf(assignmentScores[gr].trim()).floatValue();
                                } catch (Exception e) {
                                    canConvert = false;
                                }

                                if (canConvert) {
                                    PointsCounted += assignmentPoints[gr];
                                    SumCounted += Float.valueOf(assignmentScores[gr].trim()).floatValue();
                                }
                            }
                        }
                        }
                    }
                }
            // 45 earned of 50 possible gives 90; no possible points gives -1.
            if (PointsCounted == 0) {
                weightedAverage = -1;
            } else {
                weightedAverage =(SumCounted / PointsCounted) * 100;
            }
        }
        return weightedAverage;
    }



    /* ---------------------------------------------------------------------------------------------- loadSettings()
     */
    public void loadSettings(Context context) {
        // One-character string taken from the default locale; parseScoreInput and the two
        // formatters branch on it.
        decimalSeparator = DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator() + "";

        // ------------------------------------------ Get whether category, weighting and standard calculations are enabled
        categoriesEnabled = prefs.getBoolean("categoryEnabled" + classKey, false);
        // Each flag defaults to false when the class has no stored value.
        weightingEnabled = prefs.getBoolean("weightingEnabled" + classKey, false);
        standardEnabled = prefs.getBoolean("standardEnabled" + classKey, false);
        // The standards list is shared by all classes. Each standard takes three slots after the
        // leading padding: its name at 3x+1 and its points at 3x+3, while 3x+2 is not read here.
        // The list needs at least 16 elements.
        String temp[] = prefs.getString("standardValues", context.getString(R.string.StandardsString)).split(",");
        for (int x = 0;x < 5; x++) {
            standardNames[x] = temp[(x*3)+1];
            try {
                standardPoints[x] = Integer.parseInt(temp[(x*3)+3]);
            } catch (NumberFormatException e) {
                standardPoints[x] = 0;
            }
        }

        // ------------------------------------------ Get categories, percents
        if (categoriesEnabled) { // ----------------------------------------------------------- Get categories and their percentages
            // The default " , " splits into two elements and so gives zero categories. Java's
            // split drops trailing empty strings, so the stored list relies on its non-empty
            // trailing padding for the count; " ,Tests,60,Quizzes,40, " has 6 elements and gives 2
            // categories.
            String[] temp2 = prefs.getString("w" + classKey, " , ").split(",");
            int maxCategories = (temp2.length - 2) / 2;

            // Reset only when categories are enabled; otherwise the count from an earlier call on
            // this instance stays.
            categoryCount = 0;

            for (int x = 0; x < maxCategories; x++) {
                // An entry with an empty name is skipped, and later entries move down to fill its
                // place.
                if (!temp2[(x * 2) + 1].equals("")) {
                    categoryNames[categoryCount] = temp2[(x * 2) + 1];
                    categoryWeights[categoryCount] = temp2[(x * 2) + 2];
                    categoryCount += 1;
                }
            }
        }

        // ------------------------------------------ Get how many custom grades are used
        String[] TempArray = prefs.getString("customGrades" + classKey, " , ").split(",");

        // " ,A,95,B,85, " has 6 elements and gives 2 custom grades.
        customGradeCount = (TempArray.length - 2) / 2;

        for (int x = 0; x < customGradeCount ; x++) {
            customGradeNames[x] = TempArray[(x * 2) + 1];
            try {
                customGradePoints[x] = Integer.parseInt(TempArray[(x * 2) + 2]);
            } catch (NumberFormatException e) {
                customGradePoints[x] = 0;
            }
        }
    }


    /* ---------------------------------------------------------------------------------------------- loadAssignments()
     */
    public void loadAssignments() {
        // Four parallel lists of titles, dates, maximum points and categories, each with leading
        // and trailing padding.
        String[] temp = prefs.getString("title" + classKey, " , ").split(",");
        String[] temp2 = prefs.getString("Adate" + classKey, " , ").split(",");
        String[] temp3 = prefs.getString("mxp" + classKey, " , ").split(",");
        String[] temp4 = prefs.getString("Acat" + classKey, " , ").split(",");

        // The count comes from the titles list alone, so the other three lists must have at least
        // as many entries or the indexing below throws.
        assignmentCount = temp.length - 2;

        for (int x = 0; x < assignmentCount; x++) { // List of Assignment Names
            assignmentNames[x] = temp[x + 1];

            if (temp2[x + 1].contains(".")) {
                assignmentDates[x] = (long) (Double.parseDouble(temp2[x + 1]) * 1000.0);
            } else {
                assignmentDates[x] = Long.parseLong(temp2[x + 1]);
            }

            // Unparsable maximum points become 0, so the assignment then adds nothing to possible
            // points.
            try {
                assignmentPoints[x] = Float.parseFloat(temp3[x + 1].trim());
            } catch (NumberFormatException e) {
                assignmentPoints[x] = 0;
            }

            assignmentCategories[x] = temp4[x + 1];
        }
    }


    /* ---------------------------------------------------------------------------------------------- loadScores()
     */
    public void loadScores() {

        // The score key joins the class key and student key directly, with no separator between
        // them.
        String temp5[] = prefs.getString("as" + classKey + studentKey, " , ").split(",");

        // The score list may be shorter than the assignment list; any assignment without a stored
        // entry gets "", which callers treat as ungraded.
        for (int x = 0; x < assignmentCount; x++) {
            if (temp5.length >= x + 2) { // adds 2 as the array does not start at 0
                assignmentScores[x] = temp5[x + 1];
            } else {
                assignmentScores[x] = "";
            }
        }
    }


    /* ---------------------------------------------------------------------------------------------- scoreColor()
     */
    @ColorInt
    public int scoreColor(Context context, String givenScore, int maxPoints, int classKey) {
        // Only settings are loaded here; no assignment or score lists are read.
        int nColor = 0;
        prefs = context.getSharedPreferences(prefsName, prefsMode);
        this.classKey = classKey;

        loadSettings(context);

        // ------------------------------------------ Load the colors used by the grade scale
        int[] colors = new int[5];
        // Index 0 is the color for the highest band and index 4 for the lowest; standard codes S1
        // to S5 use the same five colors directly.
        colors[0] = ContextCompat.getColor(context, R.color.GradeScaleColor1);
        colors[1] = ContextCompat.getColor(context, R.color.GradeScaleColor2);
        colors[2] = ContextCompat.getColor(context, R.color.GradeScaleColor3);
        colors[3] = ContextCompat.getColor(context, R.color.GradeScaleColor4);
        colors[4] = ContextCompat.getColor(context, R.color.GradeScaleColor5);

        int[] ColorBoundaries = new int[4];
        // Shared by all classes: four lower bounds in percent, highest first, after the leading
        // padding. The default gives bands at 85, 75, 60 and 50.
        String[] temp = prefs.getString("gradeRangeValues", " ,85,75,60,50, ").split(",");
        for (int boundary = 0; boundary < 4; boundary++) {
            try {
                ColorBoundaries[boundary] = Integer.parseInt(temp[boundary + 1]);
            } catch (NumberFormatException e) {
                ColorBoundaries[boundary] = 0;
            }
        }

        boolean Found = false;

        // ------------------------------------------ Are custom grades in use?
        for (int cg = 0; cg < customGradeCount; cg++) {
            // A custom grade is colored by its percentage: worth 80 with the default bounds it
            // falls in color 2. This loop does not stop at a match, so if two custom grades share
            // a name the last one sets the color.
            if (givenScore.equals(customGradeNames[cg])) {
                Double givenScoreNumeric = (double) customGradePoints[cg];
                if (givenScoreNumeric >= ColorBoundaries[0]) { // Color 1
                    nColor = colors[0];
                } else if (givenScoreNumeric >= ColorBoundaries[1]) { // Color 2
                    nColor = colors[1];
                } else if (givenScoreNumeric >= ColorBoundaries[2]) { // Color 3
                    nColor = colors[2];
                } else if (givenScoreNumeric >= ColorBoundaries[3]) { // Color 4
                    nColor = colors[3];
                } else {
                    nColor = colors[4];
                }
                Found = true;
            }
        }

        if (!Found) {
            // Check for special cases
            if (givenScore.equals("MISSING")) {
                nColor = ContextCompat.getColor(context, R.color.MIColor);
            } else if (givenScore.equals("ABSENT")) {
                nColor = ContextCompat.getColor(context, R.color.ABSENTColor);
            } else if (givenScore.equals("EXEMPT")) {
                nColor = ContextCompat.getColor(context, R.color.EXColor);
            } else if (givenScore.equals("")) {
                nColor = ContextCompat.getColor(context, R.color.BlankColor);
            } else if (standardEnabled) { // Use Standard Based Color List
                boolean standardFound = false;
                for (int st = 0; st < 5; st++) {
                    if (!standardFound && givenScore.equals("S" + (st + 1))) {
                        nColor = colors[st];
                        standardFound = true;
                    }
                }
                if (!standardFound) {
                    nColor = ContextCompat.getColor(context, R.color.BlankColor);
                }
            } else {
                // Numbers become a percentage of maxPoints: 17 of 20 is 85, which reaches color 1
                // with the default bounds. Unparsable text becomes -1 and falls to color 5 unless
                // a bound is negative; maxPoints of 0 gives an infinite or NaN percentage, and NaN
                // fails every comparison, landing in color 5.
                Double score;
                try {
                    score = Double.parseDouble(givenScore) * 100;
                    score = score / maxPoints;
                } catch (NumberFormatException e) {
                    score = -1.0;
                }

                if (score >= ColorBoundaries[0]) { //Color 1
                    nColor = colors[0];
                } else if (score >= ColorBoundaries[1]) { //Color 2
                    nColor = colors[1];
                } else if (score >= ColorBoundaries[2]) { //Color 3
                    nColor = colors[2];
                } else if (score >= ColorBoundaries[3]) { //Color 4
                    nColor = colors[3];
                } else { //Color 5
                    nColor = colors[4];
                }
            }
        }
        return nColor;
    }

    /* ---------------------------------------------------------------------------------------------- scorePoints()
     * returns -1 if score has invalid characters
     */
    public double scorePoints(Context context, String givenScore, int maxPoints, int classKey) {
        // Only settings are loaded; the result depends on givenScore, maxPoints and the class's
        // settings alone.
        prefs = context.getSharedPreferences(prefsName, prefsMode);
        this.classKey = classKey;

        loadSettings(context);

        boolean Found = false;
        double points = 0;

        // Returns the custom grade's percentage; as in scoreColor, a repeated name lets the last
        // match win.
        for (int cg = 0; cg < customGradeCount; cg++) {
            if (givenScore.equals(customGradeNames[cg])) {
                points = customGradePoints[cg];
                Found = true;
            }
        }

        if (!Found) {
            // Check for special cases
            if (givenScore.equals("MISSING") || givenScore.equals("ABSENT")) {
                // MISSING and ABSENT score 0, while EXEMPT, empty text, unknown standard codes and
                // unparsable numbers give -1. The units differ by case: standards return their
                // point value, other grades return a percentage.
                points = 0;
            } else if (givenScore.equals("EXEMPT") || givenScore.equals("")) {
                points = -1;
            } else if (standardEnabled) {
                boolean standardFound = false;
                for (int st = 0; st < 5; st++) {
                    if (!standardFound && givenScore.equals("S" + (st + 1))) {
                        points = standardPoints[st];
                        standardFound = true;
                    }
                }
                if (!standardFound) {
                    points = -1;
                }
            } else {
                try {
                    // 7 of 8 gives 87.5. The arithmetic is done in float and then widened to
                    // double.
                    points = Float.parseFloat(givenScore) * 100.0f / maxPoints;
                } catch (NumberFormatException e) {
                    points = -1;
                }
            }
        }
        return points;
    }


    /* ---------------------------------------------------------------------------------------------- displayScore()
     */
    public String displayScore(Context context, String givenScore, int classKey) {
        // Turns a stored score into the text shown to the user; parseScoreInput does the reverse.
        prefs = context.getSharedPreferences(prefsName, prefsMode);
        this.classKey = classKey;

        loadSettings(context);

        String displayText = "";
        boolean Found = false;

        for (int cg = 0; cg < customGradeCount; cg++) {
            if (givenScore.equals(customGradeNames[cg])) {
                // Custom grades are shown by their stored name unchanged.
                displayText = customGradeNames[cg];
                Found = true;
            }
        }

        if (!Found) {
            // Check for special cases
            if (givenScore.equals("MISSING")) {
                // Markers are replaced by localized strings from the app resources.
                displayText = context.getString(R.string.MissingValue);
            } else if (givenScore.equals("ABSENT")) {
                displayText = context.getString(R.string.AbsentValue);
            } else if (givenScore.equals("EXEMPT")) {
                displayText = context.getString(R.string.ExemptValue);
            } else if (givenScore.equals("")) {
                displayText = "";
            } else if (standardEnabled) {
                boolean standardFound = false;
                for (int st = 0; st < 5; st++) {
                    if (!standardFound && givenScore.equals("S" + (st + 1))) {
                        // In standard mode, S1 to S5 show the standard's name from the shared
                        // standards list.
                        displayText = standardNames[st];
                        standardFound = true;
                    }
                }
                if (!standardFound) {
                    displayText = "";
                }
            } else {
                try {
                    // Numbers are regrouped for the locale, so "1234.5" shows as "1,234.5" with a
                    // '.' separator and as "1.234,5" otherwise.
                    displayText = formatLocalNumber(givenScore);
                } catch (NumberFormatException e) {
                    displayText = "";
                }
            }
        }
        return displayText;
    }

    /* ---------------------------------------------------------------------------------------------- parseScoreInput() - (does not apply standard transformations)
     */
    public String parseScoreInput(Context context, String givenString, int classKey) {

        // Turns user-entered text back into the stored form; standard codes and other text are
        // returned without validation.
        prefs = context.getSharedPreferences(prefsName, prefsMode);
        this.classKey = classKey;
        loadSettings(context);
        String returnString = "";
        String displayText = "";
        boolean Found = false;

        for (int cg = 0; cg < customGradeCount; cg++) {
            if (givenString.equals(customGradeNames[cg])) {
                displayText = customGradeNames[cg];
                Found = true;
            }
        }

        if (!Found) {
            // Check for special cases
            if (givenString.equals(context.getString(R.string.MissingValue))) {
                displayText = "MISSING";
            } else if (givenString.equals(context.getString(R.string.AbsentValue))) {
                displayText = "ABSENT";
            } else if (givenString.equals(context.getString(R.string.ExemptValue))) {
                displayText = "EXEMPT";
            } else if (!givenString.equals("")) {
                // With a ',' decimal separator "12,5" becomes "12.5"; otherwise commas are treated
                // as grouping and "1,234" becomes "1234". Empty input stays "".
                if (decimalSeparator.equals(",")) {
                    displayText = givenString.replace(",", "."); // These lines change decimal separators that are commas properly
                } else {
                    displayText = givenString.replace(",", ""); // These lines remove thousands separators that are commas
                }
            }
        } else {
            // A matching custom grade name is returned exactly as entered.
            displayText = givenString;
        }
        returnString = displayText;
        return returnString;
    }

    /**
     * Requires decimalSeparator, so loadSettings must have run on this instance first; any
     * separator other than "." gets the comma-decimal style.
     */
    public String formatLocalNumber(String localNumber) {
        // Determines whether the proper format is 4.235,23 (decimalSeparator = ",") or 4,235.23 (decimalSeparator = ".")
        String returnString;

        DecimalFormat moreprecise;
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();

        if (decimalSeparator.equals(".")) {
            dfs.setDecimalSeparator('.');
            dfs.setGroupingSeparator(',');
            moreprecise = new DecimalFormat("###,###.###", dfs);
        } else {
            dfs.setDecimalSeparator(',');
            dfs.setGroupingSeparator('.');
            moreprecise = new DecimalFormat("###,###.###", dfs);
        }

        // BigDecimal keeps the stored text's digits exactly, and up to 8 fraction digits are kept
        // with half-up rounding, so "2.50" shows as "2.5" and "3" stays "3".
        moreprecise.setRoundingMode(RoundingMode.HALF_UP);
        moreprecise.setMinimumFractionDigits(0);
        moreprecise.setMaximumFractionDigits(8);
        moreprecise.setParseBigDecimal(true);

        try {
            // The BigDecimal constructor throws NumberFormatException on text that is not a
            // number, which leaves an empty result.
            returnString = moreprecise.format(new BigDecimal(localNumber));
        } catch (NumberFormatException e) {
            returnString = "";
        }
        return returnString;
    }



    /* ---------------------------------------------------------------------------------------------- totalScoreText()
     */

    public String totalScoreText(Context context, String givenStudent, int classKey) {
        // Sums every assignment regardless of date, using the same custom, marker and number rules
        // as the plain mode of computeAverage.
        double ScoreTotal = 0;
        double PointTotal = 0;
        String temp = "";

        prefs = context.getSharedPreferences(prefsName, prefsMode);
        studentKey = givenStudent;
        this.classKey = classKey;

        loadSettings(context);
        loadAssignments();
        loadScores();

        for (int gr = 0; gr < assignmentCount; gr++) {
            if (!assignmentScores[gr].equals("EXEMPT") && !assignmentScores[gr].equals("")) {

                boolean customProcessed = false;
                for (int cg = 0; cg < customGradeCount; cg++) {
                    if (!customProcessed && assignmentScores[gr].equals(customGradeNames[cg])) {
                        ScoreTotal += ((float) customGradePoints[cg] * assignmentPoints[gr]) / 100f;
                        PointTotal += (double) assignmentPoints[gr];
                        customProcessed = true;
                    }
                }

                if (!customProcessed) {

                    if (assignmentScores[gr].equals("MISSING") ||
                            assignmentScores[gr].equals("ABSENT")) {
                        PointTotal += (double) assignmentPoints[gr]; // missing or absent counted as 0/max
                    } else {

                        boolean canConvert = true;
                        try {
                            // Float.valueOf throws before the addition happens, so text that fails
                            // to parse adds nothing to either total.
                            ScoreTotal += (double) Float.valueOf(assignmentScores[gr].trim());
                        } catch (Exception e) {
                            canConvert = false;
                        }

                        if (canConvert) {
                            PointTotal += assignmentPoints[gr];
                        }

                    }
                }
            }
        }

        // 18 and 9.5 earned on assignments worth 20 and 10 give "27.5/30"; no possible points
        // gives "N/A".
        if (PointTotal == 0) {
            temp = "N/A";
        } else {
            temp = formatDecimal(ScoreTotal) + "/" + formatDecimal(PointTotal);
        }
        return temp;
    }



    /* ---------------------------------------------------------------------------------------------- categoryTotals()
     * Returns {score, points} pairs for each category, counting assignments within the date range
     */
    public float[] categoryTotals(Context context, int classKey, String student, long startDate, long endDate) {
        // Unlike computeAverage, this neither skips default-named categories nor checks the
        // category flag. Empty and EXEMPT scores still add nothing, since they match no custom
        // name and fail to parse.
        prefs = context.getSharedPreferences(prefsName, prefsMode);
        studentKey = student;
        this.classKey = classKey;

        loadSettings(context);
        loadAssignments();
        loadScores();

        for (int qc = 0; qc < categoryCount; qc++) {
            categoryScores[qc] = 0;
            categoryPoints[qc] = 0;
            for (int gr = 0; gr < assignmentCount; gr++) {
                if (assignmentDates[gr] >= startDate && assignmentDates[gr] <= endDate) { // only counts assignments within date range
                    if (assignmentCategories[gr].equals(categoryNames[qc])) {

                        boolean customProcessed = false;
                        for (int cg = 0; cg < customGradeCount; cg++) {
                            if (!customProcessed && assignmentScores[gr].equals(customGradeNames[cg])) {
                                categoryScores[qc] += ((float) customGradePoints[cg] * assignmentPoints[gr]) / 100f;
                                categoryPoints[qc] += assignmentPoints[gr];
                                customProcessed = true;
                            }
                        }

                        if (!customProcessed) {

                            if (assignmentScores[gr].equals("MISSING") ||
                                    assignmentScores[gr].equals("ABSENT")) {
                                categoryPoints[qc] += assignmentPoints[gr]; // missing or absent counted as 0/max
                            } else {

                                boolean canConvert = true;
                                try {
                                    Float.parseFloat(assignmentScores[gr]);
                                } catch (Exception e) {
                                    canConvert = false;
                                }

                                if (canConvert) {
                                    categoryScores[qc] += Float.parseFloat(assignmentScores[gr].trim());
                                    categoryPoints[qc] += assignmentPoints[gr];
                                }
                            }

                        }
                    }
                }
            }
        }

        float[] returnarray;
        // Laid out as score, points for category 0, then category 1, and so on. When categories
        // are disabled, categoryCount keeps its last loaded value, which is 0 on an instance that
        // never loaded categories.
        returnarray = new float[categoryCount*2];

        for (int c = 0; c < categoryCount; c++) {
            returnarray[c*2] = categoryScores[c];
            returnarray[c*2 + 1] = categoryPoints[c];
        }



        return returnarray;
    }

    /* ---------------------------------------------------------------------------------------------- formatDecimal()
     * This function returns a string formatted to show a given double to 1 decimal places.
     * It also determines whether they system uses 4.235,23 (decimalSeparator = ",") or 4,235.23 (decimalSeparator = ".")
     */
    public String formatDecimal(Double Point) {
        // Requires decimalSeparator set by loadSettings. With one fraction digit and half-up
        // rounding, 27.25 becomes "27.3" and 12.0 becomes "12".
        String returnString;

        DecimalFormat oneDigit;
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();

        if (decimalSeparator.equals(".")) {
            dfs.setDecimalSeparator('.');
            dfs.setGroupingSeparator(',');
        } else {
            dfs.setDecimalSeparator(',');
            dfs.setGroupingSeparator('.');
        }

        oneDigit = new DecimalFormat("###,###.###", dfs);
        oneDigit.setRoundingMode(RoundingMode.HALF_UP);
        oneDigit.setMinimumFractionDigits(0);
        oneDigit.setMaximumFractionDigits(1);

        returnString = oneDigit.format(Point);

        return returnString;
    }




    /* ---------------------------------------------------------------------------------------------- letterGrade()
     * Returns the grade scale label for the given percentage, or N/A when it is -1
     */


    public String letterGrade(Context context, double mx, int classKey) {
        // Default scale layout: padding, a flag at index 1 that is not read here, then letter and
        // lower-bound pairs from highest to lowest, then padding. It holds 29 elements, giving (29
        // - 3) / 2 = 13 grades.
        String gradeScale = " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ";
        String[] gradeLetters;
        double[] gradeNumbers;
        String temp = "";

        if (mx != -1) {
            prefs = context.getSharedPreferences(prefsName, prefsMode);

            // ------------------------------------------ Determine if non-English Grade Scale #'s are needed
            String locale = Locale.getDefault().toString();
            // These three locales get their own default scale; a scale stored for the class
            // overrides any default.
            if (locale.equals("es_ES")) {
                gradeScale = " ,false,Sobresaliente,90,Notable,70,Bien,60,Suficience,50,Insuficiente,0, ";
            } else if (locale.equals("es_MX")) {
                gradeScale = " ,false,Excelente,90,Muy Bien,80,Bien,70,Regular,60,Suficiente,50,Reprobado,0, ";
            } else if (locale.equals("pt_BR")) {
                gradeScale = " ,false,Excelente,90,Bom,70,Aceptable,50,Suficiente,30,Deficiente,0, ";
            }

            String[] TEMP = prefs.getString("gradeScale" + classKey, gradeScale).split(",");

            // Counts the letter and bound pairs between the flag and the trailing padding.
            int GradeSize = (TEMP.length - 3) / 2;
            gradeLetters = new String[GradeSize];
            gradeNumbers = new double[GradeSize];

            for (int y = 0; y < GradeSize; y++) {
                gradeLetters[y] = TEMP[(y * 2) + 2];
                try {
                    gradeNumbers[y] = Double.parseDouble(TEMP[(y * 2) + 3]);
                } catch (NumberFormatException e) {
                    gradeNumbers[y] = 0;
                }
            }

            boolean GradeFound = false;

            // Picks the first grade whose bound is at or below mx, so bounds must be stored from
            // highest to lowest. 88.4 on the default scale gives "B+"; a value below every bound
            // gives "".
            for (int y = 0; y < GradeSize; y++) {
                if (mx >= gradeNumbers[y] && GradeFound == false) {
                    temp = gradeLetters[y];
                    GradeFound = true;
                }
            }
        } else {
            temp = "N/A";
        }
        return temp;
    }



    /*---------------------------------  Used to compute statistics of an assignment. Array returned
    * consists of {Number of Students Included in Averages, Median, Mean/Average, Percentage, Std Dev}
    */
    public float[] computeStatistics(Context context, int assignmentIndex, int classKey) {

        // Slots not set on a path stay 0.
        float[] arrayReturn = new float[5];
        prefs = context.getSharedPreferences(prefsName, prefsMode);
        this.classKey = classKey;

        loadSettings(context);
        loadAssignments();

        // The roster list has four slots per student after the leading padding; the student's
        // score key joins the first three slots of each entry.
        String[] csarr = prefs.getString("classStudentNames" + classKey, " , ").split(",");

        // assignmentIndex must be below assignmentCount, since loadScores refills only those slots
        // for each student.
        int stSize = (csarr.length-2)/4;


        if (standardEnabled) { // --------------------------------------------------------------------------------------- Standard-based calculations
            float studentsincluded = 0;
            double mathscores = 0;

            for (int st = 0; st < stSize; st++) {

                studentKey = csarr[(st * 4) + 1] + csarr[(st * 4) + 2] + csarr[(st * 4) + 3];
                // Each call replaces assignmentScores with this student's scores, so only the
                // value at assignmentIndex is read before the next student.
                loadScores();


                if (!assignmentScores[assignmentIndex].equals("EXEMPT") &&
                        !assignmentScores[assignmentIndex].equals("") &&
                        !assignmentScores[assignmentIndex].equals("MISSING") &&
                        !assignmentScores[assignmentIndex].equals("ABSENT")) {



                    for (int stc = 0; stc < 5; stc++) {
                        if (assignmentScores[assignmentIndex].equals("S" + (stc + 1))) {
                            mathscores += standardPoints[stc];
                            studentsincluded += 1;
                        }
                    }

                } // endif
            } // end for loop

            if (studentsincluded > 0) {
                arrayReturn[0] = studentsincluded;
                arrayReturn[1] = 0;
                arrayReturn[2] = 0;
                // Standard mode reports only the count and the mean standard points in slot 3;
                // MISSING and ABSENT are left out here rather than counted as zero.
                arrayReturn[3] = (float) (mathscores / studentsincluded);
                arrayReturn[4] = 0;
            } else {
                arrayReturn[0] = 0;
                arrayReturn[1] = 0;
                arrayReturn[2] = 0;
                // -1 in the percentage slot signals that no student had a standard score.
                arrayReturn[3] = -1;
                arrayReturn[4] = 0;
            }
        } else { // ---------------------------------------------------------------------------------------------------- No Standard Based Calculations

            String[] studentScores = new String[stSize];
            int scoreSize = 0;
            boolean scoreProcessed = false;

            // First pass counts scores that can be turned into points, in order to size qScore;
            // the second pass below must apply exactly the same tests or the array index runs out
            // of step.
            for (int st = 0; st < stSize; st++) {

                studentKey = csarr[(st * 4) + 1] + csarr[(st * 4) + 2] + csarr[(st * 4) + 3];
                loadScores();

                studentScores[st] = assignmentScores[assignmentIndex];

                scoreProcessed = false;
                for (int cg = 0; cg < customGradeCount; cg++) {
                    if (studentScores[st].equals(customGradeNames[cg])) {
                        scoreSize += 1;
                        scoreProcessed = true;
                    }
                }

                // Markers and blanks fail to parse and are skipped, so they are left out of the
                // statistics rather than counted as zero.
                if (!scoreProcessed) {
                    try {
                        float numberScore = Float.parseFloat(studentScores[st]);
                        scoreSize += 1;
                    }
                    catch (NumberFormatException e) {
                    }
                }
            } // end for loop


            if (scoreSize > 0) {

                float[] qScore = new float[scoreSize];

                float totalpoints = 0;
                float mean = 0;
                float median = 0;
                float stdDev = 0;
                float variance = 0;
                int countIndex = 0;

                for (int st = 0; st < stSize; st++) {
                    scoreProcessed = false;
                    for (int cg = 0; cg < customGradeCount; cg++) {
                        if (studentScores[st].equals(customGradeNames[cg])) {
                            // A custom grade's percentage becomes points of this assignment, so
                            // all entries in qScore share one unit.
                            qScore[countIndex] = (customGradePoints[cg] * assignmentPoints[assignmentIndex]) / 100f;
                            countIndex += 1;
                            scoreProcessed = true;
                        }
                    }

                    if (!scoreProcessed) {
                        try {
                            float numberScore = Float.parseFloat(studentScores[st]);
                            qScore[countIndex] = numberScore;
                            countIndex += 1;
                        }
                        catch (NumberFormatException e) {
                        }
                    }
                }



                totalpoints = 0;
                for (int gr = 0; gr < qScore.length; gr++) {
                    totalpoints += qScore[gr];
                }
                mean = totalpoints / qScore.length;

                // Sorted for the median: 6, 8, 9, 10 gives (8 + 9) / 2 = 8.5, while three scores
                // give the middle one.
                Arrays.sort(qScore);
                if (scoreSize % 2 == 0) {
                    median = (qScore[(scoreSize / 2) - 1] + qScore[scoreSize / 2]) / 2;
                } else {
                    median = qScore[scoreSize / 2];
                }

                variance = 0;
                for (int gr = 0; gr < scoreSize; gr++) {
                    variance += (qScore[gr] - mean) * (qScore[gr] - mean);
                }

                // Population standard deviation, dividing by n: for 6, 8, 9, 10 with mean 8.25,
                // the squared deviations sum to 8.75, and the square root of 8.75 / 4 is about
                // 1.48.
                stdDev = (float) Math.sqrt(variance / scoreSize);

                arrayReturn[0] = scoreSize;
                arrayReturn[1] = median;
                arrayReturn[2] = mean;
                // The mean as a percentage of the assignment's maximum: 8.25 of 10 gives 82.5.
                arrayReturn[3] = 100 * mean / assignmentPoints[assignmentIndex];
                arrayReturn[4] = stdDev;
            } else {
                // With no usable scores every slot is 0, including the percentage, unlike the -1
                // of the standard branch.
                arrayReturn[0] = 0;
                arrayReturn[1] = 0;
                arrayReturn[2] = 0;
                arrayReturn[3] = 0;
                arrayReturn[4] = 0;
            }
        } //end else

        return arrayReturn;
    }


}
