/*
 * Callbacks for the all-invoices screen: loading states, errors, network failures with and without
 * a separate message, filling the invoice array, and confirmation after cancelling an invoice
 * (with its list position) or emailing it.
 */
package com.taltania.zcanitappenterprise.fragment;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Invoice;

public interface AllInvoiceView {

    void showProgress();

    void hideProgress();

    void showProgressDialog(int message);

    void hideProgressDialog();

    void showErrorMsg(int messageError);

    void fillViewWithInvoices(Invoice[] invoices);

    void onNetworkConnectionError();

    void onNetworkConnectionErrorMessage();

    Context getContext();

    void onCancelInvoiceSuccess(int invoiceId, int position);

    void onSendInvoiceByEmailSuccess(int invoiceId);

}
