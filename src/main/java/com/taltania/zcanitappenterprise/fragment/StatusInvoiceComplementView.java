/*
 * Declares the callbacks a presenter uses to report invoice list loading, progress dialogs,
 * emailing, cancellation and network failures to its screen; StatusInvoiceView has these same
 * methods plus pendingCancelInvoiceSuccess.
 */
package com.taltania.zcanitappenterprise.fragment;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Invoice;

public interface StatusInvoiceComplementView {

    void showProgress();
    void hideProgress();
    void showProgressDialog(int message);
    void hideProgressDialog();
    void showErrorMsg(int message);
    void onSendInvoiceByEmailSuccess(int message);
    void onCancelInvoiceSuccess(int message);
    void fillViewWithInvoice(Invoice[] invoiceDto);
    void onNetworkConnectionError();
    void onNetworkConnectionErrorMessage();
    Context getContext();
}
