/*
 * Contract for a paginated, searchable query of one enterprise's profiles, with callbacks for the
 * array result, an error given by message id, and a network error.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface ProfileInvoicePresenter {
    void getAllProfilesWithInvoiceByEnterpriseId(Integer enterpiseId, String search, Integer offset, Integer limit);
    void onError(int msg);
    void onGetProfilesByEnterpriseIdSuccess(Profile[] customers);
    void onNetworkConnectionError();
    Context getContext();
    UserEnterprise getUserEnterpriseFromSession();
}
