/*
 * Collects a buyer's name, contact details, card data and an invoice quantity, shows the price
 * total, and hands the purchase to a presenter that reads everything back through the view
 * getters. onCreate builds the presenter with this activity as its view, sets up the pickers, and
 * asks for the price table. The table returns through setUpInvoicePrices, which fills the quantity
 * picker; every later total and quantity lookup depends on that call having run. The buy action
 * checks the fields locally, asks whether an invoice is wanted, then starts the purchase. The
 * presenter reports back through the progress, success and error callbacks, and success finishes
 * the activity with RESULT_OK.
 */
package com.taltania.zcanitappenterprise.activity;

import android.app.Activity;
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
import android.view.Menu;
import android.view.MenuItem;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.presenter.BuyInvoicesPresenter;
import com.taltania.zcanitappenterprise.presenter.BuyInvoicesPresenterImpl;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;
import com.taltania.zcanitappenterprise.utils.NumberUtils;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Map;

/**
 * Buy invoices activity
 */
public class BuyInvoicesActivity extends AppCompatActivity implements BuyInvoicesView, TextWatcher {

    public static final String END_DATE = "subscription_end_date";
    public static final String IS_SUBSCRIPTION = "isSubscription";
    /**
     * Result-intent extra key; closeActivity sets it only for RESULT_OK, holding the chosen
     * quantity as an Integer.
     */
    public static final String INVOICE_QUANTITY = "INVOICE_QUANTITY";

    private BuyInvoicesPresenter buyInvoicesPresenter;
    private TextInputEditText editTextName;
    private TextInputEditText editTextLastNameF;
    private TextInputEditText editTextLastNameM;
    private TextInputEditText editTextCardNumber;
    private NumberPicker numberPickerMonth;
    private NumberPicker numberPickerYear;
    private TextInputEditText editTextCardCVV;
    private TextInputEditText editTextPhone;
    private TextInputEditText editTextEmail;
    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Set by onTextChanged; when true, leaving the screen asks for confirmation first.
     */
    private boolean dataChanged = false;
    private NumberPicker numberPickerQty;
    private TextView textViewTotal;
    /**
     * Price per invoice keyed by quantity, as supplied by the presenter; null until
     * setUpInvoicePrices runs.
     */
    private Map<Integer, Double> prices;
    /**
     * Maps a quantity-picker index to its quantity as text, in the prices map's iteration order;
     * the picker's value is an index into this array.
     */
    private String[] numberPickerQtyValues;
    /**
     * Read by the presenter through getIsInvoiceRequired; only the "yes" answer of the buy dialog
     * sets it, and nothing here clears it.
     */
    private boolean isInvoiceRequired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoices_buy);

        buyInvoicesPresenter = new BuyInvoicesPresenterImpl(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        textViewTotal = findViewById(R.id.textViewTotal);
        editTextName = findViewById(R.id.editTextName);
        editTextLastNameF = findViewById(R.id.editTextLastNameF);
        editTextLastNameM = findViewById(R.id.editTextLastNameM);
        editTextPhone = findViewById(R.id.editTextPhone);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextCardNumber = findViewById(R.id.editTextCardNumber);
        editTextCardCVV = findViewById(R.id.editTextCardCVV);
        numberPickerQty = findViewById(R.id.numberPickerQty);
        numberPickerQty.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // newVal is an index, not a quantity; e.g. index 1 over values {"10","50"} selects
                // quantity 50.
                int selectedQty = Integer.valueOf(numberPickerQtyValues[newVal]);

                // Unboxing the map value; the key always exists because the picker values were
                // built from this map's keys.
                double selectedPrice = prices.get(selectedQty);
                // Total is quantity times unit price, e.g. 50 × 2.5 gives 125.0, formatted by
                // NumberUtils.
                textViewTotal.setText(NumberUtils.formatNumber(selectedQty * selectedPrice));
            }
        });

        numberPickerMonth = findViewById(R.id.numberPickerMonth);
        numberPickerMonth.setMinValue(1);
        numberPickerMonth.setMaxValue(12);
        numberPickerMonth.setWrapSelectorWheel(false);

        numberPickerYear = findViewById(R.id.numberPickerYear);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        numberPickerYear.setMinValue(year);
        // Expiry years span the current year plus the next fifteen, and wrapping is off, so the
        // wheel stops at both ends.
        numberPickerYear.setMaxValue(year + 15);
        numberPickerYear.setWrapSelectorWheel(false);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        // The presenter answers through setUpInvoicePrices or showSetUpErrorMsg; until then the
        // quantity picker has no values.
        buyInvoicesPresenter.getInvoicePricesSetUp();

        FirebaseAnalyticsUtils.logEvent(getContext(), "buy_section_invoice_open", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_buy_invoices, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (dataChanged) {
            final AlertDialog alertDialog = new AlertDialog.Builder(BuyInvoicesActivity.this).create();
            alertDialog.setMessage(getResources().getString(R.string.return_alert_message));
            alertDialog.setTitle(R.string.return_alert_title);
            // The positive button is labelled as cancel and only dismisses, keeping the user on
            // the screen; the negative button discards the entry.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.return_alert_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    closeActivity(Activity.RESULT_CANCELED, null);
                }
            });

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

        if (id == R.id.action_buy) {
            // validateFieldsToSave already showed the error message, so returning false just ends
            // the handling here.
            if (!validateFieldsToSave()) {
                return false;
            }

            final AlertDialog alertDialog = new AlertDialog.Builder(BuyInvoicesActivity.this).create();
            alertDialog.setMessage(getResources().getString(R.string.buy_invoices_bill));
            alertDialog.setTitle(R.string.alert_dialog_title);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_yes_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Set before buyInvoices so the presenter reads true through
                    // getIsInvoiceRequired; the "no" branch leaves the field as it is.
                    isInvoiceRequired = true;
                    buyInvoicesPresenter.buyInvoices();
                    alertDialog.dismiss();
                }
            });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.dialog_no_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    buyInvoicesPresenter.buyInvoices();
                    alertDialog.dismiss();
                }
            });

            if (!isFinishing()) {
                alertDialog.show();
            }

            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Shows progress with custom message
     * @param messageId
     */
    @Override
    public void showProgress(int messageId) {
        if (!isFinishing()) {
            progressDialog.setMessage(getResources().getString(messageId));
            progressDialog.show();
            // The progress view is looked up after show(), once the dialog's layout exists, and
            // its spinner is tinted with the primary color.
            ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Hides progress
     */
    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows a non-cancelable confirmation; accepting it finishes with RESULT_OK, and the quantity
     * is read from the picker at that moment.
     */
    @Override
    public void onBuyInvoicesSuccess(int messageId, final String endDate) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_title));
        alertDialog.setMessage(getResources().getString(messageId));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                closeActivity(Activity.RESULT_OK, endDate);
            }
        });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void setUpInvoicePrices(Map<Integer, Double> prices) {
        this.prices = prices;
        numberPickerQtyValues = new String[prices.size()];

        // Reset values to valid NumberPicker format
        int i = 0;
        for (Map.Entry<Integer, Double> entry : prices.entrySet()) {

            numberPickerQtyValues[i] = entry.getKey().toString();
            i++;
        }

        int selectedQty = Integer.valueOf(numberPickerQtyValues[0]);
        double selectedPrice = prices.get(selectedQty);
        // Displayed values are cleared before changing min/max, because the picker checks the
        // displayed array against its range; they are set again once the new range is in place.
        numberPickerQty.setDisplayedValues(null);
        numberPickerQty.setMinValue(0);
        numberPickerQty.setMaxValue(numberPickerQtyValues.length - 1);
        numberPickerQty.setWrapSelectorWheel(false);
        numberPickerQty.setDisplayedValues(numberPickerQtyValues);

        // Calls the picker's private changeValueByOne(false) through reflection; any failure, such
        // as the method not existing, is printed and ignored so that setup still finishes.
        try {
            Method method = numberPickerQty.getClass().getDeclaredMethod("changeValueByOne", boolean.class);
            method.setAccessible(true);
            method.invoke(numberPickerQty, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shows the total for the first quantity, computed before the picker was touched.
        textViewTotal.setText(NumberUtils.formatNumber(selectedQty * selectedPrice));
    }

    /**
     * Sets the activity result and finishes; the quantity extra is added only for RESULT_OK, so a
     * cancel returns an empty intent.
     */
    public void closeActivity(int result, String endDate) {
        Intent intent = new Intent();

        if (result == Activity.RESULT_OK) {
            intent.putExtra(INVOICE_QUANTITY, Integer.valueOf(numberPickerQtyValues[numberPickerQty.getValue()]));
        }

        setResult(result, intent);
        finish();
    }

    @Override
    public void onNetworkConnectionError() {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.network_error), Snackbar.LENGTH_LONG);

        if (!isFinishing()) {
            snackbar.show();
        }
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than the activity, so it suits analytics and
        // resources but not UI such as dialogs.
        return getApplicationContext();
    }

    @Override
    public void showErrorMsg(int messageId) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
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

    @Override
    public void showSetUpErrorMsg() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(R.string.buy_invoices_setup_error));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                finish();
            }
        });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Validates if buy fields
     *
     * @return true if are valid and false in other case.
     */
    private boolean validateFieldsToSave() {
        if (editTextName.getText().toString().isEmpty()) {
            showErrorMsg(R.string.empty_card_owner_name_error);
            return false;
        } else if (editTextLastNameF.getText().toString().isEmpty()) {
            showErrorMsg(R.string.empty_card_owner_last_name_f_error);
            return false;
        } else if (editTextLastNameM.getText().toString().isEmpty()) {
            showErrorMsg(R.string.empty_card_owner_last_name_m_error);
            return false;
        } else if (!mx.openpay.android.validation.CardValidator.validateHolderName(getFullName())) {
            showErrorMsg(R.string.invalid_card_owner_full_name);
            return false;
        } else if (editTextPhone.getText().toString().isEmpty()) {
            showErrorMsg(R.string.invalid_phone);
            return false;
        } else if (!isValidEmail(editTextEmail.getText().toString())) {
            return false;
        } else if (editTextCardNumber.getText().toString().isEmpty()) {
            showErrorMsg(R.string.empty_card_number_error);
            return false;
        } else if (editTextCardNumber.getText().toString().length() < 16) {
            showErrorMsg(R.string.empty_card_number_size_error);
            return false;
        } else if (!mx.openpay.android.validation.CardValidator.validateNumber(editTextCardNumber.getText().toString())) {
            showErrorMsg(R.string.invalid_card_number_error);
            return false;
        } else if (editTextCardCVV.getText().toString().isEmpty()) {
            showErrorMsg(R.string.empty_cvv_error);
            return false;
        } else if (!mx.openpay.android.validation.CardValidator.validateCVV(editTextCardCVV.getText().toString(), editTextCardNumber.getText().toString())) {
            showErrorMsg(R.string.invalid_cvv_error);
            return false;
        } else if (!mx.openpay.android.validation.CardValidator.validateExpiryDate(getMonth(), getYear())) {
            showErrorMsg(R.string.invalid_exp_date_error);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Validates if email is valid
     *
     * @param email
     * @return True if is valid in other case False.
     */
    private boolean isValidEmail(String email) {
        // Whitespace-only input counts as empty, but the pattern match uses the untrimmed text, so
        // surrounding spaces make the address invalid.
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

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit marks the form as changed; the flag is never reset.
        dataChanged = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public String getName() {
        return editTextName.getText().toString();
    }

    @Override
    public String getLastNameF() {
        return editTextLastNameF.getText().toString();
    }

    @Override
    public String getLastNameM() {
        return editTextLastNameM.getText().toString();
    }

    @Override
    public String getFullName() {
        // Joins the three parts with single spaces; the holder-name validator checks this combined
        // string.
        return getName() + " " + getLastNameF() + " " + getLastNameM();
    }

    @Override
    public String getCardNumber() {
        return editTextCardNumber.getText().toString();
    }

    @Override
    public String getCvv() {
        return editTextCardCVV.getText().toString();
    }

    @Override
    public int getMonth() {
        return numberPickerMonth.getValue();
    }

    @Override
    public int getYear() {
        // Keeps the last two digits of the four-digit year, e.g. 2031 → "31" → 31; a leading zero
        // disappears, so 2005 gives 5.
        String yearStr = String.valueOf(numberPickerYear.getValue());
        yearStr = yearStr.substring(yearStr.length() - 2);
        return Integer.valueOf(yearStr);
    }

    @Override
    public String getPhone() {
        return editTextPhone.getText().toString();
    }

    @Override
    public String getEmail() {
        return editTextEmail.getText().toString();
    }

    @Override
    public String getInvoiceQuantity() {
        // Converts the picker index to the quantity text, e.g. index 0 → the first key of the
        // prices map.
        return numberPickerQtyValues[numberPickerQty.getValue()];
    }

    @Override
    public Boolean getIsInvoiceRequired() {
        return isInvoiceRequired;
    }

    @Override
    public Map<Integer, Double> getPrices() {
        return prices;
    }

    @Override
    protected void onDestroy() {
        // Dismisses any visible progress dialog so that it is not left attached to the destroyed
        // window.
        super.onDestroy();
        hideProgress();
    }
}
