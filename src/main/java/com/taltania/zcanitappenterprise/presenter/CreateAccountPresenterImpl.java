/*
 * Sends a new enterprise user from the sign-up view to the interactor and maps the interactor's
 * callbacks onto that view. The interactor is built with this presenter as its callback target.
 * Progress appears on onStart, and each of the three ending callbacks hides it before showing its
 * message.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.CreateAccountView;
import com.taltania.zcanitappenterprise.interactor.CreateAccountInteractor;
import com.taltania.zcanitappenterprise.interactor.CreateAccountInteractorImpl;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class CreateAccountPresenterImpl implements CreateAccountPresenter{

    private CreateAccountView createAccountView;
    private CreateAccountInteractor createAccountInteractor;

    public CreateAccountPresenterImpl(CreateAccountView createAccountView) {
        this.createAccountView = createAccountView;
        createAccountInteractor = new CreateAccountInteractorImpl(this);
    }

    @Override
    public void createUserEnterprise(UserEnterprise userEnterprise) {
        // The presenter does not show progress here; the interactor is expected to call onStart.
        createAccountInteractor.createUserEnterprise(userEnterprise);
    }

    @Override
    public void onCreateUserSuccess(int errorCode) {
        createAccountView.hideProgress();
        // Despite its name, the int passed in is shown as the success message.
        createAccountView.showSuccessMsg(errorCode);
    }

    @Override
    public void onStart(int message) {
        createAccountView.showProgress(message);
    }

    @Override
    public void onError(int errorCode) {
        createAccountView.hideProgress();
        createAccountView.showErrorMsg(errorCode);
    }

    @Override
    public void onNetworkConnectionError() {
        createAccountView.hideProgress();
        createAccountView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return createAccountView.getContext();
    }

}
