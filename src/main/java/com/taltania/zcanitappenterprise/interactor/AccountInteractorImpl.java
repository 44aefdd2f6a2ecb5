/*
 * Gives the account presenter the logged-in enterprise user from session storage, using the
 * presenter's Context for the lookup; it makes no network calls and holds no state beyond the
 * presenter reference.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.AccountPresenter;
import com.taltania.zcanitappenterprise.utils.SessionUtils;

/**
 * Controla los accesos al modelo de datos
 */
public class AccountInteractorImpl implements AccountInteractor {

    private AccountPresenter accountPresenter;

    public AccountInteractorImpl(AccountPresenter accountPresenter) {
        this.accountPresenter = accountPresenter;
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        return SessionUtils.getUserEnterpriseFromSession(accountPresenter.getContext());
    }

}
