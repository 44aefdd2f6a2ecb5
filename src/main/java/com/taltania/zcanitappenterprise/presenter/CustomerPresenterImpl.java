/*
 * Mediates the customer list fragment. It forwards paged loads and deletions to an interactor it
 * creates and maps the results back onto the view. Two indicators are in play: a list progress and
 * a progress dialog opened through showProgressDialog. A successful load closes the list progress
 * and a successful deletion closes the dialog, while error and network callbacks close both. Long
 * clicks and detail clicks pass through unchanged so the view can react.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.fragment.CustomerView;
import com.taltania.zcanitappenterprise.interactor.CustomerInteractor;
import com.taltania.zcanitappenterprise.interactor.CustomerInteractorImpl;
import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

import java.util.List;

public class CustomerPresenterImpl implements CustomerPresenter {

    private CustomerView customerProfileView;
    private CustomerInteractor customerProfileInteractor;

    public CustomerPresenterImpl(CustomerView customerProfileView) {
        this.customerProfileView = customerProfileView;
        // The view is set first because the interactor receives this presenter while being
        // created.
        this.customerProfileInteractor = new CustomerInteractorImpl(this);
    }

    @Override
    public void getAllCustomerProfilesByEnterpriseId(Integer enterpriseId, Integer page, Integer pageSize) {
        customerProfileInteractor.getAllCustomerProfilesByEnterpriseId(enterpriseId, page, pageSize);
    }

    @Override
    public void getAllCustomerProfilesByEnterpriseIdRefresh(Integer enterpriseId, Integer pageSize) {
        // Refresh fixes page to 0 and keeps the page size. For example, refresh(3, 10) becomes
        // getAll(3, 0, 10).
        customerProfileInteractor.getAllCustomerProfilesByEnterpriseId(enterpriseId, 0, pageSize);
    }

    @Override
    public void deleteCustomerProfile(Integer id) {
        customerProfileInteractor.deleteCustomerProfile(id);
    }

    @Override
    public void onError(int msgError) {

        // Both indicators are hidden because the failure may come from either a list load or a
        // deletion.
        customerProfileView.hideProgress();
        customerProfileView.hideProgressDialog();
        customerProfileView.showErrorMsg(msgError);
    }

    @Override
    public void onGetCustomerProfilesByUserIdSuccess(List<Customer> customers) {

        customerProfileView.fillViewWithCustomerProfiles(customers);
        // Rows are filled before the list progress is hidden.
        customerProfileView.hideProgress();
    }

    @Override
    public void onDeleteCustomerProfileSuccess(Integer id) {

        // The view learns the deleted id before the progress dialog is closed.
        customerProfileView.onDeleteCustomerProfileSuccess(id);
        customerProfileView.hideProgressDialog();
    }

    @Override
    public void onDeleteCustomerProfileLongClicked(Integer id) {
        // Only relays the long click to the view; no request is made until deleteCustomerProfile
        // is called.
        customerProfileView.onDeleteCustomerProfileLongClick(id);
    }

    @Override
    public void onDetailCustomerProfileClick(Customer customer) {
        customerProfileView.onDetailCustomerProfileClick(customer);
    }

    @Override
    public void onNetworkConnectionError() {

        customerProfileView.hideProgress();
        customerProfileView.hideProgressDialog();
        // Closes both indicators, like onError, then lets the view report the lost connection.
        customerProfileView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return customerProfileView.getContext();
    }

    @Override
    public UserEnterprise getUserFromSession() {
        return customerProfileInteractor.getUserEnterpriseFromSession();
    }

    @Override
    public void showProgressDialog(int msgStart) {
        customerProfileView.showProgressDialog(msgStart);
    }
}
