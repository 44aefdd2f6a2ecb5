/*
 * Passes enterprise account requests from the view to an interactor and turns the interactor's
 * callbacks into view updates. The constructor builds the interactor with this presenter as its
 * callback target, so each holds the other for as long as the presenter lives. Progress appears
 * only when the interactor reports onStart. Each of the three ending callbacks (error, network
 * error, success) hides it before showing its own outcome.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.fragment.AccountEnterpriseView;
import com.taltania.zcanitappenterprise.interactor.AccountEnterpriseInteractor;
import com.taltania.zcanitappenterprise.interactor.AccountEnterpriseInteractorImpl;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class AccountEnterprisePresenterImpl implements AccountEnterprisePresenter{

    private AccountEnterpriseView accountEnterpriseView;
    private AccountEnterpriseInteractor accountEnterpriseInteractor;

    public AccountEnterprisePresenterImpl(AccountEnterpriseView accountEnterpriseView) {
        this.accountEnterpriseView = accountEnterpriseView;
        // Passing this is what lets the interactor later call onStart, onError and the success
        // method on this presenter.
        accountEnterpriseInteractor = new AccountEnterpriseInteractorImpl(this);
    }

    @Override
    public void getUserEnterpriseById(Integer userId) {
        // No progress is shown here; the indicator appears only if the interactor calls onStart
        // with a message resource.
        accountEnterpriseInteractor.getUserEnterpriseById(userId);
    }

    @Override
    public void getUserEnterpriseAdminByEnterpriseId(Integer enterpriseId) {
        // The interface has no separate success callback for this lookup, so its outcome can only
        // come back through the shared callbacks.
        accountEnterpriseInteractor.getUserEnterpriseAdminByEnterpriseId(enterpriseId);
    }

    @Override
    public void onStart(int message) {
        accountEnterpriseView.showProgress(message);
    }

    @Override
    public void onError(int errorCode) {
        accountEnterpriseView.hideProgress();
        accountEnterpriseView.showErrorMsg(errorCode);
    }

    @Override
    public void onGetUserEnterpriseByIdSuccess(UserEnterprise userEnterprise) {
        accountEnterpriseView.hideProgress();
        accountEnterpriseView.fillViewWithEnterprise(userEnterprise);
    }

    @Override
    public void onNetworkConnectionError() {
        accountEnterpriseView.hideProgress();
        accountEnterpriseView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return accountEnterpriseView.getContext();
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        // A direct synchronous read through the interactor, with no progress display and no
        // callback.
        return accountEnterpriseInteractor.getUserEnterpriseFromSession();
    }
}
