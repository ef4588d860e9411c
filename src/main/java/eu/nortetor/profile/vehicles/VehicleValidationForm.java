/*
 * Adds one duplicate check to the vehicle form: the registration-plate field is invalid when the
 * current user's office already has a vehicle with that plate in the local database.
 * setControlsToValidate finds the field in the activity's layout, attaches the validator with its
 * message and registers the field in controlsToValidate under its view id.
 */
package eu.nortetor.profile.vehicles;

import android.app.Activity;
import android.view.View;

import eu.dorrario.controls.TransEditText;
import eu.dorrario.validation.FormValidation;
import eu.dorrario.validation.Validation;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.server.Constants;

public class VehicleValidationForm extends FormValidation {


    public VehicleValidationForm(Activity activity) {
        super(activity);
    }

    @Override
    protected void onSubmit(View button){

    }

    @Override
    protected void setControlsToValidate() {

        TransEditText reg_plate = (TransEditText) activity.findViewById(R.id.edVehicleRegistrationPlate);

        Validation validatorRegPlate = new Validation() {
            @Override
            public boolean isValid(String value) {


                // Runs on each validation with the entered text and needs a current user. A count
                // of 1 or more, for example 1, returns false and shows the duplicate message; 0
                // passes.
                int count = DatabaseManager.getInstance().getDBVehicles().getOfficeVehiclesByRegitrationPlate(Constants.getInstance().getCurrnetUser().getTransUser().getOffice(), value);

                if (count > 0) {
                    return false;
                }

                return true;

            }
        };
        validatorRegPlate.setMessage(activity.getResources().getString(R.string.vehicleRegistrationPlateDuplicated));
        reg_plate.addValidator(validatorRegPlate);
        controlsToValidate.append(reg_plate.getId(), reg_plate);
    }


}
