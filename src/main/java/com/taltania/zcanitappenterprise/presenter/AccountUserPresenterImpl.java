/*
 * Forwards a user fetch to the interactor and maps its callbacks onto the user account view. The
 * interactor reports onStart to raise progress, then ends with a success, network error or error
 * callback, and each of these hides the progress.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.fragment.AccountUserView;
import com.taltania.zcanitappenterprise.interactor.AccountUserInteractor;
import com.taltania.zcanitappenterprise.interactor.AccountUserInteractorImpl;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class AccountUserPresenterImpl implements AccountUserPresenter {
    private AccountUserInteractor accountUserInteractor;
    private AccountUserView accountUserView;

    public AccountUserPresenterImpl(AccountUserView accountUserView) {
        this.accountUserView = accountUserView;
        accountUserInteractor = new AccountUserInteractorImpl(this);
    }

    @Override
    public void getUserEnterprise(Integer userEnterpriseId) {
        // Progress is not shown here; it waits for the interactor's onStart.
        accountUserInteractor.getUserEnterprise(userEnterpriseId);
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        return accountUserInteractor.getUserEnterpriseFromSession();
    }

    @Override
    public void onStart(int message) {
        accountUserView.showProgress(message);
    }

    @Override
    public void onGetUserEnterpriseSuccess(UserEnterprise userEnterprise) {
        // The view is filled before progress is hidden, so the indicator covers the binding step.
        accountUserView.fillViewWithUserEnterprise(userEnterprise);
        accountUserView.hideProgress();
    }

    @Override
    public void onNetworkConnectionError() {
        accountUserView.hideProgress();
        accountUserView.onNetworkConnectionError();
    }

    @Override
    public void onError(int errorCode) {
        accountUserView.hideProgress();
        // Errors go to showUserErrorMsg, the user-specific error display on this view.
        accountUserView.showUserErrorMsg(errorCode);
    }

    @Override
    public Context getContext() {
        return accountUserView.getContext();
    }
}
