/*
 * Contract that ProductSATActivity implements and hands to ProductSATPresenterImpl: result
 * delivery, progress, messages, network failure and a Context.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.ProductSAT;

public interface ProductSATView {
    void fillViewWithProductsSAT(ProductSAT[] productSATS);
    void showProgress();
    void hideProgress();
    void showErrorMsg(int msg);
    void showSuccessMsg(int msgSuccess);
    void onNetworkConnectionError();
    Context getContext();
}
