package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

/**
 * Callbacks the create-product presenter uses to show progress, messages and the new product id.
 */
public interface CreateProductView {

    void showProgress(int msgResId);

    void hideProgress();

    void showSuccessMsg(int msgResId);

    void showErrorMsg(int msgResId);

    void onCreateProductResult(Integer productId);

    void onNetworkConnectionError();

    Context getContext();

}
