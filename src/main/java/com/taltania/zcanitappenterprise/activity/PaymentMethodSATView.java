/*
 * Methods that PaymentMethodSATActivity implements and passes, as itself, to
 * PaymentMethodSATPresenterImpl: a result list, progress toggles, error, success and network-loss
 * reports, and a Context.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.PaymentMethodSAT;

import java.util.List;

public interface PaymentMethodSATView {
    void fillViewWithPaymentMethodsSAT(List<PaymentMethodSAT> paymentMethodsSAT);
    void showProgress();
    void hideProgress();
    void showErrorMsg(int message);
    void showSuccessMsg(int message);
    void onNetworkConnectionError();
    Context getContext();
}
