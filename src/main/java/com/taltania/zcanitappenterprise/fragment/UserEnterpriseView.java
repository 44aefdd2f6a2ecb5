/*
 * Defines the contract between the presenter and the user list screen, implemented by
 * UserEnterpriseFragment: progress indicators, error dialogs, loaded users, delete confirmation
 * and success, detail navigation, network errors and the context.
 */
package com.taltania.zcanitappenterprise.fragment;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface UserEnterpriseView {
  void showProgress();
  void hideProgress();
  void showProgressDialog(int stringResource);
  void hideProgressDialog();
  void showErrorMsg(int stringResource);
  void fillViewWithUserEnterprises(UserEnterprise[] userEnterprises);
  void onDeleteUserEnterpriseLongClick(int userId);
  void onDeleteUserEnterpriseSuccess(Integer userId);
  void onDetailUserEnterpriseClick(UserEnterprise userEnterprise);
  void onNetworkConnectionError();
  Context getContext();
}
