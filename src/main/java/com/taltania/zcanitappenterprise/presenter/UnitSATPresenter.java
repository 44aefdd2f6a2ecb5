/*
 * Declares fetching UnitSAT entries, either by limit alone or by filter, start and limit, plus the
 * matching callbacks and Context access.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.UnitSAT;

public interface UnitSATPresenter {
    void onError(int status);
    void getUnitsSAT(Integer limit);
    void getUnitsSAT(String filter, Integer start, Integer limit);
    void onGetUnitSATSuccess(UnitSAT[] units);
    void onNetworkConnectionError();
    Context getContext();
}
