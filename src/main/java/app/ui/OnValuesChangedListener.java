/*
 * Callback that hands a listener the new hue and density as ints.
 */
package app.ui;

public interface OnValuesChangedListener {
    void onValuesChanged(int hue, int density);
}
