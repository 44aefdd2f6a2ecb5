/*
 * Lets the invoice fragment view reach its context and the session user. Context comes from the
 * view; the user comes from an interactor created with this presenter as its owner. Both reads are
 * synchronous, and there are no callbacks.
 */
package com.taltania.zcanitappenterprise.presenter;

import android.content.Context;

import com.taltania.zcanitappenterprise.fragment.InvoiceView;
import com.taltania.zcanitappenterprise.interactor.InvoiceInteractor;
import com.taltania.zcanitappenterprise.interactor.InvoiceInteractorImpl;
import com.taltania.zcanitappenterprise.model.UserEnterprise;

public class InvoicePresenterImpl implements InvoicePresenter{
    private InvoiceView invoiceView;
    private InvoiceInteractor invoiceInteractor;

    public InvoicePresenterImpl(InvoiceView invoiceView) {
        this.invoiceView = invoiceView;
        this.invoiceInteractor = new InvoiceInteractorImpl(this);
    }

    @Override
    public Context getContext() {
        return invoiceView.getContext();
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        return invoiceInteractor.getUserEnterpriseFromSession();
    }

}
