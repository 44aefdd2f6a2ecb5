/*
 * Methods that PaymentWaySATActivity implements and passes, as itself, to
 * PaymentWaySATPresenterImpl: result delivery, progress, error, success and network-loss reports,
 * and a Context.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.PaymentWaySAT;

import java.util.List;

public interface PaymentWaySATView {
    void fillViewWithPaymentWaysSAT(List<PaymentWaySAT> paymentWaysSAT);
    void showProgress();
    void hideProgress();
    void showErrorMsg(int message);
    void showSuccessMsg(int message);
    void onNetworkConnectionError();
    Context getContext();
}
