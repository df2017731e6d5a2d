/*
 * Sends the user to an outside page of video tutorials when its button is tapped; the categories
 * screen it holds only serves to start the intent.
 */
package app.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.apps.ips.teacheraidepro3.CategoriesAndWeightingNew;

/**
 * Opens YouTube (app or browser) on the categories and weighting video tutorials.
 */
public class YouTubeClickListener implements View.OnClickListener {
    public final CategoriesAndWeightingNew categories;

    public YouTubeClickListener(CategoriesAndWeightingNew categories) {
        this.categories = categories;
    }

    @Override
    public void onClick(View v) {
        // ACTION_VIEW with a web address names no package, so the system chooses the handling app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query=grade+categories+weighting+tutorial"));
        categories.startActivity(intent);
    }
}
