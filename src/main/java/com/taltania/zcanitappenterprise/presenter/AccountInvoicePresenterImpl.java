/*
 * Connects the invoice summary view to its interactor. A request shows the inline progress
 * indicator itself, then the interactor answers through exactly one of the three outcome
 * callbacks, and each of these hides that indicator. A separate dialog-style progress is exposed
 * through showProgressDialog for callers that need it.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.fragment.AccountInvoiceView;
import com.taltania.zcanitappenterprise.interactor.AccountInvoiceInteractor;
import com.taltania.zcanitappenterprise.interactor.AccountInvoiceInteractorImpl;
import com.taltania.zcanitappenterprise.model.AccountInvoicesInfo;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class AccountInvoicePresenterImpl implements AccountInvoicePresenter{

    private AccountInvoiceView accountInvoiceView;
    private AccountInvoiceInteractor accountInvoiceInteractor;

    public AccountInvoicePresenterImpl(AccountInvoiceView accountInvoiceView) {
        this.accountInvoiceView = accountInvoiceView;
        accountInvoiceInteractor = new AccountInvoiceInteractorImpl(this);
    }

    @Override
    public void onNetworkConnectionError() {
        accountInvoiceView.hideProgress();
        accountInvoiceView.onNetworkConnectionError();
    }

    @Override
    public void getAccountInvoicesInfo(Integer userEnterpriseId) {
        // Progress is raised here before the request starts, so the interactor does not have to
        // report a start step.
        accountInvoiceView.showProgress();
        accountInvoiceInteractor.getAccountInvoicesInfo(userEnterpriseId);
    }

    @Override
    public void onError(int errorCode) {
        accountInvoiceView.hideProgress();
        accountInvoiceView.showErrorMsg(errorCode);
    }

    @Override
    public void onGetAccountInvoicesInfoSuccess(AccountInvoicesInfo accountInvoicesInfo) {
        // The view is filled before the indicator is hidden, so the indicator stays up while the
        // data is bound.
        accountInvoiceView.fillViewWithAccountInvoicesInfo(accountInvoicesInfo);
        accountInvoiceView.hideProgress();
    }

    @Override
    public Context getContext() {
        return accountInvoiceView.getContext();
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        return accountInvoiceInteractor.getUserEnterpriseFromSession();
    }

    @Override
    public void showProgressDialog(int message) {
        // The callbacks in this class call only hideProgress, never a dialog-hiding method.
        accountInvoiceView.showProgressDialog(message);
    }

}
