package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.ManualProfileView;
import com.taltania.zcanitappenterprise.interactor.ManualProfileInteractor;
import com.taltania.zcanitappenterprise.interactor.ManualProfileInteractorImpl;
import com.taltania.zcanitappenterprise.model.Neighborhood;

/**
 * Presenter for the manual profile screen. Only the zip code neighborhood lookup is routed through
 * the interactor.
 */
public class ManualProfilePresenterImpl implements ManualProfilePresenter{
    private ManualProfileView manualProfileView;
    private ManualProfileInteractor manualProfileInteractor;

    public ManualProfilePresenterImpl(ManualProfileView manualProfileView) {
        this.manualProfileView = manualProfileView;
        // The interactor is given this presenter so it can call the on* methods back. The view is
        // assigned first.
        manualProfileInteractor = new ManualProfileInteractorImpl(this);
    }

    /*Método que inicia la búsqueda de colonias por código postal.*/
    @Override
    public void loadNeighborhoodsByZipCodeAutocomplete(String zipCode) {
        manualProfileInteractor.loadNeighborhoodByZipCodeAutocomplete(zipCode);
    }

    /*Método que se ejecuta al inicio de la búsqueda de colonias por código postal.*/
    @Override
    public void onStart(int msg) {
        manualProfileView.showProgress(msg);
    }

    /*Método que se ejecuta después de un error al ejecutar una acción en la vista.*/
    @Override
    public void onError(int msg) {
        manualProfileView.hideProgress();
        manualProfileView.showErrorMsg(msg);
    }

    /*Método que se ejecuta después de hacer la búsqueda de colonias por código postal.*/
    @Override
    public void onLoadNeighborhoodsAutocomplete(Neighborhood[] result) {
        //llenado de campos.
        manualProfileView.fillCountryAutocomplete(result[0].getCountry());
        // This method needs at least one neighborhood. result[0] is read for country, municipality
        // and state, and an empty array throws on the country line before any field is filled.
        manualProfileView.fillMunicipalityAutocomplete(result[0].getMunicipality());
        manualProfileView.fillStateAutocomplete(result[0].getState());
        manualProfileView.fillNeighborhoodAutocomplete(result);
        // Success is reported and progress hidden only after every field is filled.
        manualProfileView.onLoadNeighborhoodAutocompleteSuccess();
        manualProfileView.hideProgress();
    }

    /*Método que se ejecuta después de un error en la búsqueda de colonias por código postal.*/
    @Override
    public void onLoadNeighborhoodsAutocompleteError() {
        // Unlike onError, this path calls neither hideProgress nor showErrorMsg.
        manualProfileView.onLoadNeighborhoodAutocompleteError();
    }

    /*Método que se ejecuta después de un error de conexión al ejecutar una acción en la vista.*/
    @Override
    public void onNetworkConnectionError() {
        manualProfileView.hideProgress();
        manualProfileView.onNetworkConnectionError();
    }
    @Override
    public Context getContext() {
        // The context is taken from the view on each call.
        return manualProfileView.getContext();
    }
}
