/*
 * Builds and shows an alert dialog with a title, a message in a custom layout, an optional check
 * box and two buttons wired to the caller's listeners. When a preference key is given, both the
 * check box and cancelling the dialog write a boolean under that key in a private shared
 * preferences file. When the key is null, the check box is hidden and nothing is stored.
 */
package eu.nortetor.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import eu.nortetor.R;

public class QuestionDialog
{
    public static void showDialog(final Context context, String title, String message, String okButton, final String cancelButtonText, final String neverAskAgainOptionName, DialogInterface.OnClickListener okButtonListner, DialogInterface.OnClickListener cancelButtonListner){
        View view = View.inflate(context, R.layout.alert_box_view, null);
        TextView txt = (TextView)view.findViewById(R.id.tvAlertBoxMessage);
        txt.setText(message);
        final CheckBox cbNeverAskAgain = (CheckBox)view.findViewById(R.id.cbNeverAskAgain);
        // The stored value is the inverse of the box: ticking it stores false and unticking stores
        // true. Nothing is written until the box is actually clicked.
        if(neverAskAgainOptionName != null) {
            cbNeverAskAgain.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    SharedPreferences prefs = context.getSharedPreferences(
                            "Td2", Context.MODE_PRIVATE);
                    // commit() writes synchronously, so the value is on disk before the click
                    // handler returns.
                    prefs.edit().putBoolean(neverAskAgainOptionName, !(cbNeverAskAgain.isChecked())).commit();
                }
            });
        }
        else
            cbNeverAskAgain.setVisibility(View.GONE);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title)
                .setView(view)
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(true)
                .setPositiveButton(okButton,okButtonListner)
                .setNegativeButton(cancelButtonText, cancelButtonListner)
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog)
                    {
                        // Cancelling, which setCancelable(true) allows (for example with the back
                        // key), stores true under the key. That is the same value an unticked box
                        // stores, so it overrides an earlier tick.
                        if (neverAskAgainOptionName == null)
                            return;
                        SharedPreferences prefs = context.getSharedPreferences(
                                "Td2", Context.MODE_PRIVATE);
                        prefs.edit().putBoolean(neverAskAgainOptionName, true).commit();
                    }
                });

        alertDialogBuilder.create().show();

    }
}
