/*
 * Contract for an account screen's lifecycle hooks and its add-account flow.
 */
package eu.fensatia.interfaces;

import android.os.Bundle;

public interface IAccountManagement {
    void accountOnCreate();

    void accountOnStart();

    void showAccountAdd(Bundle data);

    void processAccount();
}
