/*
 * Contract for invoice creation: submit an invoice under an enterprise id, read the session user,
 * and receive the start, success, error and network error callbacks.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Invoice;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface CreateInvoicePresenter {

    void createInvoice(Invoice invoice, Integer enterpriseId);
    UserEnterprise getUserEnterpriseFromSession();

    void onStart(int message);
    void onSuccess(int responseCode);
    void onError(int errorCode);
    void onNetworkConnectionError();
    Context getContext();
}
