/*
 * Backs a screen for picking a customer. It forwards paged list requests and single-customer
 * lookups to its interactor and turns the interactor's callbacks into view updates. The list
 * result arrives as an array and fills the view, while a single customer goes to
 * onGetCustomerProfileSuccess. Every ending callback except onGetCustomerProfileByIdSuccess hides
 * the progress indicator.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.CustomerChooserView;
import com.taltania.zcanitappenterprise.interactor.CustomerChooserInteractor;
import com.taltania.zcanitappenterprise.interactor.CustomerChooserInteractorImpl;
import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class CustomerChooserPresenterImpl implements CustomerChooserPresenter {

    private CustomerChooserView customerChooserView;
    private CustomerChooserInteractor customerChooserInteractor;

    public CustomerChooserPresenterImpl(CustomerChooserView customerChooserView) {
        this.customerChooserView = customerChooserView;
        // The view is assigned first, since the interactor receives this presenter while it is
        // being created.
        this.customerChooserInteractor = new CustomerChooserInteractorImpl(this);
    }

    @Override
    public void getAllCustomerProfilesByEnterpriseId(Integer enterpriseId, Integer page, Integer pageSize) {
        customerChooserInteractor.getAllCustomerProfilesByEnterpriseId(enterpriseId, page, pageSize);
    }

    @Override
    public void getAllCustomerProfilesByEnterpriseIdRefresh(Integer enterpriseId, Integer pageSize) {
        // Refresh reuses the paged call with page pinned to 0 and the caller's page size. For
        // example, refresh(5, 20) requests getAll(5, 0, 20).
        customerChooserInteractor.getAllCustomerProfilesByEnterpriseId(enterpriseId, 0, pageSize);
    }

    @Override
    public void onSuccess(int msgIdSuccess) {
        // Only ends progress; the success message id is not shown.
        customerChooserView.hideProgress();
    }

    @Override
    public void onError(int msgError) {
        customerChooserView.hideProgress();
        customerChooserView.showErrorMsg(msgError);
    }

    @Override
    public void onGetCustomerProfilesByUserIdSuccess(Customer[] customers) {

        // The list is filled before progress is hidden, so the indicator stays up until the rows
        // are in place.
        customerChooserView.fillViewWithCustomerProfiles(customers);
        customerChooserView.hideProgress();
    }

    @Override
    public void onGetCustomerProfileByIdSuccess(Customer customer) {
        // Hands the single fetched customer to the view and leaves progress as it is.
        customerChooserView.onGetCustomerProfileSuccess(customer);
    }

    @Override
    public void getCustomerProfileById(Integer id) {
        customerChooserInteractor.getCustomerProfileById(id);
    }

    @Override
    public void onNetworkConnectionError() {

        customerChooserView.hideProgress();
        customerChooserView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return customerChooserView.getContext();
    }

    @Override
    public UserEnterprise getUserFromSession() {
        return customerChooserInteractor.getUserEnterpriseFromSession();
    }
}
