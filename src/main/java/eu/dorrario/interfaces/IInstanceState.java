/*
 * Lets an object write its state into a Bundle and read it back.
 */
package eu.dorrario.interfaces;

import android.os.Bundle;

/**
 * Do zapisywania stanu obiektów.
 */
public interface IInstanceState {
    void onSaveInstanceState(Bundle outState);
    void onRestoreInstanceState(Bundle savedInstanceState);
}
