/*
 * Sends account edits for the logged-in enterprise user to the REST backend and reports each
 * outcome back to the presenter. Both update methods use the same AsyncTask pattern. onPreExecute
 * checks connectivity, builds the endpoint URL and loads the session user, whose email and
 * password become HTTP Basic credentials. doInBackground runs the POST and turns every failure
 * into an HttpStatus. onPostExecute runs on the main thread, picks the presenter callback and, on
 * success, rewrites the stored session.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.EditAccountUserPresenter;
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
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class EditAccountUserInteractorImpl implements EditAccountUserInteractor {

    /**
     * Receives every result callback and supplies the Context used for connectivity checks and
     * session access.
     */
    private final EditAccountUserPresenter editAccountUserPresenter;
    private final String TAG = "EditAccountUserInteract";

    public EditAccountUserInteractorImpl(EditAccountUserPresenter editAccountUserPresenter){
        this.editAccountUserPresenter = editAccountUserPresenter;
    }

    @Override
    public void updateUserEnterprise(UserEnterprise userEnterprise){
        // AsyncTask.execute takes varargs, so the single user is wrapped in a one-element array
        // that doInBackground reads back as params[0].
        UserEnterprise userEnterpriseParams[] = {userEnterprise};
        AsyncTask<UserEnterprise, Void, Void> task = new AsyncTask<UserEnterprise, Void, Void>() {
            // The stored session user, read on the main thread in onPreExecute and used only to
            // build the Basic credentials.
            private UserEnterprise userEnterprise;
            private UserEnterprise userEnterpriseUpdated;
            private String url;
            // Stays null when the POST returns normally; each catch branch sets it, and
            // onPostExecute branches on it.
            private HttpStatus httpError;

            @Override
            protected void onPreExecute() {
                if (!NetworkUtils.isNetworkConnected(editAccountUserPresenter.getContext())) {
                    editAccountUserPresenter.onNetworkConnectionError();
                    // Once a task is cancelled, AsyncTask calls onCancelled instead of
                    // onPostExecute, so the presenter gets only the connection error; the setup
                    // lines below still run.
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.USER_ENTERPRISE_SERVICE_URL + "/updateUserEnterprise";
                Log.d(TAG, "URL: " + url);
                userEnterprise = getUserEnterpriseFromSession();
            }

            @Override
            protected Void doInBackground(UserEnterprise... params) {
                userEnterpriseUpdated = params[0];
                // Only a newly picked bitmap is uploaded; without one, the object is sent with
                // whatever imageUserEnterprise string it already carries.
                if (userEnterpriseUpdated.getImageUserEnterpriseBitmap() != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // JPEG at quality 25 of 100 keeps the payload small, because the bytes are
                    // then Base64-encoded into the JSON body, which grows them by about a third
                    // (30,000 bytes become about 40,000 characters; Base64.DEFAULT also wraps
                    // lines).
                    userEnterpriseUpdated.getImageUserEnterpriseBitmap().compress(Bitmap.CompressFormat.JPEG, 25, stream);
                    byte[] byteArray = stream.toByteArray();
                    String userImageEncodedInByte = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    userEnterpriseUpdated.setImageUserEnterprise(userImageEncodedInByte);
                }
                // Credentials come from the stored session, not from the edited object, so an
                // email changed in userEnterpriseUpdated does not affect how this request
                // authenticates.
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(userEnterprise.getEmail(), userEnterprise.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                // Jackson is needed to write the UserEnterprise body as JSON and to read the
                // response into a Map.
                restTemplate.getMessageConverters()
                        .add(new MappingJackson2HttpMessageConverter());
                try {
                    HttpEntity<UserEnterprise> requestEntity = new HttpEntity<>(userEnterpriseUpdated, requestHeaders);
                    // The response body is discarded, and success is just the absence of an
                    // exception. For example, a 401 raises HttpClientErrorException and sets
                    // httpError to UNAUTHORIZED.
                    restTemplate.exchange(url, HttpMethod.POST, requestEntity,
                            Map.class);
                } catch (HttpClientErrorException hcee) {
                    Log.e(TAG, hcee.getLocalizedMessage(), hcee);
                    httpError = hcee.getStatusCode();
                } catch (HttpServerErrorException hsee) {
                    Log.e(TAG, hsee.getLocalizedMessage(), hsee);
                    httpError = hsee.getStatusCode();
                } catch (ResourceAccessException rae) {
                    //server down...
                    Log.e(TAG, rae.getLocalizedMessage(), rae);
                    // An unreachable server is recorded as REQUEST_TIMEOUT, the one value
                    // onPostExecute sends to the network-error callback instead of the generic
                    // edit error.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // Any other failure is folded into INTERNAL_SERVER_ERROR, so it ends in the
                    // generic error message.
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void dummy) {
                // A null httpError means success. REQUEST_TIMEOUT goes to
                // onNetworkConnectionError, and any other recorded status goes to onError.
                if (httpError != null && httpError != HttpStatus.OK) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT){
                        editAccountUserPresenter.onNetworkConnectionError();
                        return;
                    }
                    editAccountUserPresenter.onError(R.string.edit_account_user_error);
                    return;
                }
                // The session copy is replaced with the object that was posted, including the
                // Base64 image set above, so later reads of the session reflect the edit.
                SessionUtils.updateUserEnterpriseSession(editAccountUserPresenter.getContext(), userEnterpriseUpdated);
                editAccountUserPresenter.onUpdateUserEnterpriseSuccess(R.string.edit_account_user_success);
            }
        };
        task.execute(userEnterpriseParams);
    }

    @Override
    public void updateUserEnterprisePassword(String newPassword){
        String newPasswordParams[] = {newPassword};
        AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
            private UserEnterprise userEnterprise;
            private String url;
            private HttpStatus httpError;

            @Override
            protected void onPreExecute() {
                if (!NetworkUtils.isNetworkConnected(editAccountUserPresenter.getContext())) {
                    editAccountUserPresenter.onNetworkConnectionError();
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.USER_ENTERPRISE_SERVICE_URL + "/changePassword";
                Log.d(TAG, "URL: " + url);
                userEnterprise = getUserEnterpriseFromSession();
            }

            @Override
            protected Void doInBackground(String... params) {
                String newPassword = params[0];
                // Authenticates with the current password from the session; the new one travels
                // only in the form body.
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(userEnterprise.getEmail(), userEnterprise.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                // Form encoding matches the MultiValueMap body, which the FormHttpMessageConverter
                // added below writes as key=value pairs.
                requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters()
                        .add(new MappingJackson2HttpMessageConverter());
                restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
                try {
                    // The user id goes in the query string, e.g.
                    // .../changePassword?userEnterpriseId=42, and encode() percent-escapes the
                    // built URI.
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam(
                                    "userEnterpriseId", userEnterprise.getUserId());
                    Log.d(TAG, "URL:  " + url);
                    // The new password goes in the form body, out of the URL that servers log.
                    MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
                    body.add("newPassword", newPassword);
                    HttpEntity<?> requestEntity = new HttpEntity<>(body, requestHeaders);
                    // The status is not inspected: any return without an exception counts as
                    // success.
                    restTemplate.exchange(
                            builder.build().encode().toUri(), HttpMethod.POST, requestEntity, Map.class);
                } catch (HttpClientErrorException hcee) {
                    Log.e(TAG, hcee.getLocalizedMessage(), hcee);
                    httpError = hcee.getStatusCode();
                } catch (HttpServerErrorException hsee) {
                    Log.e(TAG, hsee.getLocalizedMessage(), hsee);
                    httpError = hsee.getStatusCode();
                } catch (ResourceAccessException rae) {
                    //server down...
                    Log.e(TAG, rae.getLocalizedMessage(), rae);
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void dummy) {
                if (httpError != null && httpError != HttpStatus.OK) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT){
                        editAccountUserPresenter.onNetworkConnectionError();
                        return;
                    }
                    editAccountUserPresenter.onError(R.string.change_password_error);
                    return;
                }
                // The session password must be replaced after a successful change, because every
                // later request builds its Basic credentials from the session copy.
                userEnterprise.setPassword(newPassword);
                SessionUtils.updateUserEnterpriseSession(editAccountUserPresenter.getContext(), userEnterprise);
                editAccountUserPresenter.onUpdatePasswordSuccess(R.string.change_password_correct);
            }
        };
        task.execute(newPasswordParams);
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession(){
        // Both tasks call this on the main thread in onPreExecute and take the email and password
        // for authentication from its result.
        UserEnterprise userEnterprise = SessionUtils.getUserEnterpriseFromSession(editAccountUserPresenter.getContext());
        return userEnterprise;
    }

}
