/*
 * Presents the create-enterprise-user screen by relaying between its view and an interactor it
 * owns. createUserEnterprise forwards the model to that interactor, which holds this presenter and
 * can answer through onStart, onSuccess, onError and onNetworkConnectionError. Each ending
 * callback first hides the progress opened by onStart and then shows its message.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.CreateUserEnterpriseView;
import com.taltania.zcanitappenterprise.interactor.CreateUserEnterpriseInteractor;
import com.taltania.zcanitappenterprise.interactor.CreateUserEnterpriseInteractorImpl;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class CreateUserEnterprisePresenterImpl implements CreateUserEnterprisePresenter {

    private CreateUserEnterpriseView createUserEnterpriseView;
    private CreateUserEnterpriseInteractor createUserEnterpriseInteractor;

    public CreateUserEnterprisePresenterImpl(CreateUserEnterpriseView createUserEnterpriseView) {

        this.createUserEnterpriseView = createUserEnterpriseView;
        // Built after the view field is set, because the interactor is given this presenter and
        // may call back into it.
        createUserEnterpriseInteractor = new CreateUserEnterpriseInteractorImpl(this);
    }

    @Override
    public void createUserEnterprise(UserEnterprise userEnterprise) {
        createUserEnterpriseInteractor.createUserEnterprise(userEnterprise);
    }

    @Override
    public void onStart(int msgIdStart) {
        createUserEnterpriseView.showProgress(msgIdStart);
    }

    @Override
    public void onSuccess(int msgIdSuccess) {

        createUserEnterpriseView.hideProgress();
        createUserEnterpriseView.showSuccessMsg(msgIdSuccess);
    }

    @Override
    public void onError(int msgError) {

        createUserEnterpriseView.hideProgress();
        createUserEnterpriseView.showErrorMsg(msgError);
    }

    @Override
    public void onNetworkConnectionError() {

        createUserEnterpriseView.hideProgress();
        // A network failure hides progress and leaves the report to the view, with no message id.
        createUserEnterpriseView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return this.createUserEnterpriseView.getContext();
    }

    @Override
    public UserEnterprise getUserFromSession() {
        // The session user comes from the interactor, not from the view.
        return createUserEnterpriseInteractor.getUserEnterpriseFromSession();
    }
}
