package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.fragment.ProductView;
import com.taltania.zcanitappenterprise.interactor.ProductInteractor;
import com.taltania.zcanitappenterprise.interactor.ProductInteractorImpl;
import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

/**
 * Presenter for the product list fragment. It handles loading, deleting and opening products and
 * relays the results to ProductView.
 */
public class ProductPresenterImpl implements ProductPresenter{
    private ProductView productView;
    private ProductInteractor productInteractor;

    public ProductPresenterImpl(ProductView productView) {
        this.productView = productView;
        // The interactor receives this presenter for its callbacks. The view is set first.
        productInteractor = new ProductInteractorImpl(this);
    }

    /**
     * Método que llama a la clase ProductInteractor para obtener todos los productos.
     *
     * @param enterpiseId Id de la empresa cuyos productos se quieren consultar.
     * @param offset  Valor desde el cual se consultarán los datos.
     * @param limit   Número de datos a obtener desde el valor offset.
     * @param search  Palabra de la cual se realizará la búsqueda de productos del usuario que coincida.
     */
    @Override
    public void getAllProductsByEnterpriseId(Integer enterpiseId, String search, Integer offset, Integer limit) {
        productInteractor.getAllProductsByEnterpriseId(enterpiseId, search, offset, limit);
    }

    @Override
    public void getAllProductsByEnterpriseIdRefresh(Integer enterpriseId, String search, Integer limit) {
        // Offset 0 restarts paging. For example, a refresh with limit 15 asks for the first 15
        // matches.
        productInteractor.getAllProductsByEnterpriseId(enterpriseId, search, 0, limit);
    }

    /**
     * Método que llama a la clase ProductInteractor para eliminar el producto.
     *
     * @param productId    Id del producto al que se quiere eliminar.
     * @param index        Posición del producto en el RecyclerView de la vista.
     * @param enterpriseId Id de la empresa a la que pertenece el producto.
     */
    @Override
    public void deleteProduct(Integer productId, int index, Integer enterpriseId) {
        // Arguments reach the interactor in the same order they arrive here.
        productInteractor.deleteProduct(productId, index, enterpriseId);
    }

    /**
     * Método que es llamado desde el interactor cuando se detecta algún error.
     * @param msg Id del mensaje a desplegar en la pantalla.
     */
    @Override
    public void onError(int msg) {
        productView.hideProgress();
        productView.hideProgressDialog();
        productView.showErrorMsg(msg);
    }

    @Override
    public void onGetProductsByEnterpriseIdSuccess(Product[] products) {
        productView.fillViewWithProducts(products);
        // Products are shown before the indicator is hidden.
        productView.hideProgress();
    }

    /**
     * Método que es llamado desde el interactor cuando se elimina un producto exitosamente.
     *
     * @param successMsgResource id del recurso string dentro de R.values.strings
     */
    @Override
    public void onDeleteProductSuccess(Integer successMsgResource) {
        // The value is forwarded to the view as a string resource id before the dialog is closed.
        productView.onDeleteProductSuccess(successMsgResource);
        // This closes the dialog opened by showProgressDialog, not the list indicator that
        // hideProgress controls.
        productView.hideProgressDialog();
    }

    /**
     * Método que se llama cuando se hace una pulsación larga sobre un elemento del RecyclerView.
     * @param idProduct Id del producto.
     * @param position Posición del producto dentro del ArrayList mostrado en el RecyclerView.
     */
    @Override
    public void onDeleteProductLongClicked(int idProduct, int position) {
        // This only forwards to the view. No deletion starts until deleteProduct is called.
        productView.onDeleteProductLongClick( idProduct, position);
    }

    /**
     * Método que despliega la información detallada de un producto.
     * @param product Objeto de tipo Product seleccionado desde el RecyclerView de la vista.
     */
    @Override
    public void onDetailProductClick(Product product) {
        productView.onDetailProductClick(product);
    }

    @Override
    public void onNetworkConnectionError() {
        productView.hideProgress();
        productView.onNetworkConnectionError();
    }

    @Override
    public void showProgressDialog(int msg) {
        productView.showProgressDialog(msg);
    }

    @Override
    public Context getContext() {
        return productView.getContext();
    }

    @Override
    public UserEnterprise getUserFromSession() {
        // The session user is read through the interactor, not the view.
        return productInteractor.getUserEnterpriseFromSession();
    }

}
