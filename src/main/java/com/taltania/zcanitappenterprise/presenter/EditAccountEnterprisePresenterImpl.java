/*
 * Forwards the enterprise edit screen's requests to an interactor it creates with itself as the
 * callback target, and turns the interactor's results into view updates. Update success, error and
 * network failure hide the progress indicator before showing a message. The password success
 * callbacks close their dialog instead, and the autocomplete error callback only notifies the
 * view. A zip code lookup fills country, municipality and state from the first neighborhood
 * returned and the neighborhood choices from the whole array.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.EditAccountEnterpriseView;
import com.taltania.zcanitappenterprise.interactor.EditAccountEnterpriseInteractor;
import com.taltania.zcanitappenterprise.interactor.EditAccountEnterpriseInteractorImpl;
import com.taltania.zcanitappenterprise.model.Enterprise;
import com.taltania.zcanitappenterprise.model.Neighborhood;

public class EditAccountEnterprisePresenterImpl  implements EditAccountEnterprisePresenter {
    private EditAccountEnterpriseView editAccountEnterpriseView;
    private EditAccountEnterpriseInteractor editAccountEnterpriseInteractor;

    public EditAccountEnterprisePresenterImpl(EditAccountEnterpriseView editAccountEnterpriseView){
        this.editAccountEnterpriseView = editAccountEnterpriseView;
        this.editAccountEnterpriseInteractor = new EditAccountEnterpriseInteractorImpl(this);
    }

    @Override
    public void updateEnterprise(Enterprise enterprise) {
        editAccountEnterpriseInteractor.updateEnterprise(enterprise);
    }

    @Override
    public void onStart(int idMsg) {
        editAccountEnterpriseView.showProgress(idMsg);
    }

    @Override
    public void onSuccess(int idMsg) {
        editAccountEnterpriseView.hideProgress();
        editAccountEnterpriseView.showSuccessMsg(idMsg);
    }

    @Override
    public void onError(int idMsg) {
        editAccountEnterpriseView.hideProgress();
        editAccountEnterpriseView.showErrorMsg(idMsg);
    }

    @Override
    public void loadNeighborhoodsByZipCodeAutocomplete(String zipCode) {
        // The result arrives later through onLoadNeighborhoodsAutocomplete or
        // onLoadNeighborhoodsAutocompleteError.
        editAccountEnterpriseInteractor.loadNeighborhoodByZipCodeAutocomplete(zipCode);
    }

    @Override
    public void onLoadNeighborhoodsAutocomplete(Neighborhood[] neighborhoodsAutocomplete) {
        // Country, municipality and state come from element 0 only, so an empty array throws
        // ArrayIndexOutOfBoundsException before any field is filled. For example, a zip code that
        // returns three neighborhoods sets the three fields from the first one and offers all
        // three in the neighborhood list.
        editAccountEnterpriseView.fillCountryAutocomplete(neighborhoodsAutocomplete[0].getCountry());
        editAccountEnterpriseView.fillMunicipalityAutocomplete(neighborhoodsAutocomplete[0].getMunicipality());
        editAccountEnterpriseView.fillStateAutocomplete(neighborhoodsAutocomplete[0].getState());
        editAccountEnterpriseView.fillNeighborhoodAutocomplete(neighborhoodsAutocomplete);
        editAccountEnterpriseView.onLoadNeighborhoodAutocompleteSuccess();
        // Progress is hidden only after all fields and the success notice have been handled.
        editAccountEnterpriseView.hideProgress();
    }

    @Override
    public void onLoadNeighborhoodsAutocompleteError() {
        // Unlike the other failure callbacks, this one does not hide the progress indicator.
        editAccountEnterpriseView.onLoadNeighborhoodAutocompleteError();
    }

    @Override
    public void onNetworkConnectionError() {
        editAccountEnterpriseView.hideProgress();
        editAccountEnterpriseView.onNetworkConnectionError();
    }

    @Override
    public void updateUserEnterprisePassword(String password) {
        editAccountEnterpriseInteractor.updateUserEnterprisePassword(password);
    }

    @Override
    public void updateEnterpriseCertPassword(String actualPassword) {
        editAccountEnterpriseInteractor.updateEnterpriseCertPassword(actualPassword);
    }

    @Override
    public void onUpdatePasswordSuccess(int idMsg) {
        // The dialog is closed before the success message; the progress indicator is not touched
        // on this path.
        editAccountEnterpriseView.closeChangePasswordDialog();
        editAccountEnterpriseView.onUpdatePasswordSuccess(idMsg);
    }

    @Override
    public void onUpdateEnterpriseCertPasswordSuccess(int idMsg) {
        // Same order as the user password path, but for the certificate password dialog.
        editAccountEnterpriseView.closeChangeCertPasswordDialog();
        editAccountEnterpriseView.onUpdateEnterpriseCertPasswordSuccess(idMsg);
    }

    @Override
    public Context getContext() {
        return editAccountEnterpriseView.getContext();
    }
}
