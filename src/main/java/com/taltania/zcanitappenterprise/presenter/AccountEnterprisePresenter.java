/*
 * Contract between the enterprise account screen and its interactor: requests go toward the
 * interactor, and the on-prefixed callbacks return progress, errors and the loaded enterprise
 * user.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface AccountEnterprisePresenter {
    Context getContext();
    void getUserEnterpriseById(Integer userId);
    void getUserEnterpriseAdminByEnterpriseId(Integer enterpriseId);
    void onStart(int message);
    void onError(int errorCode);
    void onGetUserEnterpriseByIdSuccess(UserEnterprise userEnterprise);
    void onNetworkConnectionError();
    UserEnterprise getUserEnterpriseFromSession();

}
