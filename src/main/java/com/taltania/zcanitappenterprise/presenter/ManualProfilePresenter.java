/*
 * Contract for the profile screen covering zip-code neighborhood lookup plus progress, error and
 * network-error callbacks.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Neighborhood;

public interface ManualProfilePresenter {
    void loadNeighborhoodsByZipCodeAutocomplete(String zipCode);
    /**
     * The first neighborhood supplies country, municipality and state, so the array must be
     * non-empty.
     */
    void onLoadNeighborhoodsAutocomplete(Neighborhood[] neighborhoods);
    void onLoadNeighborhoodsAutocompleteError();
    void onStart(int msg);
    void onError(int msg);
    void onNetworkConnectionError();
    Context getContext();

}
