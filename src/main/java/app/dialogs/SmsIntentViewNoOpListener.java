/*
 * A dialog button listener that does nothing on a click.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.apps.ips.teacheraidepro3.SMSIntentView;

public class SmsIntentViewNoOpListener implements DialogInterface.OnClickListener {

    /**
     * The SMSIntentView argument is ignored and not kept.
     */
    public SmsIntentViewNoOpListener(SMSIntentView s){}

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
