/*
 * Callback taking a flag to show or hide a no-internet info bar.
 */
package eu.nortetor.library.interfaces;

public interface IOnShowStatusBar {
    void showNoInternetInfoBar(boolean bShow);
}
