/*
 * Contract for the enterprise account edit screen. Request methods (update the enterprise, look up
 * neighborhoods by zip code, change either password) go to the interactor, and the on* callbacks
 * carry results back as message ids the view shows.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Enterprise;
import com.taltania.zcanitappenterprise.model.Neighborhood;

public interface EditAccountEnterprisePresenter {
    void updateEnterprise(Enterprise enterprise);
    void onStart(int idMsg);
    void onSuccess(int idMsg);
    void onError(int idMsg);
    void loadNeighborhoodsByZipCodeAutocomplete(String zipCode);
    /**
     * The implementation reads element 0 of the array, so callers must pass at least one
     * neighborhood.
     */
    void onLoadNeighborhoodsAutocomplete(Neighborhood[] neighborhoodsAutocomplete);
    void onLoadNeighborhoodsAutocompleteError();
    void onNetworkConnectionError();
    void updateUserEnterprisePassword(String password);
    void updateEnterpriseCertPassword(String password);
    void onUpdatePasswordSuccess(int idMsg);
    void onUpdateEnterpriseCertPasswordSuccess(int idMsg);
    Context getContext();

}
