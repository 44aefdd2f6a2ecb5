/*
 * Lets the user enter or edit a billing profile by hand and then hand it on. onCreate wires the
 * fields. Typing an RFC is debounced through a Handler and queries the view model for matching
 * RFCs; choosing a known RFC loads a stored profile into the form. Choosing a zip code from a
 * bundled JSON list asks the presenter for neighborhoods, and the presenter calls back the fill
 * and onLoad methods to fill the address section. On save the fields are validated and copied into
 * the Profile, which goes to ProductCartActivity when viewType is 0 and is otherwise returned as
 * the activity result. The shared ignoreNextTextChange flag silences every text watcher while
 * code, not the user, writes into the fields.
 */
package com.taltania.zcanitappenterprise.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Country;
import com.taltania.zcanitappenterprise.model.Municipality;
import com.taltania.zcanitappenterprise.model.Neighborhood;
import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.model.State;
import com.taltania.zcanitappenterprise.model.Street;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.ManualProfilePresenter;
import com.taltania.zcanitappenterprise.presenter.ManualProfilePresenterImpl;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;
import com.taltania.zcanitappenterprise.utils.TextFormatUtils;
import com.taltania.zcanitappenterprise.view_model.InvoiceViewModel;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity is also the TextWatcher for the plain fields (name, email, phone, neighborhood,
 * street and numbers), where its only effect is marking the form as changed.
 */
public class ManualProfileActivity extends AppCompatActivity implements ManualProfileView, TextWatcher {

    /**
     * Loads neighborhoods for a zip code and reports back through fillNeighborhoodAutocomplete,
     * the country, state and municipality fill methods, and the success and error callbacks.
     */
    private ManualProfilePresenter manualProfilePresenter;

    /**
     * Source of the session user and of the observable RFC and profile lookups keyed by the user's
     * enterprise id.
     */
    private InvoiceViewModel model;
    private UserEnterprise userEnterprise;

    private CoordinatorLayout coordinatorLayout;
    private ProgressDialog progressDialog;

    /**
     * Read from the intent with -1 when absent; processType is only passed on to
     * ProductCartActivity.
     */
    private  int processType;
    /**
     * A value of 0 makes save show "next" and open the cart; any other value makes save return the
     * profile as a result. A value of 1 also restores the zip text when the neighborhood load
     * fails.
     */
    private  int viewType;

    /**
     * Receives the country, state and municipality from presenter callbacks before buildProfile
     * copies the field values into it, so those parts survive even though no field writes them
     * back.
     */
    private Profile profile;

    private AutoCompleteTextView editTextRFC;
    private TextInputEditText editTextEmail;
    private TextInputEditText editTextProfileName;
    private TextInputEditText editTextPhone;
    private AutoCompleteTextView editTextZipCode;
    private AutoCompleteTextView editTextNeighbor;
    private TextInputEditText editTextStreet;
    private TextInputEditText editTextNumIn;
    private TextInputEditText editTextNumOut;

    private TextInputEditText editTextCountry;
    private TextInputEditText editTextState;
    private TextInputEditText editTextMun;


    /**
     * The previous values and submitted flags are set when a field gains focus, so that losing
     * focus resubmits only text that changed and was not already submitted.
     */
    private String prevRFC;
    private String prevZipCode;
    private boolean wasRFCSubmitted;
    private boolean wasZipCodeSubmitted;
    /**
     * Maps each loaded neighborhood name to its id; it is replaced on every load, and a duplicated
     * name keeps the id of the last entry.
     */
    private Map<String,Integer> neighborsHashMap = new HashMap<>();

    /**
     * Exact-match sets: an RFC or zip code is acted on only when it appears here, with RFCs coming
     * from the latest suggestion list and zip codes from the raw resource.
     */
    private HashSet<String> rfcsHashSet;
    private HashSet<String> zipCodesHashSet;

    private LinearLayout layoutAddress;
    /**
     * True only after a zip code from the known list has been accepted; it decides whether the
     * neighborhood is validated and whether address data is saved.
     */
    private boolean zipCodeSelected = false;

    /**
     * Set by any user edit; when true, back asks for confirmation instead of leaving.
     */
    private boolean dataChanged = false;
    /**
     * Held true for the whole span of programmatic setText calls, not just one change, so every
     * watcher returns early during that time.
     */
    private boolean ignoreNextTextChange = false;

    /**
     * Used only to debounce RFC lookups.
     */
    private Handler onQueryTextChangeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_manual);

        onQueryTextChangeHandler = new Handler();

        Intent myIntent = getIntent();
        processType = myIntent.getIntExtra("processType", -1);
        viewType = myIntent.getIntExtra("viewType", -1);

        manualProfilePresenter = new ManualProfilePresenterImpl(this);

        model = ViewModelProviders.of(this).get(InvoiceViewModel.class);
        userEnterprise = model.getUserEnterpriseFromSession();

        // Not cancelable, so the user cannot dismiss it while a profile lookup is pending;
        // hideProgress closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        editTextRFC = findViewById(R.id.editTextRfc);
        // With a threshold of 1, suggestions can drop down after the first character.
        editTextRFC.setThreshold(1);

        editTextRFC.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ignoreNextTextChange) {
                    return;
                }

                // Emptying the RFC wipes the rest of the form, leaving only the RFC field itself
                // untouched.
                if(editTextRFC.getText().toString().trim().isEmpty()){
                    clearAllData();
                }

                // Debounce: each keystroke cancels the pending lookup and schedules a new one, so
                // quick typing of several characters ends in a single autoCompleteRfc call using
                // the final text.
                onQueryTextChangeHandler.removeCallbacksAndMessages(null);
                onQueryTextChangeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoCompleteRfc();
                    }
                }, Constants.QUERY_TEXT_CHANGE_DELAY_MILLIS);

                dataChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextZipCode = findViewById(R.id.editTextZipCode);
        editTextZipCode.setThreshold(1);

        editTextZipCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ignoreNextTextChange) {
                    return;
                }

                // Any edit to the zip code invalidates the earlier selection and clears the
                // address section. Picking a suggestion also changes the text first, so the
                // clearing happens before the item click submits the new code.
                zipCodeSelected = false;
                // Raising the flag keeps the watchers on the cleared address fields quiet while
                // they are blanked.
                ignoreNextTextChange = true;
                clearAddressData();
                ignoreNextTextChange = false;
                dataChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextProfileName = findViewById(R.id.editTextProfileName);
        editTextProfileName.addTextChangedListener(this);

        editTextCountry = findViewById(R.id.editTextCountry);
        editTextState = findViewById(R.id.editTextState);
        editTextMun = findViewById(R.id.editTextMun);

        editTextNeighbor = findViewById(R.id.editTextNeighbor);
        editTextNeighbor.setThreshold(1);
        editTextNeighbor.addTextChangedListener(this);

        editTextEmail = findViewById(R.id.editTextEmail);
        editTextEmail.addTextChangedListener(this);

        editTextPhone = findViewById(R.id.editTextPhone);
        editTextPhone.addTextChangedListener(this);

        editTextNumIn = findViewById(R.id.editTextNumIn);
        editTextNumIn.addTextChangedListener(this);

        editTextNumOut = findViewById(R.id.editTextNumOut);
        editTextNumOut.addTextChangedListener(this);

        editTextStreet = findViewById(R.id.editTextStreet);
        editTextStreet.addTextChangedListener(this);

        layoutAddress = findViewById(R.id.layoutAddress);
        layoutAddress.setVisibility(View.GONE);

        // A picked suggestion is an exact list entry, so it always passes the membership check in
        // rfcSubmitted.
        editTextRFC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = (String) parent.getItemAtPosition(position);
                rfcSubmitted(selectedItem);
            }
        });
        editTextRFC.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter submits the typed text; returning false still lets the default key
                // handling run.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    //Perform action on key press
                    rfcSubmitted(String.valueOf(editTextRFC.getText()));
                    return false;
                }

                return false;
            }
        });

        editTextRFC.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    wasRFCSubmitted = false;
                    prevRFC = editTextRFC.getText().toString();
                }
                // On focus loss, resubmits only if nothing was submitted since focus was gained
                // and the text differs from its value at that time.
                if (!hasFocus && !wasRFCSubmitted && !prevRFC.equals(editTextRFC.getText().toString())) {
                    editTextRFC.dismissDropDown();
                    rfcSubmitted(editTextRFC.getText().toString());
                }
            }
        });

        editTextZipCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = (String) parent.getItemAtPosition(position);
                zipCodeSubmitted(selectedItem);
            }
        });
        editTextZipCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    //Perform action on key press
                    zipCodeSubmitted(String.valueOf(editTextZipCode.getText()));
                    return false;
                }
                return false;
            }
        });

        editTextZipCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    wasZipCodeSubmitted = false;
                    prevZipCode = editTextZipCode.getText().toString();

                }
                // Same rule as for the RFC; zipCodeSubmitted dismisses the dropdown itself.
                if (!hasFocus && !wasZipCodeSubmitted && !prevZipCode.equals(editTextZipCode.getText().toString())) {
                    zipCodeSubmitted(editTextZipCode.getText().toString());
                }
            }
        });

        // Runs before the profile restore below, which needs zipCodesHashSet. If it throws, the
        // set stays null, and no zip code is ever accepted or restored.
        try {
            fillZipCodeAutocomplete();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        Bundle extras = myIntent.getExtras();

        if (extras != null) {
            profile = (Profile) extras.getSerializable("profile");
        }

        // For an existing profile whose zip code is in the list, the neighborhood load starts and
        // the address section is shown before the fields are filled; otherwise a fresh empty
        // Profile is used.
        if (profile != null) {

            if(zipCodesHashSet != null && profile.getNeighborhood() != null && zipCodesHashSet.contains(profile.getNeighborhood().getZipCode())) {
                zipCodeSelected = true;
                manualProfilePresenter.loadNeighborhoodsByZipCodeAutocomplete(profile.getNeighborhood().getZipCode());
                layoutAddress.setVisibility(View.VISIBLE);
            }

            fillViewWithProfile(profile);

        } else {
            profile = new Profile();
        }
    }

    /**
     * Reads the raw zip_codes resource as UTF-8 text in 1024-character chunks, parses it as a JSON
     * array of strings, and uses the same array for the membership set and the suggestion adapter.
     * Read and parse errors propagate to the caller.
     */
    public void fillZipCodeAutocomplete() throws IOException, JSONException {
        InputStream is = this.getResources().openRawResource(R.raw.zip_codes);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];

        Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        int n;
        while ((n = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, n);
        }
        is.close();

        String jsonString = writer.toString();

        JSONArray jsonArray = new JSONArray(jsonString);

        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getString(i));
        }
        String[] arrayFromJsonArray = list.toArray(new String[list.size()]);
        zipCodesHashSet = new HashSet<>(Arrays.asList(arrayFromJsonArray));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, arrayFromJsonArray);
        editTextZipCode.setAdapter(adapter);
    }

    /**
     * Only an exact entry from the zip list starts a neighborhood load and sets
     * wasZipCodeSubmitted. A partial entry, such as four digits, just sets zipCodeSelected to
     * false and leaves the address section alone.
     */
    private void zipCodeSubmitted(String submitedZipCode){
        editTextZipCode.dismissDropDown();

        if (zipCodesHashSet != null && zipCodesHashSet.contains(submitedZipCode)) {
            zipCodeSelected = true;

            // Toggle the soft keyboard
            InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips keyboard visibility instead of only hiding it.
            if (manager != null)
                manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            manualProfilePresenter.loadNeighborhoodsByZipCodeAutocomplete(submitedZipCode);
            wasZipCodeSubmitted = true;
        } else {
            zipCodeSelected = false;
        }
    }

    /**
     * Observer for RFC lookups. A null or empty result keeps the previous adapter and set;
     * otherwise both are replaced, so rfcSubmitted accepts only RFCs from the latest response.
     */
    public void fillRfcAutocomplete(List<String> rfcs) {

        if (rfcs != null && !rfcs.isEmpty()) {

            final String[] rfcsAutoComplete = rfcs.toArray(new String[0]);
            rfcsHashSet = new HashSet<>(Arrays.asList(rfcsAutoComplete));

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, rfcsAutoComplete);
            editTextRFC.setAdapter(adapter);
            editTextRFC.showDropDown();
        }
    }

    /**
     * Text not in the latest suggestions does nothing, and wasRFCSubmitted stays false. A match
     * shows the progress dialog, which fillViewWithProfileAfterRfcAutoComplete hides when the
     * stored profile arrives.
     */
    private void rfcSubmitted(String submitedRfc){
        editTextRFC.dismissDropDown();

        if (rfcsHashSet != null && rfcsHashSet.contains(submitedRfc)) {

            // Toggle the soft keyboard
            InputMethodManager manager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null)
                manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            showProgress(R.string.loading_profile_data);

            model.getUserAppProfileFromInvoicesByRfc(
                    userEnterprise.getEnterprise().getEnterpriseId(),
                    submitedRfc
            ).observe(this, this::fillViewWithProfileAfterRfcAutoComplete);

            wasRFCSubmitted = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manual_profile, menu);

        // The creation flow (viewType 0) continues to the cart, so the save action is labelled
        // "next".
        if (viewType == 0) {
            menu.findItem(R.id.action_save).setTitle(getResources().getString(R.string.action_next));
        } else {
            menu.findItem(R.id.action_save).setTitle(getResources().getString(R.string.action_save));
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, the positive button, labelled cancel, just closes the dialog and
        // keeps the user here. The negative button logs a discard event and finishes with
        // RESULT_CANCELED.
        if (dataChanged) {
            final AlertDialog alertDialog = new AlertDialog.Builder(ManualProfileActivity.this).create();

            if (viewType == 0) {
                alertDialog.setMessage(getResources().getString(R.string.create_invoice_return_alert_message));
            } else {
                alertDialog.setMessage(getResources().getString(R.string.return_alert_message));
            }

            alertDialog.setTitle(R.string.create_invoice_return_alert_title);

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.return_alert_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FirebaseAnalyticsUtils.logEvent(getContext(), "create_invoice_discard", null);
                    closeActivity(RESULT_CANCELED);
                }
            });

            // Showing a dialog on a finishing activity would fail to attach its window.
            if (!isFinishing()) {
                alertDialog.show();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar up arrow goes through the same unsaved-changes check as back.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_save:
                // Hide the soft keyboard if a view has focus
                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (m != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // validateFieldToSave has already shown the specific error, so a failure only
                // returns.
                if (validateFieldToSave()) {
                    buildProfile();
                } else {
                    return false;
                }

                // Both branches finish this activity. The creation flow forwards the profile and
                // both types to the cart; the edit flow returns the profile with RESULT_OK.
                if (viewType == 0) {
                    Intent myInt = new Intent(ManualProfileActivity.this, ProductCartActivity.class);
                    myInt.putExtra("profile", profile);
                    myInt.putExtra("processType", processType);
                    myInt.putExtra("viewType", viewType);
                    startActivity(myInt);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("profile", profile);
                    setResult(RESULT_OK, intent);
                }

                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email.trim())) {
            showErrorMsg(R.string.empty_email_error);
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showErrorMsg(R.string.invalid_email_error);
            return false;
        }

        return true;
    }

    /**
     * An empty name is stored as null, but a name of only spaces is kept. A blank phone becomes
     * null, while a non-blank one is stored untrimmed. Address data is written only when
     * zipCodeSelected is true; otherwise neighborhood, street and numbers are cleared, and
     * country, state and municipality stay on the profile.
     */
    public void buildProfile() {

        profile.setName(null);

        if (!editTextProfileName.getText().toString().isEmpty()) {
            profile.setName(editTextProfileName.getText().toString());
        }

        profile.setRfc(editTextRFC.getText().toString());

        profile.setEmail(editTextEmail.getText().toString());

        profile.setPhone(null);

        if (!editTextPhone.getText().toString().trim().isEmpty())
            profile.setPhone(editTextPhone.getText().toString());

        if (zipCodeSelected) {

            Neighborhood neighborhood = new Neighborhood();
            neighborhood.setName(editTextNeighbor.getText().toString());
            // validateFieldToSave has already required this name to be a key of the map whenever
            // zipCodeSelected is true.
            neighborhood.setNeighborId(neighborsHashMap.get(editTextNeighbor.getText().toString()));
            neighborhood.setZipCode(editTextZipCode.getText().toString());
            profile.setNeighborhood(neighborhood);

            // The neighborhood is set on the profile first so the street picks up the new one;
            // country, state and municipality come from the presenter callbacks.
            Street street = new Street();
            street.setName(editTextStreet.getText().toString());
            street.setCountry(profile.getCountry());
            street.setMunicipality(profile.getMunicipality());
            street.setState(profile.getState());
            street.setNeighborhood(profile.getNeighborhood());
            profile.setStreet(street);

            profile.setNumIn(editTextNumIn.getText().toString());
            profile.setNumOut(editTextNumOut.getText().toString());
        } else {
            profile.setNeighborhood(null);
            profile.setStreet(null);
            profile.setNumIn(null);
            profile.setNumOut(null);
        }
    }

    @Override
    public void showProgress(int messageId) {
        if (!isFinishing()) {
            progressDialog.setMessage(getResources().getString(messageId));
            progressDialog.show();

            // The progress bar is looked up only after show(), once the dialog's views exist, and
            // tinted with the primary color.
            ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void closeActivity(int result) {
        Intent data = new Intent();
        setResult(result, data);
        finish();
    }

    @Override
    public void fillStateAutocomplete(State state) {
        // Stores the object for buildProfile and shows its name read-only; the municipality and
        // country callbacks below work the same way.
        profile.setState(state);
        editTextState.setText(state.getName());
        editTextState.setEnabled(false);
    }

    @Override
    public void fillMunicipalityAutocomplete(Municipality municipality) {
        profile.setMunicipality(municipality);
        editTextMun.setText(municipality.getName());
        editTextMun.setEnabled(false);
    }

    @Override
    public void fillCountryAutocomplete(Country country) {
        profile.setCountry(country);
        editTextCountry.setText(country.getName());
        editTextCountry.setEnabled(false);
    }

    /**
     * Rebuilds both the name-to-id map and the suggestions; clearAddressData passes an empty array
     * to reset them. Two neighborhoods with the same name appear twice in the list, but only the
     * last id is kept.
     */
    @Override
    public void fillNeighborhoodAutocomplete(Neighborhood[] neighborhoods) {
        neighborsHashMap = new HashMap<>();

        List<String> list = new ArrayList<>();
        for (Neighborhood neighborhood : neighborhoods) {
            list.add(neighborhood.getName());
            neighborsHashMap.put(neighborhood.getName(), neighborhood.getNeighborId());
        }
        String[] arrayFromJsonArray = list.toArray(new String[list.size()]);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, arrayFromJsonArray);
        editTextNeighbor.setAdapter(adapter);
    }

    @Override
    public void onLoadNeighborhoodAutocompleteError() {
        // In the edit flow, restores the zip text from the profile's saved neighborhood, or blanks
        // it. This runs with the flag down, so the zip watcher clears the address section and
        // marks the form changed.
        if (viewType == 1) {
            editTextZipCode.setText(profile.getNeighborhood() != null ? String.valueOf(profile.getNeighborhood().getZipCode()) : "");
        }
    }

    @Override
    public void onLoadNeighborhoodAutocompleteSuccess() {
        // Only a successful load shows the address section and lets the neighborhood be validated
        // and saved.
        zipCodeSelected = true;
        layoutAddress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNetworkConnectionError() {
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, getResources().getString(R.string.network_error), Snackbar.LENGTH_LONG);

        if (!isFinishing()) {
            snackbar.show();
        }
    }

    @Override
    public Context getContext() {
        // Returns the application context, as used for the analytics call in onBackPressed.
        return getApplicationContext();
    }

    @Override
    public void showErrorMsg(int messageId) {
        final AlertDialog alertDialog = new AlertDialog.Builder(ManualProfileActivity.this).create();

        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(messageId));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * The flag stops these setText calls from marking the form changed, triggering RFC lookups or
     * clearing the address. When a neighborhood is present, a street is expected too, since its
     * name is read unconditionally.
     */
    public void fillViewWithProfile(Profile profile) {
        ignoreNextTextChange = true;
        hideProgress();

        editTextProfileName.setText(profile.getName());
        editTextRFC.setText(profile.getRfc());
        editTextEmail.setText(profile.getEmail());
        editTextPhone.setText(profile.getPhone());

        if (profile.getNeighborhood() != null) {
            editTextZipCode.setText(String.valueOf(profile.getNeighborhood().getZipCode()));
            editTextNeighbor.setText(profile.getNeighborhood().getName());
            editTextStreet.setText(profile.getStreet().getName());
            editTextNumIn.setText(profile.getNumIn());
            editTextNumOut.setText(profile.getNumOut());
        }

        ignoreNextTextChange = false;
    }

    /**
     * Called with the stored profile for a chosen RFC; null wipes the form. Otherwise the address
     * is reset before the zip text is set, and the neighborhood load starts only when the zip code
     * is in the known list.
     */
    public void fillViewWithProfileAfterRfcAutoComplete(Profile profile) {
        hideProgress();

        if (profile != null) {
            ignoreNextTextChange = true;

            editTextRFC.setText(profile.getRfc());
            // Keeps the cursor at the end of the replaced RFC text.
            editTextRFC.setSelection(editTextRFC.getText().length());
            editTextProfileName.setText(profile.getName());
            editTextEmail.setText(profile.getEmail());
            editTextPhone.setText(profile.getPhone());

            zipCodeSelected = false;
            clearAddressData();

            if (profile.getNeighborhood() != null) {
                editTextZipCode.setText(String.valueOf(profile.getNeighborhood().getZipCode()));
            } else {
                editTextZipCode.setText("");
            }

            if(
                    profile.getNeighborhood() != null
                    && profile.getNeighborhood().getZipCode() != null
                    && !profile.getNeighborhood().getZipCode().isEmpty()
                    &&  zipCodesHashSet != null && zipCodesHashSet.contains(profile.getNeighborhood().getZipCode())
                ) {
                manualProfilePresenter.loadNeighborhoodsByZipCodeAutocomplete(profile.getNeighborhood().getZipCode());
                layoutAddress.setVisibility(View.VISIBLE);
                // The neighborhood and street text are set without waiting for the load;
                // zipCodeSelected turns true only when onLoadNeighborhoodAutocompleteSuccess runs.
                editTextNeighbor.setText(profile.getNeighborhood().getName());
                editTextStreet.setText(profile.getStreet().getName());
            }

            editTextNumIn.setText(profile.getNumIn());
            editTextNumOut.setText(profile.getNumOut());

            ignoreNextTextChange = false;
            // Setting the RFC text can open its suggestion list, so it is closed after the fill.
            editTextRFC.dismissDropDown();
        } else {
            clearAllData();
        }
    }

    /**
     * Queries the enterprise's invoice RFCs matching the current text, with the fixed arguments 0
     * and 15, and feeds the result to fillRfcAutocomplete; empty text sends no query.
     */
    public void autoCompleteRfc() {

        if(!editTextRFC.getText().toString().isEmpty()) {

            model.getRfcsFromInvoicesByEnterpriseId(
                    userEnterprise.getEnterprise().getEnterpriseId(),
                    editTextRFC.getText().toString(),
                    0,
                    15
            ).observe(this, this::fillRfcAutocomplete);

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Shared watcher for the plain fields: marks the form changed unless code is filling it.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (ignoreNextTextChange) {
            return;
        }

        dataChanged = true;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Checks run in order and stop at the first failure, showing its message: name, RFC format,
     * RFC length, email, then the neighborhood. An RFC that passes the format check but has 11
     * characters fails the length rule, which allows only 12 or 13.
     */
    private boolean validateFieldToSave() {

        if (!TextFormatUtils.isProfileNameValid(editTextProfileName.getText().toString())) {
            showErrorMsg(R.string.invalid_profile_name_special_chars);
            return false;
        }

        if (!TextFormatUtils.isRFCValid(editTextRFC.getText().toString())) {
            showErrorMsg(R.string.invalid_RFC);
            return false;
        }

        int rfcLength = editTextRFC.getText().toString().length();
        if (!(rfcLength == 12 || rfcLength == 13)) {
            showErrorMsg(R.string.invalid_RFC_length);
            return false;
        }

        if (!isValidEmail(editTextEmail.getText().toString())) {
            return false;
        }

        if (zipCodeSelected) {
            // The neighborhood must match a loaded name exactly; it is checked only after a known
            // zip code was accepted.
            if (neighborsHashMap == null || !neighborsHashMap.containsKey(editTextNeighbor.getText().toString())) {
                showErrorMsg(R.string.invalid_neighbor);
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog's window from being left attached after the activity is
        // gone.
        hideProgress();
    }

    /**
     * With the flag raised, blanking the zip field does not rerun the zip watcher, and blanking
     * the other fields does not mark the form changed. The RFC field itself is kept.
     */
    private void clearAllData() {

        ignoreNextTextChange = true;

        editTextProfileName.setText("");
        editTextEmail.setText("");
        editTextPhone.setText("");
        editTextZipCode.setText("");
        zipCodeSelected = false;
        clearAddressData();

        ignoreNextTextChange = false;

    }

    /**
     * Does not set the flag itself, so callers raise it around the call. The reset neighborhood
     * map makes validation reject any neighborhood until a new load completes.
     */
    private void clearAddressData() {
        fillNeighborhoodAutocomplete(new Neighborhood[0]);
        layoutAddress.setVisibility(View.GONE);
        editTextNeighbor.setText("");
        editTextStreet.setText("");
        editTextNumIn.setText("");
        editTextNumOut.setText("");
    }
}
