/*
 * Minimal contract for the account screen: the session user and a Context.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface AccountPresenter {
    UserEnterprise getUserEnterpriseFromSession();
    Context getContext();
}
