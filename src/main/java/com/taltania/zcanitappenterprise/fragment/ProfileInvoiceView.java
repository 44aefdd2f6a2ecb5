/*
 * Declares the callbacks through which a presenter drives the profile invoice screen;
 * ProfileInvoiceFragment implements them.
 */
package com.taltania.zcanitappenterprise.fragment;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Profile;

public interface ProfileInvoiceView {

    void showProgress();
    void hideProgress();
    void showErrorMsg(int message);
    void showSuccessMsg(int message);
    /**
     * The fragment appends this page while a load-more is pending, otherwise replaces the list.
     */
    void fillViewWithProfiles(Profile[] profilesDto);
    void onNetworkConnectionError();
    Context getContext();
}
