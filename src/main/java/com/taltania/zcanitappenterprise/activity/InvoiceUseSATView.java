package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.InvoiceUseSAT;

import java.util.List;

/**
 * Callbacks the invoice use presenter uses to show the CFDI uses, progress and errors.
 */
public interface InvoiceUseSATView {
    void fillViewWithInvoiceUsesSAT(List<InvoiceUseSAT> invoiceUsesSAT);
    void hideProgress();
    void showErrorMsg(int msgResId);
    void onNetworkConnectionError();
    Context getContext();
}
