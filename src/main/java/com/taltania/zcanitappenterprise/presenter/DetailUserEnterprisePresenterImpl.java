/*
 * Sits between a user detail view and its interactor. Fetch and delete requests for a user ID pass
 * straight to the interactor, which this presenter builds with itself as the callback target.
 * Results come back through the on* methods. Each outcome callback (fetched user, deletion, error,
 * network failure) hides the progress indicator before updating the view, so progress shown by
 * onStart is closed on all of these paths.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.DetailUserEnterpriseView;
import com.taltania.zcanitappenterprise.interactor.DetailUserEnterpriseInteractor;
import com.taltania.zcanitappenterprise.interactor.DetailUserEnterpriseInteractorImpl;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class DetailUserEnterprisePresenterImpl implements DetailUserEnterprisePresenter {

    private DetailUserEnterpriseView detailUserEnterpriseView;
    private DetailUserEnterpriseInteractor detailUserEnterpriseInteractor;

    public DetailUserEnterprisePresenterImpl(DetailUserEnterpriseView detailUserEnterpriseView){
        this.detailUserEnterpriseView = detailUserEnterpriseView;
        // The interactor gets this presenter so it can report results through the on* methods;
        // each presenter owns one interactor for its whole life.
        this.detailUserEnterpriseInteractor = new DetailUserEnterpriseInteractorImpl(this);
    }

    @Override
    public void getUserEnterpriseById(Integer ID) {
        detailUserEnterpriseInteractor.getUserEnterpriseById(ID);
    }

    @Override
    public void onStart(int idMsg) {
        detailUserEnterpriseView.showProgress(idMsg);
    }

    @Override
    public void onError(int idMsg) {
        detailUserEnterpriseView.hideProgress();
        detailUserEnterpriseView.showErrorMsg(idMsg);
    }

    /**
     * Success path for getUserEnterpriseById: progress is hidden first, then the returned user
     * fills the view.
     */
    @Override
    public void onGetUserEnterpriseByRfcSuccess(UserEnterprise userEnterprise) {
        detailUserEnterpriseView.hideProgress();
        detailUserEnterpriseView.fillViewWithUserEnterprise(userEnterprise);
    }

    @Override
    public void deleteUserEnterprise(Integer ID) {
        detailUserEnterpriseInteractor.deleteUserEnterprise(ID);
    }

    /**
     * The deleted ID is passed back to the view so it can act on that specific user.
     */
    @Override
    public void onDeleteUserEnterpriseSuccess(Integer ID) {
        detailUserEnterpriseView.hideProgress();
        detailUserEnterpriseView.onDeleteUserEnterpriseSuccess(ID);
    }

    @Override
    public void onNetworkConnectionError() {
        detailUserEnterpriseView.hideProgress();
        detailUserEnterpriseView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return detailUserEnterpriseView.getContext();
    }

    /**
     * Synchronous read: the session user is returned directly from the interactor, not through a
     * callback.
     */
    @Override
    public UserEnterprise getUserFromSession() {
        return detailUserEnterpriseInteractor.getUserEnterpriseFromSession();
    }

}
