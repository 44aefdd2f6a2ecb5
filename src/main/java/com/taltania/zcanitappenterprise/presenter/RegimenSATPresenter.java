/*
 * Declares fetch requests for RegimenSAT entries by key, the list-based success callback, the
 * failure callbacks and access to a Context.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.model.RegimenSAT;

import java.util.List;

public interface RegimenSATPresenter {

    void onError(int status);
    void getRegimenesSAT(String key, Integer limit);
    void getRegimenesSAT(String key,String filter, Integer start, Integer limit);
    void onGetRegimenesSATSuccess(List<RegimenSAT> regimenes);
    void onNetworkConnectionError();
    Context getContext();
}
