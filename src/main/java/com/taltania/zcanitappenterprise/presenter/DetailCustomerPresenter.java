/*
 * Contract for the customer detail screen: load or delete one customer by id, with start, success,
 * error, network and per-operation result callbacks, plus context and the session user.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface DetailCustomerPresenter {

    void onStart(int msgIdStart);

    void onSuccess(int msgIdSuccess);

    void onError(int msgError);

    void onNetworkConnectionError();

    void onGetCustomerProfileByRfcSuccess(Customer customer);

    void getCustomerProfileById(Integer id);

    void deleteCustomerProfile(Integer id);

    void onDeleteCustomerProfileSuccess(Integer id);

    Context getContext();

    UserEnterprise getUserFromSession();
}
