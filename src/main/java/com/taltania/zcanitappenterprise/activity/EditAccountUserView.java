/*
 * Screen operations an edit-account presenter can call: progress, message dialogs, network errors,
 * closing the password dialog and a context.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

public interface EditAccountUserView {
    void hideProgress();
    void showErrorMsg(int errorMsgId);
    void showSuccessMsg(int successMsgId);
    void onUpdatePasswordSuccess(int successMsgId);
    Context getContext();
    void onNetworkConnectionError();
    void closeChangePasswordDialog();
}
