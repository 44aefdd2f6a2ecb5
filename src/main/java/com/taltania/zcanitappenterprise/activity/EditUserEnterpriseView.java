/*
 * Callbacks the edit presenter uses to drive the screen: progress, error and success messages by
 * string resource id, network errors, context and form refill.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface EditUserEnterpriseView {
    void showProgress(int messageId);
    void showErrorMsg(int messageId);
    void showSuccessMsg(int messageId);
    void hideProgress();
    Context getContext();
    void onNetworkConnectionError();
    void fillViewWithUserEnterprise(UserEnterprise userEnterprise);
}
