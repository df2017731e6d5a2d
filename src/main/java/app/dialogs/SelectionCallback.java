/*
 * Callback interface receiving a scroll view with its old and new x and y positions.
 */
package app.dialogs;

public interface SelectionCallback {
    void onSelected(ObservableHorizontalScrollView which, int oldXScroll, int oldYScroll, int x, int y);
}
