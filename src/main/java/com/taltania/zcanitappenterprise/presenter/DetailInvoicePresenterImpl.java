/*
 * Links the invoice detail screen to its interactor for three operations: loading an invoice by
 * id, emailing it to an address, and cancelling it. Requests go to the interactor, which holds
 * this presenter and can report back through the on* callbacks. Each closing callback hides
 * progress and routes to a view method specific to its operation.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.activity.DetailInvoiceView;
import com.taltania.zcanitappenterprise.interactor.DetailInvoiceInteractor;
import com.taltania.zcanitappenterprise.interactor.DetailInvoiceInteractorImpl;
import com.taltania.zcanitappenterprise.model.Invoice;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class DetailInvoicePresenterImpl implements DetailInvoicePresenter {

    private DetailInvoiceView detailInvoiceView;
    private DetailInvoiceInteractor detailInvoiceInteractor;

    public DetailInvoicePresenterImpl(DetailInvoiceView detailInvoiceView) {

        this.detailInvoiceView = detailInvoiceView;
        this.detailInvoiceInteractor = new DetailInvoiceInteractorImpl(this);
    }

    @Override
    public void getInvoiceById(Integer id) {
        detailInvoiceInteractor.getInvoiceById(id);
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        // Reads the session user through the interactor.
        return detailInvoiceInteractor.getUserEnterpriseFromSession();
    }

    @Override
    public void onStart(int msgIdStart) {

        detailInvoiceView.showProgress(msgIdStart);
    }

    @Override
    public void onGetInvoiceByIdSuccess(Invoice invoice) {

        // The invoice is shown before progress is hidden.
        detailInvoiceView.fillViewWithInvoice(invoice);
        detailInvoiceView.hideProgress();
    }

    @Override
    public void onNetworkConnectionError() {
        detailInvoiceView.hideProgress();
        detailInvoiceView.onNetworkConnectionError();
    }

    @Override
    public void sendInvoiceByEmail(Integer id, String emailTo) {

        // No progress is opened here, yet onSendInvoiceByEmailSuccess hides progress, for example
        // one opened by onStart.
        detailInvoiceInteractor.sendInvoiceByEmail(id, emailTo);
    }

    @Override
    public void onSendInvoiceByEmailSuccess() {

        detailInvoiceView.hideProgress();
        detailInvoiceView.onSendInvoiceByEmailSuccess();
    }

    @Override
    public void cancelInvoice(Integer invoiceId) {

        // Unlike the other requests, cancelling opens its own progress with the
        // cancel_invoice_start string before the interactor runs. That way any callback has an
        // indicator to close.
        detailInvoiceView.showProgress(R.string.cancel_invoice_start);
        detailInvoiceInteractor.cancelInvoice(invoiceId);
    }

    @Override
    public void onCancelInvoiceSuccess(int messageId) {

        detailInvoiceView.hideProgress();
        detailInvoiceView.onCancelInvoiceSuccess(messageId);
    }

    @Override
    public Context getContext() {
        return detailInvoiceView.getContext();
    }

    @Override
    public void onError(int messageId) {

        detailInvoiceView.hideProgress();
        // Closes progress, then sends the error to showInvoiceErrorMsg rather than a generic error
        // method.
        detailInvoiceView.showInvoiceErrorMsg(messageId);
    }
}
