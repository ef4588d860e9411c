package eu.dorrario.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.dorrario.controls.TransAcceptButton;
import eu.dorrario.controls.TransEditText;
import eu.dorrario.controls.TransSpinner;
import eu.dorrario.library.CountriesAdapter;
import eu.dorrario.library.SupportedCountries;
import eu.nortetor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class FormValidationTest {

    /** A caller's form over every validated control of its screen. */
    static class Form extends FormValidation {
        int saved;

        Form(Activity activity) {
            super(activity);
        }

        @Override
        protected void setControlsToValidate() {
            findControlsToValidate((ViewGroup) activity.findViewById(android.R.id.content), controlsToValidate);
        }

        @Override
        protected void onSubmit(View button) {
            if (isValid()) {
                saved++;
            }
        }
    }

    @Test
    public void theFormShowsTheFirstBrokenRuleUntilEveryRuleHolds() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        activity.setContentView(screen);
        EditText password = new EditText(activity);
        password.setId(R.id.tedPassword);
        password.setText("kierowca1");
        screen.addView(password);
        TextView summary = new TextView(activity);
        summary.setId(R.id.tvProfileValidationSummary);
        screen.addView(summary);

        // a field a rule, in the order of their ids: {rule, a value it refuses, one it takes, its message}
        String[][] rules = {
                {"required", " ", "Jan", activity.getString(R.string.validationRequired)},
                {"email", "jan@firma", "jan@firma.pl", activity.getString(R.string.validationEmail)},
                {"transId", "115", "115-76", activity.getString(R.string.validationTransId)},
                {"username", "jan", "115-76", activity.getString(R.string.validationUsername)},
                {"password", "moje haslo", "kierowca1", activity.getString(R.string.validationPassword)},
                {"numeric", "12.5.1", "-12,5", activity.getString(R.string.validationInvalid)},
                {"integer", "-1", "12", activity.getString(R.string.validationInvalid)},
                {"postcode", "0", "00-950", activity.getString(R.string.validationPostcode)},
                {"theSameAs", "kierowca", "kierowca1", activity.getString(R.string.validationTheSameAs)},
                {"none", "12345", "123456", activity.getString(R.string.validationRegularExpression)},
        };
        List<TransEditText> fields = new ArrayList<>();
        for (String[] rule : rules) {
            AttributeSetBuilder attributes = Robolectric.buildAttributeSet().addAttribute(R.attr.validation, rule[0]);
            if (rule[0].equals("theSameAs")) {
                attributes.addAttribute(R.attr.theSameAs, "@id/tedPassword");
            }
            TransEditText field = new TransEditText(activity, attributes.build());
            field.setId(fields.size() + 1);
            field.setText(rule[1]);
            screen.addView(field);
            fields.add(field);
        }
        fields.get(fields.size() - 1).addValidator(ValidationFactory.getInstance().getValidation(Validation.REQULAR_EXPRESSION, Pattern.compile("^\\d{6,15}$")));
        SupportedCountries countries = new SupportedCountries();
        TransSpinner country = new TransSpinner(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.validation, "country").build());
        country.setId(fields.size() + 1);
        country.setAdapter(new CountriesAdapter(activity, countries.getSupportedCountries()));
        screen.addView(country);
        TransAcceptButton save = new TransAcceptButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.summaryValidationControl, "@id/tvProfileValidationSummary").build());
        screen.addView(save);
        Form form = new Form(activity);
        save.setOnClickListener(form);

        for (int i = 0; i < rules.length; i++) {
            save.performClick();
            assertEquals(rules[i][0], rules[i][3], summary.getText().toString());
            assertEquals(View.VISIBLE, summary.getVisibility());
            assertTrue(fields.get(rules.length - 1).isErrorState());
            fields.get(i).setText(rules[i][2]);
        }
        save.performClick();
        assertEquals(ValidationFactory.getInstance().getValidation(Validation.COUNTRY).getMessage(), summary.getText().toString());
        assertTrue(country.isErrorState());
        country.setSelection(countries.getSupportedCountries().indexOf(countries.getCountryByCodeName("PL")));
        save.performClick();
        assertEquals(View.GONE, summary.getVisibility());
        assertEquals(1, form.saved);
    }
}
