/*
 * Supplies active and cancelled invoice complement lists to the UI as LiveData. Both queries take
 * the same enterprise id, search text and profile id. Each reads the current user from saved
 * preferences at call time and hands everything, with the application context, to one repository.
 */
package com.taltania.zcanitappenterprise.view_model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.taltania.zcanitappenterprise.model.Invoice;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.repository.InvoiceComplementRepository;
import com.taltania.zcanitappenterprise.utils.SessionUtils;

import java.util.List;

public class InvoiceComplementViewModel extends AndroidViewModel {

    private final InvoiceComplementRepository invoiceComplementRepository;

    public InvoiceComplementViewModel(@NonNull final Application application) {
        super(application);
        invoiceComplementRepository = new InvoiceComplementRepository();
    }

    /**
     * The user is read from the session on each call, so a logout or an account change between
     * calls is picked up. If no session is stored, the repository receives null.
     */
    public LiveData<List<Invoice>> getInvoiceComplementsActive(final int enterpriseId,
                                                               final String searchValue,
                                                               final int profileAppId) {
        return invoiceComplementRepository.getInvoiceComplementsActive(
                getApplication(),
                getUserEnterpriseFromSession(),
                enterpriseId,
                searchValue,
                profileAppId
        );
    }

    /**
     * Takes the same arguments and does the same user lookup as the active query; only the
     * repository method differs.
     */
    public LiveData<List<Invoice>> getInvoiceComplementsCancelled(final int enterpriseId,
                                                                  final String searchValue,
                                                                  final int profileAppId) {
        return invoiceComplementRepository.getInvoiceComplementsCancelled(
                getApplication(),
                getUserEnterpriseFromSession(),
                enterpriseId,
                searchValue,
                profileAppId
        );
    }

    /**
     * Public, and reads the same stored user that the queries send. Returns null when no session
     * exists.
     */
    public UserEnterprise getUserEnterpriseFromSession() {
        return SessionUtils.getUserEnterpriseFromSession(getApplication());
    }
}
