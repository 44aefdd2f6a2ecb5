/*
 * Passes an invoice and enterprise id from the creation view to the interactor, then reflects the
 * interactor's callbacks on that view. The constructor parameter is the view, despite its name,
 * and the interactor is created with this presenter so it can call back. Progress comes from
 * onStart, and each ending callback hides it before showing its message.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.activity.CreateInvoiceView;
import com.taltania.zcanitappenterprise.interactor.CreateInvoiceInteractor;
import com.taltania.zcanitappenterprise.interactor.CreateInvoiceInteractorImpl;
import com.taltania.zcanitappenterprise.model.Invoice;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class CreateInvoicePresenterImpl implements CreateInvoicePresenter {

    private CreateInvoiceInteractor createInvoiceInteractor;
    private CreateInvoiceView createInvoiceView;

    public CreateInvoicePresenterImpl(CreateInvoiceView createInvoiceInteractor) {
        // The parameter named createInvoiceInteractor is the CreateInvoiceView and is stored as
        // the view.
        this.createInvoiceView = createInvoiceInteractor;
        this.createInvoiceInteractor = new CreateInvoiceInteractorImpl(this);
    }

    @Override
    public void createInvoice(Invoice invoice, Integer enterpriseId) {
        // The enterprise id is passed separately from the invoice, unchanged.
        createInvoiceInteractor.createInvoice(invoice, enterpriseId);
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        return createInvoiceInteractor.getUserEnterpriseFromSession();
    }

    @Override
    public void onStart(int message) {
        createInvoiceView.showProgress(message);
    }

    @Override
    public void onSuccess(int responseCode) {
        createInvoiceView.hideProgress();
        // The response code is shown by the view as its success message.
        createInvoiceView.showSuccessMsg(responseCode);
    }

    @Override
    public void onError( int errorCode) {
        createInvoiceView.hideProgress();
        createInvoiceView.showErrorMsg(errorCode);
    }

    @Override
    public void onNetworkConnectionError() {
        createInvoiceView.hideProgress();
        createInvoiceView.onNetworkConnectionError();
    }

    @Override
    public Context getContext() {
        return createInvoiceView.getContext();
    }

}
