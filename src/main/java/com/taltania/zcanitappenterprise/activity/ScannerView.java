/*
 * Callbacks the scanner presenter uses to report progress, errors, network failure and the profile
 * it found back to the screen.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Profile;

public interface ScannerView {
    void showProgress(int resourceId);
    void hideProgress();
    void showErrorMsg(int resourceId);
    void onNetworkConnectionError();
    void onGetProfileByRfcSuccess(Profile customerProfile);
    Context getContext();
}
