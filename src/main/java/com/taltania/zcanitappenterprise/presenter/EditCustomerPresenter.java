/*
 * Contract for the customer edit screen: update the customer, look up neighborhoods by zip code,
 * read the session user and context, and receive start, success, error and network-failure
 * callbacks with message ids.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.Neighborhood;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface EditCustomerPresenter {
    void updateCustomer(Customer customer);
    void onStart(int idMsg);
    void onSuccess(int idMsg);
    void onError(int idMsg);
    void onNetworkConnectionError();
    void loadNeighborhoodsByZipCodeAutocomplete(String zipCode);
    /**
     * The implementation reads element 0 for country, municipality and state, so the array must
     * not be empty.
     */
    void onLoadNeighborhoodsAutocomplete(Neighborhood[] neighborhoodsAutocomplete);
    void onLoadNeighborhoodsAutocompleteError();
    Context getContext();
    UserEnterprise getUserFromSession();

}
