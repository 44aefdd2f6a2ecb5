/*
 * Sends edits of an enterprise account to a REST backend and reports each result to the presenter.
 * Each public method starts an AsyncTask. Its onPreExecute checks connectivity on the UI thread
 * and reads the session user. Its doInBackground makes a blocking RestTemplate call, turning any
 * caught exception into an HttpStatus field. Its onPostExecute, back on the UI thread, turns that
 * field into presenter callbacks, session writes and analytics events. The three update calls
 * authenticate with the stored email and password, and on success they write the changed values
 * back into the session. The neighborhood lookup sends no credentials.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Enterprise;
import com.taltania.zcanitappenterprise.model.Neighborhood;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.EditAccountEnterprisePresenter;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;
import com.taltania.zcanitappenterprise.utils.NetworkUtils;
import com.taltania.zcanitappenterprise.utils.SessionUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;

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
import org.springframework.web.util.UriComponentsBuilder;

public class EditAccountEnterpriseInteractorImpl implements EditAccountEnterpriseInteractor {
    private final String TAG = "EditEnterpriseInteract";
    /**
     * Supplies the Context used for connectivity, session and resources, and receives every result
     * callback. All of those callbacks are made from onPreExecute or onPostExecute, so they run on
     * the UI thread.
     */
    private EditAccountEnterprisePresenter editAccountEnterprisePresenter;

    public EditAccountEnterpriseInteractorImpl(EditAccountEnterprisePresenter editAccountEnterprisePresenter) {
        this.editAccountEnterprisePresenter = editAccountEnterprisePresenter;
    }

    @Override
    public void updateEnterprise(final Enterprise newEnterprise) {

        // The raw Map holds the server's JSON reply as loosely typed keys. The result can stay
        // null when the request fails, so onPostExecute decides the outcome from httpError, not
        // from the result.
        AsyncTask<Void, Void, Map> asyncTask = new AsyncTask<Void, Void, Map>() {

            private String url;
            // Null means no failure was caught. It is set only in doInBackground and read in
            // onPostExecute, which AsyncTask always runs afterwards.
            private HttpStatus httpError;
            private UserEnterprise userEnterprise;

            @Override
            protected void onPreExecute() {
                // Calling cancel(true) here keeps doInBackground from running, and AsyncTask then
                // calls onCancelled instead of onPostExecute. Without a network, the presenter
                // therefore gets only the connection-error callback, although the lines below
                // still run after cancelling.
                if (!NetworkUtils.isNetworkConnected(editAccountEnterprisePresenter.getContext())) {
                    editAccountEnterprisePresenter.onNetworkConnectionError();
                    this.cancel(true);
                }
                url = Constants.BASE_URI + Constants.ENTERPRISE_SERVICE_URL + "/updateEnterprise";
                Log.d(TAG, "URL: " + url);
                // Read on the UI thread before the request so that doInBackground can build Basic
                // auth from the stored email and password.
                userEnterprise = SessionUtils.getUserEnterpriseFromSession(editAccountEnterprisePresenter.getContext());
            }

            @Override
            protected Map doInBackground(Void... params) {

                // The image travels inside the JSON body. The bitmap is compressed to JPEG at
                // quality 25 out of 100 and Base64-encoded into imageEnterprise, which changes the
                // caller's Enterprise before it is serialized. Without a bitmap, imageEnterprise
                // keeps whatever value it already had.
                if (newEnterprise.getImageEnterpriseBitmap() != null) {
                    ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                    newEnterprise.getImageEnterpriseBitmap().compress(Bitmap.CompressFormat.JPEG, 25, byteArrayBitmapStream);
                    byte[] b = byteArrayBitmapStream.toByteArray();
                    // Base64.DEFAULT inserts line breaks into long output, so the string sent is
                    // wrapped text, not one continuous line.
                    String imageEnterpriseBase64 = Base64.encodeToString(b, Base64.DEFAULT);
                    newEnterprise.setImageEnterprise(imageEnterpriseBase64);
                }


                HttpBasicAuthentication basicAuth = new HttpBasicAuthentication(userEnterprise.getEmail(), userEnterprise.getPassword());
                HttpHeaders httpHeaders = new HttpHeaders();
                httpHeaders.setAuthorization(basicAuth);
                httpHeaders.setContentType(MediaType.APPLICATION_JSON);
                httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                // The Jackson converter writes the Enterprise as JSON and parses the reply into
                // the Map.
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                Map result = null;
                try {
                    HttpEntity<Enterprise> entity = new HttpEntity<>(newEnterprise, httpHeaders);

                    ResponseEntity<Map> response = restTemplate.exchange(url, HttpMethod.POST, entity, Map.class);

                    // RestTemplate's default error handler already throws on 4xx and 5xx replies.
                    // This check forces any other status that is not exactly 200, such as 201 or
                    // 204, into a 500, so it is reported as a failed edit.
                    if (response.getStatusCode() != HttpStatus.OK) {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }
                    result = response.getBody();

                    // A 200 reply can still carry a failure in its errorCode field. For example,
                    // errorCode "404" parses to 404, becomes HttpServerErrorException(NOT_FOUND),
                    // and the catch below stores NOT_FOUND. A code HttpStatus does not know, or
                    // text that is not a number, throws a different exception that falls to the
                    // generic catch and yields INTERNAL_SERVER_ERROR. A null or empty errorCode,
                    // or one equal to OK's string form, counts as success.
                    if (result.get("errorCode") != null && !((String) result.get("errorCode")).isEmpty() && !((String) result.get("errorCode")).equals(HttpStatus.OK.toString())) {
                        int errorCode = Integer.valueOf((String) result.get("errorCode"));
                        throw new HttpServerErrorException(HttpStatus.valueOf(errorCode));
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
                    // Any other exception, including the parse failures above and a reply with no
                    // body, is counted as a server error.
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map result) {
                if (httpError != null && httpError != HttpStatus.OK) {
                    // A timeout goes to the connection-error callback. Every other failure status
                    // logs an analytics error event carrying the localized message and then shows
                    // the generic edit error.
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        editAccountEnterprisePresenter.onNetworkConnectionError();
                    } else {
                        String errorMessage = editAccountEnterprisePresenter.getContext().getResources().getString(R.string.enterprise_edit_error);
                        logErrorToFirebase(errorMessage, "edit_account_enterprise_error");
                        editAccountEnterprisePresenter.onError(R.string.enterprise_edit_error);
                    }
                } else {
                    //Actualizar UserEnterprise De la sesion
                    UserEnterprise userEnterpriseFromSession = SessionUtils.getUserEnterpriseFromSession(editAccountEnterprisePresenter.getContext());
                    // The session copy is read again here instead of reusing the one from
                    // onPreExecute. Its enterprise, invoice number and serial name are then
                    // replaced, so later screens and requests see the edited values without a
                    // reload.
                    userEnterpriseFromSession.setEnterprise(newEnterprise);
                    userEnterpriseFromSession.setCurrentInvoiceNumber(newEnterprise.getCurrentInvoiceNumber());
                    userEnterpriseFromSession.setSerialName(newEnterprise.getSerialName());
                    SessionUtils.updateUserEnterpriseSession(editAccountEnterprisePresenter.getContext(), userEnterpriseFromSession);

                    editAccountEnterprisePresenter.onSuccess(R.string.enterprise_edit_success);
                    FirebaseAnalyticsUtils.logEvent(editAccountEnterprisePresenter.getContext(), "edit_account_enterprise", null);

                    // Separate events record whether a new certificate file or key file was part
                    // of this edit; each one is logged on its own.
                    if (newEnterprise.getCertFile() != null)
                        FirebaseAnalyticsUtils.logEvent(editAccountEnterprisePresenter.getContext(), "edit_account_enterprise_csd_cer_changed", null);
                    if (newEnterprise.getKeyFile() != null)
                        FirebaseAnalyticsUtils.logEvent(editAccountEnterprisePresenter.getContext(), "edit_account_enterprise_csd_key_changed", null);
                }
            }
        };
        asyncTask.execute();
    }

    @Override
    public void loadNeighborhoodByZipCodeAutocomplete(String zipCode) {
        AsyncTask<String, Void, Neighborhood[]> asyncTask = new AsyncTask<String, Void, Neighborhood[]>() {

            private String url;
            private HttpStatus httpError;

            @Override
            protected void onPreExecute() {
                // onStart is signalled before the connectivity check. When offline, the presenter
                // therefore gets onStart followed by both error callbacks.
                editAccountEnterprisePresenter.onStart(R.string.profile_zipcode_start);
                if (!NetworkUtils.isNetworkConnected(editAccountEnterprisePresenter.getContext())) {
                    editAccountEnterprisePresenter.onLoadNeighborhoodsAutocompleteError();
                    editAccountEnterprisePresenter.onNetworkConnectionError();
                    this.cancel(true);
                }
                url = Constants.BASE_URI + Constants.ADDRESS_SERVICE + "/getNeighborhoodsByZipCode";
            }

            @Override
            protected Neighborhood[] doInBackground(String... params) {
                // The task is executed with the outer zipCode as its only parameter.
                String zipCode = params[0];
                HttpHeaders httpHeaders = new HttpHeaders();
                httpHeaders.setContentType(MediaType.APPLICATION_JSON);
                httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                try {
                    // The zip code goes in the query string, and encode() escapes it before the
                    // request. No Authorization header is set for this lookup.
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url).queryParam("zipCode", zipCode);
                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());
                    HttpEntity<?> entity = new HttpEntity<Object>(httpHeaders);

                    // The JSON array maps directly to Neighborhood[]. The URI is built again from
                    // the same builder, so it matches the one logged above.
                    ResponseEntity<Neighborhood[]> response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, entity, Neighborhood[].class);

                    if (response.getStatusCode() != HttpStatus.OK) {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }
                    return response.getBody();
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
                // Reached after a caught failure, so httpError is set in that case. A successful
                // response with no body also returns null but leaves httpError unset, and
                // onPostExecute handles that below.
                return null;
            }

            @Override
            protected void onPostExecute(Neighborhood[] neighborhoods) {
                // Every failure path first calls onLoadNeighborhoodsAutocompleteError, then either
                // the connection error or the zip-code error.
                if (httpError != null) {
                    editAccountEnterprisePresenter.onLoadNeighborhoodsAutocompleteError();
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        editAccountEnterprisePresenter.onNetworkConnectionError();
                    } else {
                        editAccountEnterprisePresenter.onError(R.string.profile_zipcode_error);
                    }

                } else {
                    // A missing or empty list is treated like a failed lookup. A zip code with no
                    // neighborhoods shows the zip-code error instead of an empty suggestion list.
                    if (neighborhoods == null || neighborhoods.length == 0) {
                        editAccountEnterprisePresenter.onLoadNeighborhoodsAutocompleteError();
                        editAccountEnterprisePresenter.onError(R.string.profile_zipcode_error);
                        return;
                    }
                    editAccountEnterprisePresenter.onLoadNeighborhoodsAutocomplete(neighborhoods);
                }

            }
        };
        asyncTask.execute(zipCode);

    }

    @Override
    public void updateUserEnterprisePassword(String newPassword) {
        AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {

            private String url;
            private HttpStatus httpError;
            private UserEnterprise userEnterprise;

            @Override
            protected void onPreExecute() {
                if (!NetworkUtils.isNetworkConnected(editAccountEnterprisePresenter.getContext())) {
                    editAccountEnterprisePresenter.onNetworkConnectionError();
                    this.cancel(true);
                }
                url = Constants.BASE_URI + Constants.USER_ENTERPRISE_SERVICE_URL + "/changePassword";
                Log.d(TAG, "URL: " + url);
                userEnterprise = SessionUtils.getUserEnterpriseFromSession(editAccountEnterprisePresenter.getContext());
            }

            @Override
            protected Void doInBackground(String... params) {

                String password = params[0];

                // Authenticates with the password currently stored. The new password replaces it
                // in the session only after the request completes without an exception.
                HttpBasicAuthentication basicAuth = new HttpBasicAuthentication(userEnterprise.getEmail(), userEnterprise.getPassword());
                HttpHeaders httpHeaders = new HttpHeaders();
                httpHeaders.setAuthorization(basicAuth);
                // Form encoding lets FormHttpMessageConverter write the MultiValueMap body as a
                // newPassword field, while the user id stays in the query string.
                httpHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
                httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
                try {
                    // userEnterpriseId comes from the session user read in onPreExecute.
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("userEnterpriseId", userEnterprise.getUserId());
                    Log.d(TAG, "URL:  " + url);
                    // The new password goes in the form body, out of the URL that servers log.
                    MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
                    body.add("newPassword", password);
                    HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(body, httpHeaders);

                    // The reply body is not inspected, so any response that throws no exception
                    // counts as success.
                    restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.POST, entity, Map.class);

                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (httpError != null && httpError != HttpStatus.OK) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        editAccountEnterprisePresenter.onNetworkConnectionError();
                    } else {
                        editAccountEnterprisePresenter.onError(R.string.change_password_error);
                    }
                } else {
                    // newPassword is the same value passed to execute. Storing it in the session
                    // means later requests in this class build Basic auth with it.
                    userEnterprise.setPassword(newPassword);
                    SessionUtils.updateUserEnterpriseSession(editAccountEnterprisePresenter.getContext(), userEnterprise);

                    editAccountEnterprisePresenter.onUpdatePasswordSuccess(R.string.change_password_correct);
                    FirebaseAnalyticsUtils.logEvent(editAccountEnterprisePresenter.getContext(), "edit_account_enterprise_pass_changed", null);

                }
            }
        };
        asyncTask.execute(newPassword);

    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void updateEnterpriseCertPassword(String newCertPassword) {
        AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {

            private String url;
            private HttpStatus httpError;
            private UserEnterprise userEnterprise;

            @Override
            protected void onPreExecute() {
                if (!NetworkUtils.isNetworkConnected(editAccountEnterprisePresenter.getContext())) {
                    editAccountEnterprisePresenter.onNetworkConnectionError();
                    this.cancel(true);
                }
                url = Constants.BASE_URI + Constants.ENTERPRISE_SERVICE_URL + "/changeCertPassword";
                Log.d(TAG, "URL: " + url);
                userEnterprise = SessionUtils.getUserEnterpriseFromSession(editAccountEnterprisePresenter.getContext());
            }

            @Override
            protected Void doInBackground(String... params) {

                String certPass = params[0];

                HttpBasicAuthentication basicAuth = new HttpBasicAuthentication(userEnterprise.getEmail(), userEnterprise.getPassword());
                HttpHeaders httpHeaders = new HttpHeaders();
                httpHeaders.setAuthorization(basicAuth);
                httpHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
                httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
                try {
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("enterpriseId", userEnterprise.getEnterprise().getEnterpriseId());
                    Log.d(TAG, "URL:  " + url);
                    // The new certificate password goes in the form body, out of the URL that servers log.
                    MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
                    body.add("newPassword", certPass);
                    HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(body, httpHeaders);

                    restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.POST, entity, Map.class);

                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (httpError != null && httpError != HttpStatus.OK) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        editAccountEnterprisePresenter.onNetworkConnectionError();
                    } else {
                        // A failure shows the same message resource as the account password
                        // change.
                        editAccountEnterprisePresenter.onError(R.string.change_password_error);
                    }
                } else {
                    // Only the cert password of the session's enterprise changes here; the
                    // Basic-auth credentials stay the same.
                    userEnterprise.getEnterprise().setCertPassword(newCertPassword);
                    SessionUtils.updateUserEnterpriseSession(editAccountEnterprisePresenter.getContext(), userEnterprise);

                    editAccountEnterprisePresenter.onUpdateEnterpriseCertPasswordSuccess(R.string.change_password_correct);
                    FirebaseAnalyticsUtils.logEvent(editAccountEnterprisePresenter.getContext(), "edit_account_enterprise_csd_pass_changed", null);
                }
            }
        };
        asyncTask.execute(newCertPassword);
    }

    /**
     * Puts the message under the key error_message in an analytics event. Only the failure path of
     * updateEnterprise calls it.
     */
    private void logErrorToFirebase(String errorMessage, String firebaseEvent) {
        Bundle firebaseBundle = new Bundle();
        firebaseBundle.putString("error_message", errorMessage);
        FirebaseAnalyticsUtils.logEvent(editAccountEnterprisePresenter.getContext(), firebaseEvent, firebaseBundle);
    }
}
