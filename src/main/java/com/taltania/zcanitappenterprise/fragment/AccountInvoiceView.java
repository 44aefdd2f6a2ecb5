/*
 * Callbacks the invoice-account presenter uses to drive its screen: inline and dialog loading
 * states, errors given as string resource ids, network failures and the invoice counts.
 */
package com.taltania.zcanitappenterprise.fragment;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.AccountInvoicesInfo;

public interface AccountInvoiceView {

    void showProgress();

    void hideProgress();

    void showProgressDialog(int message);

    void hideProgressDialog();

    void showErrorMsg(int messageError);

    void fillViewWithAccountInvoicesInfo(AccountInvoicesInfo accountInvoicesInfo);

    void onNetworkConnectionError();

    Context getContext();

}
