/*
 * Contract for the invoice summary screen: one request for a user's invoice info, callbacks for
 * its result or failure, and access to the session user and a progress dialog.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.AccountInvoicesInfo;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface AccountInvoicePresenter {
    void getAccountInvoicesInfo(Integer userEnterpriseId);
    void onNetworkConnectionError();
    void onError(int errorCode);
    void onGetAccountInvoicesInfoSuccess(AccountInvoicesInfo accountInvoicesInfo);
    Context getContext();
    UserEnterprise getUserEnterpriseFromSession();
    void showProgressDialog(int message);
}
