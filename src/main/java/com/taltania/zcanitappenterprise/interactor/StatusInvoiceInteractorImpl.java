/*
 * Fetches pages of invoices from the invoice web service, emails an invoice and cancels one, and
 * reports every outcome to a StatusInvoicePresenter. Each public method starts an AsyncTask. Its
 * onPreExecute checks connectivity on the presenter's context, builds the endpoint URL and loads
 * the session user. Its doInBackground sends a JSON request with HTTP Basic auth through a new
 * RestTemplate, and its onPostExecute turns the body or a recorded HttpStatus into presenter
 * callbacks. Exceptions in the request are logged and stored in an httpError field, which
 * onPostExecute checks before it looks at the body. I/O failures are stored as REQUEST_TIMEOUT, so
 * they show as a network error rather than a service error.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Invoice;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.StatusInvoicePresenter;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;
import com.taltania.zcanitappenterprise.utils.InvoiceUtils;
import com.taltania.zcanitappenterprise.utils.NetworkUtils;
import com.taltania.zcanitappenterprise.utils.SessionUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.Collections;
import java.util.Map;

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

public class StatusInvoiceInteractorImpl implements StatusInvoiceInteractor {

    /**
     * Every result and error is delivered here, and its context is also used for the connectivity
     * checks, the session lookup and analytics.
     */
    private StatusInvoicePresenter statusInvoicePresenter;
    /**
     * Log tag shared by the URL debug lines and the error logs of every task below.
     */
    private final String TAG = "StatusInvoiceInteractor";

    public StatusInvoiceInteractorImpl(StatusInvoicePresenter statusInvoicePresenter) {
        this.statusInvoicePresenter = statusInvoicePresenter;
    }

    @Override
    public void getAllCancelledInvoicesByEnterpriseId(Integer enterpriseId, String stringToSearch, Integer firstResult, Integer maxResults) {
        // The task gets four string arguments but reads only params[1]; enterpriseId, firstResult
        // and maxResults come from the captured method parameters.
        new AsyncTask<String, Void, Invoice[]>() {

            // Stays null on success and is set only in the catch blocks of doInBackground, so a
            // non-null value in onPostExecute overrides any body.
            private HttpStatus httpError = null;
            private UserEnterprise userEnterprise;
            private String url;

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before any request. Cancelling before the task starts
                // makes AsyncTask deliver onCancelled instead of onPostExecute, so the presenter
                // hears only this network error.
                if (!NetworkUtils.isNetworkConnected(statusInvoicePresenter.getContext())) {
                    statusInvoicePresenter.onNetworkConnectionError();
                    cancel(true);
                }
                // Both enterprise-id queries use this endpoint and differ only in the
                // invoiceStatus value they send.
                url = Constants.BASE_URI + Constants.INVOICE_SERVICE_URL + "/getInvoicesByEnterpriseId";
                // Loaded before the background step so doInBackground can build the Basic auth
                // header from the stored email and password.
                userEnterprise = getUserEnterpriseFromSession();
            }

            @Override
            protected Invoice[] doInBackground(String... params) {
                String stringToSearch = params[1];
                // The session user's email and password go out as HTTP Basic credentials on every
                // request.
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(userEnterprise.getEmail(), userEnterprise.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                RestTemplate restTemplate = new RestTemplate();
                // Jackson is added so the JSON array in the response can be decoded into
                // Invoice[].
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    // Example: enterpriseId 7, stringToSearch "abc", firstResult 0 and maxResults
                    // 20 give
                    // ?enterpriseId=7&invoiceStatus=0&stringToSearch=abc&firstResult=0&maxResults=20,
                    // percent-encoded by encode().
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("enterpriseId", enterpriseId)
                            .queryParam("invoiceStatus", 0)
                            .queryParam("stringToSearch", stringToSearch)
                            .queryParam("firstResult", firstResult)
                            .queryParam("maxResults", maxResults);
                    // The URI is built again for the exchange call below, and both builds yield
                    // the same address.
                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());

                    HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                    // GET with headers and no body. RestTemplate's default error handler throws
                    // HttpClientErrorException for 4xx and HttpServerErrorException for 5xx, and
                    // the catch blocks turn these into httpError.
                    ResponseEntity<Invoice[]> responseEntity = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, requestEntity, Invoice[].class);

                    // A response with no content gives a null body here, which onPostExecute
                    // reports as an error.
                    return responseEntity.getBody();
                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = HttpStatus.REQUEST_TIMEOUT;
                }
                // This line is reached only through one of the catch blocks, so httpError is set
                // whenever null is returned here.
                return null;
            }

            @Override
            protected void onPostExecute(Invoice[] invoices) {

                // Errors are checked before the body. REQUEST_TIMEOUT leads to the network error
                // callback, and any other status leads to the generic status_invoice_error string.
                if (this.httpError != null) {
                    if (this.httpError == HttpStatus.REQUEST_TIMEOUT) {
                        statusInvoicePresenter.onNetworkConnectionError();
                    } else {
                        statusInvoicePresenter.onError(R.string.status_invoice_error);
                    }
                    return;
                }

                // A null body with no recorded error still counts as a failure. An empty array is
                // a success and goes to onGetInvoiceSuccess.
                if (invoices == null) {
                    statusInvoicePresenter.onError(R.string.status_invoice_error);
                } else {
                    statusInvoicePresenter.onGetInvoiceSuccess(invoices);
                }
            }

        }.execute(enterpriseId.toString(), stringToSearch, firstResult.toString(), maxResults.toString());
    }

    @Override
    public void getAllActiveInvoicesByEnterpriseId(Integer enterpriseId, String stringToSearch, Integer firstResult, Integer maxResults) {
        // Declared with Integer arguments, but doInBackground ignores them and takes every query
        // value, including stringToSearch, from the captured method parameters.
        new AsyncTask<Integer, Void, Invoice[]>() {

            private HttpStatus httpError = null;
            private UserEnterprise userEnterprise;
            private String url;

            @Override
            protected void onPreExecute() {
                // The same connectivity guard as the other tasks: the presenter gets the network
                // error, and cancelling prevents onPostExecute from running.
                if (!NetworkUtils.isNetworkConnected(statusInvoicePresenter.getContext())) {
                    statusInvoicePresenter.onNetworkConnectionError();
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.INVOICE_SERVICE_URL + "/getInvoicesByEnterpriseId";
                userEnterprise = getUserEnterpriseFromSession();
            }

            @Override
            protected Invoice[] doInBackground(Integer... integer) {
                // Each call builds its own credentials, headers and RestTemplate, so the tasks
                // share no client state.
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(userEnterprise.getEmail(), userEnterprise.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    // Same query as the cancelled variant except that invoiceStatus is 1.
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("enterpriseId", enterpriseId)
                            .queryParam("invoiceStatus", 1)
                            .queryParam("stringToSearch", stringToSearch)
                            .queryParam("firstResult", firstResult)
                            .queryParam("maxResults", maxResults);
                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());

                    HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                    ResponseEntity<Invoice[]> responseEntity = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, requestEntity, Invoice[].class);

                    return responseEntity.getBody();
                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // An I/O failure is again marked as REQUEST_TIMEOUT so it surfaces as a
                    // network problem.
                    this.httpError = HttpStatus.REQUEST_TIMEOUT;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Invoice[] invoices) {
                // Same outcome mapping as the other list queries: the error check first, then null
                // versus array.
                if (this.httpError != null) {
                    if (this.httpError == HttpStatus.REQUEST_TIMEOUT) {
                        statusInvoicePresenter.onNetworkConnectionError();
                    } else {
                        statusInvoicePresenter.onError(R.string.status_invoice_error);
                    }
                    return;
                }

                if (invoices == null) {
                    statusInvoicePresenter.onError(R.string.status_invoice_error);
                } else {
                    statusInvoicePresenter.onGetInvoiceSuccess(invoices);
                }
            }
        }.execute(enterpriseId, firstResult, maxResults);
    }

    @Override
    public void getAllCancelledInvoicesByRfc(String rfc, String stringToSearch, Integer firstResult, Integer maxResults) {
        // rfc and stringToSearch are read from params[0] and params[1], while firstResult and
        // maxResults come from the captured method parameters.
        new AsyncTask<String, Void, Invoice[]>() {

            // Has no explicit initializer, but as a field it still starts as null, so the check in
            // onPostExecute behaves as in the enterprise-id tasks.
            private HttpStatus httpError;
            private UserEnterprise userEnterprise;
            private String url;

            @Override
            protected void onPreExecute() {
                if (!NetworkUtils.isNetworkConnected(statusInvoicePresenter.getContext())) {
                    statusInvoicePresenter.onNetworkConnectionError();
                    cancel(true);
                }

                // Both rfc queries use this endpoint and differ only in invoiceStatus.
                url = Constants.BASE_URI + Constants.INVOICE_SERVICE_URL + "/getInvoicesByRfc";
                userEnterprise = getUserEnterpriseFromSession();
            }

            @Override
            protected Invoice[] doInBackground(String... params) {
                // These locals shadow the method parameters of the same names and hold the same
                // values, because they were passed through execute.
                String rfc = params[0];
                String stringToSearch = params[1];
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(userEnterprise.getEmail(), userEnterprise.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    // Example: rfc "ABC123", an empty search, firstResult 40 and maxResults 20
                    // give
                    // ?rfc=ABC123&invoiceStatus=0&stringToSearch=&firstResult=40&maxResults=20.
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("rfc", rfc)
                            .queryParam("invoiceStatus", 0)
                            .queryParam("stringToSearch", stringToSearch)
                            .queryParam("firstResult", firstResult)
                            .queryParam("maxResults", maxResults);
                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());

                    HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                    ResponseEntity<Invoice[]> responseEntity = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, requestEntity, Invoice[].class);

                    return responseEntity.getBody();
                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = HttpStatus.REQUEST_TIMEOUT;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Invoice[] invoices) {

                // Error routing is the same as in the enterprise-id queries, so the screen shows
                // one error string for every list failure.
                if (this.httpError != null) {
                    if (this.httpError == HttpStatus.REQUEST_TIMEOUT) {
                        statusInvoicePresenter.onNetworkConnectionError();
                    } else {
                        statusInvoicePresenter.onError(R.string.status_invoice_error);
                    }
                    return;
                }

                if (invoices == null) {
                    statusInvoicePresenter.onError(R.string.status_invoice_error);
                } else {
                    statusInvoicePresenter.onGetInvoiceSuccess(invoices);
                }
            }
        }.execute(rfc, stringToSearch, firstResult.toString(), maxResults.toString());
    }

    @Override
    public void getAllActiveInvoicesByRfc(String rfc, String stringToSearch, Integer firstResult, Integer maxResults) {
        // Same as getAllCancelledInvoicesByRfc except for the status it sends; its arguments are
        // passed in the same order, with rfc first and the search text second.
        new AsyncTask<String, Void, Invoice[]>() {

            private HttpStatus httpError;
            private UserEnterprise userEnterprise;
            private String url;

            @Override
            protected void onPreExecute() {
                if (!NetworkUtils.isNetworkConnected(statusInvoicePresenter.getContext())) {
                    statusInvoicePresenter.onNetworkConnectionError();
                    cancel(true);
                }

                url = Constants.BASE_URI + Constants.INVOICE_SERVICE_URL + "/getInvoicesByRfc";
                userEnterprise = getUserEnterpriseFromSession();
            }

            @Override
            protected Invoice[] doInBackground(String... params) {
                String rfc = params[0];
                String stringToSearch = params[1];
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(userEnterprise.getEmail(), userEnterprise.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    // invoiceStatus 1 here, against 0 in the cancelled rfc query.
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("rfc", rfc)
                            .queryParam("invoiceStatus", 1)
                            .queryParam("stringToSearch", stringToSearch)
                            .queryParam("firstResult", firstResult)
                            .queryParam("maxResults", maxResults);
                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());

                    HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                    ResponseEntity<Invoice[]> responseEntity = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, requestEntity, Invoice[].class);

                    return responseEntity.getBody();
                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = HttpStatus.REQUEST_TIMEOUT;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Invoice[] invoices) {

                // A timeout gives the network error, and any other recorded status gives
                // status_invoice_error.
                if (this.httpError != null) {
                    if (this.httpError == HttpStatus.REQUEST_TIMEOUT) {
                        statusInvoicePresenter.onNetworkConnectionError();
                    } else {
                        statusInvoicePresenter.onError(R.string.status_invoice_error);
                    }
                    return;
                }

                if (invoices == null) {
                    statusInvoicePresenter.onError(R.string.status_invoice_error);
                } else {
                    statusInvoicePresenter.onGetInvoiceSuccess(invoices);
                }
            }
        }.execute(rfc, stringToSearch, firstResult.toString(), maxResults.toString());
    }

    @Override
    public void sendInvoiceByEmail(Integer invoiceId, String email) {
        // The response is a JSON object that Jackson decodes into a raw Map, which doInBackground
        // inspects for an errorCode entry.
        new AsyncTask<String, Void, Map>() {
            private HttpStatus httpError;
            private UserEnterprise user;
            private String url;

            @Override
            protected void onPreExecute() {
                // The progress dialog is shown before the connectivity check, so it is already up
                // when a missing network cancels the task.
                statusInvoicePresenter.showProgressDialog(R.string.send_invoice_by_email_start);

                if (!NetworkUtils.isNetworkConnected(statusInvoicePresenter.getContext())) {
                    statusInvoicePresenter.onNetworkConnectionError();
                    cancel(true);
                }

                url = Constants.BASE_URI + Constants.INVOICE_SERVICE_URL + "/sendInvoiceByEmail";
                Log.d(TAG, "URL: " + url);
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected Map doInBackground(String... params) {
                // invoiceId arrives as its decimal string and is parsed back with Integer.valueOf
                // for the query parameter.
                String invoiceId = params[0];
                String email = params[1];
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(user.getEmail(), user.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                // Declared outside the try so the parsed body is returned even when an errorCode
                // was found; onPostExecute ignores it whenever httpError is set.
                Map responseEntityMap = null;

                try {
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("invoiceId", Integer.valueOf(invoiceId))
                            .queryParam("email", email);

                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());

                    HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                    // The email address is sent as a query parameter of a GET, and the request
                    // carries no body.
                    ResponseEntity<Map> responseEntity = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, requestEntity, Map.class);

                    // Error statuses already throw inside exchange, so this check catches other
                    // non-200 codes, such as 204, and reports them as INTERNAL_SERVER_ERROR.
                    if (responseEntity.getStatusCode() != HttpStatus.OK) {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }

                    responseEntityMap = responseEntity.getBody();

                    // The service can report failure inside a 200 body. For example, errorCode
                    // "404" is parsed to 404, HttpStatus.valueOf gives NOT_FOUND, and the thrown
                    // exception is caught just below, which sets httpError to NOT_FOUND. A missing
                    // or empty errorCode, or one equal to OK's string form, counts as success.
                    if (responseEntityMap.get("errorCode") != null && !((String) responseEntityMap.get("errorCode")).isEmpty()
                            && !((String) responseEntityMap.get("errorCode")).equals(HttpStatus.OK.toString())) {
                        int errorCode = Integer.valueOf((String) responseEntityMap.get("errorCode"));
                        throw new HttpServerErrorException(HttpStatus.valueOf(errorCode));
                    }
                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = HttpStatus.REQUEST_TIMEOUT;
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }
                return responseEntityMap;
            }

            @Override
            protected void onPostExecute(Map response) {
                // A timeout goes to onNetworkConnectionErrorMessage here rather than
                // onNetworkConnectionError. Every other status shows send_invoice_by_email_error.
                if (this.httpError != null) {
                    if (this.httpError == HttpStatus.REQUEST_TIMEOUT) {
                        statusInvoicePresenter.onNetworkConnectionErrorMessage();
                    } else {
                        statusInvoicePresenter.onError(R.string.send_invoice_by_email_error);
                    }
                    return;
                }

                if (response == null) {
                    statusInvoicePresenter.onError(R.string.send_invoice_by_email_error);
                } else {
                    // The analytics event is logged only on success and before the presenter's
                    // success callback.
                    FirebaseAnalyticsUtils.logEvent(statusInvoicePresenter.getContext(), "invoice_export", null);
                    statusInvoicePresenter.onSendInvoiceByEmailSuccess(R.string.send_invoice_by_email_success);
                }
            }
        }.execute(invoiceId.toString(), email);
    }

    /**
     * Cancels an invoice with a POST. The body's "message" code picks the outcome: cancelled,
     * cancellation pending, a mapped error, or the generic TALTANIA006 error.
     */
    @Override
    public void cancelInvoice(Integer invoiceId) {
        // The task keeps params[0] in its own invoiceId field, which shadows the method parameter,
        // so onPostExecute reports the id that the request was sent for.
        new AsyncTask<Integer, Void, Map>() {
            private HttpStatus httpError;
            private Integer invoiceId;
            private UserEnterprise user;
            private String url;

            @Override
            protected void onPreExecute() {
                // The dialog goes up before the connectivity check, as in sendInvoiceByEmail.
                statusInvoicePresenter.showProgressDialog(R.string.cancel_invoice_start);

                if (!NetworkUtils.isNetworkConnected(statusInvoicePresenter.getContext())) {
                    statusInvoicePresenter.onNetworkConnectionError();
                    cancel(true);
                }

                url = Constants.BASE_URI + Constants.INVOICE_SERVICE_URL + "/cancelInvoice";
                Log.d(TAG, "URL: " + url);
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected Map doInBackground(Integer... params) {
                // Written on the background thread and read in onPostExecute. AsyncTask makes the
                // writes done in doInBackground visible to onPostExecute.
                invoiceId = params[0];
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(user.getEmail(), user.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("invoiceId", invoiceId);

                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());

                    HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
                    // A POST with headers only; the invoice id travels in the query string.
                    ResponseEntity<Map> responseEntity = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.POST, requestEntity, Map.class);

                    // Any 2xx status other than 200 (4xx and 5xx already throw) is recorded as
                    // INTERNAL_SERVER_ERROR by the catch below.
                    if (responseEntity.getStatusCode() != HttpStatus.OK) {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }

                    return responseEntity.getBody();
                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = HttpStatus.REQUEST_TIMEOUT;
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    this.httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }
                // Unlike sendInvoiceByEmail, no body is kept after an error, so every failure
                // reaches onPostExecute with a null response.
                return null;
            }

            @Override
            protected void onPostExecute(Map response) {
                // Every failure other than a timeout shows the TALTANIA006 string, whatever status
                // was recorded.
                if (this.httpError != null) {
                    if (this.httpError == HttpStatus.REQUEST_TIMEOUT) {
                        statusInvoicePresenter.onNetworkConnectionError();
                    } else {
                        statusInvoicePresenter.onError(R.string.invoice_error_TALTANIA006);
                    }
                    return;
                }

                if (response == null) {
                    statusInvoicePresenter.onError(R.string.invoice_error_TALTANIA006);
                    return;
                }

                // message is null when the key is absent. The null checks in the first two
                // branches keep equals from being called on null.
                String message = (String) response.get("message");
                // "TALTANIA005" reports a completed cancellation. The presenter is called before
                // analytics, and the same event name is logged for the pending case.
                if (message != null && message.equals("TALTANIA005")) {
                    statusInvoicePresenter.onCancelInvoiceSuccess(this.invoiceId);
                    FirebaseAnalyticsUtils.logEvent(statusInvoicePresenter.getContext(), "invoice_cancelled", null);
                } else if (message != null && message.equals("TALTANIA010")) {
                    statusInvoicePresenter.pendingCancelInvoiceSuccess(this.invoiceId);
                    FirebaseAnalyticsUtils.logEvent(statusInvoicePresenter.getContext(), "invoice_cancelled", null);
                } else if (InvoiceUtils.INVOICE_ERRORS.containsKey(message)) {
                    statusInvoicePresenter.onError(InvoiceUtils.INVOICE_ERRORS.get(message));
                } else {
                    statusInvoicePresenter.onError(R.string.invoice_error_TALTANIA006);
                }
            }
        }.execute(invoiceId);
    }

    /**
     * Called from every task's onPreExecute, so each request reads the session user again through
     * the presenter's context instead of caching it.
     */
    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        return SessionUtils.getUserEnterpriseFromSession(this.statusInvoicePresenter.getContext());
    }
}
