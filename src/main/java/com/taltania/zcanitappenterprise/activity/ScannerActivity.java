/*
 * Scans a code with the camera, parses its text as an integer id and asks ScannerPresenterImpl for
 * the matching profile. The presenter answers through the ScannerView callbacks: a progress
 * dialog, an error dialog, a network error dialog, or onGetProfileByRfcSuccess. On success a
 * viewType of 0 opens ProductCartActivity with the profile and both incoming extras; any other
 * viewType hands the profile back to the caller with RESULT_OK. The camera runs only between
 * onResume and onPause, and after a decode the preview is resumed only from the error dialog's
 * accept button.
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
import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.presenter.ScannerPresenter;
import com.taltania.zcanitappenterprise.presenter.ScannerPresenterImpl;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends AppCompatActivity implements ScannerView, ZXingScannerView.ResultHandler{
    /**
     * Both are read once from the launching Intent and are -1 when the extra is absent; viewType
     * picks the success path, and processType is only passed on to ProductCartActivity.
     */
    private int processType, viewType;

    private ZXingScannerView mScannerView;
    private ProgressDialog progressDialog;

    private ScannerPresenter scannerPresenter;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        scannerPresenter = new ScannerPresenterImpl(this);

        Intent intent = getIntent();
        processType = intent.getIntExtra("processType", -1);
        viewType = intent.getIntExtra("viewType", -1);

        // Built once and reused by every showProgress call; it is not cancelable, so the user
        // cannot dismiss it while a lookup is running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.app_name));

        mScannerView = new ZXingScannerView(this);
        mScannerView.setResultHandler(this);
        setContentView(mScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered again on every resume, before the camera starts, so that
        // decodes keep arriving at handleResult.
        mScannerView.setResultHandler(this);

        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground; onResume starts it again.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(final Result result) {
        try{
            // Integer.valueOf accepts only a decimal int: "123" calls getProfileById(123), while
            // "ABC", "12.5", an empty text or a number beyond int range throws
            // NumberFormatException and shows scanner_error.
            scannerPresenter.getProfileById(Integer.valueOf(result.getText()));
        }catch (NumberFormatException nfe){
            showErrorMsg(R.string.scanner_error);
        }
    }

    @Override
    public void showProgress(int resourceId) {
        // Skipped while finishing, so that no dialog window is attached to an activity that is
        // going away.
        if (!isFinishing()) {
            progressDialog.setMessage(getResources().getString(resourceId));
            progressDialog.show();
            // The dialog's inner progress bar is looked up only after show(), because its views
            // are created when the dialog is first shown.
            ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.primary),
                    PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void hideProgress() {
        // The null and isShowing checks let onDestroy call this even when no dialog is on screen.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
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
                        // Dismisses the dialog and resumes the camera preview so that another code
                        // can be scanned.
                        mScannerView.resumeCameraPreview(ScannerActivity.this);
                    }
                });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onGetProfileByRfcSuccess(Profile customerProfile) {
        // With viewType 0 the scanner forwards the profile to the cart screen; with any other
        // value, including -1, it returns the profile as this activity's result.
        if (viewType == 0){
            Intent intent = new Intent(this, ProductCartActivity.class);
            intent.putExtra("processType", processType);
            intent.putExtra("viewType", viewType);
            intent.putExtra("profile", customerProfile);
            startActivity(intent);
        }else{
            Intent returnIntent = new Intent();
            returnIntent.putExtra("profile", customerProfile);
            setResult(RESULT_OK, returnIntent);
        }
        // Runs in both branches, so the scanner does not stay on the back stack.
        finish();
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
                        // Unlike a scan error, a network error ends the screen instead of resuming
                        // the camera.
                        closeActivity();
                    }
                });

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than the activity.
        return getApplicationContext();
    }

    public void closeActivity(){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog that is still showing so it does not outlive the activity.
        hideProgress();
    }
}
