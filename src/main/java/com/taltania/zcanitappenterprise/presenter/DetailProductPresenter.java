/*
 * Contract for the product detail screen: load a product by id, or delete it along with its
 * position and enterprise id. Results come back through start, success, error, network and
 * per-operation callbacks.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface DetailProductPresenter {

    void onStart(int msgIdStart);

    void onSuccess(int msgIdSuccess);

    void onError(int msgError);

    void onGetProductByIDSuccess(Product product);

    void onNetworkConnectionError();

    void getProductById(Integer id);

    void deleteProduct(Integer id, int position, Integer enterpriseId);

    void onDeleteProductSuccess(Integer id);

    Context getContext();

    UserEnterprise getUserFromSession();
}
