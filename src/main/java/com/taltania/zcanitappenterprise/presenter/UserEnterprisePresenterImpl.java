/*
 * Connects a user-enterprise list view to an interactor constructed with a reference back to this
 * presenter. Listing and deleting are forwarded to the interactor, click events go straight back
 * to the view, and the on-callbacks report results. The list uses the view's inline progress while
 * deletion reports through its progress dialog. onError and onNetworkConnectionError hide only the
 * inline progress.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.fragment.UserEnterpriseView;
import com.taltania.zcanitappenterprise.interactor.UserEnterpriseInteractor;
import com.taltania.zcanitappenterprise.interactor.UserEnterpriseInteractorImpl;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class UserEnterprisePresenterImpl implements UserEnterprisePresenter {

    private UserEnterpriseView userEnterpriseView;
    private UserEnterpriseInteractor userEnterpriseInteractor;

    public UserEnterprisePresenterImpl(UserEnterpriseView userEnterpriseView) {
        this.userEnterpriseView = userEnterpriseView;
        this.userEnterpriseInteractor = new UserEnterpriseInteractorImpl(this);
    }

    @Override
    public void getAllUserEnterprisesByEnterpriseId(Integer enterpriseId, Integer start, Integer limit) {
        userEnterpriseInteractor.getAllUserEnterprisesByEnterpriseId(enterpriseId, start, limit);
    }

    @Override
    public void getAllUserEnterprisesByEnterpriseIdRefresh(Integer enterpriseId, Integer limit) {
        // A refresh reuses the paged query with start fixed at 0, so enterpriseId 5 with limit 10
        // asks for the first 10 users from offset 0.
        userEnterpriseInteractor.getAllUserEnterprisesByEnterpriseId(enterpriseId, 0, limit);
    }

    @Override
    public void deleteUserEnterprise(Integer userId) {
        userEnterpriseInteractor.deleteUserEnterprise(userId);
    }

    @Override
    public void onError(int status) {
        userEnterpriseView.hideProgress();
        userEnterpriseView.showErrorMsg(status);
    }

    @Override
    public void onGetUserEnterpriseByUserIdSuccess(UserEnterprise[] usersEnterprise) {
        userEnterpriseView.fillViewWithUserEnterprises(usersEnterprise);
        userEnterpriseView.hideProgress();
    }

    @Override
    public void onDeleteUserEnterpriseSuccess(Integer userId) {
        // The view learns the deleted id before the progress dialog closes.
        userEnterpriseView.onDeleteUserEnterpriseSuccess(userId);
        userEnterpriseView.hideProgressDialog();
    }

    @Override
    public void onDeleteUserEnterpriseLongClicked(Integer userId) {
        userEnterpriseView.onDeleteUserEnterpriseLongClick(userId);
    }

    @Override
    public void onDetailUserEnterpriseClick(UserEnterprise userEnterprise) {
        userEnterpriseView.onDetailUserEnterpriseClick(userEnterprise);
    }

    @Override
    public void onNetworkConnectionError() {
        userEnterpriseView.hideProgress();
        userEnterpriseView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return userEnterpriseView.getContext();
    }

    @Override
    public UserEnterprise getUserFromSession() {
        return userEnterpriseInteractor.getUserEnterpriseFromSession();
    }

    @Override
    public void showProgressDialog(int status) {
        userEnterpriseView.showProgressDialog(status);
    }
}
