/*
 * Loads the invoice summary of one enterprise from the remote invoice service on a background
 * thread and passes it to the invoice presenter. On the UI thread, an AsyncTask checks
 * connectivity and reads the session user. It then sends a GET authenticated with that user's
 * email and password, records any failure as an HTTP status, and maps that status or the body to a
 * presenter callback in onPostExecute. Unlike the account lookups, this task sends no start
 * notification.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.AccountInvoicesInfo;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.AccountInvoicePresenter;
import com.taltania.zcanitappenterprise.utils.NetworkUtils;
import com.taltania.zcanitappenterprise.utils.SessionUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.Collections;

import org.springframework.http.HttpBasicAuthentication;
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
import org.springframework.web.util.UriComponentsBuilder;

public class AccountInvoiceInteractorImpl implements AccountInvoiceInteractor {

    /**
     * Log tag for the request URL and for every caught failure.
     */
    private final String TAG = "AccountInvoiceInteract";
    private AccountInvoicePresenter accountInvoicePresenter;

    public AccountInvoiceInteractorImpl(AccountInvoicePresenter accountInvoicePresenter) {
        this.accountInvoicePresenter = accountInvoicePresenter;
    }

    /**
     * Silences Android lint's warning that the anonymous AsyncTask holds a reference to this
     * interactor and its presenter while it runs.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void getAccountInvoicesInfo(Integer enterpriseId) {
        new AsyncTask<Integer, Void, AccountInvoicesInfo>() {

            private UserEnterprise userEnterprise;
            private HttpStatus httpError;
            private String url;

            @Override
            protected void onPreExecute() {
                // With no connection, the presenter is told at once and the task is cancelled;
                // AsyncTask then calls onCancelled instead of onPostExecute, so no second callback
                // is made.
                if (!NetworkUtils.isNetworkConnected(accountInvoicePresenter.getContext())) {
                    accountInvoicePresenter.onNetworkConnectionError();
                    cancel(true);
                }
                // enterpriseId is appended as a query parameter in doInBackground, giving for
                // example .../getAccountInvoicesInfo?enterpriseId=5.
                url = Constants.BASE_URI + Constants.INVOICE_SERVICE_URL + "/getAccountInvoicesInfo";
                userEnterprise = getUserEnterpriseFromSession();
            }

            @Override
            protected AccountInvoicesInfo doInBackground(Integer... params) {

                // Shadows the method parameter with the same value, which reaches the task as the
                // single argument to execute.
                Integer enterpriseId = params[0];

                // The request authenticates as the session user read in onPreExecute.
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(userEnterprise.getEmail(), userEnterprise.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                // Create a new RestTemplate instance
                RestTemplate restTemplate = new RestTemplate();
                // Add the Jackson message converter
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("enterpriseId", enterpriseId);
                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());
                    // The entity carries headers only, since the GET has no body.
                    HttpEntity<?> entity = new HttpEntity<Object>(requestHeaders);
                    ResponseEntity<AccountInvoicesInfo> response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, entity, AccountInvoicesInfo.class);
                    // Only 200 is accepted; any other status that arrives without an exception is
                    // rethrown as a 500 and caught by the multi-catch below.
                    if (response.getStatusCode() == HttpStatus.OK) {
                        return response.getBody();
                    } else {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }
                } catch (HttpClientErrorException | HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // Both 4xx and 5xx keep their status, but onPostExecute uses it only to tell a
                    // timeout apart from everything else.
                    httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // Connection and I/O failures are recorded as REQUEST_TIMEOUT and shown as a
                    // network error.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // Catch-all: anything else thrown inside the try, including conversion
                    // failures, is recorded as a 500 and reported with account_invoice_error.
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }
                return null;
            }

            @Override
            protected void onPostExecute(AccountInvoicesInfo accountInvoicesInfo) {
                // A recorded status wins over the body; a 200 with an empty body also ends in
                // account_invoice_error.
                if (httpError != null) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        accountInvoicePresenter.onNetworkConnectionError();
                    } else {
                        accountInvoicePresenter.onError(R.string.account_invoice_error);
                    }
                } else if (accountInvoicesInfo == null) {
                    accountInvoicePresenter.onError(R.string.account_invoice_error);
                } else {
                    accountInvoicePresenter.onGetAccountInvoicesInfoSuccess(accountInvoicesInfo);
                }
            }
        }.execute(enterpriseId);
    }

    /**
     * Reads the stored user through the presenter's Context, on the UI thread, when called from
     * onPreExecute.
     */
    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        return SessionUtils.getUserEnterpriseFromSession(accountInvoicePresenter.getContext());
    }

}
