/*
 * Offers LiveData lookups over an enterprise's invoices: the RFC values that match a search, and
 * the app profile linked to one RFC. Each call reads the logged-in user from stored preferences
 * and forwards it, with the application context, to the repository.
 */
package com.taltania.zcanitappenterprise.view_model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.repository.InvoiceRepository;
import com.taltania.zcanitappenterprise.utils.SessionUtils;

import java.util.List;

public class InvoiceViewModel extends AndroidViewModel {

    /**
     * Unlike the repositories in the other view models, this field is public and not final, so
     * other code can read or replace it after construction.
     */
    public InvoiceRepository invoiceRepository;

    public InvoiceViewModel(@NonNull final Application application) {
        super(application);
        invoiceRepository = new InvoiceRepository();
    }

    /**
     * maxResults and statusId are forwarded unchanged. The user is read from the session on every
     * call and is null when none is stored.
     */
    public LiveData<List<String>> getRfcsFromInvoicesByEnterpriseId(final int enterpriseId,
                                                                    final String searchValue,
                                                                    final int maxResults,
                                                                    final int statusId) {
        return invoiceRepository.getRfcsFromInvoicesByEnterpriseId(
                getApplication(),
                getUserEnterpriseFromSession(),
                enterpriseId,
                searchValue,
                maxResults,
                statusId
        );
    }

    /**
     * Looks up by the RFC string exactly as given, with no trimming or case change here.
     */
    public LiveData<Profile> getUserAppProfileFromInvoicesByRfc(final int enterpriseId,
                                                                final String rfc) {
        return invoiceRepository.getUserAppProfileFromInvoicesByRfc(
                getApplication(),
                getUserEnterpriseFromSession(),
                enterpriseId,
                rfc
        );
    }

    /**
     * Parses the stored session JSON on each call and returns a new object, or null when nothing
     * is stored.
     */
    public UserEnterprise getUserEnterpriseFromSession() {
        return SessionUtils.getUserEnterpriseFromSession(getApplication());
    }

}
