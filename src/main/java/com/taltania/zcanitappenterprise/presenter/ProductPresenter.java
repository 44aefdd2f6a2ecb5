/*
 * Contract for listing, refreshing and deleting enterprise products, with callbacks that update
 * the list, the progress indicator and the progress dialog.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface ProductPresenter {
    void getAllProductsByEnterpriseId(Integer enterpriseId, String search, Integer offset, Integer limit);
    /**
     * Reloads from the start, since the implementation forwards offset 0 to the interactor.
     */
    void getAllProductsByEnterpriseIdRefresh(Integer enterpriseId, String search, Integer limit);
    void deleteProduct(Integer enterpriseId, int index, Integer productId);
    /**
     * The implementation hides both the progress indicator and the progress dialog before showing
     * the message.
     */
    void onError(int msg);
    void onGetProductsByEnterpriseIdSuccess(Product[] products);
    void onDeleteProductSuccess(Integer productId);
    void onDeleteProductLongClicked(int position, int index);
    void onDetailProductClick(Product product);
    void onNetworkConnectionError();
    void showProgressDialog(int msg);
    Context getContext();
    UserEnterprise getUserFromSession();
}
