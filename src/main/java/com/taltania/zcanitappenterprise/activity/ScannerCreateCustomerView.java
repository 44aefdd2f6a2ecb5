/*
 * Callbacks the create-customer presenter uses to drive the screen: progress, messages, network
 * failure, the results of the profile lookup and of the creation that follows it, and a Context.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Profile;

public interface ScannerCreateCustomerView {
    void showProgress(int resourceId);
    void hideProgress();
    void showSuccessMsg(int resourceId);
    void showErrorMsg(int resourceId);
    void onNetworkConnectionError();
    void onCreateCustomerProfileSuccess(Integer response);
    void onGetProfileSuccess(Profile profile);
    Context getContext();
}
