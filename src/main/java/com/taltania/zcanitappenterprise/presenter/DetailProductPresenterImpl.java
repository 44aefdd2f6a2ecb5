/*
 * Serves the product detail screen. getProductById and deleteProduct go to an interactor made
 * here, which is given this presenter and can answer through the on* methods. Load callbacks hide
 * the progress opened by onStart, then fill the view or show the error. Deletion success only
 * passes the id on.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.DetailProductView;
import com.taltania.zcanitappenterprise.interactor.DetailProductInteractor;
import com.taltania.zcanitappenterprise.interactor.DetailProductInteractorImpl;
import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class DetailProductPresenterImpl implements DetailProductPresenter {

    private DetailProductView detailProductView;
    private DetailProductInteractor detailProductInteractor;

    public DetailProductPresenterImpl(DetailProductView detailProductView) {

        this.detailProductView = detailProductView;
        this.detailProductInteractor = new DetailProductInteractorImpl(this);
    }

    @Override
    public void getProductById(Integer id) {
        detailProductInteractor.getProductById(id);
    }

    @Override
    public void onStart(int msgIdStart) {

        detailProductView.showProgress(msgIdStart);
    }

    @Override
    public void onSuccess(int msgIdSuccess) {

        // Ends progress without showing the success message id.
        detailProductView.hideProgress();
    }

    @Override
    public void onError(int msgError) {

        detailProductView.hideProgress();
        detailProductView.showErrorMsg(msgError);
    }

    @Override
    public void onGetProductByIDSuccess(Product product) {

        // Progress closes before the product fields are filled.
        detailProductView.hideProgress();
        detailProductView.fillViewWithProduct(product);
    }

    @Override
    public void deleteProduct(Integer id, int position, Integer enterpriseId) {
        // Position and enterprise id pass through unchanged with the product id; only the id comes
        // back in onDeleteProductSuccess.
        detailProductInteractor.deleteProduct(id, position, enterpriseId);
    }

    @Override
    public void onDeleteProductSuccess(Integer id) {
        detailProductView.onDeleteProductSuccess(id);
    }

    @Override
    public void onNetworkConnectionError() {
        detailProductView.hideProgress();
        // Closes progress and lets the view report the lost connection without a message id.
        detailProductView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return detailProductView.getContext();
    }

    @Override
    public UserEnterprise getUserFromSession() {
        return detailProductInteractor.getUserEnterpriseFromSession();
    }
}
