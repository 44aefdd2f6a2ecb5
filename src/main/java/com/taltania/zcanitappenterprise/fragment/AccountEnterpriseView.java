package com.taltania.zcanitappenterprise.fragment;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

/**
 * View contract for the enterprise account screen.
 */
public interface AccountEnterpriseView {

    /**
     * Show progress bar, while updating info from web service.
     *
     */
    void showProgress(int message);

    /**
     * Hide progress bar.
     */
    void hideProgress();

    /**
     * Show Warning Message.
     *
     * @param message the message to showed.
     */
    void showErrorMsg(int message);

    /**
     * Show Success Message.
     *
     * @param message the message to showed.
     */
    void showSuccessMsg(int message);

    /**
     * Fill all view with enterprise model.
     *
     * @param userEnterprise account enterprise model.
     */
    void fillViewWithEnterprise(UserEnterprise userEnterprise);

    /**
     * Error en la conexión al Web Service.
     */
    void onNetworkConnectionError();

    /**
     * The presenter gets its context here. The fragment returns its host activity, which is null
     * while detached, so callers must handle null.
     */
    Context getContext();
}
