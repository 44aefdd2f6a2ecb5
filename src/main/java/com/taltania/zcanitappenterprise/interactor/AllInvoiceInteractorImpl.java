/*
 * Runs the invoice screen's server calls off the UI thread and reports each outcome to the
 * presenter given at construction. Each public method starts a one-off AsyncTask. Its onPreExecute
 * checks connectivity, builds the endpoint URL and loads the session user. Its doInBackground
 * sends a Basic-authenticated JSON request through RestTemplate and turns any caught failure into
 * an HttpStatus. Its onPostExecute maps that status, or the returned body, onto a presenter
 * callback. The two listing calls return a page of invoices, while sending by email and cancelling
 * read fields of the returned map; the presenter supplies the Context and receives the results.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Invoice;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.AllInvoicePresenter;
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

public class AllInvoiceInteractorImpl implements AllInvoiceInteractor {

    private final String TAG = "AllInvoiceInteractor";
    /**
     * Sent as the invoiceStatus query parameter by both listing calls; callers cannot choose
     * another value.
     */
    private final int ALL_INVOICE_STATUS = -1;

    /**
     * Receives every callback from the tasks below and supplies the Context used for the
     * connectivity check, the session lookup and analytics; it is set once by the constructor.
     */
    private AllInvoicePresenter allInvoicePresenter;

    public AllInvoiceInteractorImpl(AllInvoicePresenter allInvoicePresenter) {
        this.allInvoicePresenter = allInvoicePresenter;
    }

    @Override
    public void getAllInvoicesByEnterpriseId(Integer enterpriseId, String searchString, Integer firstResult, Integer maxResults) {
        // Only params[0] is read back in doInBackground; searchString, firstResult and maxResults
        // reach the request through the enclosing method's arguments.
        Integer[] params = {enterpriseId, firstResult, maxResults};
        new AsyncTask<Integer, Void, Invoice[]>() {

            // Stays null on success; set in doInBackground when a request fails and read in
            // onPostExecute, which runs after it, to choose the error callback.
            private HttpStatus httpError;

            private String url;

            private UserEnterprise userEnterprise;

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the UI thread before the background step. cancel(true)
                // makes AsyncTask deliver onCancelled instead of onPostExecute, so the presenter
                // gets only this network-error callback; the URL and user lines below still run.
                if (!NetworkUtils.isNetworkConnected(allInvoicePresenter.getContext())) {
                    allInvoicePresenter.onNetworkConnectionError();
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.INVOICE_SERVICE_URL + "/getInvoicesByEnterpriseId";
                // The session user is looked up here on the UI thread and stored in a field, so
                // doInBackground only reads the stored credentials.
                userEnterprise = getUserEnterpriseFromSession();
            }

            @Override
            protected Invoice[] doInBackground(Integer... params) {

                Integer enterpriseId = params[0];

                // Every request authenticates with HTTP Basic using the session user's email and
                // password, and declares JSON for both content type and accepted type.
                HttpBasicAuthentication httpAuthentication = new HttpBasicAuthentication(userEnterprise.getEmail(), userEnterprise.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(httpAuthentication);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                // A fresh RestTemplate is built per call, with a Jackson converter added so the
                // JSON body can be mapped onto Invoice[].
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    // Example: enterpriseId 7, search "a b", firstResult 20 and maxResults 10 give
                    // getInvoicesByEnterpriseId?enterpriseId=7&invoiceStatus=-1&stringToSearch=a%20b&firstResult=20&maxResults=10
                    // once encode() percent-encodes the values.
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("enterpriseId", enterpriseId)
                            .queryParam("invoiceStatus", ALL_INVOICE_STATUS)
                            .queryParam("stringToSearch", searchString)
                            .queryParam("firstResult", firstResult)
                            .queryParam("maxResults", maxResults);
                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());
                    HttpEntity entity = new HttpEntity(requestHeaders);
                    // The URI is built again rather than reused from the log line; exchange sends
                    // a GET carrying only headers and deserializes the reply body.
                    ResponseEntity<Invoice[]> responseEntity = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, entity, Invoice[].class);
                    return responseEntity.getBody();
                } catch (HttpClientErrorException error) {
                    Log.e(TAG, error.getLocalizedMessage(), error);
                    httpError = error.getStatusCode();
                } catch (HttpServerErrorException  error) {
                    Log.e(TAG, error.getLocalizedMessage(), error);
                    httpError = error.getStatusCode();
                } catch (ResourceAccessException error) {
                    Log.e(TAG, error.getLocalizedMessage(), error);
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }
                // Reached only after a caught failure; a null result with httpError set marks the
                // error path.
                return null;
            }

            @Override
            protected void onPostExecute(Invoice[] invoices) {
                // The error status is checked before the body: REQUEST_TIMEOUT becomes a
                // connection error, and any other status becomes the generic listing error.
                if (httpError != null) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        allInvoicePresenter.onNetworkConnectionError();
                    } else {
                        allInvoicePresenter.onError(R.string.invoice_all_error);
                    }
                    return;
                }
                // A reply without a body also counts as a failure; an empty array, by contrast, is
                // passed on as a success.
                if (invoices == null) {
                    allInvoicePresenter.onError(R.string.invoice_all_error);
                    return;
                }
                allInvoicePresenter.onGetInvoiceSuccess(invoices);
            }
        }.execute(params);
    }

    @Override
    public void getAllInvoicesByRfc(String rfc, String searchString, Integer firstResult, Integer maxResults) {
        // The paging values are turned into strings to fit the String-typed task, but only rfc and
        // searchString are read back from the array; firstResult and maxResults go into the URL
        // from the enclosing arguments.
        String[] params = {rfc, searchString, firstResult.toString(), maxResults.toString()};
        new AsyncTask<String, Void, Invoice[]>() {

            private HttpStatus httpError;

            private String url;

            private UserEnterprise userEnterprise;

            @Override
            protected void onPreExecute() {
                if (!NetworkUtils.isNetworkConnected(allInvoicePresenter.getContext())) {
                    allInvoicePresenter.onNetworkConnectionError();
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.INVOICE_SERVICE_URL + "/getInvoicesByRfc";
                userEnterprise = getUserEnterpriseFromSession();
            }

            @Override
            protected Invoice[] doInBackground(String... params) {

                String rfc = params[0];
                String searchString = params[1];

                HttpBasicAuthentication httpAuthentication = new HttpBasicAuthentication(userEnterprise.getEmail(), userEnterprise.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(httpAuthentication);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    // The request has the same shape as the enterprise listing, with rfc in place
                    // of enterpriseId; encode() percent-encodes the rfc and the search string
                    // before sending.
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("rfc", rfc)
                            .queryParam("invoiceStatus", ALL_INVOICE_STATUS)
                            .queryParam("stringToSearch", searchString)
                            .queryParam("firstResult", firstResult)
                            .queryParam("maxResults", maxResults);
                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());
                    HttpEntity entity = new HttpEntity(requestHeaders);
                    ResponseEntity<Invoice[]> responseEntity = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, entity, Invoice[].class);
                    return responseEntity.getBody();
                } catch (HttpClientErrorException error) {
                    Log.e(TAG, error.getLocalizedMessage(), error);
                    httpError = error.getStatusCode();
                } catch (HttpServerErrorException  error) {
                    Log.e(TAG, error.getLocalizedMessage(), error);
                    httpError = error.getStatusCode();
                } catch (ResourceAccessException error) {
                    Log.e(TAG, error.getLocalizedMessage(), error);
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Invoice[] invoices) {
                // Results are mapped as in the enterprise listing: a timeout becomes a connection
                // error, other failures and a null body become the listing error, and otherwise
                // the array goes to the presenter.
                if (httpError != null) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        allInvoicePresenter.onNetworkConnectionError();
                    } else {
                        allInvoicePresenter.onError(R.string.invoice_all_error);
                    }
                    return;
                }
                if (invoices == null) {
                    allInvoicePresenter.onError(R.string.invoice_all_error);
                    return;
                }
                allInvoicePresenter.onGetInvoiceSuccess(invoices);
            }
        }.execute(params);
    }

    @Override
    public void sendInvoiceByEmail(Integer invoiceId, String email) {
        String[] params = {invoiceId.toString(), email};
        new AsyncTask<String, Void, Map>() {

            private HttpStatus httpError;

            private String url;

            private UserEnterprise user;

            @Override
            protected void onPreExecute() {
                // The progress dialog is shown before the connectivity check, so it is already up
                // when a network error is reported.
                allInvoicePresenter.showProgressDialog(R.string.send_invoice_by_email_start);
                if (!NetworkUtils.isNetworkConnected(allInvoicePresenter.getContext())) {
                    allInvoicePresenter.onNetworkConnectionError();
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.INVOICE_SERVICE_URL + "/sendInvoiceByEmail";
                Log.d(TAG, "URL: " + url);
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected Map doInBackground(String... params) {

                String invoiceId = params[0];
                String email = params[1];

                HttpBasicAuthentication httpAuthentication = new HttpBasicAuthentication(user.getEmail(), user.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(httpAuthentication);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                // Declared outside the try, so a body assigned before a later failure is still
                // returned; onPostExecute checks httpError first, so such a body is then ignored.
                Map response = null;
                try {
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("invoiceId", Integer.valueOf(invoiceId))
                            .queryParam("email", email);
                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());
                    HttpEntity entity = new HttpEntity(requestHeaders);
                    ResponseEntity<Map> responseEntity = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, entity, Map.class);
                    // A non-200 status that did not already throw is turned into a 500, so it goes
                    // through the same catch and handling as server errors.
                    if (responseEntity.getStatusCode() != HttpStatus.OK) {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }
                    response = responseEntity.getBody();
                    // The server can also report failure inside a 200 body. When errorCode is
                    // present, non-empty and different from HttpStatus.OK's string form, it is
                    // parsed and rethrown. For example, "404" becomes NOT_FOUND, is caught just
                    // below, and leads to the email error message.
                    if (response.get("errorCode") != null && !((String) response.get("errorCode")).isEmpty()
                            && !((String) response.get("errorCode")).equals(HttpStatus.OK.toString())) {
                        // A non-numeric code makes Integer.valueOf throw, and a number with no
                        // matching HttpStatus makes HttpStatus.valueOf throw; both land in the
                        // last catch and are recorded as INTERNAL_SERVER_ERROR.
                        int errorCode = Integer.valueOf((String) response.get("errorCode"));
                        throw new HttpServerErrorException(HttpStatus.valueOf(errorCode));
                    }
                } catch (HttpClientErrorException error) {
                    Log.e(TAG, error.getLocalizedMessage(), error);
                    httpError = error.getStatusCode();
                } catch (HttpServerErrorException  error) {
                    Log.e(TAG, error.getLocalizedMessage(), error);
                    httpError = error.getStatusCode();
                } catch (ResourceAccessException error) {
                    Log.e(TAG, error.getLocalizedMessage(), error);
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                } catch (Exception error) {
                    Log.e(TAG, error.getLocalizedMessage(), error);
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }
                return response;
            }

            @Override
            protected void onPostExecute(Map response) {
                if (httpError != null) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        // Unlike the other tasks, this one handles a timeout by calling
                        // onNetworkConnectionErrorMessage.
                        allInvoicePresenter.onNetworkConnectionErrorMessage();
                    } else {
                        allInvoicePresenter.onError(R.string.send_invoice_by_email_error);
                    }
                    return;
                }
                if (response == null) {
                    allInvoicePresenter.onError(R.string.send_invoice_by_email_error);
                    return;
                }
                // The analytics event is logged only after both error checks pass, just before the
                // success callback.
                FirebaseAnalyticsUtils.logEvent(allInvoicePresenter.getContext(), "invoice_export", null);
                allInvoicePresenter.onSendInvoiceByEmailSuccess(R.string.send_invoice_by_email_success);
            }
        }.execute(params);
    }

    @Override
    public void cancelInvoice(Integer invoiceId) {
        Integer[] params = {invoiceId};
        new AsyncTask<Integer, Void, Map>() {

            private HttpStatus httpError;

            private String url;

            private UserEnterprise user;

            // Holds the id read in doInBackground so that onPostExecute, which runs afterwards,
            // can pass it to the presenter.
            private Integer invoiceId;

            @Override
            protected void onPreExecute() {
                // As in sendInvoiceByEmail, progress is shown before connectivity is checked.
                allInvoicePresenter.showProgressDialog(R.string.cancel_invoice_start);
                if (!NetworkUtils.isNetworkConnected(allInvoicePresenter.getContext())) {
                    allInvoicePresenter.onNetworkConnectionError();
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.INVOICE_SERVICE_URL + "/cancelInvoice";
                Log.d(TAG, "URL: " + url);
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected Map doInBackground(Integer... params) {

                invoiceId = params[0];

                HttpBasicAuthentication httpAuthentication = new HttpBasicAuthentication(user.getEmail(), user.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(httpAuthentication);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                try {
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("invoiceId", invoiceId);
                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());
                    HttpEntity entity = new HttpEntity(requestHeaders);
                    // The cancellation is a POST whose only data is the invoiceId query parameter;
                    // the entity carries headers and no body.
                    ResponseEntity<Map> responseEntity = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.POST, entity, Map.class);
                    // Non-200 replies become a 500 and take the server-error path below.
                    if (responseEntity.getStatusCode() != HttpStatus.OK) {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }
                    return responseEntity.getBody();
                } catch (HttpClientErrorException error) {
                    Log.e(TAG, error.getLocalizedMessage(), error);
                    httpError = error.getStatusCode();
                } catch (HttpServerErrorException  error) {
                    Log.e(TAG, error.getLocalizedMessage(), error);
                    httpError = error.getStatusCode();
                } catch (ResourceAccessException error) {
                    Log.e(TAG, error.getLocalizedMessage(), error);
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                } catch (Exception error) {
                    Log.e(TAG, error.getLocalizedMessage(), error);
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Map response) {
                // A timeout becomes a connection error; every other failure and a null body show
                // the TALTANIA006 message.
                if (httpError != null) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        allInvoicePresenter.onNetworkConnectionError();
                    } else {
                        allInvoicePresenter.onError(R.string.invoice_error_TALTANIA006);
                    }
                    return;
                }
                if (response == null) {
                    allInvoicePresenter.onError(R.string.invoice_error_TALTANIA006);
                    return;
                }
                // The outcome comes from the "message" field, not the HTTP status. TALTANIA005 and
                // TALTANIA010 both count as success. They differ only in the second argument passed
                // to the presenter, 0 or 2.
                String code = (String) response.get("message");
                if (code != null && code.equals("TALTANIA005")) {
                    allInvoicePresenter.onCancelInvoiceSuccess(invoiceId, 0);
                    FirebaseAnalyticsUtils.logEvent(allInvoicePresenter.getContext(), "invoice_cancelled", null);
                    return;
                } else if (code != null && code.equals("TALTANIA010")) {
                    allInvoicePresenter.onCancelInvoiceSuccess(invoiceId, 2);
                    FirebaseAnalyticsUtils.logEvent(allInvoicePresenter.getContext(), "invoice_cancelled", null);
                    return;
                }
                // Any other message code is looked up in InvoiceUtils.INVOICE_ERRORS, and the
                // value it maps to is passed to onError; codes missing from that table fall back
                // to TALTANIA006.
                if (InvoiceUtils.INVOICE_ERRORS.containsKey(code)) {
                    allInvoicePresenter.onError(InvoiceUtils.INVOICE_ERRORS.get(code));
                } else {
                    allInvoicePresenter.onError(R.string.invoice_error_TALTANIA006);
                }
            }
        }.execute(params);
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        // Reads the user through the presenter's Context. The tasks call this in onPreExecute, on
        // the UI thread, and cache the result for the background step.
        return SessionUtils.getUserEnterpriseFromSession(allInvoicePresenter.getContext());
    }

}
