/*
 * Starts SettingsSubscription from the Charts screen when a dialog button is pressed. Its scale,
 * darkMode, deviceType and market are copied into intent extras under the same key names, and
 * which button was pressed is not checked.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.teacheraidepro3.Charts;
import com.apps.ips.teacheraidepro3.SettingsSubscription;

public class OpenSubscriptionListener implements DialogInterface.OnClickListener {

    public final Charts charts;

    public OpenSubscriptionListener(Charts charts) {
        this.charts = charts;
    }

    @Override
    public void onClick(DialogInterface dlg, int item) {
        Intent intent = new Intent(charts, SettingsSubscription.class);
        intent.putExtra("scale", charts.scale);
        intent.putExtra("darkMode", charts.darkMode);
        intent.putExtra("deviceType", charts.deviceType);
        intent.putExtra("market", charts.market);
        charts.startActivity(intent);

    }
}
