/*
 * Sits between a profile-invoice view and its interactor. Requests for profiles with invoices go
 * straight to the interactor, which is built here with a reference to this presenter. The callback
 * methods hand results or failures back to the view. The view and interactor are set once at
 * construction and shared by all methods, and each outcome hides the view's progress indicator.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.fragment.ProfileInvoiceView;
import com.taltania.zcanitappenterprise.interactor.ProfileInvoiceInteractor;
import com.taltania.zcanitappenterprise.interactor.ProfileInvoiceInteractorImpl;
import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class ProfileInvoicePresenterImpl implements ProfileInvoicePresenter {

    private ProfileInvoiceView profileInvoiceView;
    private ProfileInvoiceInteractor profileInvoiceInteractor;

    public ProfileInvoicePresenterImpl(ProfileInvoiceView profileInvoiceView) {
        this.profileInvoiceView = profileInvoiceView;
        // Passing this gives the interactor a reference to the presenter whose callback methods
        // relay outcomes to the view.
        this.profileInvoiceInteractor = new ProfileInvoiceInteractorImpl(this);
    }

    @Override
    public void onError(int status) {
        profileInvoiceView.hideProgress();
        profileInvoiceView.showErrorMsg(status);
    }

    @Override
    public void getAllProfilesWithInvoiceByEnterpriseId(Integer enterpriseId, String filter, Integer start, Integer limit) {
        profileInvoiceInteractor.getAllProfilesWithInvoiceByEnterpriseId(enterpriseId,filter, start, limit);
    }

    @Override
    public void onGetProfilesByEnterpriseIdSuccess(Profile[] profiles) {
        // Profiles are filled in before the progress indicator is hidden, so the list is already
        // populated when the indicator goes away.
        profileInvoiceView.fillViewWithProfiles(profiles);
        profileInvoiceView.hideProgress();
    }

    @Override
    public void onNetworkConnectionError() {
        profileInvoiceView.hideProgress();
        profileInvoiceView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return profileInvoiceView.getContext();
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        return profileInvoiceInteractor.getUserEnterpriseFromSession();
    }
}
