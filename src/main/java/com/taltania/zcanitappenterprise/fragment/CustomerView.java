/*
 * Callbacks for the customer-profile list: loading states, errors, network failure and filling the
 * list. Item events are also handled here: a tap goes to a customer's detail, a long press passes
 * an item position for deletion, and success reports the deleted customer's id.
 */
package com.taltania.zcanitappenterprise.fragment;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Customer;

import java.util.List;

public interface CustomerView {

    void showProgress();

    void hideProgress();

    void showProgressDialog(int message);

    void hideProgressDialog();

    void showErrorMsg(int messageError);

    void fillViewWithCustomerProfiles(List<Customer> customerList);

    void onNetworkConnectionError();

    Context getContext();

    void onDetailCustomerProfileClick(Customer customer);

    void onDeleteCustomerProfileLongClick(int itemPosition);

    void onDeleteCustomerProfileSuccess(Integer customerId);
}
