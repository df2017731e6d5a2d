/*
 * Sends the user to an outside page of video tutorials when its button is tapped, using the
 * at-risk screen only to start the intent.
 */
package app.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.apps.ips.teacheraidepro3.AtRiskStudents;

/**
 * Opens YouTube (app or browser) on the at-risk report video tutorials.
 */
public class TutorialClickListener implements View.OnClickListener {
    public final AtRiskStudents students;

    public TutorialClickListener(AtRiskStudents students) {
        this.students = students;
    }

    @Override
    public void onClick(View v) {
        // ACTION_VIEW on a web address lets the system pick whichever installed app handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query=at-risk+students+report+tutorial"));
        students.startActivity(intent);
    }
}
