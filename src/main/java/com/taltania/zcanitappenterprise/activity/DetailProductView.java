/*
 * Callbacks the product detail presenter uses to drive the screen: progress, messages, the loaded
 * product, deletion, network failure and a Context.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Product;

public interface DetailProductView {
    void showProgress(int messageId);

    void hideProgress();

    void showErrorMsg(int message);

    void showSuccessMsg(int message);

    void fillViewWithProduct(Product product);

    void onDeleteProductSuccess(Integer productId);

    void onNetworkConnectionError();

    Context getContext();

}
