/*
 * Declares creating a customer profile and fetching a profile by id, the callbacks for progress,
 * success, errors and each result, and access to a Context and the session user.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface ScannerCreateCustomerPresenter {

    void onStart(int status);
    void onSuccess(int status);
    void onError(int status);
    void onNetworkConnectionError();
    void createCustomerProfile(Customer customer);
    void onCreateCustomerProfileResult(Integer idProfile);
    void getProfileById(Integer profileId);
    void onGetProfileResult(Profile profile);
    Context getContext();
    UserEnterprise getUserFromSession();
}
