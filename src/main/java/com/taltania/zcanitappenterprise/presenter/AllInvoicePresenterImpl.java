/*
 * Drives the invoice list view through an interactor. List loads use the inline progress
 * indicator, while email and cancel actions use a progress dialog that a caller raises with
 * showProgressDialog. The constructor wires the interactor back to this presenter. Error callbacks
 * hide both indicators, because at that point the presenter cannot tell which action failed.
 * Success callbacks hide only the indicator belonging to their own kind of action.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.fragment.AllInvoiceView;
import com.taltania.zcanitappenterprise.interactor.AllInvoiceInteractor;
import com.taltania.zcanitappenterprise.interactor.AllInvoiceInteractorImpl;
import com.taltania.zcanitappenterprise.model.Invoice;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class AllInvoicePresenterImpl implements AllInvoicePresenter{

    private AllInvoiceView allInvoiceView;
    private AllInvoiceInteractor allInvoiceInteractor;

    public AllInvoicePresenterImpl(AllInvoiceView allInvoiceView) {
        this.allInvoiceView = allInvoiceView;
        this.allInvoiceInteractor = new AllInvoiceInteractorImpl(this);
    }

    @Override
    public void onError(int errorCode) {
        // Both indicators are hidden because list loads, emails and cancellations all share this
        // error path.
        allInvoiceView.hideProgress();
        allInvoiceView.hideProgressDialog();
        allInvoiceView.showErrorMsg(errorCode);
    }

    @Override
    public void getAllInvoicesByEnterpriseId(Integer userEnterpriseId, String filter, Integer page, Integer limit) {
       // Filter, page and limit pass through unchanged; the presenter neither checks nor computes
       // them.
       allInvoiceInteractor.getAllInvoicesByEnterpriseId(userEnterpriseId, filter, page, limit);
    }

    @Override
    public void getAllInvoicesByRfc(String rfc, String filter, Integer page, Integer limit) {
        allInvoiceInteractor.getAllInvoicesByRfc(rfc, filter, page, limit);
    }

    @Override
    public void onGetInvoiceSuccess(Invoice[] invoices) {
        allInvoiceView.fillViewWithInvoices(invoices);
        // Only the inline indicator is hidden here, since a list load never raises the dialog in
        // this class.
        allInvoiceView.hideProgress();
    }

    @Override
    public void onNetworkConnectionError() {
        allInvoiceView.hideProgress();
        allInvoiceView.hideProgressDialog();
        allInvoiceView.onNetworkConnectionError();
    }

    @Override
    public void onNetworkConnectionErrorMessage() {
        allInvoiceView.hideProgress();
        allInvoiceView.hideProgressDialog();
        // Same cleanup as onNetworkConnectionError, but it ends in a different view method, so the
        // interactor picks which form the view shows.
        allInvoiceView.onNetworkConnectionErrorMessage();
    }

    @Override
    public void sendInvoiceByEmail(Integer invoiceId, String email) {
        allInvoiceInteractor.sendInvoiceByEmail(invoiceId, email);
    }

    @Override
    public void onSendInvoiceByEmailSuccess(int resultCode) {
        // The dialog is hidden and the inline indicator is left as it is, because emailing is a
        // dialog-tracked action.
        allInvoiceView.hideProgressDialog();
        allInvoiceView.onSendInvoiceByEmailSuccess(resultCode);
    }

    @Override
    public void cancelInvoice(Integer invoiceId) {
        allInvoiceInteractor.cancelInvoice(invoiceId);
    }

    @Override
    public void onCancelInvoiceSuccess(int position, int result) {
        // Same dialog-only cleanup as email; position and result are passed on unchanged.
        allInvoiceView.hideProgressDialog();
        allInvoiceView.onCancelInvoiceSuccess(position, result);
    }

    @Override
    public Context getContext() {
        return allInvoiceView.getContext();
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        return allInvoiceInteractor.getUserEnterpriseFromSession();
    }

    @Override
    public void showProgressDialog(int message) {
        allInvoiceView.showProgressDialog(message);
    }
}
