package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.PaymentWaySAT;

import java.util.List;

public interface PaymentWaySATPresenter {
    /**
     * Paged query. The limit-only overload searches with "" starting at offset 0.
     */
    void getPaymentWaysSAT(String search, Integer offset, Integer limit);
    void getPaymentWaysSAT(Integer limit);
    void onGetPaymentWaysSATSuccess(List<PaymentWaySAT> list);
    /**
     * Método que se ejecuta cuando se detecta un error.
     * @param msg id de un Resource String.
     */
    void onError(int msg);
    void onNetworkConnectionError();
    Context getContext();
}
