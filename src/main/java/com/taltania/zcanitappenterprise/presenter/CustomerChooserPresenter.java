/*
 * Contract for the customer chooser: paged and refresh loads of an enterprise's customers, lookup
 * of one customer by id, and callbacks for the list, a single customer, errors and network
 * failure.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface CustomerChooserPresenter {

    void onSuccess(int msgIdSuccess);

    void onError(int msgError);

    void onNetworkConnectionError();

    void onGetCustomerProfilesByUserIdSuccess(Customer[] customers);

    void onGetCustomerProfileByIdSuccess(Customer customer);

    void getAllCustomerProfilesByEnterpriseId(Integer enterpriseId, Integer page, Integer pageSize);

    void getAllCustomerProfilesByEnterpriseIdRefresh(Integer enterpriseId, Integer pageSize);

    void getCustomerProfileById(Integer id);

    Context getContext();

    UserEnterprise getUserFromSession();
}
