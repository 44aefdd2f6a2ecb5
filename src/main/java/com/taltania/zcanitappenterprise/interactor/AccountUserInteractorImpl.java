/*
 * Fetches one enterprise user's account details from the user service in a background task and
 * hands them to the account-user presenter. On the UI thread, the task announces the start, checks
 * connectivity and reads the session user. It then sends a GET authenticated with that user's
 * email and password, and maps any failure to an error callback. On success, the session's
 * password is copied into the fetched user before the presenter receives it.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.AccountUserPresenter;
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

public class AccountUserInteractorImpl implements AccountUserInteractor {

    /**
     * Receives every callback and supplies the Context for the connectivity check and the session
     * read.
     */
    private final AccountUserPresenter accountUserPresenter;
    private final String TAG = "AccountUserInteractor";

    public AccountUserInteractorImpl(AccountUserPresenter accountUserPresenter) {
        this.accountUserPresenter = accountUserPresenter;
    }

    @Override
    public void getUserEnterprise(Integer userEnterpriseId) {
        new AsyncTask<Integer, Void, UserEnterprise>() {

            // Read on the UI thread in onPreExecute, and used twice: for the Basic credentials in
            // doInBackground and for the password copied into the result in onPostExecute.
            private UserEnterprise userEnterpriseFromSession;
            private HttpStatus httpError;
            private String url;

            @Override
            protected void onPreExecute() {
                // onStart fires before the connectivity check, so even an offline attempt is
                // announced first.
                accountUserPresenter.onStart(R.string.account_user_start);
                if (!NetworkUtils.isNetworkConnected(accountUserPresenter.getContext())) {
                    accountUserPresenter.onNetworkConnectionError();
                    // The cancelled task goes to onCancelled rather than onPostExecute, so
                    // onNetworkConnectionError is the only failure callback here.
                    cancel(true);
                }
                // This is the same endpoint the enterprise account lookup uses; userId is appended
                // later, giving for example .../getUserEnterprise?userId=42.
                url = Constants.BASE_URI + Constants.USER_ENTERPRISE_SERVICE_URL + "/getUserEnterprise";
                userEnterpriseFromSession = getUserEnterpriseFromSession();
            }

            @Override
            protected UserEnterprise doInBackground(Integer... params) {
                Integer userId = params[0];

                // The request authenticates as the session user, with the stored email and
                // password.
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(userEnterpriseFromSession.getEmail(), userEnterpriseFromSession.getPassword());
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
                            .queryParam("userId", userId);
                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());
                    HttpEntity<?> entity = new HttpEntity<>(requestHeaders);
                    ResponseEntity<UserEnterprise> response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, entity, UserEnterprise.class);
                    // There is no status check here: a 2xx or 3xx returns its body directly, which
                    // may be null, while a 4xx or 5xx arrives as an exception from the exchange.
                    return response.getBody();
                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // Connection and I/O failures become REQUEST_TIMEOUT, which onPostExecute
                    // reports as a network error.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // Any other exception from the request or from conversion is recorded as a 500
                    // and reported with account_user_error.
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }
                return null;
            }

            @Override
            protected void onPostExecute(UserEnterprise userEnterprise) {
                // A recorded status wins; otherwise a null body is an error, and anything else is
                // a success.
                if (httpError != null) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        accountUserPresenter.onNetworkConnectionError();
                    } else {
                        accountUserPresenter.onError(R.string.account_user_error);
                    }
                } else if (userEnterprise == null) {
                    accountUserPresenter.onError(R.string.account_user_error);
                } else {
                    // The response's password field is overwritten with the session password
                    // before the user reaches the presenter.
                    userEnterprise.setPassword(userEnterpriseFromSession.getPassword());
                    accountUserPresenter.onGetUserEnterpriseSuccess(userEnterprise);
                }
            }
        }.execute(userEnterpriseId);
    }

    /**
     * Called from onPreExecute on the UI thread; it reads the stored user through the presenter's
     * Context.
     */
    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        return SessionUtils.getUserEnterpriseFromSession(accountUserPresenter.getContext());
    }

}
