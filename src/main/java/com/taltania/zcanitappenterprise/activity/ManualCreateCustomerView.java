/*
 * Callbacks the manual-customer screen offers its presenter, which receives the activity at
 * construction: progress and message dialogs, filling location fields and neighborhood suggestions
 * from a zip code lookup, that lookup's outcome, network failure, the new customer's id, and a
 * Context for resources.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Country;
import com.taltania.zcanitappenterprise.model.Municipality;
import com.taltania.zcanitappenterprise.model.Neighborhood;
import com.taltania.zcanitappenterprise.model.State;

public interface ManualCreateCustomerView {

    void showProgress(int message);

    void hideProgress();

    void showSuccessMsg(int message);

    void showErrorMsg(int message);

    void fillCountryAutocomplete(Country src);

    void fillStateAutocomplete(State src);

    void fillMunicipalityAutocomplete(Municipality src);

    void fillNeighborhoodAutocomplete(Neighborhood[] neighborhood);

    void onLoadNeighborhoodAutocompleteError();

    void onNetworkConnectionError();

    void onCreateCustomerProfileSuccess(Integer customerId);

    Context getContext();

    void onLoadNeighborhoodAutocompleteSuccess();

}
