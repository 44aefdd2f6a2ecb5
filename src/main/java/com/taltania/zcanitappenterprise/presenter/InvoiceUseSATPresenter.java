/*
 * Contract for paged invoice-use lookups by rfc, with an optional filter and position, plus
 * success, error and network-failure callbacks.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.InvoiceUseSAT;

import java.util.List;

public interface InvoiceUseSATPresenter {
        void getInvoiceUsesSAT(String rfc, String like, Integer position, Integer numPage);
        void getInvoiceUsesSAT(String rfc, Integer numPage);
        void onGetInvoiceUsesSATSuccess(List<InvoiceUseSAT> InvoiceUseSATArr);
        void onError(int idMsg);
        void onNetworkConnectionError();
        Context getContext();
}
