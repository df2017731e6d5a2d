/*
 * Runs when the recipient dialog is confirmed, reading the students, parents and advisors flags
 * from recipientSelected as they stand at that moment. It joins the matching localized labels with
 * commas and copies the flags into the three send-to fields. The same text goes to pendingBody and
 * onto the select recipients button in the toolbar color. With nothing checked, the button shows
 * the Select prompt in UAColor.
 */
package app.dialogs;

import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import com.apps.ips.teacheraidepro3.BulkMessaging;
import com.apps.ips.teacheraidepro3.R;

import app.helpers.Helpers;

/** Builds the recipient text from the checked groups, stores the send-to flags and that text,
 * and shows the text on the select recipients button (or "Select" when nothing is checked) */
public class RecipientSelectionListener
        implements DialogInterface.OnClickListener
{
    public final BulkMessaging activity;

    public RecipientSelectionListener(BulkMessaging activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
        String recipientString = "";
        // Counts groups added so far; zero means the next label needs no leading comma. E.g. with
        // parents and advisors checked, the text is the Parents label, ", ", then the Advisors
        // label.
        int recipientPlural = 0;

        if (activity.recipientSelected[0])
        {
            recipientPlural = 1;
            recipientString = Helpers.newBuilderWith(recipientString).append(activity.getString(R.string.Students)).toString();
        }
        if (activity.recipientSelected[1])
        {
            if (recipientPlural == 0)
            {
                recipientString = Helpers.newBuilderWith(recipientString).append(activity.getString(R.string.Parents)).toString();
            }
            else
            {
                recipientString = Helpers.newBuilderPair(recipientString, ", ").append(activity.getString(R.string.Parents)).toString();
            }
            // Every branch adds to the count, so the label is kept once any group is chosen.
            recipientPlural++;
        }
        if (activity.recipientSelected[2])
        {
            if (recipientPlural == 0)
            {
                recipientString = Helpers.newBuilderWith(recipientString).append(activity.getString(R.string.Advisors)).toString();;
            }
            else
            {
                recipientString = Helpers.newBuilderPair(recipientString, ", ").append(activity.getString(R.string.Advisors)).toString();
            }
            recipientPlural++;
        }

        // The flags are copied whether or not any label was added.
        activity.sendToStudents = activity.recipientSelected[0];
        activity.sendToParents = activity.recipientSelected[1];
        activity.sendToAdvisors = activity.recipientSelected[2];

        // pendingBody receives the recipient label text, empty when nothing is checked.
        activity.pendingBody = recipientString;


        // A count above zero means at least one group was checked.
        if (recipientPlural>0)
        {
            if (activity.darkMode)
            {
                activity.selectRecipientsButton.setTextColor(ContextCompat.getColor(activity, R.color.ToolBarColorDark));
            }
            else
            {
                activity.selectRecipientsButton.setTextColor(ContextCompat.getColor(activity, R.color.ToolBarColor));
            }
            activity.selectRecipientsButton.setText(recipientString);
        }
        else
        {
            activity.selectRecipientsButton.setTextColor(ContextCompat.getColor(activity, R.color.UAColor));
            activity.selectRecipientsButton.setText(activity.getString(R.string.Select));
        }
    }
}
