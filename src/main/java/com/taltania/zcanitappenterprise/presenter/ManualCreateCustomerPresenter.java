/*
 * Links the customer-creation screen to its interactor for zip-code neighborhood lookup and
 * customer creation; in the implementation onStart shows progress, while onSuccess, onError and
 * onNetworkConnectionError hide it before showing their message.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.Neighborhood;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface ManualCreateCustomerPresenter {
    void loadNeighborhoodsByZipCodeAutocomplete(String zipCode);
    /**
     * The implementation reads country, municipality and state from the first element, so the
     * array must be non-empty.
     */
    void onLoadNeighborhoodsAutocomplete(Neighborhood[] neighborhoods);
    void onLoadNeighborhoodsAutocompleteError();
    void createCustomerProfile(Customer customer);
    void onCreateCustomerProfileResult(Integer result);

    UserEnterprise getUserFromSession();

    void onStart(int msg);
    void onSuccess(int msg);
    void onError(int msg);
    void onNetworkConnectionError();

    Context getContext();
}
