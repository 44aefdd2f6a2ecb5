/*
 * Synchronous bridge from MainPresenter to SessionUtils that reads the stored user and clears the
 * session, both with the presenter's Context.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.MainPresenter;
import com.taltania.zcanitappenterprise.utils.SessionUtils;

public class MainInteractorImpl implements MainInteractor {

    private MainPresenter mainPresenter;

    public MainInteractorImpl(MainPresenter mainPresenter) {
        this.mainPresenter = mainPresenter;
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        return SessionUtils.getUserEnterpriseFromSession(this.mainPresenter.getContext());
    }

    @Override
    public void closeSession() {
        // Passes null as the user, then notifies the presenter right away on the same thread, with
        // no failure path.
        SessionUtils.updateUserEnterpriseSession(this.mainPresenter.getContext(), null);
        this.mainPresenter.onCloseSessionSuccess();
    }
}
