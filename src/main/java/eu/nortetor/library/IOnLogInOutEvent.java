/*
 * Callback for a log-in or log-out click, given the clicked view.
 */
package eu.nortetor.library;

import android.view.View;

public interface IOnLogInOutEvent {
    public void onLogInOutClick(View view);
}
