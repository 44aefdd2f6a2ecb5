package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.PaymentMethodSATView;
import com.taltania.zcanitappenterprise.interactor.PaymentMethodSATInteractor;
import com.taltania.zcanitappenterprise.interactor.PaymentMethodSATInteractorImpl;
import com.taltania.zcanitappenterprise.model.PaymentMethodSAT;

import java.util.List;

/**
 * Relays SAT payment method catalogue requests to its interactor and the resulting lists back to
 * PaymentMethodSATView.
 */
public class PaymentMethodSATPresenterImpl implements PaymentMethodSATPresenter {
    private PaymentMethodSATView paymentMethodSATView;
    private PaymentMethodSATInteractor paymentMethodSATInteractor;

    public PaymentMethodSATPresenterImpl(PaymentMethodSATView paymentMethodSATView) {
        this.paymentMethodSATView = paymentMethodSATView;
        // The interactor gets this presenter for its callbacks. The view is assigned before it.
        paymentMethodSATInteractor = new PaymentMethodSATInteractorImpl(this);
    }

    @Override
    public void getPaymentMethodsSAT(String search, Integer offset, Integer limit) {
        // search, offset and limit are passed on unchanged, with no range check here.
        paymentMethodSATInteractor.getPaymentMethodsSAT(search,offset,limit);
    }

    /**
     * Método que llama a la clase interactor para hacer una consulta con el search en vacío.
     *
     * @param limit Número de registros a obtener
     */
    @Override
    public void getPaymentMethodsSAT(Integer limit) {
        // The search is the empty string, not null, and offset 0 starts at the first record. For
        // example, getPaymentMethodsSAT(20) sends ("", 0, 20).
        getPaymentMethodsSAT("",0,limit);
    }

    /**
     * Método que se ejecuta después de hacer una petición de catalogo de métodos de
     * pago a SAT.
     *
     * @param list Lista de métodos de pago de SAT
     */
    @Override
    public void onGetPaymentMethodsSATSuccess(List<PaymentMethodSAT> list) {
        // The list is handed to the view before progress is hidden.
        paymentMethodSATView.fillViewWithPaymentMethodsSAT(list);
        paymentMethodSATView.hideProgress();
    }

    /**
     * Método que se ejecuta cuando se detecta un error.
     *
     * @param msg id de un Resource String.
     */
    @Override
    public void onError(int msg) {
        paymentMethodSATView.hideProgress();
        paymentMethodSATView.showErrorMsg(msg);
    }

    /**
     * Método que se ejecuta cuando se detecta un error de conexión.
     */
    @Override
    public void onNetworkConnectionError() {
        paymentMethodSATView.hideProgress();
        paymentMethodSATView.onNetworkConnectionError();
    }

    /**
     * Método que devuelve el contexto de la vista.
     *
     * @return Contexto de la vista
     */
    @Override
    public Context getContext() {
        return paymentMethodSATView.getContext();
    }
}
