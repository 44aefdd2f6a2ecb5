/*
 * Callbacks a sale detail presenter uses to show loading, errors, the invoice lines and network
 * failure, plus a Context.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.InvoiceDetail;

import java.util.List;

public interface DetailSaleView {

    void showProgress();

    void hideProgress();

    void showErrorMsg(int message);

    void fillViewWithProducts(List<InvoiceDetail> products);

    void onNetworkConnectionError();

	Context getContext();
}
