/*
 * Holds a title and message, each given as a string or resolved from a resource id at
 * construction, and Show builds and displays an AlertDialog with them. Every call to Show builds a
 * new dialog with one "OK" button that has no listener, so pressing it only closes the dialog.
 */
package eu.dorrario.controls;

import android.app.AlertDialog;
import android.content.Context;

public class TransDialog {
    private Context context;
    private String title;
    private String description;

    public TransDialog(Context context, String title, String description) {
        this.context = context;
        this.title = title;
        this.description=description;
    }

    public TransDialog(Context context, int titleResourceId, int descriptionResourceId) {
        this.context = context;
        // Resource ids are resolved right away, so later changes to the context's configuration do
        // not change the stored text.
        this.title = this.context.getString(titleResourceId);
        this.description=this.context.getString(descriptionResourceId);
    }

    public TransDialog(Context context, int titleResourceId, String description) {
        this.context = context;
        this.title = this.context.getString(titleResourceId);
        this.description=description;
    }

    public void Show() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
        alert.setTitle(title);
        alert.setMessage(description);
        alert.setPositiveButton("OK", null);
        alert.show();
    }
}
