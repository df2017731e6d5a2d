/*
 * Opens the PDF header settings screen from the progress report, passing the report's scale and
 * dark-mode setting as intent extras.
 */
package app.dialogs;

import android.content.Intent;
import android.view.View;

import com.apps.ips.teacheraidepro3.ProgressReport;
import com.apps.ips.teacheraidepro3.SettingsPDFHeader;

public class PdfHeaderSettingsClickListener implements View.OnClickListener {
	public final ProgressReport report;

	public PdfHeaderSettingsClickListener(ProgressReport r) {
		report = r;
	}

	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent(report, SettingsPDFHeader.class);
		// The extra keys "scale" and "darkMode" are the names the settings screen must read them
		// under.
		intent.putExtra("scale", report.scale);
		intent.putExtra("darkMode", report.darkMode);
		report.startActivity(intent);
	}
}
