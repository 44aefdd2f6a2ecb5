/*
 * Contract for the user account screen: one fetch by id, its start, success and failure callbacks,
 * plus the session user and a Context.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface AccountUserPresenter {
    void getUserEnterprise(Integer userEnterpriseId);
    void onStart(int message);
    void onGetUserEnterpriseSuccess(UserEnterprise userEnterprise);
    void onNetworkConnectionError();
    void onError(int errorCode);
    UserEnterprise getUserEnterpriseFromSession();
    Context getContext();
}
