/*
 * Passes profile lookups by id to an interactor built with a reference back to this presenter, and
 * relays each outcome to the scanner view. onStart shows progress with the given status. The
 * success, error and network-error callbacks each hide that progress before notifying the view.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.ScannerView;
import com.taltania.zcanitappenterprise.interactor.ScannerInteractor;
import com.taltania.zcanitappenterprise.interactor.ScannerInteractorImpl;
import com.taltania.zcanitappenterprise.model.Profile;

public class ScannerPresenterImpl implements ScannerPresenter {

    private ScannerView scannerView;
    private ScannerInteractor scannerInteractor;

    public ScannerPresenterImpl(ScannerView scannerView){
        this.scannerView = scannerView;
        this.scannerInteractor = new ScannerInteractorImpl(this);
    }

    @Override
    public void onStart(int status) {
        scannerView.showProgress(status);
    }

    @Override
    public void onError(int status) {
        scannerView.hideProgress();
        scannerView.showErrorMsg(status);
    }

    @Override
    public void getProfileById(Integer profileId) {
        // The lookup is by id even though the success callback is named for Rfc; the resulting
        // profile is passed to the view unchanged.
        scannerInteractor.getProfileById(profileId);
    }

    @Override
    public void onGetProfileByRfcSuccess(Profile profile) {
        scannerView.hideProgress();
        scannerView.onGetProfileByRfcSuccess(profile);
    }

    @Override
    public void onNetworkConnectionError() {
        scannerView.hideProgress();
        scannerView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return scannerView.getContext();
    }
}
