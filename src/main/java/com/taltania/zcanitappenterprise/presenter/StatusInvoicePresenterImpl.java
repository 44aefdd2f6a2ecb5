/*
 * Mediates between an invoice-status view and its interactor, which is built with a reference back
 * to this presenter. The four list queries, sending by email and cancelling go straight to the
 * interactor with their arguments unchanged. The view has two indicators: inline progress for
 * lists and a progress dialog for email and cancel actions. List success hides only the first and
 * action results hide only the dialog, while the error paths hide both.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.fragment.StatusInvoiceView;
import com.taltania.zcanitappenterprise.interactor.StatusInvoiceInteractor;
import com.taltania.zcanitappenterprise.interactor.StatusInvoiceInteractorImpl;
import com.taltania.zcanitappenterprise.model.Invoice;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class StatusInvoicePresenterImpl implements StatusInvoicePresenter {

    private StatusInvoiceView statusInvoiceView;
    private StatusInvoiceInteractor statusInvoiceInteractor;

    public StatusInvoicePresenterImpl(StatusInvoiceView statusInvoiceView) {
        this.statusInvoiceView = statusInvoiceView;
        this.statusInvoiceInteractor = new StatusInvoiceInteractorImpl(this);
    }

    @Override
    public void onError(int status) {
        statusInvoiceView.hideProgress();
        statusInvoiceView.hideProgressDialog();
        statusInvoiceView.showErrorMsg(status);
    }

    @Override
    public void getAllCancelledInvoicesByEnterpriseId(Integer enterpriseId, String filter, Integer start, Integer limit) {
        statusInvoiceInteractor.getAllCancelledInvoicesByEnterpriseId(enterpriseId, filter, start, limit);
    }

    @Override
    public void getAllActiveInvoicesByEnterpriseId(Integer enterpriseId, String filter, Integer start, Integer limit) {
        statusInvoiceInteractor.getAllActiveInvoicesByEnterpriseId(enterpriseId, filter, start, limit);
    }

    @Override
    public void getAllCancelledInvoicesByRfc(String rfc, String filter, Integer start, Integer limit) {
        statusInvoiceInteractor.getAllCancelledInvoicesByRfc(rfc, filter, start, limit);
    }

    @Override
    public void getAllActiveInvoicesByRfc(String rfc, String filter, Integer start, Integer limit) {
        statusInvoiceInteractor.getAllActiveInvoicesByRfc(rfc, filter, start, limit);
    }

    @Override
    public void onGetInvoiceSuccess(Invoice[] invoices) {
        // Only the inline progress is hidden; the dialog is not touched, so one opened for an
        // action stays up until that action's own callback closes it.
        statusInvoiceView.fillViewWithInvoice(invoices);
        statusInvoiceView.hideProgress();
    }

    @Override
    public void onNetworkConnectionError() {
        statusInvoiceView.hideProgress();
        statusInvoiceView.hideProgressDialog();
        statusInvoiceView.onNetworkConnectionError();
    }

    @Override
    public void onNetworkConnectionErrorMessage() {
        statusInvoiceView.hideProgress();
        statusInvoiceView.hideProgressDialog();
        statusInvoiceView.onNetworkConnectionErrorMessage();
    }

    @Override
    public void sendInvoiceByEmail(Integer invoiceId, String email) {
        statusInvoiceInteractor.sendInvoiceByEmail(invoiceId, email);
    }

    @Override
    public void onSendInvoiceByEmailSuccess(int status) {
        statusInvoiceView.hideProgressDialog();
        statusInvoiceView.onSendInvoiceByEmailSuccess(status);
    }

    @Override
    public void cancelInvoice(Integer invoiceId) {
        statusInvoiceInteractor.cancelInvoice(invoiceId);
    }

    @Override
    public void onCancelInvoiceSuccess(int status) {
        statusInvoiceView.hideProgressDialog();
        statusInvoiceView.onCancelInvoiceSuccess(status);
    }

    @Override
    public void pendingCancelInvoiceSuccess(int status) {
        statusInvoiceView.hideProgressDialog();
        statusInvoiceView.pendingCancelInvoiceSuccess(status);
    }

    @Override
    public Context getContext() {
        return statusInvoiceView.getContext();
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        return statusInvoiceInteractor.getUserEnterpriseFromSession();
    }

    @Override
    public void showProgressDialog(int status) {
        statusInvoiceView.showProgressDialog(status);
    }
}
