/*
 * Contract between the buy-invoices screen and its presenter: the presenter drives progress,
 * result and error display through it, and reads the buyer's name, contact and card details, the
 * chosen quantity and the loaded price table.
 */
package com.taltania.zcanitappenterprise.activity;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Interface to define buy invoices view methods
 */
public interface BuyInvoicesView {

    void showProgress(int messageId);

    void hideProgress();

    Context getContext();

    void onBuyInvoicesSuccess(int messageId, String endDate);

    void showSetUpErrorMsg();

    void setUpInvoicePrices(Map<Integer, Double> prices);

    void onNetworkConnectionError();

    void showErrorMsg(int messageId);

    String getName();

    String getLastNameF();

    String getLastNameM();

    String getFullName();

    String getCardNumber();

    String getCvv();

    int getMonth();

    /**
     * Two-digit expiry year.
     */
    int getYear();

    String getPhone();

    String getEmail();

    /**
     * Quantity as text, taken from the price keys.
     */
    String getInvoiceQuantity();

    Boolean getIsInvoiceRequired();

    Activity getActivity();

    Map<Integer, Double> getPrices();
}
