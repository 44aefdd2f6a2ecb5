/*
 * Contract for the enterprise user detail screen: load or delete one enterprise user by id, with
 * start, error, network, load-result and delete-result callbacks, plus context and the session
 * user.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface DetailUserEnterprisePresenter {

    void onStart(int msgIdStart);

    void onError(int msgError);

    void onNetworkConnectionError();

    void onGetUserEnterpriseByRfcSuccess(UserEnterprise userEnterprise);

    void getUserEnterpriseById(Integer id);

    void deleteUserEnterprise(Integer id);

    void onDeleteUserEnterpriseSuccess(Integer id);

    Context getContext();

    UserEnterprise getUserFromSession();
}
