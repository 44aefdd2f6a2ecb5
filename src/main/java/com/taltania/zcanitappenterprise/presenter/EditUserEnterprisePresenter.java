/*
 * Contract for the user edit screen: update a user, read the session user and context, and receive
 * start, success, error and network-failure callbacks.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface EditUserEnterprisePresenter {
    void updateUserEnterprise(UserEnterprise userEnterprise);
    void onStart(int idMsg);
    void onSuccess(int idMsg);
    void onError(int idMsg);
    void onNetworkConnectionError();
    Context getContext();
    UserEnterprise getUserFromSession();
}
