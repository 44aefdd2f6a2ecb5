/*
 * Contract for the invoice list screen: paged queries by enterprise id or by RFC with a text
 * filter, plus emailing and cancelling single invoices. Each action has a success callback, and
 * the error callbacks are shared.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Invoice;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface AllInvoicePresenter {
    void getAllInvoicesByEnterpriseId(Integer userEnterpriseId, String filter, Integer page, Integer limit);
    void getAllInvoicesByRfc(String rfc, String filter, Integer page, Integer limit);
    void onNetworkConnectionError();
    void onNetworkConnectionErrorMessage();
    void onError(int errorCode);
    void onGetInvoiceSuccess(Invoice[] invoices);
    Context getContext();
    UserEnterprise getUserEnterpriseFromSession();
    void showProgressDialog(int message);
    void sendInvoiceByEmail(Integer invoiceId, String email);
    /**
     * The int result code is passed through to the view unchanged.
     */
    void onSendInvoiceByEmailSuccess(int resultCode);

    void cancelInvoice(Integer invoiceId);
    /**
     * The position comes back from the interactor alongside the result, since cancelInvoice itself
     * receives only the invoice id.
     */
    void onCancelInvoiceSuccess(int position, int result);
}
