/*
 * Contract for the user account edit screen: update the user or the password, read the session
 * user and context, and receive success, error and network-failure callbacks.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface EditAccountUserPresenter {
    void updateUserEnterprise(UserEnterprise userEnterprise);
    UserEnterprise getUserEnterpriseFromSession();
    void updateUserEnterprisePassword(String oldPass);
    void onUpdatePasswordSuccess(int idMsg);
    void onUpdateUserEnterpriseSuccess(int idMsg);
    void onNetworkConnectionError();
    Context getContext();
    void onError(int idMsg);
}
