/*
 * Contract for choosing a product from the enterprise's paginated, searchable catalog and passing
 * the chosen product back to the screen.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface ProductChooserPresenter {
    void getAllProductsByEnterpriseId(Integer enterpriseId, String search, Integer offset, Integer limit);
    /**
     * Runs the same query as the paged variant with offset fixed at 0, so it reloads from the
     * first page.
     */
    void getAllProductsByEnterpriseIdRefresh(Integer enterpriseId, String search, Integer limit);
    void onError(int msg);
    void onGetProductsByUserIdSuccess(Product[] products);
    void onNetworkConnectionError();
    void onProductItemClick(Product product);
    Context getContext();
    UserEnterprise getUserEnterpriseFromSession();
}
