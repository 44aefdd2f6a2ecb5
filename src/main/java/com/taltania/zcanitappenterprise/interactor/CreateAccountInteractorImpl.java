/*
 * Registers a new enterprise user and its enterprise on the user service and reports the outcome
 * to the presenter. A background AsyncTask first shrinks any enterprise bitmap to a Base64 JPEG
 * string on the same object, then posts the whole user as JSON with no authorization header.
 * Non-OK HTTP statuses, a non-OK errorCode in the reply body and unexpected exceptions all end up
 * in one httpError field. onPostExecute turns that field into the email-specific error, a network
 * error or a generic failure; when it is empty, the account counts as created.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Enterprise;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.CreateAccountPresenter;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;
import com.taltania.zcanitappenterprise.utils.NetworkUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * Class that executes the business logic of registration.
 */
public class CreateAccountInteractorImpl implements CreateAccountInteractor {

    private final String TAG = "CreateAccountInteractor";
    /**
     * Receives every outcome and supplies the Context for connectivity checks, string resources
     * and analytics.
     */
    private CreateAccountPresenter createAccountPresenter;

    /**
     * Constructor.
     *
     * @param createAccountPresenter Create account presenter.
     */
    public CreateAccountInteractorImpl(CreateAccountPresenter createAccountPresenter) {
        this.createAccountPresenter = createAccountPresenter;
    }

    /**
     * Method that calls restful service that creates a user enterprise.
     * @param userEnterprise User enterprise to save.
     */
    public void createUserEnterprise(UserEnterprise userEnterprise) {
        new AsyncTask<UserEnterprise, Void, Map>() {

            private String url;
            // Stays null on success; each failure path in doInBackground records a status here for
            // onPostExecute.
            private HttpStatus httpError;

            @Override
            protected void onPreExecute() {
                // Without a connection the task is cancelled, so onCancelled runs instead of
                // onPostExecute and only the connection error is shown.
                if (NetworkUtils.isNetworkConnected(createAccountPresenter.getContext()) == false) {
                    createAccountPresenter.onNetworkConnectionError();
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.USER_ENTERPRISE_SERVICE_URL + "/createUserEnterpriseAdmin";
                Log.d(TAG, "URL: " + url);
            }

            @Override
            protected Map doInBackground(UserEnterprise... params) {
                UserEnterprise userEnterprise = params[0];
                Map response = null;
                // The image is converted only when the user, its enterprise and the bitmap are all
                // present; otherwise the user is sent as it is.
                if(userEnterprise != null && userEnterprise.getEnterprise() != null
                        && userEnterprise.getEnterprise().getImageEnterpriseBitmap() != null) {
                    Enterprise enterprise = userEnterprise.getEnterprise();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // JPEG at quality 25 keeps the upload small, and the Base64 text replaces the
                    // image field on the caller's own Enterprise object, so the JSON body carries
                    // the picture as a string.
                    enterprise.getImageEnterpriseBitmap().compress(Bitmap.CompressFormat.JPEG,
                            25, stream);
                    String picString = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                    enterprise.setImageEnterprise(picString);
                }
                HttpHeaders requestHeader = new HttpHeaders();
                requestHeader.setContentType(MediaType.APPLICATION_JSON);
                requestHeader.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                HttpEntity<UserEnterprise> userEnterpriseHttpEntity;
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                try {
                    userEnterpriseHttpEntity = new HttpEntity<>(userEnterprise, requestHeader);
                    // send it!
                    ResponseEntity<Map> responseEntity =
                            restTemplate.exchange(url, HttpMethod.POST, userEnterpriseHttpEntity, Map.class);
                    // Only 200 is accepted here, so any other 2xx status is also treated as a
                    // server failure.
                    if(responseEntity.getStatusCode() != HttpStatus.OK) {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }
                    response = responseEntity.getBody();
                    // The service can report failure inside a successful reply. A non-empty
                    // errorCode that differs from HttpStatus.OK.toString() is turned into that
                    // HTTP status and thrown; e.g. errorCode "412" becomes PRECONDITION_FAILED,
                    // which onPostExecute shows as the email error.
                    if(response.get("errorCode") != null &&
                            !((String)response.get("errorCode")).isEmpty() &&
                            !((String)response.get("errorCode"))
                                    .equals(HttpStatus.OK.toString())) {
                        HttpStatus httpStatus = HttpStatus.valueOf(
                                Integer.valueOf((String)response.get("errorCode")));
                        throw new HttpServerErrorException(httpStatus);
                    }
                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();

                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }
                return response;
            }

            @Override
            protected void onPostExecute(Map response) {
                // A null status means every check in doInBackground passed, and that alone counts
                // as success.
                if (httpError != null && httpError != HttpStatus.OK) {
                    if (httpError == HttpStatus.PRECONDITION_FAILED) {
                        String errorMessage = createAccountPresenter.getContext()
                                .getResources().getString(R.string.account_create_email_error);
                        logErrorToFirebase(errorMessage, "create_account_error");
                        createAccountPresenter.onError(R.string.account_create_email_error);
                    } else if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        createAccountPresenter.onNetworkConnectionError();
                    } else {
                        String errorMessage = createAccountPresenter.getContext()
                                .getResources().getString(R.string.account_create_error);
                        logErrorToFirebase(errorMessage, "create_account_error");
                        createAccountPresenter.onError(R.string.account_create_error);
                    }
                } else {
                    //Log success event.
                    FirebaseAnalyticsUtils.logEvent(createAccountPresenter.getContext(),
                            "create_account", null);
                    createAccountPresenter.onCreateUserSuccess(R.string.account_create_success);
                }

            }

        }.execute(userEnterprise);
    }

    /**
     * Logs a failure event whose bundle holds the displayed error text under error_message.
     */
    private void logErrorToFirebase(String errorMessage, String errorEvent) {
        Bundle firebaseInfo = new Bundle();
        firebaseInfo.putString("error_message",
                errorMessage);
        FirebaseAnalyticsUtils.logEvent(createAccountPresenter.getContext(),
                errorEvent, firebaseInfo);

    }
}
