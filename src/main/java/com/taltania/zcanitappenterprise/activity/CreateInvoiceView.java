package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

/**
 * Callbacks the create invoice presenter uses to show progress, the signing outcome and network
 * errors.
 */
public interface CreateInvoiceView {
    void showProgress(int msgResId);
    void hideProgress();
    void showSuccessMsg(int msgResId);
    void showErrorMsg(int msgResId);
    void onNetworkConnectionError();
    Context getContext();
}
