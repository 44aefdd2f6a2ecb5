package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.ProductSATView;
import com.taltania.zcanitappenterprise.interactor.ProductSATInteractor;
import com.taltania.zcanitappenterprise.interactor.ProductSATInteractorImpl;
import com.taltania.zcanitappenterprise.model.ProductSAT;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

/**
 * Relays SAT product catalogue queries to its interactor and the resulting arrays to
 * ProductSATView.
 */
public class ProductSATPresenterImpl implements ProductSATPresenter {
    private ProductSATView productSATView;
    private ProductSATInteractor productSATInteractor;

    public ProductSATPresenterImpl(ProductSATView productSATView) {
        this.productSATView = productSATView;
        // The interactor receives this presenter for its callbacks. The view is assigned first.
        productSATInteractor = new ProductSATInteractorImpl(this);
    }

    /**
     * Método que llama a la clase interactor para hacer una consulta con el search nulo.
     *
     * @param limit Número de registros a obtener
     */
    @Override
    public void getProductsSAT(Integer limit) {
        // This calls the interactor directly with a null search, not the "" used by the payment
        // catalogue presenters. For example, getProductsSAT(25) sends (null, 0, 25).
        productSATInteractor.getProductsSAT(null,0,limit);
    }

    /**
     * Método que llama a la clase interactor para hacer una consulta paginada de productos SAT.
     *
     * @param search Parámetro de búsqueda de los productos de SAT.
     * @param offset Indica el inicio o posición de la consulta.
     * @param limit  Número de registros a obtener
     */
    @Override
    public void getProductsSAT(String search, Integer offset, Integer limit) {
        productSATInteractor.getProductsSAT(search,offset,limit);
    }

    /**
     * Método que despliega la información de los productos SAT.
     *
     * @param products Arreglo de productos de SAT.
     */
    @Override
    public void onGetProductsSATSuccess(ProductSAT[] products) {
        // Products reach the view before progress is hidden.
        productSATView.fillViewWithProductsSAT(products);
        productSATView.hideProgress();
    }

    /**
     * Método que llama desde el Interactor para mostrar un mensaje de error.
     * @param msg id de un Recurso de String.
     */
    @Override
    public void onError(int msg) {
        // Both failure paths hide progress before reporting.
        productSATView.hideProgress();
        productSATView.showErrorMsg(msg);
    }

    /**
     * Método que llama desde el Interactor para mostrar un mensaje de error de
     * conexión y/o red.
     */
    @Override
    public void onNetworkConnectionError() {
        productSATView.hideProgress();
        productSATView.onNetworkConnectionError();
    }

    /**
     * Método que devuelve el contexto de la vista.
     *
     * @return Contexto de la vista.
     */
    @Override
    public Context getContext() {
        return productSATView.getContext();
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        // The session user is read through the interactor.
        return productSATInteractor.getUserEnterpriseFromSession();
    }
}
