/*
 * Callbacks ProductFragment implements so the presenter can drive the product screen: progress,
 * dialogs, results, delete and detail events, network errors, and a Context.
 */
package com.taltania.zcanitappenterprise.fragment;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Product;

public interface ProductView {

    void showProgress();

    void hideProgress();

    void showProgressDialog(int messageId);

    void hideProgressDialog();

    void showErrorMsg(int messageId);

    void fillViewWithProducts(Product[] products);

    void onDeleteProductLongClick(int productId, int productType);

    void onDeleteProductSuccess(Integer productId);

    void onDetailProductClick(Product product);

    void onNetworkConnectionError();

    Context getContext();
}
