/*
 * Closes the bottom sheet and opens the cloud account settings screen, passing the list screen's
 * density, device type, market and dark-mode values.
 */
package app.dialogs;

import android.content.Intent;
import android.view.View;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.SettingsCloudAccount;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class StudentListCloudListener implements View.OnClickListener {
	public final ManageStudentList list;
	public final BottomSheetDialog sheet;

	public StudentListCloudListener(ManageStudentList l, BottomSheetDialog s) {
		list = l;
		sheet = s;
	}

	@Override
	public void onClick(View v) {
		// The sheet is dismissed before the new screen starts, so it is not left open behind it.
		sheet.dismiss();
		Intent i = new Intent(list, SettingsCloudAccount.class);
		// The list screen's density is sent under the "scale" key.
		i.putExtra("scale", list.density);
		i.putExtra("deviceType", list.deviceType);
		i.putExtra("market", list.market);
		i.putExtra("darkMode", list.darkMode);
		list.startActivity(i);
	}
}
