/*
 * Scans a code, parses its text as an integer id and asks ScannerCreateCustomerPresenterImpl for
 * that profile. When the profile arrives, it is wrapped in a new Customer together with the
 * enterprise of the session user and passed back to the presenter to be created. The id the
 * presenter returns is stored on that same Customer. The success dialog returns the Customer under
 * CUSTOMER_RESULT_KEY with RESULT_OK, and a network error returns RESULT_CANCELED without data.
 * The customerProfile field links the steps, so onGetProfileSuccess has to run before
 * onCreateCustomerProfileSuccess or closeActivity(RESULT_OK).
 */
package com.taltania.zcanitappenterprise.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.presenter.ScannerCreateCustomerPresenter;
import com.taltania.zcanitappenterprise.presenter.ScannerCreateCustomerPresenterImpl;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerCreateCustomerActivity extends AppCompatActivity implements ScannerCreateCustomerView,
        ZXingScannerView.ResultHandler{
    /**
     * Extra key under which closeActivity returns the created Customer.
     */
    public static final String CUSTOMER_RESULT_KEY = "CUSTOMER_RESULT";

    private ZXingScannerView mScannerView;
    private ProgressDialog progressDialog;

    private ScannerCreateCustomerPresenter scannerCreateCustomerProfilePresenter;
    /**
     * Null until onGetProfileSuccess builds it; onCreateCustomerProfileSuccess adds the id and
     * closeActivity(RESULT_OK) returns it.
     */
    private Customer customerProfile;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        scannerCreateCustomerProfilePresenter = new ScannerCreateCustomerPresenterImpl(this);

        mScannerView = new ZXingScannerView(this);
        mScannerView.setResultHandler(this);
        setContentView(mScannerView);

        // The progress dialog is not cancelable, so a pending lookup or creation cannot be
        // dismissed by the user.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);

        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(final Result result) {
        try{
            // Only decimal int text is accepted: "42" requests profile 42, and any other text
            // shows scanner_error.
            scannerCreateCustomerProfilePresenter.getProfileById(Integer.valueOf(result.getText()));
        }catch (NumberFormatException nfe){
            showErrorMsg(R.string.scanner_error);
        }
    }

    @Override
    public void showProgress(int resourceId) {
        if (!isFinishing()) {
            progressDialog.setMessage(getResources().getString(resourceId));
            progressDialog.show();
            // The progress bar is found only after show(), once the dialog's views exist.
            ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary),
                    PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void hideProgress() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showSuccessMsg(int resourceId) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Not cancelable, so the accept button is the only way out, and it always closes with
        // RESULT_OK.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_title));
        alertDialog.setMessage(getResources().getString(resourceId));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int buttId) {
                        closeActivity(RESULT_OK);
                    }
                });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void showErrorMsg(int resourceId) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(resourceId));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int buttId) {
                alertDialog.dismiss();
                // Dismisses the dialog and resumes the camera so that a new code can be tried.
                mScannerView.resumeCameraPreview(ScannerCreateCustomerActivity.this);
            }
        });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onNetworkConnectionError() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.alert_dialog_error_title));
        alertDialog.setMessage(getResources().getString(R.string.network_error));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_accept_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int buttId) {
                        alertDialog.dismiss();
                        // The caller receives RESULT_CANCELED, and closeActivity attaches no
                        // customer in that case.
                        closeActivity(RESULT_CANCELED);
                    }
                });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onCreateCustomerProfileSuccess(Integer response) {
        // Precondition: onGetProfileSuccess has already set customerProfile; this callback only
        // fills in the id and does not close the screen.
        customerProfile.setCustomerId(response);
    }

    @Override
    public void onGetProfileSuccess(Profile profile) {
        // Each profile that arrives produces a new Customer, which replaces any earlier one.
        customerProfile = new Customer();
        customerProfile.setUserAppProfile(profile);
        // The enterprise comes from the session user, so getUserFromSession() has to return a user
        // at this point.
        customerProfile.setEnterprise(scannerCreateCustomerProfilePresenter.getUserFromSession().getEnterprise());
        scannerCreateCustomerProfilePresenter.createCustomerProfile(customerProfile);
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * Only RESULT_OK attaches the customer; with RESULT_CANCELED the caller gets an Intent with no
     * extras.
     */
    public void closeActivity(int result){
        Intent returnIntent = new Intent();
        if (result == RESULT_OK){
            returnIntent.putExtra(CUSTOMER_RESULT_KEY, customerProfile);
        }
        setResult(result, returnIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog that is still showing when the activity is destroyed.
        hideProgress();
    }
}
