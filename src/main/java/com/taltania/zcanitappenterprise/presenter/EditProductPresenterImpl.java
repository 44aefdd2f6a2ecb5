/*
 * Passes product updates from the edit view to an interactor it builds with itself as the callback
 * target. onStart shows progress with a message id. The success, error and network callbacks each
 * hide progress before showing their message. The session user and context are read synchronously
 * through the interactor and the view.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.EditProductView;
import com.taltania.zcanitappenterprise.interactor.EditProductInteractor;
import com.taltania.zcanitappenterprise.interactor.EditProductInteractorImpl;
import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class EditProductPresenterImpl implements EditProductPresenter {
    private EditProductView editProductView;
    private EditProductInteractor editProductInteractor;

    public EditProductPresenterImpl(EditProductView editProductView){
        this.editProductView = editProductView;
        this.editProductInteractor = new EditProductInteractorImpl(this);
    }

    @Override
    public void updateProduct(Product product) {
        // The outcome returns later through onSuccess, onError or onNetworkConnectionError.
        editProductInteractor.updateProduct(product);
    }

    @Override
    public void onStart(int idMsg) {
        editProductView.showProgress(idMsg);
    }

    @Override
    public void onSuccess(int idMsg) {
        editProductView.hideProgress();
        editProductView.showSuccessMsg(idMsg);
    }

    @Override
    public void onError(int idMsg) {
        editProductView.hideProgress();
        editProductView.showErrorMsg(idMsg);
    }

    @Override
    public void onNetworkConnectionError() {
        editProductView.hideProgress();
        editProductView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return editProductView.getContext();
    }

    @Override
    public UserEnterprise getUserFromSession() {
        return editProductInteractor.getUserEnterpriseFromSession();
    }

}
