/*
 * Callbacks through which DetailUserEnterprisePresenterImpl, constructed with the activity, drives
 * the detail screen: progress, messages, the loaded record, a finished delete, network failure and
 * a context.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface DetailUserEnterpriseView {

    void showProgress(int resource);
    void hideProgress();
    void showErrorMsg(int message);
    void showSuccessMsg(int message);
    void fillViewWithUserEnterprise(UserEnterprise userEnterprise);
    void onDeleteUserEnterpriseSuccess(Integer userEnterpriseId);
    void onNetworkConnectionError();
    Context getContext();
}
