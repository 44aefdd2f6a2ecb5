/*
 * Runs the invoice purchase flow for the logged-in enterprise user against the payment service and
 * reports each outcome back to the presenter. createToken turns raw card details into an Openpay
 * token id. buyInvoices posts a card token with the buyer's data and quantity as a form on a
 * background AsyncTask. getInvoicePrices fetches the price table with Volley. The purchase and
 * price requests both authenticate with the email and password held in the session, and every
 * result is delivered through BuyInvoicesPresenter callbacks, with most purchase failures also
 * logged as Firebase Analytics events.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.BuyInvoicesPresenter;
import com.taltania.zcanitappenterprise.utils.BuyInvoicesUtils;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;
import com.taltania.zcanitappenterprise.utils.InvoiceUtils;
import com.taltania.zcanitappenterprise.utils.NetworkUtils;
import com.taltania.zcanitappenterprise.utils.SessionUtils;
import com.taltania.zcanitappenterprise.utils.VolleyRequestUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

import mx.openpay.android.Openpay;
import mx.openpay.android.OperationCallBack;
import mx.openpay.android.OperationResult;
import mx.openpay.android.exceptions.OpenpayServiceException;
import mx.openpay.android.exceptions.ServiceUnavailableException;
import mx.openpay.android.model.Card;
import mx.openpay.android.model.Token;

import org.json.JSONObject;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * Class that executes the business logic of buy invoices.
 */
public class BuyInvoicesInteractorImpl implements BuyInvoicesInteractor {

    private final String TAG = "BuyInvoicesInteractor";
    /**
     * Receives every result of this class and supplies the Android Context used for connectivity
     * checks, string resources, the session and analytics.
     */
    private BuyInvoicesPresenter buyInvoicesPresenter;
    /**
     * One Gson instance, reused by getInvoicePrices to turn the price JSON into a map.
     */
    private Gson gson;

    /**
     * Constructor.
     *
     * @param buyInvoicesPresenter Buy invoices presenter.
     */
    public BuyInvoicesInteractorImpl(BuyInvoicesPresenter buyInvoicesPresenter) {
        gson = new Gson();
        this.buyInvoicesPresenter = buyInvoicesPresenter;
    }

    /**
     * Method that calls restful buy invoices.
     * @param name Name of the user that buys the invoices.
     * @param lastName Last name of the user that buys the invoices.
     * @param phone Phone of the user that buys the invoices.
     * @param email Email of the user that buys the invoices.
     * @param deviceId Id of the device that buy the invoices.
     * @param token Token with credit card information to buy the invoices.
     * @param quantity Quantity of invoices to buy.
     * @param isInvoiceRequired Indicates if invoice is required or not for the payment.
     */
    public void buyInvoices(String name, String lastName, String phone, String email,
                               String deviceId, String token, String quantity, boolean isInvoiceRequired) {
        // The eight purchase values reach doInBackground as varargs in the exact order given to
        // execute, so the indices read there must match that order; the boolean is passed as a
        // string because the task only takes strings.
        new AsyncTask<String, Void, Map>() {

            private final String MESSAGE_KEY = "message";
            private final String NAME_PARAM = "name";
            private final String LAST_NAME_PARAM = "lastName";
            private final String PHONE_PARAM = "phone";
            private final String EMAIL_PARAM = "email";
            private final String DEVICE_ID_PARAM = "deviceId";
            private final String TOKEN_PARAM = "token";
            private final String QUANTITY_PARAM = "quantity";
            private final String IS_INVOICE_REQUIRED_PARAM = "isInvoiceRequired";
            private String url;
            private UserEnterprise user;
            // Set only when the request fails; onPostExecute checks it before looking at the
            // response, so a failed call never reaches the message checks.
            private HttpStatus httpError;

            @Override
            protected void onPreExecute() {
                // Without a connection the task is cancelled, so AsyncTask calls onCancelled
                // instead of onPostExecute and the presenter hears only about the connection
                // error.
                if (NetworkUtils.isNetworkConnected(buyInvoicesPresenter.getContext()) == false) {
                    buyInvoicesPresenter.onNetworkConnectionError();
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.PAYMENT_SERVICE_URL + "/buyInvoices";
                Log.d(TAG, "URL: " + url);
                // The session user is read here on the main thread and kept in a field so
                // doInBackground can build its basic-auth header from it.
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected Map doInBackground(String... params) {
                String name = params[0];
                String lastName = params[1];
                String phone = params[2];
                String email = params[3];
                String deviceId = params[4];
                String token = params[5];
                String quantity = params[6];
                String isInvoiceRequired = params[7];
                Map response = null;
                // Basic authentication uses the session user's email and password; the body is
                // sent form-encoded and JSON is requested back.
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(user.getEmail(), user.getPassword());
                HttpHeaders requestHeader = new HttpHeaders();
                requestHeader.setAuthorization(authHeader);
                requestHeader.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
                requestHeader.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                HttpEntity<MultiValueMap> request;
                RestTemplate restTemplate = new RestTemplate();
                // Jackson reads the JSON reply into a Map, and the form converter writes the
                // MultiValueMap as the URL-encoded body.
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
                try {
                    // LinkedMultiValueMap keeps insertion order, so the form fields are written in
                    // the order they are added below.
                    MultiValueMap<String, String> buyInvoicesRequestParams = new LinkedMultiValueMap<>();
                    buyInvoicesRequestParams.add(NAME_PARAM, name);
                    buyInvoicesRequestParams.add(LAST_NAME_PARAM, lastName);
                    buyInvoicesRequestParams.add(PHONE_PARAM, phone);
                    buyInvoicesRequestParams.add(EMAIL_PARAM, email);
                    buyInvoicesRequestParams.add(DEVICE_ID_PARAM, deviceId);
                    buyInvoicesRequestParams.add(TOKEN_PARAM, token);
                    buyInvoicesRequestParams.add(QUANTITY_PARAM, quantity);
                    buyInvoicesRequestParams.add(IS_INVOICE_REQUIRED_PARAM, isInvoiceRequired);
                    request = new HttpEntity<>(buyInvoicesRequestParams, requestHeader);
                    // With RestTemplate's default error handling a 4xx or 5xx status makes
                    // exchange throw instead of returning, so response stays null on those paths.
                    ResponseEntity<Map> responseEntity =
                            restTemplate.exchange(url, HttpMethod.POST, request, Map.class);
                    response = responseEntity.getBody();
                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // I/O failures such as timeouts or refused connections carry no status, so
                    // they are mapped to REQUEST_TIMEOUT, which onPostExecute reports as a network
                    // error rather than a purchase error.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }
                return response;
            }

            @Override
            protected void onPostExecute(Map response) {
                // Outcomes are checked in order: transport or HTTP failure first, then an empty
                // body, then the message code inside the body.
                if (httpError != null) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        buyInvoicesPresenter.onNetworkConnectionError();
                    } else {
                        String errorMessage = buyInvoicesPresenter.getContext()
                                .getResources().getString(R.string.buy_invoices_error);
                        buyInvoicesPresenter.onError(R.string.buy_invoices_error);
                        logErrorToFirebase(errorMessage, "buy_invoice_error");
                    }
                } else if (response == null) {
                    String errorMessage = buyInvoicesPresenter.getContext()
                            .getResources().getString(R.string.buy_invoices_error);
                    buyInvoicesPresenter.onError(R.string.buy_invoices_error);
                    logErrorToFirebase(errorMessage, "buy_invoice_error");
                } else {
                    // The service reports its outcome in the message field even on a successful
                    // HTTP reply, so success is decided here and not by the status code.
                    String respMessage = (String) response.get(MESSAGE_KEY);
                    // Payment-provider codes are looked up first and each maps to its own string
                    // resource, so a message found in OPEN_PAY_ERRORS shows that resource instead
                    // of the generic purchase error.
                    if (BuyInvoicesUtils.OPEN_PAY_ERRORS.containsKey(respMessage)) {
                        int errorMessageId = BuyInvoicesUtils.OPEN_PAY_ERRORS.get(respMessage);
                        String errorMessage = buyInvoicesPresenter.getContext()
                                .getResources().getString(errorMessageId);
                        buyInvoicesPresenter.onError(errorMessageId);
                        logErrorToFirebase(errorMessage, "buy_invoice_error");
                    } else if (respMessage.equals("TALTANIA009")) {
                        String errorMessage = buyInvoicesPresenter.getContext()
                                .getResources().getString(R.string.buy_invoices_error);
                        buyInvoicesPresenter.onError(R.string.buy_invoices_error);
                        logErrorToFirebase(errorMessage, "buy_invoice_error");
                    } else if (respMessage.equals("TALTANIA008")) {
                        //Log success event.
                        buyInvoicesPresenter.onBuyInvoicesSuccess(R.string.buy_invoices_success,
                                (String) response.get("endDate"));
                        // For TALTANIA008 the presenter has already received the success text and
                        // the endDate from the reply; the purchase event then records the quantity
                        // and whether an invoice was required, both read from the outer method's
                        // arguments.
                        Bundle firebaseInfo = new Bundle();
                        firebaseInfo.putString("buy_invoice_qty", quantity);
                        firebaseInfo.putString("invoice_required", String.valueOf(isInvoiceRequired));
                        FirebaseAnalyticsUtils.logEvent(buyInvoicesPresenter.getContext(),
                                "buy_invoice" ,firebaseInfo);
                    } else if (respMessage.equals("TALTANIA004")) {
                        //Log success event.
                        FirebaseAnalyticsUtils.logEvent(buyInvoicesPresenter.getContext(),
                                "buy_invoice", null);
                        // TALTANIA004 still counts as a purchase and passes endDate on, but shows a
                        // different success message.
                        buyInvoicesPresenter.onBuyInvoicesSuccess(R.string.buy_invoices_success_invoice_email_error,
                                (String) response.get("endDate"));
                    } else if (InvoiceUtils.INVOICE_ERRORS.containsKey(respMessage)) {
                        //Log success event.
                        FirebaseAnalyticsUtils.logEvent(buyInvoicesPresenter.getContext(),
                                "buy_invoice", null);
                        // Codes in INVOICE_ERRORS still count as a completed purchase, since the
                        // presenter gets onBuyInvoicesSuccess with endDate, but with a message
                        // about the invoice problem; the specific codes above are checked first
                        // and take priority.
                        buyInvoicesPresenter.onBuyInvoicesSuccess(R.string.buy_invoices_success_invoice_error,
                                (String) response.get("endDate"));
                    } else {
                        // Any other message, including one the app does not recognize, is reported
                        // as a failed purchase.
                        String errorMessage = buyInvoicesPresenter.getContext()
                                .getResources().getString(R.string.buy_invoices_error);
                        buyInvoicesPresenter.onError(R.string.buy_invoices_error);
                        logErrorToFirebase(errorMessage, "buy_invoice_error");
                    }
                }
            }

        }.execute(name, lastName, phone, email, deviceId, token, quantity, String.valueOf(isInvoiceRequired));
    }

    /**
     * Builds an Openpay card from the raw card fields and asks Openpay for a token, so only the
     * returned token id reaches the presenter; the callbacks report either that id or one of two
     * error strings.
     */
    @Override
    public void createToken(String holderName, String cardNumber, String cvv2, int expirationMonth, int expirationYear) {

        // With no connection no token is requested and only the connection error callback fires.
        if (NetworkUtils.isNetworkConnected(buyInvoicesPresenter.getContext()) == false) {
            buyInvoicesPresenter.onNetworkConnectionError();
            return;
        }

        Openpay openpay = new Openpay("YOUR_OPENPAY_MERCHANT_ID",
                "YOUR_OPENPAY_PUBLIC_API_KEY", true);

        Card card = new Card();
        card.holderName(holderName);
        card.cardNumber(cardNumber);
        card.expirationMonth(expirationMonth);
        card.expirationYear(expirationYear);
        card.cvv2(cvv2);

        openpay.createToken(card, new OperationCallBack<Token>() {
            @Override
            public void onSuccess(OperationResult operationResult) {
                // The generic result is cast to Token and only its id is forwarded to the
                // presenter.
                Token token = (Token) operationResult.getResult();
                buyInvoicesPresenter.onCreateTokenSuccess(token.getId());
            }

            // Service rejections and communication failures map to different messages, so the user
            // can tell a rejected request from an unreachable service.
            @Override
            public void onError(OpenpayServiceException e) {
                e.printStackTrace();
                buyInvoicesPresenter.onError(R.string.openpay_token_request_error);
            }

            @Override
            public void onCommunicationError(ServiceUnavailableException e) {
                e.printStackTrace();
                buyInvoicesPresenter.onError(R.string.openpay_token_request_connection_error);
            }
        });

    }

    /**
     * Fetches the price table with a fresh Volley queue created for this single request; isSetUp
     * picks which presenter callbacks receive the result, so the setup load and later loads report
     * success and failure differently.
     */
    @Override
    public void getInvoicePrices(final boolean isSetUp) {
        final RequestQueue queue = Volley.newRequestQueue(buyInvoicesPresenter.getContext());

        String url = Constants.BASE_URI + Constants.PAYMENT_SERVICE_URL + "/getPrices";
        Log.d(TAG, "URL: " + url);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<org.json.JSONObject>() {

                    @Override
                    public void onResponse(JSONObject obj) {
                        // The queue exists only for this request, so it is stopped as soon as a
                        // reply arrives; the error listener does the same.
                        queue.stop();
                        // Gson converts the JSON object's string keys to Integer, e.g. a reply of
                        // {"10": 150.0} becomes a map from 10 to 150.0.
                        Type type = new TypeToken<Map<Integer, Double>>(){}.getType();
                        Map map = gson.fromJson(obj.toString(), type);
                        if(isSetUp) {
                            buyInvoicesPresenter.onGetInvoicePricesSetUpSuccess(map);
                        } else {
                            buyInvoicesPresenter.onGetInvoicePricesSuccess(map);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                // During setup the failure goes to a dedicated callback; otherwise it is shown as
                // the generic purchase error.
                if(isSetUp) {
                    buyInvoicesPresenter.onGetInvoicePricesSetUpError();
                } else {
                    buyInvoicesPresenter.onError(R.string.buy_invoices_error);
                }
            }
        }) {
            // Volley asks for headers when it sends the request, and the session user is read
            // again at that point so the request carries the current credentials.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                UserEnterprise user = getUserEnterpriseFromSession();
                return VolleyRequestUtils.getRequestHeader(user.getEmail(), user.getPassword());
            }
        };

        // The request runs asynchronously, and Volley delivers both listeners on the main thread.
        queue.add(jsonObjReq);
    }

    /**
     * Reads the logged-in enterprise user through SessionUtils; it supplies the credentials for
     * both the purchase request and the price request.
     */
    public UserEnterprise getUserEnterpriseFromSession() {
        return SessionUtils.getUserEnterpriseFromSession(
                buyInvoicesPresenter.getContext());
    }

    /**
     * Sends an analytics event whose bundle carries the displayed error text under error_message;
     * the caller chooses the event name.
     */
    private void logErrorToFirebase(String errorMessage, String errorEvent) {
        Bundle firebaseInfo = new Bundle();
        firebaseInfo.putString("error_message", errorMessage);
        FirebaseAnalyticsUtils.logEvent(buyInvoicesPresenter.getContext(),
                errorEvent ,firebaseInfo);
    }
}
