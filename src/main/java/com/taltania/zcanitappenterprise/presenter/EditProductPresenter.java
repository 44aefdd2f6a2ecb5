/*
 * Contract for the product edit screen: update a product, read the session user and context, and
 * receive start, success, error and network-failure callbacks.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface EditProductPresenter {
    void updateProduct(Product product);
    void onStart(int idMsg);
    void onSuccess(int idMsg);
    void onError(int idMsg);
    void onNetworkConnectionError();
    Context getContext();
    public UserEnterprise getUserFromSession();
}
