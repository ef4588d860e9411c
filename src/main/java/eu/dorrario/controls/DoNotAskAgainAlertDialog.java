/*
 * Builds an AlertDialog whose body is an inflated layout holding the message text and a checkbox,
 * and shows it on demand. The checkbox and the positive button report straight to the caller's
 * listeners. The negative button goes to the caller's listener when one is given and otherwise to
 * this object, which dismisses the dialog, as it also does on cancel.
 */
package eu.dorrario.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import eu.dorrario.R;

/**
 * Class DoNotAskAgainAlertDialog is used to show AlertDialog with possibility
 * to set DoNotAskAgain preferences.
 */
public class DoNotAskAgainAlertDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    /**
     * Created once in the constructor and reused by every showAlertDialog call.
     */
    private AlertDialog mAlertDialog;

    public DoNotAskAgainAlertDialog(Context context, String titleText,
                                    int icon, String messageText, String okButtonText, String cancelButtonText,
                                    View.OnClickListener doNotAskAgainCheckBoxListener, DialogInterface.OnClickListener okButtonListner){
        // Passes a null cancel listener, so the negative button is handled by this object's
        // onClick.
        this(context,titleText,icon,messageText,okButtonText, cancelButtonText, doNotAskAgainCheckBoxListener,okButtonListner,null);

    }
    public DoNotAskAgainAlertDialog(Context context,String titleText,
                                    int icon, String messageText, String okButtonText, String cancelButtonText,
                                    View.OnClickListener doNotAskAgainCheckBoxListener, DialogInterface.OnClickListener okButtonListner,  DialogInterface.OnClickListener cancelButtonListner)
    {
        // The layout must contain cbDontAskAgain and tvDontAskAgain; the message goes into the
        // layout's text view, not the dialog's own message area.
        View dialogView = View.inflate(context, R.layout.do_not_ask_again_alert_dialog_layout, null);
        CheckBox cbDoNotAskAgain = (CheckBox)dialogView.findViewById(R.id.cbDontAskAgain);
        TextView tvDoNotAskAgain = (TextView)dialogView.findViewById(R.id.tvDontAskAgain);

        tvDoNotAskAgain.setText(messageText);
        // Only clicks are forwarded; the listener receives the checkbox view and reads its state
        // from it.
        cbDoNotAskAgain.setOnClickListener(doNotAskAgainCheckBoxListener);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // set title, icon, view and buttons
        alertDialogBuilder.setTitle(titleText)
                .setIcon(icon)
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(okButtonText, okButtonListner)
                .setNegativeButton(cancelButtonText,cancelButtonListner == null ? this : cancelButtonListner)
                .setOnCancelListener(this);

        // create alert dialog
        mAlertDialog = alertDialogBuilder.create();
    }

    public void showAlertDialog(){
        if(mAlertDialog != null){
            mAlertDialog.show();
        }
    }



    @Override
    public void onCancel(DialogInterface dialog) {
        if (mAlertDialog != null){
            mAlertDialog.dismiss();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mAlertDialog != null){
            mAlertDialog.dismiss();
        }
    }
}
