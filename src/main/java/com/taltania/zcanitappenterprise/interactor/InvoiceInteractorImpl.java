/*
 * Gives the invoice presenter the enterprise user stored in the session. It holds no state besides
 * the presenter, whose context is used for each lookup.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.InvoicePresenter;
import com.taltania.zcanitappenterprise.utils.SessionUtils;

public class InvoiceInteractorImpl implements InvoiceInteractor {
    private InvoicePresenter invoicePresenter;
    
    public InvoiceInteractorImpl(InvoicePresenter invoicePresenter) {
        this.invoicePresenter = invoicePresenter;
    }
    
    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        return SessionUtils.getUserEnterpriseFromSession(invoicePresenter.getContext());
    }
}
