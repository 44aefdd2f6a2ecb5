/*
 * Loads one page of SAT payment methods matching a search value and hands them to the payment
 * method presenter. Each call runs a one-shot AsyncTask. onPreExecute checks connectivity, builds
 * the URL and reads the session user on the UI thread. doInBackground sends an authenticated GET
 * with the search and paging values as query parameters and turns the JSON array into a list.
 * onPostExecute reads the task's httpError field to pick the network-error, generic-error or
 * success callback.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.PaymentMethodSAT;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.PaymentMethodSATPresenter;
import com.taltania.zcanitappenterprise.utils.NetworkUtils;
import com.taltania.zcanitappenterprise.utils.SessionUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

public class PaymentMethodSATInteractorImpl implements PaymentMethodSATInteractor {
    private final String TAG = "InvoiceUseSATPresenter";
    private PaymentMethodSATPresenter paymentMethodSATPresenter;

    public PaymentMethodSATInteractorImpl(PaymentMethodSATPresenter paymentMethodSATPresenter) {
        this.paymentMethodSATPresenter = paymentMethodSATPresenter;
    }

    @Override
    public void getPaymentMethodsSAT(String searchValue, Integer firstResult, Integer maxResults) {
        // The search and paging arguments reach doInBackground as captured method parameters;
        // execute() below passes none.
        AsyncTask<Integer, Void, List<PaymentMethodSAT>> getPaymentMethodsSATTask = new AsyncTask<Integer, Void, List<PaymentMethodSAT>>() {

            private String url;
            private HttpStatus httpError;
            private UserEnterprise user;

            @Override
            protected void onPreExecute() {
                if (!NetworkUtils.isNetworkConnected(paymentMethodSATPresenter.getContext())) {
                    paymentMethodSATPresenter.onNetworkConnectionError();
                    // After cancel(), AsyncTask delivers onCancelled rather than onPostExecute, so
                    // no further presenter callback follows for an offline device.
                    cancel(true);
                }

                url = Constants.BASE_URI + Constants.PAYMENT_METHOD_SAT_SERVICE + "/getPaymentMethods";

                Log.d(TAG, "URL: " + url);

                // Read here so that doInBackground can build the Basic credentials from it; a
                // session user must exist by this point.
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected List<PaymentMethodSAT> doInBackground(Integer... voids) {

                // The session user's email and password are sent as HTTP Basic credentials in the
                // Authorization header.
                HttpBasicAuthentication authentication = new HttpBasicAuthentication(user.getEmail(), user.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authentication);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                // Create a new RestTemplate instance
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    // With searchValue "cash", firstResult 0 and maxResults 20 the request goes to
                    // .../getPaymentMethods?searchValue=cash&firstResult=0&maxResults=20, with
                    // encode() percent-encoding any spaces or accents.
                    UriComponentsBuilder builder = UriComponentsBuilder
                            .fromHttpUrl(url)
                            .queryParam("searchValue",searchValue)
                            .queryParam("firstResult", firstResult)
                            .queryParam("maxResults", maxResults);

                    Log.d(TAG, "Builder.build:  " + builder.build().encode().toUriString());

                    HttpEntity<?> entity = new HttpEntity<Object>(requestHeaders);
                    ResponseEntity<PaymentMethodSAT[]> rateResponse = restTemplate
                            .exchange(builder.build().encode().toUri(),
                                    HttpMethod.GET, entity, PaymentMethodSAT[].class);

                    // A 200 body is copied into a mutable ArrayList, so an empty array becomes an
                    // empty list that still counts as success. A non-error status other than 200,
                    // e.g. 204, is rethrown as a 500 inside this try and caught by the
                    // server-error handler below, ending in the generic message.
                    if (rateResponse.getStatusCode() == HttpStatus.OK) {
                        // Return the response body to display to the user
                        return rateResponse.getBody() == null ? null : new ArrayList<>(Arrays.asList(rateResponse.getBody()));
                    } else {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }
                } catch (HttpClientErrorException hcee) {
                    Log.e(TAG, hcee.getLocalizedMessage(), hcee);
                    httpError = hcee.getStatusCode();
                } catch (HttpServerErrorException hsee) {
                    Log.e(TAG, hsee.getLocalizedMessage(), hsee);
                    httpError = hsee.getStatusCode();
                } catch (ResourceAccessException rae) {
                    // I/O failures such as a timeout or a refused connection are flagged as
                    // REQUEST_TIMEOUT, so onPostExecute shows the connection message instead of
                    // the generic one.
                    Log.e(TAG, rae.getLocalizedMessage(), rae);
                    // Server timed out
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<PaymentMethodSAT> result) {
                // Any HTTP failure status, e.g. 401 for rejected credentials, maps to
                // invoice_use_sat_error; only the timeout marker maps to the network callback.
                if (httpError != null) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        paymentMethodSATPresenter.onNetworkConnectionError();
                    } else {
                        paymentMethodSATPresenter.onError(R.string.invoice_use_sat_error);
                    }

                    return;
                }

                // Null here means a 200 without a body; an empty list passes this check and goes
                // to the success callback.
                if (result == null) {
                    paymentMethodSATPresenter.onError(R.string.invoice_use_sat_error);
                    return;
                }

                paymentMethodSATPresenter.onGetPaymentMethodsSATSuccess(result);
            }
        };

        getPaymentMethodsSATTask.execute();
    }

    /**
     * Reads the stored session user through the presenter's Context.
     */
    private UserEnterprise getUserEnterpriseFromSession() {
        return SessionUtils.getUserEnterpriseFromSession(paymentMethodSATPresenter.getContext());
    }
}
