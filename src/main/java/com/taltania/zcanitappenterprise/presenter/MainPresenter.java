/*
 * Contract for ending the session, reporting that it ended, and reading the session's enterprise
 * user and the view context.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface MainPresenter {
    void closeSession();
    void onCloseSessionSuccess();
    UserEnterprise getUserFromSession();
    Context getContext();
}
