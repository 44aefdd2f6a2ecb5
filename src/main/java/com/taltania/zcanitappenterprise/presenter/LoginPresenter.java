/*
 * Contract for the login screen: log in with credentials or a stored session, request a
 * password-change email, and receive the matching success, error and network-failure callbacks.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

public interface LoginPresenter {
    void doLogin(String email, String password);
    void doLoginWithStoredSession();
    void doLoginWithStoredSessionSuccess();
    void onStart(int idMsg);
    void onLoginSuccess();
    void onError(int idMsg);
    void sendChangeUserPasswordEmail(String email);
    void onSendChangeUserPasswordEmailSuccess(int idMsg);
    void onNetworkConnectionError();
    Context getContext();
}
