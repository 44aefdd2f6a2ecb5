/*
 * Callbacks the user-account presenter uses to switch loading, report errors and network failures,
 * and fill the profile screen with a fetched user record.
 */
package com.taltania.zcanitappenterprise.fragment;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface AccountUserView {

    void showProgress(int message);

    void hideProgress();

    void showUserErrorMsg(int messageError);

    void fillViewWithUserEnterprise(UserEnterprise userEnterprise);

    void onNetworkConnectionError();

    Context getContext();

}
