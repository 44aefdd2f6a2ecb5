/*
 * Drives the create-product screen by relaying between its view and an interactor built here.
 * createProduct sends the model to that interactor, which is handed this presenter so it can
 * answer through the on* methods. Those methods show or hide progress and pass message ids and the
 * numeric result on to the view. The Android Context comes from the view, and the session user
 * comes from the interactor.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.CreateProductView;
import com.taltania.zcanitappenterprise.interactor.CreateProductInteractor;
import com.taltania.zcanitappenterprise.interactor.CreateProductInteractorImpl;
import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class CreateProductPresenterImpl implements CreateProductPresenter {

    private CreateProductView createProductView;
    private CreateProductInteractor createProductInteractor;

    public CreateProductPresenterImpl(CreateProductView createProductView) {

        this.createProductView = createProductView;
        // The view is stored before the interactor is built. The interactor receives this
        // presenter during construction, so any early callback must already find a view.
        this.createProductInteractor = new CreateProductInteractorImpl(this);
    }

    @Override
    public void createProduct(Product product) {
        this.createProductInteractor.createProduct(product);
    }

    @Override
    public void onStart(int msgIdStart) {
        createProductView.showProgress(msgIdStart);
    }

    @Override
    public void onSuccess(int msgIdSuccess) {

        createProductView.hideProgress();
        createProductView.showSuccessMsg(msgIdSuccess);
    }

    @Override
    public void onError(int msgError) {

        createProductView.hideProgress();
        createProductView.showErrorMsg(msgError);
    }

    @Override
    public void onCreateProductResult(Integer result) {
        // Passes the result straight to the view and leaves progress alone, unlike onSuccess and
        // onError.
        createProductView.onCreateProductResult(result);
    }

    @Override
    public void onNetworkConnectionError() {

        createProductView.hideProgress();
        createProductView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return this.createProductView.getContext();
    }

    @Override
    public UserEnterprise getUserFromSession() {
        // Reads the session user through the interactor rather than through the view.
        return createProductInteractor.getUserEnterpriseFromSession();
    }
}
