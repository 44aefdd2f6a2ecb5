/*
 * Callbacks a presenter uses to drive an invoice detail screen: progress, errors, invoice data,
 * network failure, email and cancel results, and a Context.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Invoice;

public interface DetailInvoiceView {
    void showProgress(int resource);

    void hideProgress();

    void showInvoiceErrorMsg(int resError);

    void fillViewWithInvoice(Invoice invoice);

    void onNetworkConnectionError();

    void onSendInvoiceByEmailSuccess();

    void onCancelInvoiceSuccess(int isActive);

    Context getContext();
}
