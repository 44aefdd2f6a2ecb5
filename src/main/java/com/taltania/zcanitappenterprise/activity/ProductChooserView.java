/*
 * Callbacks for the product chooser screen: showing progress, loaded products, error messages,
 * network failures and item clicks, plus a Context.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Product;

public interface ProductChooserView {

    void showProgress();

    void hideProgress();

    void showErrorMsg(int errorMsg);

    void fillViewWithProducts(Product[] products);

    void onNetworkConnectionError();

    void onProductItemClick(final Product product);

    Context getContext();
}
