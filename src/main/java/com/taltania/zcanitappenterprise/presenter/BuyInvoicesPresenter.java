/*
 * Contract for buying invoice packs: price setup, the purchase chain and their callbacks, where
 * prices map a quantity to its price.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import java.util.Map;

public interface BuyInvoicesPresenter {
    void buyInvoices();
    void getInvoicePricesSetUp();
    void onGetInvoicePricesSetUpSuccess(Map<Integer, Double> result);
    void onGetInvoicePricesSetUpError();
    void onGetInvoicePricesSuccess(Map<Integer, Double> result);
    void onCreateTokenSuccess(String token);
    void onBuyInvoicesSuccess(int successCode, String uri);
    void onNetworkConnectionError();
    void onError(int errorCode);
    Context getContext();
}
