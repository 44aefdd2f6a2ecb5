/*
 * Declares paged listing of an enterprise's users, a refresh from the start, deleting a user and
 * long and detail clicks on a user. It also declares the result and error callbacks, a
 * progress-dialog trigger, Context access and the session user.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface UserEnterprisePresenter {
    void onError(int status);
    void getAllUserEnterprisesByEnterpriseId(Integer enterpriseId, Integer start, Integer limit);
    void getAllUserEnterprisesByEnterpriseIdRefresh(Integer enterpriseId, Integer limit);
    void deleteUserEnterprise(Integer userId);
    void onGetUserEnterpriseByUserIdSuccess(UserEnterprise[] usersEnterprise);
    void onDeleteUserEnterpriseSuccess(Integer userId);
    void onDeleteUserEnterpriseLongClicked(Integer userId);
    void onDetailUserEnterpriseClick(UserEnterprise userEnterprise);
    void onNetworkConnectionError();
    Context getContext();
    void showProgressDialog(int status);
    UserEnterprise getUserFromSession();
}
