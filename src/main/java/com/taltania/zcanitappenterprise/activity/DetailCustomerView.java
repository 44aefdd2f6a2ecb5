/*
 * Callbacks through which the customer-detail presenter drives its screen: progress and message
 * dialogs, filling customer data, deletion success, network errors and a Context.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Customer;

public interface DetailCustomerView {

    void showProgress(int obtainMessageResId);
    void hideProgress();
    void showErrorMsg(int obtainMessageResId);
    void showSuccessMsg(int obtainMessageResId);
    void fillViewWithCustomerProfile(Customer customerProfile);
    void onDeleteCustomerProfileSuccess(Integer idCustomerProfileDeleted);
    void onNetworkConnectionError();
    Context getContext();
}
