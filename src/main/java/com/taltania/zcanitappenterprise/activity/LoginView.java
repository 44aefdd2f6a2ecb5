package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

/**
 * Vista del inicio de sesión. onLoginSuccess sigue a un inicio con usuario y contraseña y
 * onLoginStoredSuccess a uno con la sesión guardada.
 */
public interface LoginView {

    void showProgress(int msg);

    void hideProgress();

    void showErrorMsg(int msg);

    void onLoginSuccess();

    void onLoginStoredSuccess();

    void onSendChangeUserPasswordEmailSuccess(int msg);

    void onNetworkConnectionError();

    Context getContext();
}
