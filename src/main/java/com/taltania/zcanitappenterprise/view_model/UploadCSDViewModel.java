/*
 * Forwards an upload of two named files and a password to a repository and returns the
 * repository's LiveData Boolean outcome.
 */
package com.taltania.zcanitappenterprise.view_model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.repository.UploadCSDRepository;

public class UploadCSDViewModel extends AndroidViewModel {

    private final UploadCSDRepository uploadCSDRepository;

    public UploadCSDViewModel(@NonNull final Application application) {
        super(application);
        uploadCSDRepository = new UploadCSDRepository();
    }

    /**
     * Unlike the other view models, the caller supplies the account here instead of it being read
     * from the session. The byte arrays and the password are forwarded as given, with no null or
     * size checks.
     */
    public LiveData<Boolean> uploadCSDFiles(final UserEnterprise account, final String cerFileName,
                                            final byte[] cerFile, final String keyFileName,
                                            final byte[] keyFile, final String certificadoPassword) {
        return uploadCSDRepository.uploadCSDFiles(
                getApplication(), account, cerFileName, cerFile, keyFileName, keyFile, certificadoPassword
        );
    }

}
