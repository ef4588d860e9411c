/*
 * Validates and saves the profile edit screen. Once the inherited validation passes, onSubmit
 * copies each enabled field into the current user's TransUser and its office, then stamps the
 * update date. It then queues an UPDATE sync record, notifies the current-user listeners and
 * closes the screen. setControlsToValidate collects the validatable controls from the activity's
 * whole window and adds a digits-only check to the phone control. Disabled fields are left alone,
 * so a read-only field keeps its stored value.
 */
package eu.nortetor.profile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import eu.dorrario.controls.TransSpinner;
import eu.dorrario.library.SupportedCountries;
import eu.dorrario.validation.FormValidation;
import eu.dorrario.validation.IValidationControl;
import eu.dorrario.validation.Validation;
import eu.dorrario.validation.ValidationFactory;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.server.Constants;

import java.util.Date;
import java.util.regex.Pattern;

/**
 * Form for editing user own data
 * */
public class ProfileValidationForm extends FormValidation {

    public ProfileValidationForm(Activity activity){
        super(activity);
    }

    @Override
    protected void onSubmit(View button) {
        // isValid comes from FormValidation; when it is false nothing is written and the loading
        // state is never entered.
        if (isValid()){
            // The loading state spans the synchronous writes below and is cleared again before the
            // screen is left.
            submit.enableLoadingState();
            // Edits are applied straight to the current user's TransUser object, then queued for
            // sync and handed to the current user's update listeners.
            TransUser transUser = Constants.getInstance().getCurrnetUser().getTransUser();
            EditText userName = (EditText)activity.findViewById(R.id.user_name);
            EditText userSurname = (EditText)activity.findViewById(R.id.user_surname);
            EditText userPhone = (EditText)activity.findViewById(R.id.user_phone);
            EditText officeName = (EditText)activity.findViewById(R.id.office_name);
            EditText officeAddress = (EditText)activity.findViewById(R.id.office_address);
            EditText officePostcode = (EditText)activity.findViewById(R.id.office_postcode);
            EditText officeCity = (EditText)activity.findViewById(R.id.office_city);
            EditText officeNip = (EditText)activity.findViewById(R.id.office_nip);
            TransSpinner officeCountry = (TransSpinner)activity.findViewById(R.id.office_country);
            // The selected spinner item is cast to a Country; its id is used only inside the
            // office name check below.
            SupportedCountries.Country country =(SupportedCountries.Country) officeCountry.getSelectedItem();
            // Each value is copied only when its field is enabled, so text in a disabled field
            // never overwrites the model.
            if(userName.isEnabled()) {
                transUser.setName(userName.getText().toString());
            }
            if(userPhone.isEnabled()) {
                transUser.setPhone(userPhone.getText().toString());
            }
            if(userSurname.isEnabled()){
                transUser.setSurname(userSurname.getText().toString());
            }
            if(officeCity.isEnabled()){
                transUser.getOffice().setCity(officeCity.getText().toString());
            }
            if(officeAddress.isEnabled()){
                transUser.getOffice().setStreet(officeAddress.getText().toString());
            }
            if(officeNip.isEnabled()){
                transUser.getOffice().setNip(officeNip.getText().toString());
            }
            if(officePostcode.isEnabled()){
                transUser.getOffice().setPostcode(officePostcode.getText().toString());
            }
            if(officeName.isEnabled()){
                transUser.getOffice().setName(officeName.getText().toString());
                // The country id is saved under the same enabled check as the office name; the
                // spinner has no check of its own.
                transUser.getOffice().setIdCountry(country.getIdCountry());
            }

            // The update date is set before queuing, so the object handed to the sync queue
            // already carries it.
            transUser.setDateUpdate(new Date());

            // The sync record is keyed by the user's id and holds the edited TransUser itself.
            DatabaseManager.getInstance().getDataSynchDB()
                    .addDataSynch(transUser.getIdTransUser(), DataSynch.Type.UPDATE, transUser);
            // The update listeners store the user with its office locally and show the new data.
            Constants.getInstance().updateCurrentUser(Constants.getInstance().getCurrnetUser());

            submit.disableLoadingState();

            // The screen is closed only after a valid submit; invalid input keeps the form open.
            activity.onBackPressed();
        }
    }

    @Override
    protected void setControlsToValidate() {
        // Searching from the decor view's root covers every view in the window, not just one
        // layout.
        ViewGroup layout = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        findControlsToValidate(layout, controlsToValidate);
        // Controls are looked up by view id; when no phone control was found, no extra validator
        // is attached.
        IValidationControl validatePhone = controlsToValidate.get(R.id.user_phone);
        if(validatePhone != null){
            // The pattern accepts 6 to 15 digits and nothing else: "123456" passes, "+48123456"
            // fails on the plus sign, "12345" fails on length.
            Validation required = ValidationFactory.getInstance().getValidation( 32, Pattern.compile("^\\d{6,15}$"));
            validatePhone.addValidator(required);
        }
    }


}
