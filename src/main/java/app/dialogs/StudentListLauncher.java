/*
 * Runnable that opens the student list screen for the main activity's current year, term and
 * class, passing display settings and a readable class name.
 */
package app.dialogs;

import android.content.Intent;

import com.apps.ips.teacheraidepro3.ManageStudentList;
import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class StudentListLauncher implements Runnable {
	public final TeacherAidePro activity;

	public StudentListLauncher(TeacherAidePro a) {
		activity = a;
	}

	@Override
	public void run() {
		Intent i = new Intent(activity, ManageStudentList.class);
		i.putExtra("currentYear", activity.currentYear);
		i.putExtra("currentTerm", activity.currentTerm);
		i.putExtra("currentClass", activity.currentClass);
		i.putExtra("deviceType", activity.deviceType);
		// currentYear indexes yearNames, so it must be within that array.
		i.putExtra("yearName", activity.yearNames[activity.currentYear]);
		i.putExtra("market", activity.market);
		i.putExtra("darkMode", activity.darkMode);
		// A blank class name falls back to the Period string, a space and the 1-based class
		// number, so class index 2 ends in " 3". Otherwise the "*!" marker is turned back into
		// commas.
		if(activity.classNames[activity.currentClass].equals("")) {
			i.putExtra("className", activity.getString(R.string.Period) + " " + (activity.currentClass + 1));
		} else {
			i.putExtra("className", activity.classNames[activity.currentClass].replace("*!", ","));
		}
		activity.startActivity(i);
	}
}
