/*
 * Checks and forwards invoice-use lookups from the view to an interactor it creates with itself as
 * the callback target. A missing rfc, or any exception thrown while starting the request, is
 * reported through onError with the same message. Results come back through
 * onGetInvoiceUsesSATSuccess, which fills the view and then hides progress. Error and network
 * failure hide progress before their message.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.activity.InvoiceUseSATView;
import com.taltania.zcanitappenterprise.interactor.InvoiceUseSATInteractor;
import com.taltania.zcanitappenterprise.interactor.InvoiceUseSATInteractorImpl;
import com.taltania.zcanitappenterprise.model.InvoiceUseSAT;

import java.util.List;

public class InvoiceUseSATPresenterImpl implements InvoiceUseSATPresenter {
    private InvoiceUseSATView invoiceUseSATView;
    private InvoiceUseSATInteractor invoiceUseSATInteractor;

    public InvoiceUseSATPresenterImpl(InvoiceUseSATView invoiceUseSATView){
        this.invoiceUseSATView = invoiceUseSATView;
        this.invoiceUseSATInteractor = new InvoiceUseSATInteractorImpl(this);
    }

    @Override
    public void getInvoiceUsesSAT(String rfc, String like, Integer position, Integer numPage){
        // A null rfc never reaches the interactor; the error message is shown instead.
        if(rfc != null) {
            try {
                invoiceUseSATInteractor.getInvoiceUsesSAT(rfc, like, position, numPage);
            } catch (Exception e) {
                e.printStackTrace();
                onError(R.string.invoice_use_sat_error);
            }
        }else{
            onError(R.string.invoice_use_sat_error);
        }
    }

    @Override
    public void getInvoiceUsesSAT(String rfc, Integer numPage) {
        // The short form means no filter: an empty like string and position 0, with the given page
        // number.
        getInvoiceUsesSAT(rfc, "", 0, numPage);
    }

    @Override
    public void onGetInvoiceUsesSATSuccess(List<InvoiceUseSAT> InvoiceUseSATArr) {
        invoiceUseSATView.fillViewWithInvoiceUsesSAT(InvoiceUseSATArr);
        invoiceUseSATView.hideProgress();
    }

    @Override
    public void onError(int idMsg) {
        invoiceUseSATView.hideProgress();
        invoiceUseSATView.showErrorMsg(idMsg);
    }

    @Override
    public void onNetworkConnectionError() {
        invoiceUseSATView.hideProgress();
        invoiceUseSATView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return invoiceUseSATView.getContext();
    }

}
