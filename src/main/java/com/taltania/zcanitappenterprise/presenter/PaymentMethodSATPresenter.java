package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.PaymentMethodSAT;

import java.util.List;

public interface PaymentMethodSATPresenter {
    /**
     * Paged query. The limit-only overload searches with "" from offset 0.
     */
    void getPaymentMethodsSAT(String search, Integer offset, Integer limit);
    void getPaymentMethodsSAT(Integer limit);
    /**
     * Callback that delivers the catalogue page requested through getPaymentMethodsSAT.
     */
    void onGetPaymentMethodsSATSuccess(List<PaymentMethodSAT> list);
    /**
     * Método que se ejecuta cuando se detecta un error.
     * @param msg id de un Resource String.
     */
    void onError(int msg);
    void onNetworkConnectionError();
    Context getContext();
}
