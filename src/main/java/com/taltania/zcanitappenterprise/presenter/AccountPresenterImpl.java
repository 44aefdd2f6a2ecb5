/*
 * Serves the account screen by handing the session user read from its interactor and the view's
 * Context. The interactor is built with this presenter, which is how it reaches getContext.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.fragment.AccountView;
import com.taltania.zcanitappenterprise.interactor.AccountInteractor;
import com.taltania.zcanitappenterprise.interactor.AccountInteractorImpl;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class AccountPresenterImpl implements AccountPresenter{

    private AccountView accountView;
    private AccountInteractor accountInteractor;

    public AccountPresenterImpl(AccountView accountView) {
        this.accountView = accountView;
        accountInteractor = new AccountInteractorImpl(this);
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        // Synchronous read; there are no callbacks or progress steps on this presenter.
        return accountInteractor.getUserEnterpriseFromSession();
    }

    @Override
    public Context getContext() {
        return accountView.getContext();
    }

}
