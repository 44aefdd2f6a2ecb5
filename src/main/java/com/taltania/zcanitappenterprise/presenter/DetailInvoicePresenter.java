/*
 * Contract for the invoice detail screen: load an invoice by id, email it, or cancel it, each with
 * its own success callback. It also has shared start, error and network callbacks and session
 * access.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Invoice;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface DetailInvoicePresenter {

    void onStart(int msgIdStart);

    void onGetInvoiceByIdSuccess(Invoice invoice);

    void onNetworkConnectionError();

    void sendInvoiceByEmail(Integer id, String emailTo);

    void onSendInvoiceByEmailSuccess();

    void onCancelInvoiceSuccess(int messageId);

    void onError(int messageId);

    void cancelInvoice(Integer invoiceId);

    Context getContext();

    void getInvoiceById(Integer invoiceId);

    UserEnterprise getUserEnterpriseFromSession();
}
