/*
 * Saves the comment typed for one assignment in a student's progress report. The button at the
 * given index shows the text, or an italic gray Add Comments placeholder when the text is empty,
 * and the comments array gets an encoded copy. All assignmentCount comments are then joined into
 * one string and stored under assignmentCom plus the class key and student key. The editor is
 * committed and the report view is refreshed.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.helpers.Helpers;
import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.R;

public class ProgressCommentSaveListener implements DialogInterface.OnClickListener {

    public final ProgressReport report;
    public final EditText commentField;
    public final int index;

    public ProgressCommentSaveListener(ProgressReport report, EditText c, int i) {
        this.report = report;
        this.commentField = c;
        this.index = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Replace comment button text with the new comment
        String body = this.commentField.getText().toString();
        // Only a completely empty field restores the placeholder; a field holding just spaces is
        // shown as a comment.
        if (body.equals(""))
        // Reset to the "Add Comments" placeholder
        {
            this.report.commentButtons[this.index].setText(this.report.getString(R.string.AddComments));
            this.report.commentButtons[this.index].setTypeface(null, Typeface.ITALIC);
            this.report.commentButtons[this.index].setTextColor(Color.rgb(180, 180, 180));
        } else {
            this.report.commentButtons[this.index].setText(body);
            this.report.commentButtons[this.index].setTypeface(null, 0);
            this.report.commentButtons[this.index].setTextColor(Color.rgb(100, 100, 100));
        }
        // Commas become *! and line and carriage breaks become spaces so the text fits in the
        // comma-separated list; "Good, neat\nwork" is stored as "Good*! neat work".
        this.report.comments[this.index] = Helpers.replaceEditText(commentField, ",", "*!", "\n", " ").replace("\r", " ");
        //Hide soft keyboard
        InputMethodManager imm = (InputMethodManager) this.report.getSystemService(this.report.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.commentField.getWindowToken(), 0);
        // Starting with " ," puts a blank first field ahead of the comments, so comment i sits at
        // field i + 1 when the string is split on commas.
        String commentOut = " ,";
        for (int i = 0; i < this.report.assignmentCount; i++) {
            commentOut = (Helpers.appendTwo(Helpers.newBuilderWith(commentOut), this.report.comments[i], ","));
        }
        commentOut = Helpers.concatStrings(commentOut, " ");
        // Save data
        SharedPreferences.Editor editor = this.report.editor;
        Helpers.appendAndPutString(Helpers.newBuilderWith("assignmentCom").append(this.report.classKey), this.report.studentKey, editor, commentOut);
        // commit writes synchronously, so the saved comments are in place before updateReportView
        // runs.
        this.report.editor.commit();
        this.report.updateReportView();
    }

}
