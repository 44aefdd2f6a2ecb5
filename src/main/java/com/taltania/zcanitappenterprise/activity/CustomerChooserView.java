/*
 * Callbacks a customer-chooser presenter uses to drive its screen: progress, errors, list data,
 * the chosen customer, network failures and a Context.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Customer;

public interface CustomerChooserView {
    void showProgress();
    void hideProgress();
    void showErrorMsg(int message);
    void fillViewWithCustomerProfiles(Customer[]  customerProfiles);
    void onGetCustomerProfileSuccess(Customer customerProfile);
    Context getContext();
    void onNetworkConnectionError();
}
