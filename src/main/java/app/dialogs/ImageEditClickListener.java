/*
 * Binds one image and its text field at construction, so every tap on a view carrying this
 * listener opens the value menu for that same pair. The view passed to onClick is ignored.
 */
package app.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/**
 * Hands the tapped image and its text field to SeatingChartNew.showValueMenu.
 */
public class ImageEditClickListener implements android.view.View.OnClickListener {

    public final SeatingChartNew seatingChart;
    public final ImageView imageView;
    public final EditText editText;

    public ImageEditClickListener(SeatingChartNew seatingchart, ImageView newImage, EditText textInput2) {
        seatingChart=seatingchart;
        imageView = newImage;
        editText = textInput2;
    }

    @Override
    public void onClick(View view) {
    seatingChart.showValueMenu(imageView, editText);
    }
}
