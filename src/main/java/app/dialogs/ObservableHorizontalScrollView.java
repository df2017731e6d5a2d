/*
 * Horizontal scroll view that reports every scroll position change, with new and old x and y, to
 * one optional SelectionCallback. Setting a new listener replaces the old one.
 */
package app.dialogs;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView {

    public SelectionCallback scrollListener = null;

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy)
    {
        // The base class handles the scroll first, and only then is the listener told about it.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollListener != null)
        {
            scrollListener.onSelected(this, x, y, oldx, oldy);
        }
    }

    public void setScrollViewListener(SelectionCallback scrollViewListener)
    {
        this.scrollListener = scrollViewListener;
    }
}
