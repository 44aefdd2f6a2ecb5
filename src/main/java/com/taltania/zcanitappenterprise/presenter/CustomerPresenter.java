/*
 * Contract for the customer list. It covers paged and refresh loads by enterprise, deletion by id,
 * relays for long clicks and detail clicks, and a progress-dialog hook. It also has result
 * callbacks for the list, deletion, errors and network failure.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

import java.util.List;

public interface CustomerPresenter {

    UserEnterprise getUserFromSession();

    void onError(int msgError);

    void onNetworkConnectionError();

    void onGetCustomerProfilesByUserIdSuccess(List<Customer> customers);

    void getAllCustomerProfilesByEnterpriseId(Integer enterpriseId, Integer page, Integer pageSize);

    void getAllCustomerProfilesByEnterpriseIdRefresh(Integer enterpriseId, Integer pageSize);

    void deleteCustomerProfile(Integer id);

    void onDeleteCustomerProfileSuccess(Integer id);

    /**
     * Only reports the long click; the deletion itself is a separate call to
     * deleteCustomerProfile.
     */
    void onDeleteCustomerProfileLongClicked(Integer id);

    Context getContext();

    void showProgressDialog(int msgStart);

    void onDetailCustomerProfileClick(Customer customer);
}
