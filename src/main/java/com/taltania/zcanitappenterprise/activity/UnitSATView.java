/*
 * Callbacks the presenter uses to toggle loading, report messages and network failure, and deliver
 * each fetched page of UnitSAT items.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.UnitSAT;

public interface UnitSATView {
    void showProgress();
    void hideProgress();
    void showErrorMsg(int resourceId);
    void showSuccessMsg(int resourceId);
    void onNetworkConnectionError();
    void fillViewWithUnitsSAT(UnitSAT[] unitsSAT);
    Context getContext();
}
