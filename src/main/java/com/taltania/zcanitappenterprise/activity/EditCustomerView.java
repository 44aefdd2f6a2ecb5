/*
 * Contract that EditCustomerActivity implements and hands to EditCustomerPresenterImpl. It shows
 * progress, errors and success, reports network failure, and fills country, state, municipality
 * and neighborhood data after a zip code lookup, with separate success and error signals for that
 * lookup.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Country;
import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.Municipality;
import com.taltania.zcanitappenterprise.model.Neighborhood;
import com.taltania.zcanitappenterprise.model.State;

public interface EditCustomerView {

    void fillViewWithCustomer(Customer customer);

    Context getContext();

    void showErrorMsg(int errorId);

    void showProgress(int progressMessage);

    void hideProgress();

    void showSuccessMsg(int msgId);

    void onNetworkConnectionError();

    void fillStateAutocomplete(State state);

    void fillMunicipalityAutocomplete(Municipality municipality);

    void fillCountryAutocomplete(Country country);

    void fillNeighborhoodAutocomplete(Neighborhood[] neighborhoods);

    void onLoadNeighborhoodAutocompleteError();

    void onLoadNeighborhoodAutocompleteSuccess();

}
