/*
 * Forwards UnitSAT queries to an interactor constructed with a reference back to this presenter.
 * It relays the array result or any failure to the view and hides the view's progress on every
 * outcome.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.UnitSATView;
import com.taltania.zcanitappenterprise.interactor.UnitSATInteractor;
import com.taltania.zcanitappenterprise.interactor.UnitSATInteractorImpl;
import com.taltania.zcanitappenterprise.model.UnitSAT;

public class UnitSATPresenterImpl implements UnitSATPresenter {

    private UnitSATView unitSATView;
    private UnitSATInteractor unitSATInteractor;

    public UnitSATPresenterImpl(UnitSATView unitSATView) {
        this.unitSATView = unitSATView;
        this.unitSATInteractor = new UnitSATInteractorImpl(this);
    }

    @Override
    public void getUnitsSAT(String unitName, Integer start, Integer limit) {
        unitSATInteractor.getUnitsSAT(unitName, start, limit);
    }

    @Override
    public void getUnitsSAT(Integer limit) {
        // The limit-only form sends an empty name with start 0 and the given limit; a limit of 20,
        // for example, becomes ("", 0, 20).
        getUnitsSAT("", 0, limit);
    }

    @Override
    public void onGetUnitSATSuccess(UnitSAT[] units) {
        unitSATView.fillViewWithUnitsSAT(units);
        unitSATView.hideProgress();
    }

    @Override
    public void onError(int status) {
        unitSATView.hideProgress();
        unitSATView.showErrorMsg(status);
    }

    @Override
    public void onNetworkConnectionError() {
        unitSATView.hideProgress();
        unitSATView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return unitSATView.getContext();
    }
}
