/*
 * Loads the line items of one invoice for the sale detail screen. Requests go to an interactor
 * created here with this presenter, and its callbacks either fill the view with the InvoiceDetail
 * list or report a failure. The two entry points share one interactor call and differ only in
 * whether progress is shown first.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.DetailSaleView;
import com.taltania.zcanitappenterprise.interactor.DetailSaleInteractor;
import com.taltania.zcanitappenterprise.interactor.DetailSaleInteractorImpl;
import com.taltania.zcanitappenterprise.model.InvoiceDetail;

import java.util.List;

public class DetailSalePresenterImpl implements DetailSalePresenter {

    private DetailSaleView invoiceProductView;
    private DetailSaleInteractor detailSaleInteractor;

    public DetailSalePresenterImpl(DetailSaleView invoiceProductView) {

        this.invoiceProductView = invoiceProductView;
        this.detailSaleInteractor = new DetailSaleInteractorImpl(this);
    }

    @Override
    public void getProductsByInvoiceId(Integer invoiceId) {

        // Progress is shown before the request, so each ending callback has an indicator to hide.
        invoiceProductView.showProgress();
        detailSaleInteractor.getProductsByInvoiceId(invoiceId);
    }

    @Override
    public void getProductsByInvoiceIdRefresh(Integer invoiceId) {
        // Refresh skips showProgress, but the same callbacks still call hideProgress when it
        // finishes.
        detailSaleInteractor.getProductsByInvoiceId(invoiceId);
    }

    @Override
    public void onError(int msgError) {

        invoiceProductView.hideProgress();
        invoiceProductView.showErrorMsg(msgError);
    }

    @Override
    public void onGetProductsByInvoiceIdSuccess(List<InvoiceDetail> invoiceDetails) {

        // Rows are filled before progress is hidden.
        invoiceProductView.fillViewWithProducts(invoiceDetails);
        invoiceProductView.hideProgress();
    }


    @Override
    public void onNetworkConnectionError() {

        invoiceProductView.hideProgress();
        invoiceProductView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return invoiceProductView.getContext();
    }
}
