/*
 * Callbacks for an enterprise account edit screen: progress and message dialogs, filling the form
 * from an Enterprise, and filling the country, state and municipality autocompletes with one value
 * each. It also covers the neighborhood autocomplete with an array, network errors, password and
 * certificate-password results, closing both password dialogs, and supplying a Context.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Country;
import com.taltania.zcanitappenterprise.model.Enterprise;
import com.taltania.zcanitappenterprise.model.Municipality;
import com.taltania.zcanitappenterprise.model.Neighborhood;
import com.taltania.zcanitappenterprise.model.State;

public interface EditAccountEnterpriseView {

	void showProgress( int message );
	
	void hideProgress();

	void showErrorMsg( int message );

	void showSuccessMsg( int message );

    void fillViewWithEnterprise(Enterprise enterprise);

    void fillCountryAutocomplete(Country country);

    void fillStateAutocomplete(State state);

    void fillMunicipalityAutocomplete(Municipality municipality);

    void fillNeighborhoodAutocomplete(Neighborhood[] result);

	void onNetworkConnectionError();

    /**
     * Unlike showSuccessMsg, the two password-update success callbacks each receive their own text
     * resource id to show.
     */
    void onUpdatePasswordSuccess(int message);

    void onLoadNeighborhoodAutocompleteSuccess();

    void onLoadNeighborhoodAutocompleteError();

    void closeChangePasswordDialog();

    void closeChangeCertPasswordDialog();

    void onUpdateEnterpriseCertPasswordSuccess(int resourceId);

    Context getContext();
}
