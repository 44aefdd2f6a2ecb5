/*
 * Runs three invoice operations against the remote invoice service: fetch one invoice, email it,
 * and cancel it. Each runs as its own AsyncTask that reports to the DetailInvoicePresenter passed
 * to the constructor. Each task checks connectivity and reads the session user in onPreExecute,
 * then sends a Basic-auth JSON request with query parameters in doInBackground. Failures are
 * stored as an HttpStatus in httpError, where REQUEST_TIMEOUT marks an I/O failure. onPostExecute
 * maps that marker to the network-error callback and every other failure or missing body to an
 * error callback; otherwise it calls the operation's success callback. The presenter is the only
 * shared state and supplies the Context for connectivity, session and analytics calls.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Invoice;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.DetailInvoicePresenter;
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

public class DetailInvoiceInteractorImpl implements DetailInvoiceInteractor {

    private final String TAG = "DetailInvoiceInteractor";
    /**
     * Receives every callback and supplies the Context. All calls to it come from onPreExecute or
     * onPostExecute.
     */
    private DetailInvoicePresenter detailInvoicePresenter;

    public DetailInvoiceInteractorImpl(DetailInvoicePresenter detailInvoicePresenter) {
        this.detailInvoicePresenter = detailInvoicePresenter;
    }

    @Override
    public void getInvoiceById(Integer invoiceId) {

        // One task per call. The invoice id is its single parameter, and the result is the
        // response body mapped to Invoice.
        new AsyncTask<Integer, Void, Invoice>() {

            private String url;
            private UserEnterprise userEnterprise;
            // Null while no failure has been seen. Each catch in doInBackground sets it, and
            // onPostExecute checks it before the result.
            private HttpStatus httpError;

            @Override
            protected void onPreExecute() {
                detailInvoicePresenter.onStart(R.string.invoice_start);
                //When network connection is not present
                if(!NetworkUtils.isNetworkConnected(detailInvoicePresenter.getContext())){
                    detailInvoicePresenter.onNetworkConnectionError();
                    cancel(true);
                }

                url = Constants.BASE_URI + Constants.INVOICE_SERVICE_URL + "/getInvoice";
                // Read on the UI thread. doInBackground uses its email and password without a null
                // check, so the session must hold a user.
                userEnterprise = getUserEnterpriseFromSession();
            }

            @Override
            protected Invoice doInBackground(Integer... params) {
                Integer invoiceId = params[0];

                // Populate the HTTP Basic Authentication header with the email and password we get from the session
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(userEnterprise.getEmail(),userEnterprise.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                Invoice invoice;

                // Create a new RestTemplate instance
                RestTemplate restTemplate = new RestTemplate();
                // Jackson converts the JSON response into Invoice. The request has no body.
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                try {
                    // Add query parameter
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("invoiceId", invoiceId);
                    // Example: invoiceId 42 gives the getInvoice endpoint with ?invoiceId=42.
                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());

                    HttpEntity<Object> requestEntity = new HttpEntity<>(requestHeaders);

                    // Request to web service
                    ResponseEntity<Invoice> responseEntity = restTemplate.exchange(builder.build().encode().toUri(),
                            HttpMethod.GET, requestEntity, Invoice.class);
                    // No status check here, unlike the two tasks below. Any non-error response
                    // body is taken as it is, and a missing body arrives as null and is handled in
                    // onPostExecute.
                    invoice = responseEntity.getBody();

                }catch(HttpClientErrorException e){
                    Log.e(TAG , e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                    return null;
                }catch(HttpServerErrorException e){
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                    return null;
                }catch (ResourceAccessException e){
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                    return null;
                }catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                    return null;
                }
                return invoice;
            }

            @Override
            protected void onPostExecute(Invoice invoice) {
                // REQUEST_TIMEOUT comes only from the ResourceAccessException branch and goes to
                // the network callback. Every other status goes to the invoice error string.
                if(httpError != null){
                    if(httpError == HttpStatus.REQUEST_TIMEOUT){
                        detailInvoicePresenter.onNetworkConnectionError();
                    }else{
                        detailInvoicePresenter.onError(R.string.invoice_error);
                    }
                    return;
                }

                if(invoice == null){
                    detailInvoicePresenter.onError(R.string.invoice_error);
                    return;
                }
                // Only the data callback is sent. This task sends no success message.
                detailInvoicePresenter.onGetInvoiceByIdSuccess(invoice);
            }

        }.execute(invoiceId);
    }

    @Override
    public void sendInvoiceByEmail(Integer invoiceId, String email) {
        // Typed on String because two values travel together, the id as text and the email.
        // doInBackground parses the id back into an Integer.
        new AsyncTask<String, Void, Map>() {

            private String url;
            private UserEnterprise userEnterprise;
            private HttpStatus httpError;

            @Override
            protected void onPreExecute() {
                detailInvoicePresenter.onStart(R.string.send_invoice_by_email_start);
                //When network connection is not present
                if(!NetworkUtils.isNetworkConnected(detailInvoicePresenter.getContext())){
                    detailInvoicePresenter.onNetworkConnectionError();
                    cancel(true);
                }

                url = Constants.BASE_URI + Constants.INVOICE_SERVICE_URL + "/sendInvoiceByEmail";
                Log.d(TAG, "URL: " + url);
                userEnterprise = getUserEnterpriseFromSession();
            }

            @Override
            protected Map doInBackground(String... params) {
                // The order follows the execute call at the end: index 0 is the id string, index 1
                // the recipient email.
                String invoiceIdString = params[0];
                String email = params[1];

                // Populate the HTTP Basic Authentication header with the email and password we get from the session
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(userEnterprise.getEmail(),userEnterprise.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                Map responseMap = null;

                // Create a new RestTemplate instance
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    // Add query parameter
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("invoiceId", Integer.valueOf(invoiceIdString))
                            .queryParam("email", email);
                    // Example: id 15 gives sendInvoiceByEmail?invoiceId=15&email= followed by the
                    // address, with the URI encoded by encode().
                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());

                    HttpEntity<Object> requestEntity = new HttpEntity<>(requestHeaders);

                    // Request to web service
                    ResponseEntity<Map> responseEntity = restTemplate.exchange(builder.build().encode().toUri(),
                            HttpMethod.GET, requestEntity, Map.class);

                    // Only 200 goes on to the body check. Other non-error statuses become a 500
                    // and share the server-error path.
                    if (responseEntity.getStatusCode() == HttpStatus.OK) {
                        responseMap = responseEntity.getBody();

                        // A 200 body can still report a failure through errorCode. A non-empty
                        // value that differs from the string form of HttpStatus.OK is parsed as a
                        // status, so "500" becomes INTERNAL_SERVER_ERROR and lands in the
                        // server-error catch. A value that is not a number, or not a known status,
                        // throws from Integer.valueOf or HttpStatus.valueOf and is recorded as a
                        // 500 by the final catch.
                        if(responseMap.get("errorCode") != null &&
                                !((String) responseMap.get("errorCode")).isEmpty() &&
                                !((String) responseMap.get("errorCode")).equals(HttpStatus.OK.toString())
                                ){
                            int errorCodeInt = Integer.valueOf((String) responseMap.get("errorCode"));
                            throw new HttpServerErrorException(HttpStatus.valueOf(errorCodeInt));
                        }

                    } else {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }

                }catch(HttpClientErrorException e){
                    // 4xx and 5xx keep their real status. onPostExecute only compares it with
                    // REQUEST_TIMEOUT.
                    Log.e(TAG , e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                    return null;
                }catch(HttpServerErrorException e){
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                    return null;
                }catch (ResourceAccessException e){
                    // Stored as the REQUEST_TIMEOUT marker, so the presenter gets the network
                    // callback.
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                    return null;
                }catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                    return null;
                }
                return responseMap;
            }

            @Override
            protected void onPostExecute(Map responseMap) {
                if(httpError != null){
                    if(httpError == HttpStatus.REQUEST_TIMEOUT){
                        detailInvoicePresenter.onNetworkConnectionError();
                    }else{
                        detailInvoicePresenter.onError(R.string.send_invoice_by_email_error);
                    }
                    return;
                }
                if(responseMap == null){
                    detailInvoicePresenter.onError(R.string.send_invoice_by_email_error);
                    return;
                }
                // Success carries no data; the presenter only learns that the service accepted the
                // request.
                detailInvoicePresenter.onSendInvoiceByEmailSuccess();
            }

        }.execute(invoiceId.toString(), email);
    }

    @Override
    public void cancelInvoice(Integer invoiceId) {

        // This task sends no onStart message; it reports only errors and the final outcome. The
        // result is the raw JSON body as a Map.
        new AsyncTask<Integer, Void, Map>() {

            private HttpStatus httpError;
            private String url;
            private UserEnterprise user;
            // Shadows the enclosing parameter. It is assigned in doInBackground from the executed
            // value, which is the same id.
            private Integer invoiceId;

            @Override
            protected void onPreExecute() {
                //When network connection is not present
                if(!NetworkUtils.isNetworkConnected(detailInvoicePresenter.getContext())){
                    detailInvoicePresenter.onNetworkConnectionError();
                    cancel(true);
                }

                url = Constants.BASE_URI + Constants.INVOICE_SERVICE_URL + "/cancelInvoice";
                Log.d(TAG, "URL: " + url);
                // Read on the UI thread. doInBackground uses it without a null check, so a session
                // user is required.
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected Map doInBackground(Integer... params) {
                invoiceId = params[0];

                // Populate the HTTP Basic Authentication header with the email and password we get from the session
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(user.getEmail(), user.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                Map responseMap;

                // Create a new RestTemplate instance
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    // Add query parameter
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("invoiceId", invoiceId);
                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());

                    // The entity carries only headers, so the POST below has an empty body and the
                    // id travels in the query string.
                    HttpEntity<Object> requestEntity = new HttpEntity<>(requestHeaders);

                    // Request to web service
                    ResponseEntity<Map> responseEntity = restTemplate.exchange(builder.build().encode().toUri(),
                            HttpMethod.POST, requestEntity, Map.class);

                    // The body is not checked for errorCode here. The outcome is decided from its
                    // message field in onPostExecute.
                    if (responseEntity.getStatusCode() == HttpStatus.OK) {
                        responseMap = responseEntity.getBody();
                    } else {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }
                }catch(HttpClientErrorException e){
                    Log.e(TAG , e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                    return null;
                }catch(HttpServerErrorException e){
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                    return null;
                }catch (ResourceAccessException e){
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                    return null;
                }catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                    return null;
                }

                return responseMap;
            }

            @Override
            protected void onPostExecute(Map responseMap) {
                if(httpError != null){
                    if(httpError == HttpStatus.REQUEST_TIMEOUT){
                        detailInvoicePresenter.onNetworkConnectionError();
                    }else{
                        // Any status other than the REQUEST_TIMEOUT marker uses the same fallback
                        // error string as an unrecognised message below.
                        detailInvoicePresenter.onError(R.string.invoice_error_TALTANIA006);
                    }
                    return;
                }
                if(responseMap == null){
                    // A 200 with no body gets the same fallback error as an unrecognised message.
                    detailInvoicePresenter.onError(R.string.invoice_error_TALTANIA006);
                    return;
                }
                // For a 200 response the outcome is read from the message field, not the status.
                // TALTANIA005 and TALTANIA010 both count as a cancellation and log the same analytics
                // event. They differ only in the value passed to onCancelInvoiceSuccess, 0 or 2.
                String errorCode = (String) responseMap.get("message");
                if(errorCode != null && errorCode.equals("TALTANIA005")){
                    detailInvoicePresenter.onCancelInvoiceSuccess(0);
                    // The presenter is updated before the analytics event is logged, and the event
                    // carries no parameters.
                    FirebaseAnalyticsUtils.logEvent(detailInvoicePresenter.getContext(), "invoice_cancelled", null);
                }else if(errorCode != null && errorCode.equals("TALTANIA010")){
                    detailInvoicePresenter.onCancelInvoiceSuccess(2);
                    FirebaseAnalyticsUtils.logEvent(detailInvoicePresenter.getContext(), "invoice_cancelled", null);
                } else if(InvoiceUtils.INVOICE_ERRORS.containsKey(errorCode)) {
                    detailInvoicePresenter.onError(InvoiceUtils.INVOICE_ERRORS.get(errorCode));
                }else{
                    // Used for any message that is neither a success code nor a key of
                    // INVOICE_ERRORS.
                    detailInvoicePresenter.onError(R.string.invoice_error_TALTANIA006);
                }
            }
        }.execute(invoiceId);
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        // Reads the session user through SessionUtils with the presenter's Context. Each task
        // calls it in onPreExecute.
        return SessionUtils.getUserEnterpriseFromSession(detailInvoicePresenter.getContext());
    }
}
