/*
 * Contract for the sale detail screen: load an invoice's line items by invoice id, in a normal or
 * refresh form, and receive the list or an error.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.InvoiceDetail;

import java.util.List;

public interface DetailSalePresenter {

    Context getContext();

    void onError(int msgError);

    void onNetworkConnectionError();

    void getProductsByInvoiceId(Integer invoiceId);

    void getProductsByInvoiceIdRefresh(Integer invoiceId);

    void onGetProductsByInvoiceIdSuccess(List<InvoiceDetail> invoiceDetails);
}
