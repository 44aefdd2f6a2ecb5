/*
 * Screen for entering a customer by hand: tax id, name, email, phone and, optionally, an address
 * keyed by zip code. At start a bundled JSON list of zip codes is loaded into both the
 * autocomplete suggestions and the set of accepted codes. Submitting a known code asks the
 * presenter for neighborhoods, and the results come back through the view callbacks. These fill
 * the read-only country, state and municipality fields, the neighborhood suggestions, and the
 * shared customer object. Saving validates the fields, assembles that customer and passes it to
 * the presenter, and the success dialog closes the screen with the customer as its result.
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
import com.taltania.zcanitappenterprise.model.Municipality;
import com.taltania.zcanitappenterprise.model.Neighborhood;
import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.model.State;
import com.taltania.zcanitappenterprise.model.Street;
import com.taltania.zcanitappenterprise.presenter.ManualCreateCustomerPresenter;
import com.taltania.zcanitappenterprise.presenter.ManualCreateCustomerPresenterImpl;
import com.taltania.zcanitappenterprise.utils.Constants;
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

public class ManualCreateCustomerActivity extends AppCompatActivity implements ManualCreateCustomerView, TextWatcher {

    /**
     * Extra key under which closeActivity attaches the customer, only when the result is
     * RESULT_OK.
     */
    public static final String CUSTOMER_RESULT_KEY = "CUSTOMER_RESULT";

    /**
     * One instance for the whole screen. The location callbacks set country, state and
     * municipality, buildCustomer sets the rest, onCreateCustomerProfileSuccess sets the id, and
     * closeActivity returns it to the caller.
     */
    private Customer customer;
    private ProgressDialog progressDialog;
    private ManualCreateCustomerPresenter manualCreateCustomerPresenter;
    private CoordinatorLayout coordinatorLayout;
    private AutoCompleteTextView editTextZipCode, editTextRFC;
    private TextInputEditText editTextCountry, editTextState, editTextMun, editTextProfileName, editTextEmail, editTextPhone, editTextStreet;
    private TextInputEditText editTextNumIn, editTextNumOut;
    private AutoCompleteTextView editTextNeighbor;
    /**
     * Maps neighborhood name to id for the latest lookup. A repeated name keeps the id of its last
     * occurrence. Validation uses it to check the typed neighborhood, and buildCustomer uses it to
     * find the id.
     */
    private Map<String, Integer> neighborsHashMap = new HashMap<>();
    /**
     * Stays null if loading the zip resource fails; zipCodeSubmitted then rejects every code, so
     * the address section never opens.
     */
    private HashSet<String> zipCodesHashSet;
    private LinearLayout layoutAddress;
    /**
     * zipCodeSelected means a known code was submitted and address data should be saved.
     * wasZipCodeSubmitted tracks whether that happened during the current focus session of the zip
     * field.
     */
    private boolean zipCodeSelected = false, wasZipCodeSubmitted;
    /**
     * Zip field text captured when the field gains focus, so leaving it can tell whether the text
     * changed.
     */
    private String prevZipCode;
    private boolean dataChanged = false;
    /**
     * Set while the address fields are cleared in code, so the shared onTextChanged returns early
     * for those resets instead of marking the form as edited.
     */
    private boolean ignoreNextTextChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_manual);

        customer = new Customer();

        manualCreateCustomerPresenter = new ManualCreateCustomerPresenterImpl(this);

        // Not cancelable, so the user cannot dismiss it while the customer is being created;
        // hideProgress is the only way out.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));

        //region ***************** FIND AND SET LAYOUT WIDGETS **********************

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
        // With a threshold of 1, suggestions appear after the first typed character.
        editTextZipCode.setThreshold(1);
        editTextZipCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Guards against re-entry while this same handler is clearing the address fields.
                if (ignoreNextTextChange) {
                    return;
                }

                // Any edit to the zip code drops the current selection and wipes the address, so a
                // saved address can never belong to a different code than the one shown.
                zipCodeSelected = false;
                // The flag stays up only for the duration of clearAddressData; each field reset
                // there also reaches the shared watcher, which returns early.
                ignoreNextTextChange = true;

                clearAddressData();

                ignoreNextTextChange = false;
                // The form counts as edited even though the address was wiped.
                dataChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Not used
            }
        });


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
        layoutAddress.setVisibility(View.GONE);
        // Picking a suggestion submits that code at once.
        editTextZipCode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos,
                                    long id) {
                String zipCode = (String) parent.getItemAtPosition(pos);
                zipCodeSubmitted(zipCode);
            }
        });
        // Enter on key-down submits the typed text. Returning false lets the field still handle
        // the key normally.
        editTextZipCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    zipCodeSubmitted(String.valueOf(editTextZipCode.getText()));
                }
                return false;
            }
        });
        // Submits on focus loss only if nothing was submitted during this focus session and the
        // text differs from when focus arrived. Example: focus with "0100", type "1", tap another
        // field, and "01001" is submitted. Picking a suggestion first sets wasZipCodeSubmitted, so
        // no second lookup happens.
        editTextZipCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {
                if (gotFocus) {
                    wasZipCodeSubmitted = false;
                    prevZipCode = editTextZipCode.getText().toString();
                }
                if (!gotFocus && !wasZipCodeSubmitted) {
                    if (!prevZipCode.equals(editTextZipCode.getText().toString())) {
                        zipCodeSubmitted(editTextZipCode.getText().toString());
                    }
                }
            }
        });

        //endregion

        try {
            // On failure the error is only printed: there are no suggestions, and every code is
            // rejected.
            fillZipCodeAutocomplete();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole raw resource as UTF-8 in 1024-character chunks and parses it as a JSON array
     * of strings. The same array feeds the dropdown and the accepted-code set. It must run after
     * editTextZipCode is bound.
     */
    public void fillZipCodeAutocomplete() throws IOException, JSONException {
        InputStream inputStream = getResources().openRawResource(R.raw.zip_codes);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        int n;
        while ((n = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, n);
        }
        inputStream.close();
        String jsonString = writer.toString();
        JSONArray zipCodesJSONArray = new JSONArray(jsonString);
        List<String> zipCodesList = new ArrayList<>();
        for (int i = 0; i < zipCodesJSONArray.length(); i++) {
            zipCodesList.add(zipCodesJSONArray.getString(i));
        }
        String[] zipCodesArray = zipCodesList.toArray(new String[0]);
        // A set gives exact-match lookups in zipCodeSubmitted. Duplicate codes collapse here but
        // still appear twice in the dropdown.
        zipCodesHashSet = new HashSet<String>(Arrays.asList(zipCodesArray));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, zipCodesArray);
        editTextZipCode.setAdapter(adapter);
    }

    /**
     * A code counts only on an exact match with the loaded set. Then the selection is marked, the
     * keyboard is hidden and the presenter starts the neighborhood lookup. zipCodeSelected is set
     * before the lookup answers, and onLoadNeighborhoodAutocompleteError resets it. An unknown
     * code clears the selection and leaves the address section hidden.
     */
    private void zipCodeSubmitted(String zipCode) {
        editTextZipCode.dismissDropDown();
        if (zipCodesHashSet != null && zipCodesHashSet.contains(zipCode)) {
            zipCodeSelected = true;
            // Hide keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editTextZipCode.getWindowToken(), 0);
            }
            manualCreateCustomerPresenter.loadNeighborhoodsByZipCodeAutocomplete(zipCode);
            wasZipCodeSubmitted = true;
        } else {
            zipCodeSelected = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manual_profile, menu);
        return true;
    }

    @Override
    public void onBackPressed() {

        // Unsaved edits bring up a confirmation. The positive button is labelled cancel and only
        // dismisses. The negative button leaves the screen with RESULT_CANCELED.
        if (dataChanged) {
            final AlertDialog alertDialog = new AlertDialog.Builder(ManualCreateCustomerActivity.this).create();
            alertDialog.setMessage(getResources().getString(R.string.return_alert_message));
            alertDialog.setTitle(R.string.create_invoice_return_alert_title);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.return_alert_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    closeActivity(RESULT_CANCELED);
                }
            });
            // The dialog is not shown on an activity that is finishing, since its window is going
            // away.
            if (!ManualCreateCustomerActivity.this.isFinishing()) {
                alertDialog.show();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Save hides the keyboard and stops at the first validation error, which is shown in a
            // dialog. If validation passes, progress is shown and the customer is built and sent.
            case R.id.action_save:
                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                if (!validateFieldToSave())
                    return false;

                showProgress(R.string.customer_profile_create_start);
                buildCustomer();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private boolean isValidEmail(String emailText) {
        if (TextUtils.isEmpty(emailText.trim())) {
            showErrorMsg(R.string.empty_email_error);
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
            showErrorMsg(R.string.invalid_email_error);
            return false;
        }
        return true;
    }

    /**
     * Name becomes null only when the field is empty, so spaces alone are kept. Phone becomes null
     * when it is blank after trimming but is stored untrimmed.
     */
    public void buildCustomer() {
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

        // Address parts are included only for a selected zip code. Otherwise they are nulled so
        // that a previous save attempt's address is not sent. Country, state and municipality are
        // not cleared here.
        if (zipCodeSelected) {

            Neighborhood customerNeighbor = new Neighborhood();
            customerNeighbor.setName(editTextNeighbor.getText().toString());
            // validateFieldToSave has already checked that this name is in the map whenever
            // zipCodeSelected is true.
            customerNeighbor.setNeighborId(neighborsHashMap.get(editTextNeighbor.getText().toString()));
            customerNeighbor.setZipCode(editTextZipCode.getText().toString());
            customer.setNeighborhood(customerNeighbor);

            Street customerStreet = new Street();
            customerStreet.setName(editTextStreet.getText().toString());
            // The street reuses the location objects delivered by the fill callbacks, plus the
            // neighborhood set just above.
            customerStreet.setCountry(customer.getCountry());
            customerStreet.setMunicipality(customer.getMunicipality());
            customerStreet.setState(customer.getState());
            customerStreet.setNeighborhood(customer.getNeighborhood());
            customer.setStreet(customerStreet);

            customer.setNumIn(editTextNumIn.getText().toString());
            customer.setNumOut(editTextNumOut.getText().toString());
        }else{
            customer.setNeighborhood(null);
            customer.setStreet(null);
            customer.setNumIn(null);
            customer.setNumOut(null);
        }

        Profile userAppProfile = new Profile();
        // Every manually created customer gets the constant temporary profile id.
        userAppProfile.setProfileId(Constants.USER_APP_PROFILE_TEMPORARY_ID);
        customer.setUserAppProfile(userAppProfile);
        customer.setEnterprise(manualCreateCustomerPresenter.getUserFromSession().getEnterprise());

        // The presenter does the creation. The new id arrives through
        // onCreateCustomerProfileSuccess.
        manualCreateCustomerPresenter.createCustomerProfile(customer);
    }

    @Override
    public void showProgress(int message) {

        // Skipped when finishing. The progress bar view exists only after show(), and it is then
        // tinted with the primary color.
        if (!ManualCreateCustomerActivity.this.isFinishing()) {
            progressDialog.setMessage(getResources().getString(message));
            progressDialog.show();
            ProgressBar pbar = progressDialog.findViewById(android.R.id.progress);
            pbar.getIndeterminateDrawable().setColorFilter(
                    getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void hideProgress() {
        // Does nothing when the dialog is not showing, so onDestroy can call it unconditionally.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showSuccessMsg(int message) {
        // Cannot be cancelled, so its accept button, which closes with RESULT_OK and the customer,
        // is the only way out.
        AlertDialog dialog = new AlertDialog.Builder(ManualCreateCustomerActivity.this).create();

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Setting Dialog Title
        dialog.setTitle(getResources().getString(R.string.alert_dialog_title));

        // Setting Dialog Message
        dialog.setMessage(getResources().getString(message));

        // Setting OK Button
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                closeActivity(RESULT_OK);
            }
        });

        // Showing Alert Message
        if (!ManualCreateCustomerActivity.this.isFinishing()) {
            dialog.show();
        }
    }

    public void closeActivity(int resultCode) {
        Intent returnIntent = new Intent();

        // Only a successful result carries the customer; a cancel returns an empty intent.
        if (resultCode == RESULT_OK) {
            returnIntent.putExtra(CUSTOMER_RESULT_KEY, customer);
        }
        setResult(resultCode, returnIntent);

        this.finish();
    }

    /**
     * Each fill method stores the lookup result on the customer, shows its name and disables the
     * field. These fields have no text watcher, so filling them does not mark the form as edited.
     */
    @Override
    public void fillStateAutocomplete(State src) {
        customer.setState(src);
        editTextState.setText(src.getName());
        editTextState.setEnabled(false);
    }

    @Override
    public void fillMunicipalityAutocomplete(Municipality src) {
        customer.setMunicipality(src);
        editTextMun.setText(src.getName());
        editTextMun.setEnabled(false);
    }

    @Override
    public void fillCountryAutocomplete(Country src) {
        customer.setCountry(src);
        editTextCountry.setText(src.getName());
        editTextCountry.setEnabled(false);
    }

    /**
     * Replaces both the name-to-id map and the dropdown. An empty array, as clearAddressData
     * passes, leaves no suggestions and no valid neighborhood.
     */
    @Override
    public void fillNeighborhoodAutocomplete(Neighborhood[]  neighborhoods) {
        neighborsHashMap = new HashMap<>();
        List<String> nameList = new ArrayList<>();
        for(Neighborhood neighborhood : neighborhoods){
            nameList.add(neighborhood.getName());
            neighborsHashMap.put(neighborhood.getName(), neighborhood.getNeighborId());
        }
        String[] namesArray = nameList.toArray(new String[0]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, android.R.layout.select_dialog_item, namesArray);
        editTextNeighbor.setAdapter(adapter);
    }

    @Override
    public void onLoadNeighborhoodAutocompleteError() {
        zipCodeSelected = false;
        // Restore the zip code of the last saved neighborhood, if there is one
        if (customer.getNeighborhood() != null) {
            // The customer's neighborhood is set only by buildCustomer. This setText goes through
            // the zip watcher, which clears the address and sets zipCodeSelected to false again.
            editTextZipCode.setText(String.valueOf(customer.getNeighborhood().getZipCode()));
        }
    }

    @Override
    public void onLoadNeighborhoodAutocompleteSuccess() {
        // Reveals the address section that stays hidden until a lookup succeeds.
        zipCodeSelected = true;
        layoutAddress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNetworkConnectionError() {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.network_error), Snackbar.LENGTH_LONG);
        if (!ManualCreateCustomerActivity.this.isFinishing()) {
            snackbar.show();
        }
    }

    @Override
    public void onCreateCustomerProfileSuccess(Integer customerId) {
        // Stores the id on the shared customer, so the result returned by closeActivity includes
        // it.
        customer.setCustomerId(customerId);
    }

    @Override
    public Context getContext() {
        // Returns the application context, not this activity, so it must not be used for dialogs.
        return getApplicationContext();
    }

    @Override
    public void showErrorMsg(int message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(ManualCreateCustomerActivity.this).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();

            }
        });
        if (!ManualCreateCustomerActivity.this.isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Shared watcher for RFC, neighborhood, name, email, phone, the two numbers and street. Any
     * change not suppressed by ignoreNextTextChange marks the form as edited for onBackPressed.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (ignoreNextTextChange) {
            return;
        }
        dataChanged = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not used
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Not used
    }

    /**
     * Checks run in order and stop at the first failure, which shows a single error: name
     * characters, RFC format, RFC length, email, then neighborhood. Example: an RFC that passes
     * the format check but has 11 characters fails with the length error, since only 12 or 13 are
     * accepted.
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
        if (rfcLength != 12 && rfcLength != 13) {
            showErrorMsg(R.string.invalid_RFC_length);
            return false;
        }

        if (!isValidEmail(editTextEmail.getText().toString())) {
            return false;
        }

        // Applies only when the address section is active. The neighborhood text must exactly
        // equal a name from the latest lookup.
        if (zipCodeSelected && (neighborsHashMap == null ||!neighborsHashMap.containsKey(editTextNeighbor.getText().toString()))){
            showErrorMsg(R.string.invalid_neighbor);
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open progress dialog so it does not outlive the activity's window.
        hideProgress();
    }

    /**
     * Empties the neighborhood suggestions and map, hides the section and blanks the editable
     * address fields. Country, state and municipality text and the values on the customer are
     * kept.
     */
    private void clearAddressData(){
        fillNeighborhoodAutocomplete(new Neighborhood[0]);
        layoutAddress.setVisibility(View.GONE);
        editTextNeighbor.setText("");
        editTextStreet.setText("");
        editTextNumIn.setText("");
        editTextNumOut.setText("");
    }
}
