/*
 * Connects the customer edit view to an interactor it creates with itself as the callback target.
 * Update requests and zip code lookups go to the interactor, and results return through the on*
 * methods. onStart shows progress with a message id, and the success, error and network callbacks
 * hide it before showing their message. A successful lookup takes country, municipality and state
 * from the first neighborhood and offers the whole array as neighborhood choices.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.EditCustomerView;
import com.taltania.zcanitappenterprise.interactor.EditCustomerInteractor;
import com.taltania.zcanitappenterprise.interactor.EditCustomerInteractorImpl;
import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.Neighborhood;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class EditCustomerPresenterImpl implements EditCustomerPresenter {
    private EditCustomerView editCustomerView;
    private EditCustomerInteractor editCustomerInteractor;

    public EditCustomerPresenterImpl(EditCustomerView editCustomerView){
        this.editCustomerView  = editCustomerView;
        this.editCustomerInteractor = new EditCustomerInteractorImpl(this);
    }

    @Override
    public void loadNeighborhoodsByZipCodeAutocomplete(String zipCode) {
        // The answer comes back later through one of the two autocomplete callbacks below.
        editCustomerInteractor.loadNeighborhoodByZipCodeAutocomplete(zipCode);
    }

    @Override
    public void onLoadNeighborhoodsAutocomplete(Neighborhood[] neighborhoodsAutocomplete) {
        // Element 0 supplies country, municipality and state, so an empty array throws
        // ArrayIndexOutOfBoundsException before the view is touched. With two neighborhoods
        // returned, the three fields take the first one's values and both appear in the list.
        editCustomerView.fillCountryAutocomplete(neighborhoodsAutocomplete[0].getCountry());
        editCustomerView.fillMunicipalityAutocomplete(neighborhoodsAutocomplete[0].getMunicipality());
        editCustomerView.fillStateAutocomplete(neighborhoodsAutocomplete[0].getState());
        editCustomerView.fillNeighborhoodAutocomplete(neighborhoodsAutocomplete);
        editCustomerView.onLoadNeighborhoodAutocompleteSuccess();
        // Progress is hidden last, after the fields and the success notice.
        editCustomerView.hideProgress();
    }

    @Override
    public void onLoadNeighborhoodsAutocompleteError() {
        // This failure path leaves the progress indicator as it is, unlike onError and
        // onNetworkConnectionError.
        editCustomerView.onLoadNeighborhoodAutocompleteError();
    }

    @Override
    public void updateCustomer(Customer customer) {
        editCustomerInteractor.updateCustomer(customer);
    }

    @Override
    public void onStart(int idMsg) {
        editCustomerView.showProgress(idMsg);
    }

    @Override
    public void onSuccess(int idMsg) {
        editCustomerView.hideProgress();
        editCustomerView.showSuccessMsg(idMsg);
    }

    @Override
    public void onError(int idMsg) {
        editCustomerView.hideProgress();
        editCustomerView.showErrorMsg(idMsg);
    }

    @Override
    public void onNetworkConnectionError() {
        editCustomerView.hideProgress();
        editCustomerView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return editCustomerView.getContext();
    }

    @Override
    public UserEnterprise getUserFromSession() {
        // Synchronous: the session user is returned as the interactor gives it.
        return editCustomerInteractor.getUserEnterpriseFromSession();
    }

}
