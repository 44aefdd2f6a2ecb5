/*
 * Connects a customer-creation view to its interactor, which is constructed with a reference back
 * to this presenter. Requests to create a customer profile, load a profile by id and read the
 * session user are passed straight to the interactor, and the on-methods turn outcomes into view
 * calls. Progress shown through onStart is hidden by onSuccess, onError and
 * onNetworkConnectionError. The two result callbacks leave it alone and only hand the new id or
 * the loaded profile to the view.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.ScannerCreateCustomerView;
import com.taltania.zcanitappenterprise.interactor.ScannerCreateCustomerInteractor;
import com.taltania.zcanitappenterprise.interactor.ScannerCreateCustomerInteractorImpl;
import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class ScannerCreateCustomerPresenterImpl implements ScannerCreateCustomerPresenter {

    private ScannerCreateCustomerView scannerCreateCustomerProfileView;
    private ScannerCreateCustomerInteractor scannerCreateCustomerProfileInteractor;

    public ScannerCreateCustomerPresenterImpl(ScannerCreateCustomerView scannerCreateCustomerProfileView) {
        this.scannerCreateCustomerProfileView = scannerCreateCustomerProfileView;
        this.scannerCreateCustomerProfileInteractor = new ScannerCreateCustomerInteractorImpl(this);
    }

    @Override
    public void createCustomerProfile(Customer customer) {
        scannerCreateCustomerProfileInteractor.createCustomerProfile(customer);
    }

    @Override
    public void onStart(int status) {
        scannerCreateCustomerProfileView.showProgress(status);
    }

    @Override
    public void onSuccess(int status) {
        scannerCreateCustomerProfileView.hideProgress();
        scannerCreateCustomerProfileView.showSuccessMsg(status);
    }

    @Override
    public void onError(int status) {
        scannerCreateCustomerProfileView.hideProgress();
        scannerCreateCustomerProfileView.showErrorMsg(status);
    }

    @Override
    public void onNetworkConnectionError() {
        scannerCreateCustomerProfileView.hideProgress();
        scannerCreateCustomerProfileView.onNetworkConnectionError();
    }

    @Override
    public void onCreateCustomerProfileResult(Integer idProfile) {
        scannerCreateCustomerProfileView.onCreateCustomerProfileSuccess(idProfile);
    }

    @Override
    public void getProfileById(Integer profileId) {
        scannerCreateCustomerProfileInteractor.getProfileById(profileId);
    }

    @Override
    public void onGetProfileResult(Profile profile) {
        scannerCreateCustomerProfileView.onGetProfileSuccess(profile);
    }

    @Override
    public Context getContext() {
        return scannerCreateCustomerProfileView.getContext();
    }

    @Override
    public UserEnterprise getUserFromSession() {
        return scannerCreateCustomerProfileInteractor.getUserEnterpriseFromSession();
    }
}
