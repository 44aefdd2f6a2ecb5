package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.ProductChooserView;
import com.taltania.zcanitappenterprise.interactor.ProductChooserInteractor;
import com.taltania.zcanitappenterprise.interactor.ProductChooserInteractorImpl;
import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

/**
 * Presenter for picking a product. It loads an enterprise's products through its interactor and
 * reports the chosen one to ProductChooserView.
 */
public class ProductChooserPresenterImpl implements ProductChooserPresenter{
    private ProductChooserView productChooserView;
    private ProductChooserInteractor productChooserInteractor;

    public ProductChooserPresenterImpl(ProductChooserView productChooserView) {
        this.productChooserView = productChooserView;
        // The interactor receives this presenter for its callbacks. The view field is set before
        // it.
        productChooserInteractor = new ProductChooserInteractorImpl(this);
    }

    /**
     * Método que llama a la clase ProductChooserInteractor para obtener todos los productos.
     * @param enterpiseId Id de la empresa cuyos productos se quieren consultar.
     * @param offset Valor desde el cual se consultarán los datos.
     * @param limit Número de datos a obtener desde el valor offset.
     * @param search Palabra de la cual se realizará la búsqueda de productos del usuario que coincida.
     */
    @Override
    public void getAllProductsByEnterpriseId(Integer enterpiseId, String search, Integer offset, Integer limit) {
        // Arguments are passed on unchanged, so this presenter applies no paging bounds.
        productChooserInteractor.getAllProductsByEnterpriseId(enterpiseId, search, offset, limit);
    }

    @Override
    public void getAllProductsByEnterpriseIdRefresh(Integer enterpriseId, String search, Integer limit) {
        // Offset 0 reloads from the first record. For example, a refresh with limit 20 and search
        // "abc" asks for the first 20 matches of "abc".
        productChooserInteractor.getAllProductsByEnterpriseId(enterpriseId, search, 0, limit);
    }
    /**
     * Método que llama desde el interactor cuando se detecta algún error.
     * @param msg Id del mensaje a desplegar en la pantalla.
     */
    @Override
    public void onError(int msg) {
        productChooserView.hideProgress();
        productChooserView.showErrorMsg(msg);
    }
    /**
     * Método que desde el interactor cuando obtuvo una lista de productos.
     * @param list Lista de productos.
     */
    @Override
    public void onGetProductsByUserIdSuccess(Product[] list) {
        // Products are shown before progress is hidden.
        productChooserView.fillViewWithProducts(list);
        productChooserView.hideProgress();
    }
    /**
     * Método que llama desde el interactor cuando se detecta un error de conexión.
     */
    @Override
    public void onNetworkConnectionError() {
        productChooserView.hideProgress();
        productChooserView.onNetworkConnectionError();
    }
    /**
     * Método que notifica a la vista el producto seleccionado.
     * @param product Objeto de tipo Product seleccionado desde el RecyclerView de la vista.
     */
    @Override
    public void onProductItemClick(Product product) {
        // Handled by the view alone; nothing is sent to the interactor.
        productChooserView.onProductItemClick(product);
    }

    @Override
    public Context getContext() {
        return productChooserView.getContext();
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        // The session user is read through the interactor, not the view.
        return productChooserInteractor.getUserEnterpriseFromSession();
    }
}
