/*
 * Passes the UI's request for account invoice information to a repository together with the
 * application context, which outlives any single activity.
 */
package com.taltania.zcanitappenterprise.view_model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.taltania.zcanitappenterprise.model.AccountInvoicesInfo;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.repository.AccountInvoicesInfoRepository;

public class AccountInvoicesInfoViewModel extends AndroidViewModel {

    private final AccountInvoicesInfoRepository accountInvoicesInfoRepository;

    public AccountInvoicesInfoViewModel(@NonNull final Application application) {
        super(application);
        // Each view model instance creates its own repository.
        accountInvoicesInfoRepository = new AccountInvoicesInfoRepository();
    }

    public LiveData<AccountInvoicesInfo> getAccountInvoicesInfo(
            Integer enterpriseId, UserEnterprise userEnterprise) {
        // The repository takes the user before the enterprise id, the reverse of this method's
        // parameter order. Null arguments are passed through without checks.
        return accountInvoicesInfoRepository.getAccountInvoicesInfo(
                getApplication(), userEnterprise, enterpriseId);
    }

}
