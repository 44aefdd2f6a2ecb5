/*
 * Contract for account sign-up: a create request followed by start, success, error and network
 * error callbacks.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface CreateAccountPresenter {
    void createUserEnterprise(UserEnterprise userEnterprise);
    void onStart(int message);
    void onCreateUserSuccess(int errorCode);
    void onError(int errorCode);
    void onNetworkConnectionError();
    Context getContext();
}
