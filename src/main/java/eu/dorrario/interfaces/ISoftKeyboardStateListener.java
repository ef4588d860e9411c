/*
 * Callbacks for the soft keyboard opening, with its height in pixels, and for it closing.
 */
package eu.dorrario.interfaces;

public interface ISoftKeyboardStateListener  {
    void onSoftKeyboardOpened(int keyboardHeightInPx);
    void onSoftKeyboardClosed();
}
