/*
 * Relays user updates from the edit view to an interactor it creates with itself as the callback
 * target. Outcomes return through the on* methods. onStart shows progress with a message id.
 * Success, error and network failure all hide progress first and then show their message. The
 * session user is read synchronously from the interactor.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.EditUserEnterpriseView;
import com.taltania.zcanitappenterprise.interactor.EditUserEnterpriseInteractor;
import com.taltania.zcanitappenterprise.interactor.EditUserEnterpriseInteractorImpl;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class EditUserEnterprisePresenterImpl implements  EditUserEnterprisePresenter {
    private EditUserEnterpriseView editUserEnterpriseView;
    private EditUserEnterpriseInteractor editUserEnterpriseInteractor;

    public EditUserEnterprisePresenterImpl(EditUserEnterpriseView editUserEnterpriseView){
        this.editUserEnterpriseView = editUserEnterpriseView;
        this.editUserEnterpriseInteractor = new EditUserEnterpriseInteractorImpl(this);
    }

    @Override
    public void updateUserEnterprise(UserEnterprise userEnterprise) {
        // The outcome arrives later through onSuccess, onError or onNetworkConnectionError.
        editUserEnterpriseInteractor.updateUserEnterprise(userEnterprise);
    }

    @Override
    public void onStart(int idMsg) {
        editUserEnterpriseView.showProgress(idMsg);
    }

    @Override
    public void onSuccess(int idMsg) {
        editUserEnterpriseView.hideProgress();
        editUserEnterpriseView.showSuccessMsg(idMsg);
    }

    @Override
    public void onError(int idMsg) {
        editUserEnterpriseView.hideProgress();
        editUserEnterpriseView.showErrorMsg(idMsg);
    }

    @Override
    public void onNetworkConnectionError() {
        editUserEnterpriseView.hideProgress();
        editUserEnterpriseView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return editUserEnterpriseView.getContext();
    }

    @Override
    public UserEnterprise getUserFromSession() {
        return editUserEnterpriseInteractor.getUserEnterpriseFromSession();
    }

}
