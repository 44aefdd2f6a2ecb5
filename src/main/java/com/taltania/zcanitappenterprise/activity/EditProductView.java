/*
 * Contract for a product editing screen: fill the form from a Product, show progress, errors,
 * success and network failures, and supply a Context.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Product;

public interface EditProductView {

    void fillViewWithProduct(Product product);

    Context getContext();

    void showErrorMsg(int errorId);

    void showProgress(int progressMessage);

    void hideProgress();

    void showSuccessMsg(int messageToast);

    void onNetworkConnectionError();

}
