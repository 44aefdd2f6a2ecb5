package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.ProductSAT;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface ProductSATPresenter {
    void getProductsSAT(String search, Integer offset, Integer limit);
    /**
     * Limit-only overload. The implementation sends a null search from offset 0.
     */
    void getProductsSAT(Integer limit);
    /**
     * Products arrive as an array, unlike the List used by the payment catalogue presenters.
     */
    void onGetProductsSATSuccess(ProductSAT[] products);
    /**
     * Método que se ejecuta cuando se detecta un error.
     * @param msg id de un Resource String.
     */
    void onError(int msg);
    void onNetworkConnectionError();
    Context getContext();
    UserEnterprise getUserEnterpriseFromSession();
}
