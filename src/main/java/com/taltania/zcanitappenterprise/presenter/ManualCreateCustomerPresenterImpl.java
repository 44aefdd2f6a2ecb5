package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.ManualCreateCustomerView;
import com.taltania.zcanitappenterprise.interactor.ManualCreateCustomerInteractor;
import com.taltania.zcanitappenterprise.interactor.ManualCreateCustomerInteractorImpl;
import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.Neighborhood;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

/**
 * Presenter for manual customer creation. It owns its interactor and relays the interactor's
 * callbacks to ManualCreateCustomerView.
 */
public class ManualCreateCustomerPresenterImpl implements ManualCreateCustomerPresenter {

    private ManualCreateCustomerView manualCreateCustomerView;
    private ManualCreateCustomerInteractor manualCreateCustomerInteractor;

    public ManualCreateCustomerPresenterImpl(ManualCreateCustomerView manualCreateCustomerView) {
        this.manualCreateCustomerView = manualCreateCustomerView;
        // The interactor is given this presenter for its on* callbacks. The view field is set
        // before it.
        manualCreateCustomerInteractor = new ManualCreateCustomerInteractorImpl(this);
    }

    @Override
    public void loadNeighborhoodsByZipCodeAutocomplete(String zipCode) {
        manualCreateCustomerInteractor.loadNeighborhoodByZipCodeAutocomplete(zipCode);
    }

    /**
     * Método que se ejecuta después de hacer la búsqueda de colonias por código postal.
     *
     * @param result Arreglo de colonias que se encontraron con respecto al código postal.
     */
    @Override
    public void onLoadNeighborhoodsAutocomplete(Neighborhood[] result) {
        //llenado de campos.
        manualCreateCustomerView.fillCountryAutocomplete(result[0].getCountry());
        // This method needs at least one neighborhood. An empty array throws at the first
        // result[0], on the country line, before any field is filled. Country, municipality and
        // state come only from the first element, so every neighborhood for one zip code is taken
        // to share them.
        manualCreateCustomerView.fillMunicipalityAutocomplete(result[0].getMunicipality());
        manualCreateCustomerView.fillStateAutocomplete(result[0].getState());
        manualCreateCustomerView.fillNeighborhoodAutocomplete(result);

        // Success is reported and progress hidden only after all four fields are filled.
        manualCreateCustomerView.onLoadNeighborhoodAutocompleteSuccess();
        manualCreateCustomerView.hideProgress();
    }

    /**
     * Método que se ejecuta después de un error en la búsqueda de colonias por código postal.
     */
    @Override
    public void onLoadNeighborhoodsAutocompleteError() {
        // Unlike onError, this path calls neither hideProgress nor showErrorMsg.
        manualCreateCustomerView.onLoadNeighborhoodAutocompleteError();
    }

    /**
     * Método que llama al interactor para crear el perfil de cliente con los datos definidos.
     *
     * @param customer Objeto de tipo Customer a ser dado de alta.
     */
    @Override
    public void createCustomerProfile(Customer customer) {
        manualCreateCustomerInteractor.createCustomerProfile(customer);
    }

    /**
     * Método que recibe un mensaje desde la clase interactor informando que se ha comenzado una operación.
     *
     * @param msg Identificador del mensaje a mostrar.
     */
    @Override
    public void onStart(int msg) {
        manualCreateCustomerView.showProgress(msg);
    }

    /**
     * Método que recibe un mensaje desde la clase interactor informando que se ha terminado una operación con éxito.
     *
     * @param msg Identificador del mensaje a mostrar.
     */
    @Override
    public void onSuccess(int msg) {
        // onSuccess, onError and onNetworkConnectionError all call hideProgress before their
        // message.
        manualCreateCustomerView.hideProgress();
        manualCreateCustomerView.showSuccessMsg(msg);
    }

    /**
     * Método que recibe un mensaje desde la clase interactor informando que se ha generado un error durante la operación.
     *
     * @param msg Identificador del mensaje a mostrar.
     */
    @Override
    public void onError(int msg) {
        manualCreateCustomerView.hideProgress();
        manualCreateCustomerView.showErrorMsg(msg);
    }

    /**
     * Método que recibe un mensaje desde la clase interactor informando que se ha generado un error
     * de conexión durante la operación.
     */
    @Override
    public void onNetworkConnectionError() {
        manualCreateCustomerView.hideProgress();
        manualCreateCustomerView.onNetworkConnectionError();
    }

    @Override
    public void onCreateCustomerProfileResult(Integer result) {
        // The Integer goes to the view as is, and a null is passed on too.
        manualCreateCustomerView.onCreateCustomerProfileSuccess(result);
    }


    @Override
    public Context getContext() {
        return manualCreateCustomerView.getContext();
    }

    @Override
    public UserEnterprise getUserFromSession() {
        // The session user is read through the interactor, not the view.
        return manualCreateCustomerInteractor.getUserEnterpriseFromSession();
    }
}
