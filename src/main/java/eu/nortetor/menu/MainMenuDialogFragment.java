/*
 * Confirmation dialog with a message and two buttons. The positive button calls onLogIn on the
 * hosting activity, which must implement MainMenuFragment.OnLogInOut or attaching fails. Any
 * button click dismisses the dialog, and onPause also dismisses it, so it does not stay up once
 * the fragment is paused.
 */
package eu.nortetor.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import eu.nortetor.R;

public class MainMenuDialogFragment extends DialogFragment implements DialogInterface.OnClickListener{
    private MainMenuFragment.OnLogInOut mLogInOutCallback;



    static MainMenuDialogFragment newInstance(){
        return new MainMenuDialogFragment();
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        try{
            // A host activity that does not implement the callback fails immediately with a
            // ClassCastException instead of failing later on click.
            mLogInOutCallback = (MainMenuFragment.OnLogInOut) activity;
        }
        catch (ClassCastException e){
            throw new ClassCastException(activity.toString() +
                    " must implement TransFragment.OnSwitchContent");
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Both buttons share this fragment as listener; onClick tells them apart by the button id.
        builder.setMessage(getActivity().getResources().getString(R.string.mainMenuLogoutMessageBody))
                .setTitle(getActivity().getResources().getString(R.string.mainMenuLogoutMessageTitle))
                .setPositiveButton(getActivity().getResources().getString(R.string.mainMenuLogoutMessageLogIn), this)
                .setNegativeButton(getActivity().getResources().getString(R.string.mainMenuLogoutMessageCancel), this);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        switch (id){
            case AlertDialog.BUTTON_POSITIVE:
                // Guards against a click arriving when no callback has been attached.
                if (mLogInOutCallback != null) {
                    mLogInOutCallback.onLogIn();
                }

                break;
            case AlertDialog.BUTTON_NEGATIVE:
                break;
            default:
                break;
        }
        // Dismisses after every button, including cancel and any unexpected id.
        this.dismiss();
    }
    @Override
    public void onPause(){
        super.onPause();
        // Dismissing on pause means the dialog is not restored when the fragment resumes.
        this.dismiss();
    }
}
