/*
 * Dialog button listener that takes no action, so a tap has no effect beyond the dialog's own
 * button handling.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {

    public DismissListener(Context context) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
