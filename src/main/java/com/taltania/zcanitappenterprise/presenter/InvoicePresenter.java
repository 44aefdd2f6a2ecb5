/*
 * Gives the invoice screen access to context and the session user.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface InvoicePresenter {
    Context getContext();
    UserEnterprise getUserEnterpriseFromSession();
}
