/*
 * Contract for product creation: submit a product, read the session user, and receive progress,
 * success, product id result and error callbacks.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface CreateProductPresenter {
    void createProduct(Product product);
    UserEnterprise getUserFromSession();
    void onStart(int message);
    void onError(int errorCode);
    void onSuccess(int message);
    void onCreateProductResult(Integer productId);
    void onNetworkConnectionError();
    Context getContext();

}
