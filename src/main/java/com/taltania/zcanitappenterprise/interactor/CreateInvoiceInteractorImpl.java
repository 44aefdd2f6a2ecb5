/*
 * Sends an invoice to the sign-invoice endpoint on a background AsyncTask and turns the outcome
 * into presenter callbacks and Firebase Analytics events. createInvoice builds the task.
 * onPreExecute checks connectivity and loads the session user on the UI thread. doInBackground
 * posts the captured invoice as JSON with HTTP Basic credentials. onPostExecute reads either the
 * caught error status or the response code the server returned, and the task's fields carry the
 * URL, the session user and that status from one stage to the next.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Invoice;
import com.taltania.zcanitappenterprise.model.SignInvoiceResponse;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.CreateInvoicePresenter;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;
import com.taltania.zcanitappenterprise.utils.InvoiceUtils;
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

public class CreateInvoiceInteractorImpl implements CreateInvoiceInteractor {

    private final String TAG = "CreateInvoiceInt.";
    private static final String MESSAGE_KEY = "message";

    /**
     * Supplies the Context for connectivity, session, resources and analytics, and receives every
     * result. The anonymous task holds it until the task finishes.
     */
    private CreateInvoicePresenter createInvoicePresenter;

    public CreateInvoiceInteractorImpl(CreateInvoicePresenter createInvoicePresenter) {
        this.createInvoicePresenter = createInvoicePresenter;
    }

    /**
     * The task is started with no parameters, so doInBackground reads the final invoice argument
     * instead of its varargs. processType is unboxed in onPostExecute, so it must not be null: 1
     * logs AUTO_PROCESS and any other value logs MANUAL_PROCESS.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void createInvoice(final Invoice invoice, final Integer processType) {
        new AsyncTask<Invoice, Void, SignInvoiceResponse>() {

            final String URL = Constants.BASE_URI + Constants.INVOICE_SERVICE_URL + "/signInvoice";
            String url;
            UserEnterprise user;
            // Null unless doInBackground caught an exception. onPostExecute checks it before the
            // body, so a recorded error always wins over any result.
            HttpStatus httpError;

            @Override
            protected void onPreExecute() {
                // Without a connection the presenter is told at once and the task is cancelled, so
                // AsyncTask calls onCancelled instead of onPostExecute and no second callback
                // reaches the presenter. The lines below still run.
                if (!NetworkUtils.isNetworkConnected(createInvoicePresenter.getContext())) {
                    createInvoicePresenter.onNetworkConnectionError();
                    this.cancel(true);
                }
                url = URL;
                Log.d(TAG, "URL: " + url);
                // Read on the UI thread so that doInBackground can build the Basic auth header
                // from the session user's email and password.
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected SignInvoiceResponse doInBackground(Invoice... invoices) {

                HttpBasicAuthentication authorization = new HttpBasicAuthentication(user.getEmail(), user.getPassword());

                HttpHeaders headers = new HttpHeaders();
                headers.setAuthorization(authorization);
                headers.setContentType(MediaType.APPLICATION_JSON);
                headers.setAccept(Collections.<MediaType>singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                // Adds a Jackson converter so the Invoice body is written, and the
                // SignInvoiceResponse is read, as JSON.
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                SignInvoiceResponse response = null;

                try{
                    HttpEntity<Invoice> requestEntity = new HttpEntity<>(invoice, headers);

                    ResponseEntity<SignInvoiceResponse> responseEntity =
                            restTemplate.exchange(url, HttpMethod.POST, requestEntity, SignInvoiceResponse.class);

                    // Only 200 counts as success. Any other status that did not throw, such as
                    // 201, is turned into a 500 and handled like a server error.
                    if (responseEntity.getStatusCode() != HttpStatus.OK) {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }

                    response = responseEntity.getBody();
                } catch (HttpClientErrorException | HttpServerErrorException err) {
                    Log.e(TAG, err.getLocalizedMessage(), err);
                    // 4xx and 5xx replies keep their own status. onPostExecute shows the same
                    // TALTANIA003 message for all of them except 408, so a real 408 from the
                    // server is reported as a network error.
                    httpError = err.getStatusCode();
                } catch (ResourceAccessException err) {
                    Log.e(TAG, err.getLocalizedMessage(), err);
                    // Connection and I/O failures are recorded as 408, which onPostExecute routes
                    // to onNetworkConnectionError instead of an error message.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                } catch (Exception err) {
                    Log.e(TAG, err.getLocalizedMessage(), err);
                    // Anything else, such as a JSON conversion failure, is recorded as 500.
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }

                // Stays null whenever an exception was caught.
                return response;
            }

            @Override
            protected void onPostExecute(SignInvoiceResponse result) {
                // An HTTP error takes precedence over the body. A null body with no error also
                // ends in the generic TALTANIA003 message.
                if (httpError != null) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        createInvoicePresenter.onNetworkConnectionError();
                    } else {
                        // The message text is resolved here only to label the analytics event. The
                        // presenter receives the resource id.
                        String labelError = createInvoicePresenter.getContext().getResources().getString(R.string.invoice_error_TALTANIA003);
                        logErrorToFirebase(labelError, "create_invoice_error");
                        createInvoicePresenter.onError(R.string.invoice_error_TALTANIA003);
                    }
                } else if (result == null) {
                    String labelError = createInvoicePresenter.getContext().getResources().getString(R.string.invoice_error_TALTANIA003);
                    logErrorToFirebase(labelError, "create_invoice_error");
                    createInvoicePresenter.onError(R.string.invoice_error_TALTANIA003);
                } else {
                    String invoiceResponse = result.getInvoiceResponse();
                    // Both TALTANIA001 and TALTANIA004 count as a created invoice and log the same
                    // analytics event. Only the message shown differs.
                    if (invoiceResponse.equals("TALTANIA001") || invoiceResponse.equals("TALTANIA004")) {
                        // For example, processType 2 or 0 records MANUAL_PROCESS.
                        String signInvoiceProcessType = processType == 1 ? "AUTO_PROCESS" : "MANUAL_PROCESS";
                        // Falls back to the literal string "null" when the invoice has no app
                        // profile, user or user id, so the analytics parameter is always set.
                        String userID = (invoice.getUserAppProfile() == null
                                || invoice.getUserAppProfile().getUser() == null
                                || invoice.getUserAppProfile().getUser().getUserId() == null) ? "null" : invoice.getUserAppProfile().getUser().getUserId().toString();

                        Bundle firebaseParams = new Bundle();
                        // The enterprise id is read without null checks, so the invoice must carry
                        // a user enterprise with an id.
                        firebaseParams.putString("user_enterprise_id", invoice.getUserEnterprise().getUserId().toString());
                        firebaseParams.putString("user_app_id", userID);
                        firebaseParams.putString("sign_invoice_process_type", signInvoiceProcessType);
                        FirebaseAnalyticsUtils.logEvent(createInvoicePresenter.getContext(), "create_invoice", firebaseParams);
                        if (invoiceResponse.equals("TALTANIA001")) {
                            createInvoicePresenter.onSuccess(R.string.invoice_create_success);
                        } else {
                            createInvoicePresenter.onSuccess(R.string.invoice_error_TALTANIA004);
                        }
                    } else {
                        // INVOICE_ERRORS maps a server code to a string resource. Codes missing
                        // from it fall back to the TALTANIA003 message.
                        if (InvoiceUtils.INVOICE_ERRORS.containsKey(invoiceResponse)) {
                            // The same mapped resource id supplies both the logged label and the
                            // presenter message, so both carry the same text.
                            String labelError = createInvoicePresenter.getContext().getResources().getString(InvoiceUtils.INVOICE_ERRORS.get(invoiceResponse));
                            logErrorToFirebase(labelError, "create_invoice_error");
                            createInvoicePresenter.onError(InvoiceUtils.INVOICE_ERRORS.get(invoiceResponse));
                        } else {
                            String labelError = createInvoicePresenter.getContext().getResources().getString(R.string.invoice_error_TALTANIA003);
                            logErrorToFirebase(labelError, "create_invoice_error");
                            createInvoicePresenter.onError(R.string.invoice_error_TALTANIA003);
                        }
                    }
                }
            }
        }.execute();
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        // Reads the session from the presenter's Context on each call. onPreExecute calls it once
        // per request.
        return SessionUtils.getUserEnterpriseFromSession(createInvoicePresenter.getContext());
    }

    /**
     * Logs the given event with the resolved error text under error_message. Every error branch in
     * onPostExecute passes create_invoice_error.
     */
    private void logErrorToFirebase(String errorLabel, String event) {
        Bundle firebaseParams = new Bundle();
        firebaseParams.putString("error_message", errorLabel);
        FirebaseAnalyticsUtils.logEvent(createInvoicePresenter.getContext(), event, firebaseParams);
    }
}
