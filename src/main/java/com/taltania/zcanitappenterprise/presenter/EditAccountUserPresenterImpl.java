/*
 * Relays the user account edit screen's requests to an interactor it creates with itself as the
 * callback target. The session user is read synchronously through that interactor. The callbacks
 * map outcomes to view actions. Profile update success, error and network failure hide progress
 * and then show a message. Password success closes the change-password dialog without touching
 * progress.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.EditAccountUserView;
import com.taltania.zcanitappenterprise.interactor.EditAccountUserInteractor;
import com.taltania.zcanitappenterprise.interactor.EditAccountUserInteractorImpl;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class EditAccountUserPresenterImpl implements  EditAccountUserPresenter {
    private EditAccountUserView editAccountUserView;
    private EditAccountUserInteractor editAccountUserInteractor;

    public EditAccountUserPresenterImpl(EditAccountUserView editAccountUserView){
        this.editAccountUserView = editAccountUserView;
        this.editAccountUserInteractor = new EditAccountUserInteractorImpl(this);
    }

    @Override
    public void updateUserEnterprise(UserEnterprise userEnterprise) {
        editAccountUserInteractor.updateUserEnterprise(userEnterprise);
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        // Returns the interactor's value directly; no callback is involved.
        return editAccountUserInteractor.getUserEnterpriseFromSession();
    }

    @Override
    public void updateUserEnterprisePassword(String newPass) {
        editAccountUserInteractor.updateUserEnterprisePassword(newPass);
    }

    @Override
    public void onUpdatePasswordSuccess(int idMsg) {
        // The dialog is closed first so the success notice shows on the main screen; progress is
        // left as it is.
        editAccountUserView.closeChangePasswordDialog();
        editAccountUserView.onUpdatePasswordSuccess(idMsg);
    }

    @Override
    public void onUpdateUserEnterpriseSuccess(int idMsg) {
        // Progress is hidden before the message, matching the error and network paths.
        editAccountUserView.hideProgress();
        editAccountUserView.showSuccessMsg(idMsg);
    }

    @Override
    public void onNetworkConnectionError() {
        editAccountUserView.hideProgress();
        editAccountUserView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return editAccountUserView.getContext();
    }

    @Override
    public void onError(int idMsg) {
        editAccountUserView.hideProgress();
        editAccountUserView.showErrorMsg(idMsg);
    }

}
