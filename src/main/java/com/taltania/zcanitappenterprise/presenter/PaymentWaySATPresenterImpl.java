package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.PaymentWaySATView;
import com.taltania.zcanitappenterprise.interactor.PaymentWaySATInteractor;
import com.taltania.zcanitappenterprise.interactor.PaymentWaySATInteractorImpl;
import com.taltania.zcanitappenterprise.model.PaymentWaySAT;

import java.util.List;

/**
 * Relays SAT payment way catalogue requests to its interactor and the resulting lists to
 * PaymentWaySATView.
 */
public class PaymentWaySATPresenterImpl implements PaymentWaySATPresenter {
    private PaymentWaySATView paymentWaySATView;
    private PaymentWaySATInteractor paymentWaySATInteractor;

    public PaymentWaySATPresenterImpl(PaymentWaySATView paymentWaySATView) {
        this.paymentWaySATView = paymentWaySATView;
        // The interactor is given this presenter so it can report back. The view is set first.
        paymentWaySATInteractor = new PaymentWaySATInteractorImpl(this);
    }

    /**
     * Método que llama a la clase interactor para hacer una consulta paginada con el search especificado.
     *
     * @param search Parámetro de búsqueda.
     * @param offset Indica el inicio o posición de la consulta.
     * @param limit  Número de registros a obtener
     */
    @Override
    public void getPaymentWaysSAT(String search, Integer offset, Integer limit) {
        paymentWaySATInteractor.getPaymentWaysSAT(search,offset,limit);
    }

    /**
     * Método que llama a la clase interactor para hacer una consulta con el search en vacío.
     *
     * @param limit Número de registros a obtener
     */
    @Override
    public void getPaymentWaysSAT(Integer limit) {
        // The search is the empty string, whereas ProductSATPresenterImpl sends null. For example,
        // getPaymentWaysSAT(10) sends ("", 0, 10).
        getPaymentWaysSAT("",0,limit);
    }

    /**
     * Método que se ejecuta después de una consulta a SAT de vías de pago.
     *
     * @param paymentWays Lista de vías de pago de SAT.
     */
    @Override
    public void onGetPaymentWaysSATSuccess(List<PaymentWaySAT> paymentWays) {
        // The view is filled before progress is hidden.
        paymentWaySATView.fillViewWithPaymentWaysSAT(paymentWays);
        paymentWaySATView.hideProgress();
    }

    /**
     * Método que devuelve un mensaje de error al generarse alguno.
     *
     * @param msg id de un Resource String.
     */
    @Override
    public void onError(int msg) {
        // Both failure paths hide progress before showing their message.
        paymentWaySATView.hideProgress();
        paymentWaySATView.showErrorMsg(msg);
    }

    /**
     * Método que devuelve un mensaje de error de conexión al generarse alguno.
     */
    @Override
    public void onNetworkConnectionError() {
        paymentWaySATView.hideProgress();
        paymentWaySATView.onNetworkConnectionError();
    }

    /**
     * Método que devuelve el contexto de la vista.
     *
     * @return Contexto de la vista.
     */
    @Override
    public Context getContext() {
        return paymentWaySATView.getContext();
    }
}
