/*
 * Lets the user edit a customer received in the starting intent and returns the edited customer to
 * the caller. In onCreate it loads a list of zip codes from a raw JSON resource into the zip
 * field's suggestions and a lookup set, then fills the form from the customer. Submitting a zip
 * code found in that set asks EditCustomerPresenterImpl for neighborhoods. The presenter answers
 * through the EditCustomerView callbacks here, which fill country, state, municipality and
 * neighborhood suggestions and show the address section. A user edit reveals the save action and
 * makes back ask before discarding. Save validates the form, copies it into the same Customer
 * object and hands that object to the presenter.
 */
package com.taltania.zcanitappenterprise.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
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

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Country;
import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.Enterprise;
import com.taltania.zcanitappenterprise.model.Municipality;
import com.taltania.zcanitappenterprise.model.Neighborhood;
import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.model.State;
import com.taltania.zcanitappenterprise.model.Street;
import com.taltania.zcanitappenterprise.presenter.EditCustomerPresenter;
import com.taltania.zcanitappenterprise.presenter.EditCustomerPresenterImpl;
import com.taltania.zcanitappenterprise.utils.TextFormatUtils;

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
 * Registers itself as the TextWatcher of every listened field, so one onTextChanged handles all of
 * them.
 */
public class EditCustomerActivity extends AppCompatActivity implements EditCustomerView, TextWatcher {

    /**
     * Enterprise, profile and id are copied from the intent's customer in onCreate, and
     * buildCustomer writes them back so the saved object keeps them.
     */
    private Enterprise enterprise;
    /**
     * The very object received in the intent. buildCustomer and the fill callbacks change it in
     * place, and closeActivity returns it.
     */
    private Customer customer;
    private Profile userAppProfile;
    private Integer customerId;
    private AutoCompleteTextView editTextRFC;
    private AutoCompleteTextView editTextZipCode;
    /**
     * Every zip code from the raw resource; a code counts as valid only if it is in this set. It
     * stays null if loading failed, and then no submission is accepted.
     */
    private HashSet<String> zipCodesHashSet;
    private CoordinatorLayout coordinatorLayout;
    private TextInputEditText editTextState;
    private TextInputEditText editTextMun;
    private TextInputEditText editTextCountry;
    private AutoCompleteTextView editTextNeighbor;
    private TextInputEditText editTextProfileName;
    private TextInputEditText editTextEmail;
    private TextInputEditText editTextPhone;
    private TextInputEditText editTextNumIn;
    private TextInputEditText editTextNumOut;
    private TextInputEditText editTextStreet;
    private LinearLayout layoutAddress;
    private MenuItem saveMenuItem;

    private EditCustomerPresenter editCustomerPresenter;

    private ProgressDialog progressDialog;
    /**
     * Holds the zip code text from when the field gained focus or was last submitted. Losing focus
     * submits the code only if the text changed since then.
     */
    private String prevZipCode;
    /**
     * True once a known zip code was submitted during the current focus session, so losing focus
     * does not submit it a second time.
     */
    private boolean wasZipCodeSubmitted;
    /**
     * Maps neighborhood name to id from the latest lookup. Validation requires the typed neighbor
     * to be a key here.
     */
    private Map<String, Integer> neighborsHashMap = new HashMap<>();
    /**
     * Decides whether the address counts: buildCustomer saves the address fields only while this
     * is true and clears them otherwise.
     */
    private boolean zipCodeSelected = false;
    public static final String CUSTOMER_RESULT_KEY = "CUSTOMER_RESULT";
    /**
     * Set by the first user edit and never reset. While true, back asks before discarding.
     */
    private boolean wasDataChanged = false;
    /**
     * Raised while fillViewWithCustomer sets the fields, because setText fires onTextChanged at
     * once and would otherwise look like a user edit.
     */
    private boolean ignoreNextTextChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_manual);
        // Created before any view setup, because fillViewWithCustomer at the end of onCreate may
        // already ask it for neighborhoods.
        editCustomerPresenter = new EditCustomerPresenterImpl(this);

        progressDialog = new ProgressDialog(this);
        // The user cannot dismiss the progress dialog; only hideProgress closes it.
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
        editTextRFC.addTextChangedListener(this);
        editTextZipCode = findViewById(R.id.editTextZipCode);
        // A threshold of 1 opens the suggestions after a single typed character.
        editTextZipCode.setThreshold(1);
        editTextZipCode.addTextChangedListener(this);
        editTextCountry = findViewById(R.id.editTextCountry);
        editTextState = findViewById(R.id.editTextState);
        editTextMun = findViewById(R.id.editTextMun);
        editTextNeighbor = findViewById(R.id.editTextNeighbor);
        editTextNeighbor.setThreshold(1);
        editTextNeighbor.addTextChangedListener(this);

        editTextProfileName = findViewById(R.id.editTextProfileName);
        editTextProfileName.addTextChangedListener(this);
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
        // The address section starts hidden. It is shown when a neighborhood lookup succeeds or
        // when the customer already has a zip code.
        layoutAddress.setVisibility(View.GONE);

        // A zip code is submitted in three ways: picking a suggestion, pressing Enter, or leaving
        // the field after changing its text.
        editTextZipCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String str = (String) parent.getItemAtPosition(position);
                zipCodeSubmitted(str);
            }
        });

        editTextZipCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    zipCodeSubmitted(String.valueOf(editTextZipCode.getText()));
                }
                // Returning false lets the Enter key still reach the field's default handling.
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
                // Example: the field gains focus holding "100", the user types "101" and moves on
                // without pressing Enter. The texts differ and nothing was submitted, so "101" is
                // submitted now.
                if (!hasFocus && !wasZipCodeSubmitted && !prevZipCode.equals(editTextZipCode.getText().toString())) {
                    zipCodeSubmitted(editTextZipCode.getText().toString());
                }
            }
        });

        // A failed load is only logged. The set stays null, so no zip code is ever accepted.
        try {
            fillZipCodeAutocomplete();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        Intent currentIntent = getIntent();
        // The intent must carry a Customer under "customer"; without it the next line throws.
        Customer customer = (Customer) currentIntent.getSerializableExtra("customer");
        this.enterprise = customer.getEnterprise();
        this.userAppProfile = customer.getUserAppProfile();
        this.customerId = customer.getCustomerId();
        this.customer = customer;
        fillViewWithCustomer(customer);
    }

    /**
     * Reads the raw resource as UTF-8 text in 1024-char chunks and parses it as a JSON array of
     * strings. The same codes feed both the validity set and the dropdown.
     */
    public void fillZipCodeAutocomplete() throws IOException, JSONException {
        InputStream is = getResources().openRawResource(R.raw.zip_codes);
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
        String[] zipCodesArray = list.toArray(new String[0]);
        zipCodesHashSet = new HashSet<>(Arrays.asList(zipCodesArray));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, zipCodesArray);
        editTextZipCode.setAdapter(adapter);
    }

    /**
     * Dismisses the dropdown and records the text as the latest submission, valid or not, so
     * losing focus won't resubmit the same text. Only a code in the set shows the soft keyboard
     * and starts a neighborhood lookup. An unknown code just clears zipCodeSelected, which drops
     * the address on save.
     */
    private void zipCodeSubmitted(String str) {
        prevZipCode = str;
        editTextZipCode.dismissDropDown();
        if (zipCodesHashSet != null && zipCodesHashSet.contains(str)) {
            zipCodeSelected = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            editCustomerPresenter.loadNeighborhoodsByZipCodeAutocomplete(str);
            // Set only on the accepted path, so after an unknown code a later focus loss can still
            // submit changed text.
            wasZipCodeSubmitted = true;
        } else {
            zipCodeSelected = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_manual_profile, menu);
        saveMenuItem = menu.findItem(R.id.action_save);
        // Save stays hidden until onTextChanged sees a user edit.
        saveMenuItem.setVisible(false);
        return true;
    }

    @Override
    public void onBackPressed() {
        // The positive button only closes the dialog. The negative one leaves with
        // RESULT_CANCELED, dropping the edits.
        if (wasDataChanged) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getResources().getString(R.string.return_alert_message));
            alertDialog.setTitle(R.string.create_invoice_return_alert_title);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel_button),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }

                    });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.return_alert_button),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            closeActivity(RESULT_CANCELED);
                        }

                    });
            // Skips showing a window for an activity that is already going away.
            if (!isFinishing()) {
                alertDialog.show();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_save:
                String zipText = editTextZipCode.getText().toString();
                // A zip code that was typed but not yet submitted is submitted first. If it is
                // known, the tap is used up so the lookup can fill the address before the user
                // saves again. An unknown code falls through and the customer is saved without an
                // address.
                if (editTextZipCode.hasFocus() && !zipText.equals(prevZipCode)) {
                    zipCodeSubmitted(zipText);
                    if (zipCodeSelected) {
                        return true;
                    }
                }
                // Hides the keyboard only when a focused view with a window token exists.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // When validation fails it has already shown its error dialog.
                if (validateFieldToSave()) {
                    showProgress(R.string.save_changes);
                    buildCustomer();
                    editCustomerPresenter.updateCustomer(customer);
                } else {
                    return false;
                }
                return true;
            case android.R.id.home:
                onBackPressed();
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
        } else {
            return true;
        }
    }

    /**
     * Copies the form into the customer in place. A blank name or phone becomes null, and a
     * non-blank phone is stored untrimmed. RFC and email are stored exactly as typed.
     */
    public void buildCustomer() {
        customer.setCustomerId(this.customerId);
        customer.setName(null);
        if (!editTextProfileName.getText().toString().isEmpty()) {
            customer.setName(editTextProfileName.getText().toString());
        }
        customer.setRfc(editTextRFC.getText().toString());
        customer.setEmail(editTextEmail.getText().toString());
        customer.setPhone(null);
        if (!editTextPhone.getText().toString().trim().isEmpty()) {
            customer.setPhone(editTextPhone.getText().toString());
        }
        if (zipCodeSelected) {
            Neighborhood neighborhood = new Neighborhood();
            neighborhood.setName(editTextNeighbor.getText().toString());
            // The id is null if the name is not a key; validation blocks that case before save.
            neighborhood.setNeighborId(neighborsHashMap.get(editTextNeighbor.getText().toString()));
            neighborhood.setZipCode(editTextZipCode.getText().toString());
            customer.setNeighborhood(neighborhood);
            Street street = new Street();
            street.setName(editTextStreet.getText().toString());
            // Country, state and municipality come from the presenter's fill callbacks, not from
            // the form.
            street.setCountry(customer.getCountry());
            street.setMunicipality(customer.getMunicipality());
            street.setState(customer.getState());
            // Reads the neighborhood set just above, so this must come after setNeighborhood.
            street.setNeighborhood(customer.getNeighborhood());
            customer.setStreet(street);
            customer.setNumIn(editTextNumIn.getText().toString());
            customer.setNumOut(editTextNumOut.getText().toString());
        } else {
            customer.setNeighborhood(null);
            customer.setStreet(null);
            customer.setNumIn(null);
            customer.setNumOut(null);
        }
        customer.setUserAppProfile(userAppProfile);
        customer.setEnterprise(enterprise);
    }

    @Override
    public void showProgress(int messageId) {
        if (!isFinishing()) {
            progressDialog.setMessage(getResources().getString(messageId));
            progressDialog.show();
            // The spinner view is looked up after show(), because the dialog builds its content
            // only when shown.
            ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void hideProgress() {
        // Does nothing when no dialog is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showSuccessMsg(int msgId) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Neither back nor an outside touch closes the dialog, so its accept button is the only
        // way out, and that always closes with RESULT_OK.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_title));
        alertDialog.setMessage(getResources().getString(msgId));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        closeActivity(RESULT_OK);
                    }

                });
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Only RESULT_OK carries the edited customer under CUSTOMER_RESULT_KEY; any other code returns
     * an empty intent.
     */
    public void closeActivity(int resultCode) {
        Intent intent = new Intent();
        if (resultCode == RESULT_OK) {
            intent.putExtra(CUSTOMER_RESULT_KEY, customer);
        }
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void fillStateAutocomplete(State state) {
        customer.setState(state);
        editTextState.setText(state.getName());
        editTextState.setEnabled(false);
    }

    @Override
    public void fillMunicipalityAutocomplete(Municipality municipality) {
        customer.setMunicipality(municipality);
        editTextMun.setText(municipality.getName());
        editTextMun.setEnabled(false);
    }

    @Override
    public void fillCountryAutocomplete(Country country) {
        customer.setCountry(country);
        editTextCountry.setText(country.getName());
        editTextCountry.setEnabled(false);
    }

    @Override
    public void fillNeighborhoodAutocomplete(Neighborhood[] neighborhoods) {
        neighborsHashMap = new HashMap<>();
        List<String> list = new ArrayList<>();
        for (Neighborhood neighborhood : neighborhoods) {
            list.add(neighborhood.getName());
            neighborsHashMap.put(neighborhood.getName(), neighborhood.getNeighborId());
        }
        String[] neighborhoodsArray = list.toArray(new String[0]);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, neighborhoodsArray);
        editTextNeighbor.setAdapter(adapter);
    }

    @Override
    public void onLoadNeighborhoodAutocompleteError() {
        if (customer.getNeighborhood() != null) {
            editTextZipCode.setText(String.valueOf(customer.getNeighborhood().getZipCode()));
        } else {
            zipCodeSelected = false;
            editTextZipCode.setText("");
        }
    }

    @Override
    public void onLoadNeighborhoodAutocompleteSuccess() {
        zipCodeSelected = true;
        layoutAddress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNetworkConnectionError() {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.network_error), Snackbar.LENGTH_LONG);
        if (!isFinishing()) {
            snackbar.show();
        }
    }

    @Override
    public void fillViewWithCustomer(Customer customerData) {
        ignoreNextTextChange = true;

        editTextRFC.setText(customerData.getRfc());
        editTextProfileName.setText(customerData.getName());
        editTextEmail.setText(customerData.getEmail());
        editTextPhone.setText(customerData.getPhone());

        // This check can only hide the section; the customer check below may show it again.
        if (enterprise.getNeighborhood() == null || enterprise.getNeighborhood().getZipCode() == null || enterprise.getNeighborhood().getZipCode().isEmpty()) {
            layoutAddress.setVisibility(View.GONE);
        }
        if (customerData.getNeighborhood() != null && customerData.getNeighborhood().getZipCode() != null && !customerData.getNeighborhood().getZipCode().isEmpty()) {
            editCustomerPresenter.loadNeighborhoodsByZipCodeAutocomplete(customerData.getNeighborhood().getZipCode());
            layoutAddress.setVisibility(View.VISIBLE);
            // Setting the zip text does not submit it. Submission needs a suggestion pick, Enter
            // or a focus change.
            editTextZipCode.setText(String.valueOf(customerData.getNeighborhood().getZipCode()));
            editTextCountry.setText(customerData.getCountry().getName());
            editTextState.setText(customerData.getState().getName());
            editTextMun.setText(customerData.getMunicipality().getName());
            editTextNeighbor.setText(customerData.getNeighborhood().getName());
            editTextStreet.setText(customerData.getStreet().getName());
            editTextNumIn.setText(customerData.getNumIn());
            editTextNumOut.setText(customerData.getNumOut());
        }

        ignoreNextTextChange = false;
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than the activity, so whatever holds it does not
        // keep this screen alive.
        return getApplicationContext();
    }

    @Override
    public void showErrorMsg(int errorId) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(errorId));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }

                });
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (ignoreNextTextChange) {
            return;
        }
        // An edit in any listened field counts. Country, state and municipality have no watcher,
        // so lookup fills never mark a change.
        wasDataChanged = true;

        // The options menu may not exist yet when a field first changes.
        if (saveMenuItem != null) {
            saveMenuItem.setVisible(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Checks run in order and stop at the first failure, each showing a single error. The RFC must
     * pass the format check and be 12 or 13 characters long. The neighbor check applies only while
     * a zip code is selected and needs an exact key match, so "Centro " with a trailing space
     * fails against "Centro".
     */
    private boolean validateFieldToSave() {
        if (!TextFormatUtils.isProfileNameValid(editTextProfileName.getText().toString())) {
            showErrorMsg(R.string.invalid_profile_name_special_chars);
            return false;
        } else if (!TextFormatUtils.isRFCValid(editTextRFC.getText().toString())) {
            showErrorMsg(R.string.invalid_RFC);
            return false;
        } else if (editTextRFC.getText().toString().length() != 12 && editTextRFC.getText().toString().length() != 13) {
            showErrorMsg(R.string.invalid_RFC_length);
            return false;
        } else if (!isValidEmail(editTextEmail.getText().toString())) {
            return false;
        } else if (zipCodeSelected && (neighborsHashMap == null || !neighborsHashMap.containsKey(editTextNeighbor.getText().toString()))) {
            showErrorMsg(R.string.invalid_neighbor);
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open progress dialog so it does not outlive the activity.
        hideProgress();
    }

    /**
     * Empties the neighborhood suggestions and name map, hides the address section and blanks its
     * typed fields. These setText calls fire onTextChanged.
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
