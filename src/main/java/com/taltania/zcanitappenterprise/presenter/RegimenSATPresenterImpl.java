/*
 * Forwards RegimenSAT lookups to an interactor created with a reference back to this presenter,
 * and relays results or failures to the view it was built with. A null key is rejected here and
 * never reaches the interactor. The short overload fills in an empty filter and a start of zero.
 * Every outcome hides the view's progress indicator.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.activity.RegimenSATView;
import com.taltania.zcanitappenterprise.interactor.RegimenSATInteractor;
import com.taltania.zcanitappenterprise.interactor.RegimenSATInteractorImpl;
import com.taltania.zcanitappenterprise.model.RegimenSAT;

import java.util.List;

public class RegimenSATPresenterImpl implements RegimenSATPresenter {

    private RegimenSATView regimenSATView;
    private RegimenSATInteractor regimenSATInteractor;

    public RegimenSATPresenterImpl(RegimenSATView regimenSATView) {
        this.regimenSATView = regimenSATView;
        this.regimenSATInteractor = new RegimenSATInteractorImpl(this);
    }

    @Override
    public void getRegimenesSAT(String key, String filter, Integer start, Integer limit) {
        // A null key goes straight to onError with regimen_sat_error, which also hides progress;
        // any non-null key, even an empty one, goes on to the interactor.
        if (key != null) {
            regimenSATInteractor.getRegimenesSAT(key, filter, start, limit);
        } else {
            onError(R.string.regimen_sat_error);
        }
    }

    @Override
    public void getRegimenesSAT(String key, Integer limit) {
        getRegimenesSAT(key, "", 0, limit);
    }

    @Override
    public void onGetRegimenesSATSuccess(List<RegimenSAT> regimenes) {
        regimenSATView.fillViewWithRegimenesSAT(regimenes);
        regimenSATView.hideProgress();
    }

    @Override
    public void onError(int status) {
        regimenSATView.hideProgress();
        regimenSATView.showErrorMsg(status);
    }

    @Override
    public void onNetworkConnectionError() {
        regimenSATView.hideProgress();
        regimenSATView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return regimenSATView.getContext();
    }
}
