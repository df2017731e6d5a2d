/*
 * Copies a toggle's checked state into the grade scale's useScale flag and saves the scale on
 * every change, so the stored setting follows each tap.
 */
package app.dialogs;

import android.widget.CompoundButton;

import com.apps.ips.teacheraidepro3.GradeScale;

public class GradeScaleCheckListener
        implements CompoundButton.OnCheckedChangeListener
{
    public final GradeScale scale;

    public GradeScaleCheckListener(GradeScale scale)
    {
        this.scale = scale;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
        {
            scale.useScale = true;
        }
        else
        {
            scale.useScale = false;
        }
        scale.saveGradeScale();
    }
}
