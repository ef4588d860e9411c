/*
 * Builds the profile edit form, fills it from the current user held by Constants, and locks most
 * fields once the user's office is authorized. onAttach prepares the underlined authorization
 * text, onCreateView inflates the layout and fills the country spinner, and onActivityCreated
 * attaches the save validator and calls setFormData, which needs both the inflated views and the
 * adapter. The user's picture arrives asynchronously through the Volley listener methods at the
 * end. Tapping the authorization text starts a phone call, and all three picture buttons only show
 * a short toast.
 */
package eu.nortetor.profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import eu.dorrario.controls.TransButton;
import eu.dorrario.controls.TransRoundedImageView;
import eu.dorrario.controls.TransSpinner;
import eu.dorrario.library.CountriesAdapter;
import eu.dorrario.library.SupportedCountries;
import eu.dorrario.validation.FormValidation;
import eu.nortetor.R;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.library.TransFragment;
import eu.nortetor.library.TransFragmentActivity;
import eu.nortetor.library.TransUtility;
import eu.nortetor.server.Constants;

/**
 * Acts as the click listener for the picture buttons and the authorization text, and as both the
 * success and error listener for the user's bitmap request.
 */
public class ProfileEditFragment extends TransFragment implements Response.Listener<Bitmap>, Response.ErrorListener {

    private View rootView;
    private Button btProfileSave;
    private TransRoundedImageView profileImage;
    private FormValidation formValidation;
    private TransSpinner country;
    private SupportedCountries supportedCountries;
    private CountriesAdapter countriesAdapter;
    /**
     * Built in onAttach, which the fragment lifecycle runs before onCreateView and
     * onActivityCreated. It is shown only when the office is authorized.
     */
    private SpannableString authorizedText;
    private TransButton btAddPicture;
    private TransButton btChangePicture;
    private TransButton btDeletePicture;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        // The view with id textView22 is hidden each time the view is created.
        this.rootView.findViewById(R.id.textView22).setVisibility(View.GONE);

        btProfileSave = (Button) this.rootView.findViewById(R.id.btProfileSave);
        profileImage = (TransRoundedImageView) this.rootView.findViewById(R.id.profileImage);
        btAddPicture = (TransButton) this.rootView.findViewById(R.id.btProfileAddPicture);
        btChangePicture = (TransButton) this.rootView.findViewById(R.id.btProfileChangePicture);
        btDeletePicture = (TransButton) this.rootView.findViewById(R.id.btProfileDeletePicture);

        // These buttons report to onClick in this class. setFormData later sets their visibility
        // depending on whether the user has a picture.
        btAddPicture.setOnClickListener(this);
        btChangePicture.setOnClickListener(this);
        btDeletePicture.setOnClickListener(this);

        country = (TransSpinner) this.rootView.findViewById(R.id.office_country);

        supportedCountries = new SupportedCountries();
        // The adapter is kept in a field because setFormData looks up the saved country's position
        // in it.
        countriesAdapter = new CountriesAdapter(
                getActivity(),
                supportedCountries.getSupportedCountries());
        country.setAdapter(countriesAdapter);
        return this.rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        String department = getString(R.string.aboutAppPhoneNumber);
        String toTextContent = getString(R.string.profileAurhorized);
        String sqlText = toTextContent + " " + department;
        authorizedText = new SpannableString(sqlText);
        // Underlining starts at the length of the first string, so it covers the separating space
        // and the whole number. A 10-character message and a 12-character number give a
        // 23-character text, underlined from index 10 to 23.
        authorizedText.setSpan(new UnderlineSpan(), toTextContent.length(), sqlText.length(), 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        formValidation = new ProfileValidationForm(getActivity());
        // The validator, not this fragment, handles clicks on the save button.
        btProfileSave.setOnClickListener(formValidation);
        // Runs after onCreateView, so the root view and countriesAdapter are already set.
        setFormData();
    }

    private void setFormData() {

        // With no current user the form stays empty, and neither the lock logic nor the
        // picture-button logic runs.
        if (Constants.getInstance().getCurrnetUser() != null) {

            TransUser transUser = Constants.getInstance().getCurrnetUser().getTransUser();

            final EditText userName = (EditText) this.rootView.findViewById(R.id.user_name);
            final EditText userSurname = (EditText) this.rootView.findViewById(R.id.user_surname);
            EditText userEmail = (EditText) this.rootView.findViewById(R.id.user_email);
            final EditText userPhone = (EditText) this.rootView.findViewById(R.id.user_phone);
            EditText officeName = (EditText) this.rootView.findViewById(R.id.office_name);
            EditText officeAddress = (EditText) this.rootView.findViewById(R.id.office_address);
            EditText officePostcode = (EditText) this.rootView.findViewById(R.id.office_postcode);
            EditText officeCity = (EditText) this.rootView.findViewById(R.id.office_city);
            EditText officeNip = (EditText) this.rootView.findViewById(R.id.office_nip);
            TextView authorized = (TextView) this.rootView.findViewById(R.id.tvAuthorized);


            // This local spinner shadows the field of the same name. Both come from the same view
            // id, so the later this.country refers to the same control.
            TransSpinner country = (TransSpinner) this.rootView.findViewById(R.id.office_country);
            // Tapping the status text goes to the tvAuthorized case in onClick.
            authorized.setOnClickListener(this);

            userName.setText(transUser.getName());
            userSurname.setText(transUser.getSurname());
            userEmail.setText(transUser.getEmail());
            // All whitespace is stripped, so a stored "12 34 56" appears as "123456".
            userPhone.setText(transUser.getPhone().replaceAll("\\s", ""));
            officeName.setText(transUser.getOffice().getName());
            officeAddress.setText(transUser.getOffice().getStreet());
            officePostcode.setText(transUser.getOffice().getPostcode());
            officeCity.setText(transUser.getOffice().getCity());
            officeNip.setText(transUser.getOffice().getNip());


            // This fragment is both listeners here, so the result ends in onResponse or
            // onErrorResponse below.
            Constants.getInstance().getCurrnetUser().getBitmap(getActivity(), this, this);

            SupportedCountries supportedCountries = new SupportedCountries();
            // A fresh lookup maps the office's country id to an entry. When no entry matches, the
            // spinner keeps its initial selection.
            SupportedCountries.Country country1 = supportedCountries.getCountryByIdCountry(transUser.getOffice().getIdCountry());
            if (country1 != null) {
                int pos = countriesAdapter.getPosition(country1);
                country.setSelection(pos);
            }


            // The e-mail field is never editable, whatever the authorization state.
            userEmail.setEnabled(false);
            userEmail.setFocusable(false);

            // The value 1 locks the name fields, the office fields, the country and the
            // change/delete picture buttons, while the phone stays editable and gets focus. Any
            // other value shows the waiting message instead of the underlined text.
            if (Constants.getInstance().getCurrnetUser().getTransUser().getOffice().getAuthorized() == 1) {
                userName.setEnabled(false);
                userSurname.setEnabled(false);
                officeAddress.setEnabled(false);
                officePostcode.setEnabled(false);
                officeCity.setEnabled(false);
                officeNip.setEnabled(false);
                officeName.setEnabled(false);
                this.rootView.findViewById(R.id.btProfileChangePicture).setEnabled(false);
                this.rootView.findViewById(R.id.btProfileDeletePicture).setEnabled(false);
                authorized.setText(authorizedText);
                this.country.setEnabled(false);
                // Posted to the view's message queue, so the focus and cursor move run after the
                // current UI work. The cursor is placed after the last character of the prefilled
                // number.
                userPhone.post(new Runnable() {
                    @Override
                    public void run() {
                        userPhone.requestFocus();
                        userPhone.setSelection(userPhone.getText().length());
                    }
                });
            } else {
                authorized.setText(R.string.profileWaitForAuthorizationMessage);
            }

            // With no picture, only Add is offered. With an existing picture, Change and Delete
            // are offered.
            if (transUser.getPicture() == null) {
                btAddPicture.setVisibility(View.VISIBLE);
                btChangePicture.setVisibility(View.GONE);
                btDeletePicture.setVisibility(View.GONE);
            } else {
                btChangePicture.setVisibility(View.VISIBLE);
                btAddPicture.setVisibility(View.GONE);
                btDeletePicture.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvAuthorized:
                String phoneNumber = getString(R.string.aboutAppPhoneNumber);
                try {
                    // If no activity can handle the call, the ActivityNotFoundException is caught
                    // and a short toast is shown instead.
                    TransUtility.callAction(phoneNumber, getActivity());

                } catch (ActivityNotFoundException e) {

                    Toast.makeText(getActivity(), R.string.deviceNoFuncionality, Toast.LENGTH_SHORT).show();
                }
                break;
            // All three picture buttons share one fixed toast message, and no picture is changed
            // here.
            case R.id.btProfileAddPicture:
            case R.id.btProfileChangePicture:
            case R.id.btProfileDeletePicture:
                Toast.makeText(getActivity(), "Tu będziesz mógł zmienić swoje zdjęcie", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        super.setTitle(R.string.profileEditTitle);
    }

    @Override
    public void onStop() {
        ((TransFragmentActivity) getActivity()).hideSoftKeyboard();
        super.onStop();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A failed download falls back to the default avatar drawable.
        profileImage.setImageResource(R.drawable.mainmenu_avatar);
    }

    @Override
    public void onResponse(Bitmap response) {
        profileImage.setImageBitmap(response);
    }
}
