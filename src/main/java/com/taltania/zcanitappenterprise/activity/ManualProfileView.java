/*
 * Callbacks for a manual profile screen: progress, error dialogs, filling country, state,
 * municipality and neighborhood suggestions from a zip lookup, the lookup's outcome, network
 * failure, and a Context. Unlike ManualCreateCustomerView, it has no success message and no
 * created-id callback.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Country;
import com.taltania.zcanitappenterprise.model.Municipality;
import com.taltania.zcanitappenterprise.model.Neighborhood;
import com.taltania.zcanitappenterprise.model.State;

public interface ManualProfileView {

    void showProgress(int message);

    void hideProgress();

    void showErrorMsg(int message);

    void fillCountryAutocomplete(Country src);

    void fillStateAutocomplete(State src);

    void fillMunicipalityAutocomplete(Municipality src);

    void fillNeighborhoodAutocomplete(Neighborhood[] neighborhood);

    void onLoadNeighborhoodAutocompleteError();

    void onNetworkConnectionError();

    Context getContext();

    void onLoadNeighborhoodAutocompleteSuccess();
}
