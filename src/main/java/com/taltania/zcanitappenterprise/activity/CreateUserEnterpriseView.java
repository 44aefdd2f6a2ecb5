/*
 * Callbacks through which the presenter reports progress, success, errors and network failure to
 * the screen.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

public interface CreateUserEnterpriseView {

    Context getContext();
    void showErrorMsg(int msg);
    void showProgress(int msg);
    void hideProgress();
    void showSuccessMsg(int msg);
    void onNetworkConnectionError();
}
