/*
 * Drives the customer detail screen. It asks its interactor to load one customer by id or to
 * delete one, and shows the outcome on the view. Progress opened by onStart is closed by
 * onSuccess, onError, onNetworkConnectionError and the load callback. The delete callback only
 * passes the id on.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.DetailCustomerView;
import com.taltania.zcanitappenterprise.interactor.DetailCustomerInteractor;
import com.taltania.zcanitappenterprise.interactor.DetailCustomerInteractorImpl;
import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class DetailCustomerPresenterImpl implements DetailCustomerPresenter {

    private DetailCustomerView detailCustomerProfileView;
    private DetailCustomerInteractor detailCustomerProfileInteractor;

    public DetailCustomerPresenterImpl(DetailCustomerView detailCustomerProfileView) {

        this.detailCustomerProfileView = detailCustomerProfileView;
        // Created after the view field, so callbacks made through this presenter already reach a
        // view.
        this.detailCustomerProfileInteractor = new DetailCustomerInteractorImpl(this);
    }


    @Override
    public void getCustomerProfileById(Integer id) {
        detailCustomerProfileInteractor.getCustomerProfileById(id);
    }

    @Override
    public void onStart(int msgIdStart) {

        detailCustomerProfileView.showProgress(msgIdStart);
    }

    @Override
    public void onSuccess(int msgIdSuccess) {

        // Closes progress without showing the success message id.
        detailCustomerProfileView.hideProgress();
    }

    @Override
    public void onError(int msgError) {

        detailCustomerProfileView.hideProgress();
        detailCustomerProfileView.showErrorMsg(msgError);
    }

    @Override
    public void onGetCustomerProfileByRfcSuccess(Customer customer) {

        // Progress is hidden before the customer's fields are filled in.
        detailCustomerProfileView.hideProgress();
        detailCustomerProfileView.fillViewWithCustomerProfile(customer);
    }

    @Override
    public void deleteCustomerProfile(Integer id) {
        detailCustomerProfileInteractor.deleteCustomerProfile(id);
    }

    @Override
    public void onDeleteCustomerProfileSuccess(Integer id) {
        // Only forwards the deleted id; progress is not touched here.
        detailCustomerProfileView.onDeleteCustomerProfileSuccess(id);
    }

    @Override
    public void onNetworkConnectionError() {
        detailCustomerProfileView.hideProgress();
        // A network failure closes progress and carries no message id to the view.
        detailCustomerProfileView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return detailCustomerProfileView.getContext();
    }

    @Override
    public UserEnterprise getUserFromSession() {
        return detailCustomerProfileInteractor.getUserEnterpriseFromSession();
    }
}
