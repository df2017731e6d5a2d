package app.helpers;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.sun.mail.iap.Argument;

import com.apps.ips.teacheraidepro3.AtRiskStudents;
import com.apps.ips.teacheraidepro3.PDFTextReports;
import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.SettingsBackupRestore;
import com.apps.ips.teacheraidepro3.SettingsFolderStats;
import com.apps.ips.teacheraidepro3.TeacherAidePro;
import com.apps.ips.teacheraidepro3.ViewAssignment;
import com.dropbox.core.DbxWrappedException;
import com.dropbox.core.stone.StoneSerializer;
import com.dropbox.core.stone.StoneSerializers;
import com.dropbox.core.v2.teamlog.EventDetails;
import com.dropbox.core.v2.teamlog.EventType;
import com.google.api.services.classroom.model.Student;
import com.lowagie.text.pdf.ByteBuffer;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javax.mail.Header;
import javax.mail.internet.InternetHeaders;

import org.xmlpull.v1.XmlPullParser;

/**
 * Small shared helpers for string building, preferences, serializers, layouts and PDF objects.
 */
public class Helpers {

    /**
     * Appends the tag's name to a StringBuilder and returns the resulting string.
     */
    public static String appendTagName(EventType.Tag tag, StringBuilder sb) {
        // sb is mutated, and the returned string contains everything already in it plus the tag
        // name.
        sb.append(tag.name());
        return sb.toString();
    }

    /**
     * Serializes a string value, writes the next field name and returns the string serializer.
     */
    public static StoneSerializer serializeStringField(StoneSerializer serializer, String obj, JsonGenerator gen, String fieldName) throws IOException {
        // The value is written before StoneSerializers.string() is called, and the returned serializer is meant for the
        // next field, not the one just written.
        serializer.serialize(obj, gen);
        gen.writeFieldName(fieldName);
        return StoneSerializers.string();
    }

    /**
     * Gets the student's family name.
     */
    public static String studentFamilyName(Student student) {
        // The chained calls throw NullPointerException if the profile or the name is absent.
        return student.getProfile().getName().getFamilyName();
    }

    /**
     * StringBuilder: append int, append String, then set the result as the TextView's text.
     */
    public static void appendIntAndSetText(StringBuilder sb, int value, String suffix, TextView textView) {
        sb.append(value).append(suffix);
        textView.setText(sb.toString());
    }

    /**
     * Gets the student's given name.
     */
    public static String studentGivenName(Student student) {
        // Same chain as studentFamilyName, with the same null behaviour.
        return student.getProfile().getName().getGivenName();
    }

    /**
     * Appends a suffix to the builder, then puts the value under the resulting key into a SharedPreferences editor.
     */
    public static void appendAndPutString(StringBuilder sb, String suffix, SharedPreferences.Editor editor, String prefs) {
        sb.append(suffix);
        // The key is sb's full content including the suffix, and sb is left extended.
        editor.putString(sb.toString(), prefs);
    }

    /**
     * Concatenates a base string with a character.
     */
    public static String concatChar(String base, char c) {
        return base + c;
    }

    /**
     * Appends a string to a StringBuilder, sets text on TextView.
     */
    public static void appendAndSetText(StringBuilder sb, String value, TextView textView) {
        sb.append(value);
        textView.setText(sb.toString());
    }

    /**
     * Concatenates a string with an integer suffix into a String.
     */
    public static String concatInt(String str, int num) {
        return str + num;
    }

    /**
     * Appends three strings to a StringBuilder.
     */
    public static void appendThree(StringBuilder sb, String a, String b, String c) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
    }

    /**
     * Gets a string pref with a string base and an int suffix.
     */
    public static String getPrefString(String base, int num, SharedPreferences prefs, String defaultVal) {
        // The key is base followed by the decimal int. For example, "grade" and 3 give "grade3".
        // This must match the keys written by putPrefString and removePrefKey.
        return prefs.getString(base + num, defaultVal);
    }

    /**
     * Appends four strings to a StringBuilder.
     */
    public static void appendFour(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    /**
     * Concatenates a base string with an int and a string suffix.
     */
    public static String concatIntSuffix(String str, int num, String suffix) {
        return str + num + suffix;
    }

    /**
     * Appends two strings to a StringBuilder and then appends its content to another builder.
     */
    public static void appendTwoAndCopy(StringBuilder sb, String a, String b, StringBuilder changing) {
        sb.append(a).append(b);
        // sb keeps its contents. changing receives a copy, so later edits to sb do not affect it.
        changing.append(sb.toString());
    }

    /**
     * Gets a string from SharedPreferences with a key built from a base string, an int and a suffix.
     */
    public static String getPrefStringKeyed(String base, int num, String suffix, SharedPreferences prefs, String defaultValue) {
        // The key is built as base + num + suffix. For example, "a" + 2 + "_x" gives "a2_x". It
        // must match putPrefStringKeyed.
        return prefs.getString(base + num + suffix, defaultValue);
    }

    /**
     * Creates a PdfArray from a float array and puts it into a dict with a name key.
     */
    public static void putFloatArray(float[] values, PdfDictionary dict, PdfName name) {
        // The float array becomes the PdfArray contents, and it replaces any value already stored
        // under name.
        PdfArray array = new PdfArray(values);
        dict.put(name, array);
    }

    /**
     * Sets title, message, and cancelable on an AlertDialog.Builder.
     */
    public static AlertDialog.Builder buildDialog(
            AlertDialog.Builder builder,
            String title, String message, boolean cancelable) {
        return builder.setTitle(title).setMessage(message).setCancelable(cancelable);
    }

    /**
     * Reads the parser's current value, advances the parser, and compares that value with the expected string.
     */
    public static boolean equalsNextString(JsonParser reader, String expected) throws IOException {
        // The value must be read before nextToken() is called. Reading after the call would compare
        // against whatever the parser holds next.
        String val = reader.getText();
        reader.nextToken();
        return expected.equals(val);
    }

    /**
     * Concatenates a string, a fragment, and another string.
     */
    public static String concatFragment(String str1, Fragment value, String str2) {
        // The fragment is rendered through its toString(), and a null fragment appears as "null".
        return str1 + value + str2;
    }

    /**
     * Checks if a file exists.
     */
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Concatenates two strings.
     */
    public static String concatStrings(String a, String b) {
        return a + b;
    }

    /**
     * Appends an int to a StringBuilder, then gets a boolean from SharedPreferences.
     */
    public static boolean appendIntGetBoolean(StringBuilder sb, int num, SharedPreferences prefs, boolean defaultVal) {
        sb.append(num);
        // sb is mutated, so the key includes everything already in the builder. For example,
        // "flag" plus 4 is looked up as "flag4".
        return prefs.getBoolean(sb.toString(), defaultVal);
    }

    /**
     * Concatenates three strings.
     */
    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Serializes a list value, writes the next field name and returns the boolean serializer.
     */
    public static StoneSerializer serializeListField(StoneSerializer serializer, List obj, JsonGenerator gen, String fieldName) throws IOException {
        // Same order as the string variant. The returned boolean serializer is for the following
        // field.
        serializer.serialize(obj, gen);
        gen.writeFieldName(fieldName);
        return StoneSerializers.boolean_();
    }

    /**
     * Concatenates four strings.
     */
    public static String concatFour(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    /**
     * Gets a string pref with a string base and an int suffix, then splits by delimiter.
     */
    public static String[] getPrefSplit(String base, int num, SharedPreferences prefs, String defaultVal, String delimiter) {
        // split() treats the delimiter as a regular expression, so characters such as "|" or "."
        // must be escaped. Trailing empty pieces are dropped. If the key is absent and defaultVal
        // is null, getString returns null and split throws NullPointerException.
        return prefs.getString(base + num, defaultVal).split(delimiter);
    }

    /**
     * Replaces old string with new string in the text, appends it and a value to the StringBuilder, and returns the result.
     */
    public static String appendReplaced(String textViewText, String oldString, String newString, StringBuilder stringBuilder, String appendValue) {
        // replace() is literal, not regex, and changes every occurrence of oldString.
        stringBuilder.append(textViewText.replace(oldString, newString));
        stringBuilder.append(appendValue);
        return stringBuilder.toString();
    }

    /**
     * Appends int to StringBuilder, then splits a pref string by delimiter.
     */
    public static String[] appendIntPrefSplit(StringBuilder sb, int num, SharedPreferences prefs, String defaultVal, String delimiter) {
        sb.append(num);
        // The key is whatever sb already held plus num, and sb stays extended after the call. The
        // same regex and null-default rules as getPrefSplit apply.
        return prefs.getString(sb.toString(), defaultVal).split(delimiter);
    }

    /**
     * Replaces using regex pattern and replacement, appends the result and a suffix to the StringBuilder, returns full string.
     */
    public static String appendReplacedRegex(String str, String regex, String replacement, StringBuilder sb, String suffix) {
        // Both the pattern and the replacement are regex-aware, so '$' and '\' in the replacement
        // are special and must be escaped to be taken literally.
        String result = str.replaceAll(regex, replacement);
        sb.append(result);
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Appends string pref key to StringBuilder, gets pref string, and splits by delimiter.
     */
    public static String[] appendPrefSplit(StringBuilder sb, String key, SharedPreferences prefs, String defaultVal, String delimiter) {
        sb.append(key);
        // sb stays extended with key. Reusing the builder for another lookup would produce a
        // longer, different key.
        return prefs.getString(sb.toString(), defaultVal).split(delimiter);
    }

    /**
     * Appends the trimmed text and a value to the StringBuilder, and returns the result.
     */
    public static String appendTrimmed(String textViewText, StringBuilder stringBuilder, String appendValue) {
        stringBuilder.append(textViewText.trim());
        stringBuilder.append(appendValue);
        return stringBuilder.toString();
    }

    /**
     * Appends int to StringBuilder, gets pref string, returns result directly.
     */
    public static String appendIntGetString(StringBuilder sb, int num, SharedPreferences prefs, String defaultVal) {
        sb.append(num);
        // The lookup key is the full builder content after appending num, and sb keeps that
        // content.
        return prefs.getString(sb.toString(), defaultVal);
    }

    /**
     * Appends a number to a StringBuilder along with a suffix.
     */
    public static String appendIntAndString(StringBuilder stringBuilder, int number, String suffix) {
        stringBuilder.append(number);
        stringBuilder.append(suffix);
        return stringBuilder.toString();
    }

    /**
     * Appends a long number to a StringBuilder along with a suffix.
     */
    public static String appendLongAndString(StringBuilder stringBuilder, long number, String suffix) {
        stringBuilder.append(number);
        stringBuilder.append(suffix);
        return stringBuilder.toString();
    }

    public static RoundedBitmapDrawable createRoundedBitmap(
            Resources resources, Bitmap bitmap, boolean enabled) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
        drawable.setCircular(enabled);
        return drawable;
    }

    /**
     * Appends two strings to a StringBuilder and returns the result.
     */
    public static String appendTwo(StringBuilder stringBuilder, String a, String b) {
        stringBuilder.append(a);
        stringBuilder.append(b);
        return stringBuilder.toString();
    }

    /**
     * Appends three strings to a StringBuilder and returns the result.
     */
    public static String appendThreeToBuilder(StringBuilder stringBuilder, String a, String b, String c) {
        stringBuilder.append(a);
        stringBuilder.append(b);
        stringBuilder.append(c);
        return stringBuilder.toString();
    }

    /**
     * Appends parser position description and a suffix to a StringBuilder, returns result.
     */
    public static String appendParserPosition(XmlPullParser parser, StringBuilder stringBuilder, String suffix) {
        // The position description is appended as-is, typically for use in error messages.
        stringBuilder.append(parser.getPositionDescription());
        stringBuilder.append(suffix);
        return stringBuilder.toString();
    }

    public static StringBuilder appendStudentAndFlush(
            AtRiskStudents studentsList, int num, StringBuilder sb, String suffix, StringBuilder outputSb) {
        sb.append(studentsList.getString(num));
        sb.append(suffix);
        outputSb.append(sb.toString());
        // The returned builder is new and empty, and callers are expected to continue with it. The
        // passed-in sb is not cleared and still holds the text just copied into outputSb.
        return new StringBuilder();
    }

    /**
     * Creates a new StringBuilder initialized with a string.
     */
    public static StringBuilder newBuilderWith(String s) {
        return new StringBuilder().append(s);
    }

    /**
     * Creates a new StringBuilder initialized with a string and an appended int.
     */
    public static StringBuilder newBuilderWithInt(String s, int num) {
        return new StringBuilder().append(s).append(num);
    }

    /**
     * Multiplies two ints, then adds two ints.
     */
    public static int multiplyAddOffset(int a, int b, int c, int d) {
        // The product and sum are plain int arithmetic and wrap silently on overflow. For example,
        // 3 * 4 + 5 + 6 = 23.
        return (a * b) + c + d;
    }

    /**
     * Creates a new StringBuilder with string + int + string.
     */
    public static StringBuilder newBuilderConcatThree(String a, int num, String b) {
        return new StringBuilder().append(a).append(num).append(b);
    }

    /**
     * Divides total by webView.getContentHeight(), subtracts offset.
     */
    public static int webViewScaledOffset(WebView webView, int total, int offset) {
        // Integer division truncates before the offset is subtracted. For example, total 1000 with
        // content height 300 gives 3, and an offset of 1 leaves 2. A content height of 0 throws
        // ArithmeticException.
        return (total / webView.getContentHeight()) - offset;
    }

    /**
     * Creates a new StringBuilder initialized with two strings.
     */
    public static StringBuilder newBuilderPair(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    /**
     * Serializes a list value, writes the next field name and returns a list serializer of nullable UInt64.
     */
    public static StoneSerializer serializeNullableIdListField(StoneSerializer serializer, List obj, JsonGenerator gen, String fieldName) throws IOException {
        // The returned list-of-nullable-UInt64 serializer is for the field named after the list,
        // not for the list just written.
        serializer.serialize(obj, gen);
        gen.writeFieldName(fieldName);
        return StoneSerializers.list(StoneSerializers.nullable(StoneSerializers.uInt64()));
    }

    /**
     * Creates a new StringBuilder initialized with three strings.
     */
    public static StringBuilder newBuilderTriple(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    /**
     * Writes a field name to the generator, then returns a nullable boolean serializer.
     */
    public static StoneSerializer nullableBooleanField(JsonGenerator gen, String fieldName) throws IOException {
        gen.writeFieldName(fieldName);
        return StoneSerializers.nullable(StoneSerializers.boolean_());
    }

    /**
     * Creates a new StringBuilder initialized with 3 strings, then appends an int and another string.
     */
    public static StringBuilder newBuilderMixed(String a, String b, String c, int num, String d) {
        return new StringBuilder().append(a).append(b).append(c).append(num).append(d);
    }

    /**
     * Writes a field name to the generator, then returns a nullable string serializer.
     */
    public static StoneSerializer nullableStringField(JsonGenerator gen, String fieldName) throws IOException {
        gen.writeFieldName(fieldName);
        return StoneSerializers.nullable(StoneSerializers.string());
    }

    public static TeacherAidePro.RefreshTask commitAndCreateRefreshTask(SharedPreferences.Editor editor, TeacherAidePro screen, TeacherAidePro taskOwner, TeacherAidePro.RefreshListener listener) {
        // commit() writes synchronously and runs before reloadSettings(). Swapping these two calls
        // would let the reload read the old values.
        editor.commit();
        screen.reloadSettings();
        // The task is bound to taskOwner, not necessarily the same instance as screen, which is
        // the one whose settings are reloaded.
        return taskOwner.new RefreshTask(listener);
    }

    /**
     * Writes a field name to the generator, then returns a nullable timestamp serializer.
     */
    public static StoneSerializer nullableTimestampField(JsonGenerator gen, String fieldName) throws IOException {
        gen.writeFieldName(fieldName);
        return StoneSerializers.nullable(StoneSerializers.timestamp());
    }

    /**
     * Creates a new StringBuilder initialized with four strings.
     */
    public static StringBuilder newBuilderFour(String a, String b, String c, String d) {
        return new StringBuilder().append(a).append(b).append(c).append(d);
    }

    /**
     * Serializes a boolean value, writes the next field name, then returns a boolean serializer.
     */
    public static StoneSerializer serializeBooleanField(boolean value, StoneSerializer serializer, JsonGenerator generator, String fieldName) throws IOException {
        // The primitive is boxed so the generic serializer can accept it.
        serializer.serialize(Boolean.valueOf(value), generator);
        generator.writeFieldName(fieldName);
        return StoneSerializers.boolean_();
    }

    /**
     * Creates a new StringBuilder initialized with five strings.
     */
    public static StringBuilder newBuilderFive(String a, String b, String c, String d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    /**
     * Appends a PdfName's bytes to a ByteBuffer, then appends a string, returns the ByteBuffer.
     */
    public static ByteBuffer appendPdfName(PdfName pdfName, ByteBuffer byteBuffer, String string) {
        // The name's raw bytes go in first, then the string. The same buffer is returned for
        // chaining.
        byteBuffer.append(pdfName.getBytes());
        byteBuffer.append(string);
        return byteBuffer;
    }

    /**
     * Appends a string to the given StringBuilder, then creates a new StringBuilder from 3 strings.
     */
    public static StringBuilder appendAndNewBuilder(StringBuilder builder, String suffix, String first, String second, String third) {
        // builder is mutated, but the returned builder is independent and contains only first,
        // second and third.
        builder.append(suffix);
        return new StringBuilder().append(first).append(second).append(third);
    }

    /**
     * Reads a nullable boolean from the parser.
     */
    public static Object deserializeNullableBoolean(JsonParser jsonParser) throws IOException {
        return StoneSerializers.nullable(StoneSerializers.boolean_()).deserialize(jsonParser);
    }

    public static StringBuilder appendFlushCopy(StringBuilder sb, String suffix, String newInit, StringBuilder outputSb) {
        sb.append(suffix);
        sb.append(newInit);
        outputSb.append(sb.toString());
        // As above, sb keeps its contents and only a fresh, empty builder is returned. outputSb
        // receives suffix followed by newInit.
        return new StringBuilder();
    }

    /**
     * Reads a list of strings from the parser.
     */
    public static Object deserializeStringList(JsonParser jsonParser) throws IOException {
        return StoneSerializers.list(StoneSerializers.string()).deserialize(jsonParser);
    }

    public static StringBuilder appendFlushNewBuilder(StringBuilder sb, String suffix,
                                                      String newInit, StringBuilder outputSb,
                                                      String suffix2) {
        sb.append(suffix);
        sb.append(newInit);
        outputSb.append(sb.toString());
        // The returned builder already starts with suffix2. For example, with suffix "a", newInit
        // "b" and suffix2 "c", outputSb gains "ab" and the new builder holds "c".
        return new StringBuilder().append(suffix2);
    }

    /**
     * Reads a nullable string from the parser.
     */
    public static Object deserializeNullableString(JsonParser jsonParser) throws IOException {
        return StoneSerializers.nullable(StoneSerializers.string()).deserialize(jsonParser);
    }

    public static void setLayoutSize(int width, int height, LinearLayout layout) {
        // This replaces any existing layout params. Width and height may be pixel sizes or
        // LayoutParams constants such as MATCH_PARENT.
        layout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    /**
     * Reads a nullable timestamp from the parser.
     */
    public static Object deserializeNullableTimestamp(JsonParser jsonParser) throws IOException {
        return StoneSerializers.nullable(StoneSerializers.timestamp()).deserialize(jsonParser);
    }

    /**
     * Creates a PdfNumber from an int and inserts it into the PdfDictionary with the key PdfName.
     */
    public static void putPdfNumber(int num, PdfDictionary dictionary, PdfName name) {
        PdfNumber pdfNumber = new PdfNumber(num);
        // This replaces any existing entry for name in the dictionary.
        dictionary.put(name, pdfNumber);
    }

    public static int appendAndAddInts(StringBuilder sb, String suffix, String newInit, StringBuilder outputSb, int a, int b) {
        sb.append(suffix);
        sb.append(newInit);
        outputSb.append(sb.toString());
        // The returned sum is independent of the builder work and wraps on int overflow.
        return a + b;
    }

    public static void appendStudentFlush(AtRiskStudents atRiskStudents, int num, StringBuilder sb, String suffix, StringBuilder outputSb) {
        sb.append(atRiskStudents.getString(num));
        sb.append(suffix);
        outputSb.append(sb.toString());
    }

    /**
     * Reads a list of nullable UInt64 values from the parser.
     */
    public static Object deserializeNullableIdList(JsonParser jsonParser) throws IOException {
        return StoneSerializers.list(StoneSerializers.nullable(StoneSerializers.uInt64())).deserialize(jsonParser);
    }

    /**
     * Appends a string resource from a ProgressReport and a suffix to a StringBuilder.
     */
    public static void appendReportString(ProgressReport progressReport, int index, StringBuilder sb, String suffix) {
        // The index is a string resource id resolved through the activity.
        sb.append(progressReport.getString(index));
        sb.append(suffix);
    }

    /**
     * Checks that the first parser is at the expected field, then reads a string with the second parser.
     */
    public static Object deserializeStringField(String expectedField, JsonParser fieldParser, JsonParser valueParser) throws IOException {
        // The field check uses fieldParser while the value is read from valueParser. Callers may
        // pass the same parser for both.
        StoneFields.expectField(expectedField, fieldParser);
        return StoneSerializers.string().deserialize(valueParser);
    }

    /**
     * Reaches StoneSerializer.expectField, which Dropbox's SDK keeps protected.
     */
    abstract static class StoneFields extends StoneSerializer {
        protected static void expectField(String expectedField, JsonParser fieldParser) throws IOException {
            StoneSerializer.expectField(expectedField, fieldParser);
        }
    }

    /**
     * Appends a string resource from a ViewAssignment and a suffix to a StringBuilder.
     */
    public static void appendAssignmentString(ViewAssignment viewAssignment, int index, StringBuilder sb, String suffix) {
        sb.append(viewAssignment.getString(index));
        sb.append(suffix);
    }

    /**
     * Creates a new StringBuilder with initial capacity, appends a string and an int, and returns the string.
     */
    public static String buildWithCapacity(int initialCapacity, String str, int value) {
        // The capacity is only an initial size, and the builder grows past it as needed. A
        // negative capacity throws NegativeArraySizeException.
        StringBuilder sb = new StringBuilder(initialCapacity);
        sb.append(str);
        sb.append(value);
        return sb.toString();
    }

    /**
     * Serializes a string value, writes the next field name and returns the boolean serializer.
     */
    public static StoneSerializer serializeStringAsBoolean(StoneSerializer serializer, String obj,
                                                           JsonGenerator gen, String fieldName) throws IOException {
        serializer.serialize(obj, gen);
        gen.writeFieldName(fieldName);
        return StoneSerializers.boolean_();
    }

    public static String replaceEditText(EditText editText,
                                         String firstOriginal, String firstReplacement,
                                         String secondOriginal, String secondReplacement) {
        String text = editText.getText().toString();
        // The two replacements run in sequence, so the second also sees the text produced by the
        // first. For example, "ab" with a→b and then b→c ends as "cc", not "bc".
        text = text.replace(firstOriginal, firstReplacement);
        text = text.replace(secondOriginal, secondReplacement);
        return text;
    }

    public static void removePrefKey(String baseKey, int num, SharedPreferences.Editor editor) {
        // The removal only takes effect once the editor is committed or applied.
        editor.remove(baseKey + num);
    }

    public static String appendRecyclerException(RecyclerView recyclerView, StringBuilder sb) {
        // sb is left extended with the label.
        // The label is RecyclerView's exceptionLabel() text (package-private there), built from public getters.
        sb.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter()
                + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return sb.toString();
    }

    public static void putPrefString(String baseKey, int num, SharedPreferences.Editor editor, String value) {
        // The key format base + num matches getPrefString. The write is staged until the editor is
        // committed.
        editor.putString(baseKey + num, value);
    }

    /**
     * Appends external files directory to StringBuilder with a suffix and returns the string.
     */
    public static String appendReportsDir(PDFTextReports pdfTextReports, String dirType, StringBuilder sb, String suffix) {
        // A null directory from getExternalFilesDir is appended as the text "null", and the suffix
        // still follows it.
        sb.append(pdfTextReports.getExternalFilesDir(dirType));
        sb.append(suffix);
        return sb.toString();
    }

    public static void putPrefBoolean(String baseKey, int num, SharedPreferences.Editor editor, boolean value) {
        // The key is built as base + num, the same format used by the boolean and string lookups.
        editor.putBoolean(baseKey + num, value);
    }

    public static String appendProgressString(ProgressReport progressReport, int stringId, StringBuilder sb, String suffix) {
        sb.append(progressReport.getString(stringId));
        sb.append(suffix);
        return sb.toString();
    }

    public static void putPrefStringKeyed(String baseKey, int num, String suffix,
                                          SharedPreferences.Editor editor, String value) {
        // The key format base + num + suffix matches getPrefStringKeyed.
        editor.putString(baseKey + num + suffix, value);
    }

    /**
     * Appends external files directory to StringBuilder with a suffix and returns the string.
     */
    public static String appendBackupDir(SettingsBackupRestore settingsBackupRestore, String dirType, StringBuilder sb, String suffix) {
        // A null directory is appended as "null", exactly as in the other directory helpers.
        sb.append(settingsBackupRestore.getExternalFilesDir(dirType));
        sb.append(suffix);
        return sb.toString();
    }

    public static void putPrefConcat(String prefix, String value, SharedPreferences.Editor editor, String key) {
        // The key is used unchanged, and only the stored value is the concatenation.
        editor.putString(key, prefix + value);
    }

    /**
     * Appends external files directory to StringBuilder with a suffix and returns the string.
     */
    public static String appendStatsDir(SettingsFolderStats settingsFolderStats, String dirType, StringBuilder sb, String suffix) {
        sb.append(settingsFolderStats.getExternalFilesDir(dirType));
        sb.append(suffix);
        return sb.toString();
    }

    public static void appendReplacedRegexVoid(String prefix, String value, String key, StringBuilder sb, String suffix) {
        // Here prefix is the input text, value is the regex and key is the replacement. '$' and
        // '\' in key are interpreted, not copied.
        String result = prefix.replaceAll(value, key);
        sb.append(result);
        sb.append(suffix);
    }

    /**
     * Appends external files directory to StringBuilder with a suffix and returns the string.
     */
    public static String appendAppDir(TeacherAidePro teacherAidePro, String dirType, StringBuilder sb, String suffix) {
        sb.append(teacherAidePro.getExternalFilesDir(dirType));
        sb.append(suffix);
        return sb.toString();
    }

    public static void addInternetHeader(String name, String value, List internetHeaderList) {
        Header header = MailHeaders.internetHeader(name, value);
        // The header is added at the end of the list, so list order is preserved.
        internetHeaderList.add(header);
    }

    /**
     * Reaches InternetHeaders.InternetHeader, which javax.mail keeps protected.
     */
    static class MailHeaders extends InternetHeaders {
        static Header internetHeader(String name, String value) {
            return new InternetHeaders.InternetHeader(name, value);
        }
    }

    public static LinearLayout createReportLayout(ProgressReport activity, int item) {
        LinearLayout layout = new LinearLayout(activity);
        // The int is passed straight to setOrientation, so it should be HORIZONTAL or VERTICAL.
        layout.setOrientation(item);
        return layout;
    }

    public static void putPdfNameEntry(String pdfName, HashMap hashMap, String key) {
        // The map stores the PdfName object under a plain String key, not the name string itself.
        PdfName name = new PdfName(pdfName);
        hashMap.put(key, name);
    }

    /**
     * Appends wrapped exception errorValue to StringBuilder and returns the string.
     */
    public static String appendErrorValue(DbxWrappedException e, StringBuilder sb) {
        // The error value is appended through its string form.
        sb.append(e.getErrorValue());
        return sb.toString();
    }

    public static void addWrappedString(String string, List list) {
        new AtomList(list).writeAtom(string);
    }

    /**
     * An IMAP Argument over the given list: writeAtom adds a com.sun.mail.iap.Atom (package-private) for the string.
     */
    static class AtomList extends Argument {
        AtomList(List list) {
            items = list;
        }
    }

    /**
     * Appends a Tag's name to a StringBuilder and returns it as a string.
     */
    public static String appendEventTagName(EventDetails.Tag tag, StringBuilder sb) {
        sb.append(tag.name());
        return sb.toString();
    }

    /**
     * Appends a number to the builder, then puts the value under the resulting key into the SharedPreferences editor.
     */
    public static void appendIntAndPutString(StringBuilder sb, int number, SharedPreferences.Editor editor, String value) {
        sb.append(number);
        // The key is sb's full content after the number is appended. For example, "name" plus 2
        // stores under "name2".
        editor.putString(sb.toString(), value);
    }

    /** Closes a stream that has been read; a failing close leaves nothing more to release. */
    public static void closeQuietly(InputStream in) {
        if (in == null) return;
        try {
            in.close();
        } catch (IOException e) {
        }
    }
}
