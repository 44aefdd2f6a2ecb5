/*
 * Contract that RegimenSATActivity implements and passes to RegimenSATPresenterImpl: page
 * delivery, progress, error, success and network-failure callbacks, plus a Context.
 */
package com.taltania.zcanitappenterprise.activity;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.RegimenSAT;

import java.util.List;

public interface RegimenSATView {
    void fillViewWithRegimenesSAT(List<RegimenSAT> regimenesSAT);
    void showProgress();
    void hideProgress();
    void showErrorMsg(int msg);
    void showSuccessMsg(int msgSuccess);
    void onNetworkConnectionError();
    Context getContext();
}
