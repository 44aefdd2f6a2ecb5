/*
 * Declares listing active or cancelled invoices, either by enterprise id or by Rfc, with a filter
 * and paging. It also declares emailing an invoice, cancelling one, and the callbacks that report
 * each outcome. Cancellation has two success paths, completed and pending, and network failure has
 * a plain variant and a message variant. Context, the session user and a progress-dialog trigger
 * are also exposed.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Invoice;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface StatusInvoicePresenter {

    void onError(int status);
    void getAllCancelledInvoicesByEnterpriseId(Integer enterpriseId, String filter, Integer start, Integer limit);
    void getAllActiveInvoicesByEnterpriseId(Integer enterpriseId, String filter, Integer start, Integer limit);
    void getAllCancelledInvoicesByRfc(String rfc, String filter, Integer start, Integer limit);
    void getAllActiveInvoicesByRfc(String rfc, String filter, Integer start, Integer limit);

    void onGetInvoiceSuccess(Invoice[] invoices);

    void onNetworkConnectionError();

    void onNetworkConnectionErrorMessage();

    void sendInvoiceByEmail(Integer invoiceId, String email);

    void onSendInvoiceByEmailSuccess(int status);

    void cancelInvoice(Integer invoiceId);

    void onCancelInvoiceSuccess(int status);
    void pendingCancelInvoiceSuccess(int status);

    Context getContext();

    UserEnterprise getUserEnterpriseFromSession();

    void showProgressDialog(int status);
}
