/*
 * Contract for creating an enterprise user: one request method, start, success, error and network
 * callbacks keyed by message ids, plus context and session-user access.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface CreateUserEnterprisePresenter {

    void onStart(int msgIdStart);

    void onSuccess(int msgIdSuccess);

    void onError(int msgError);

    void onNetworkConnectionError();

    void createUserEnterprise(UserEnterprise userEnterprise);

    Context getContext();

    UserEnterprise getUserFromSession();
}
