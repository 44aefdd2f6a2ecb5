/*
 * Creates an enterprise user account on a background AsyncTask, authenticating as the user held in
 * the session, and reports the result to a CreateUserEnterprisePresenter. The new account is
 * passed through execute and read from the varargs, while the task's own user field holds the
 * session credentials loaded in onPreExecute. doInBackground encodes any profile image, posts the
 * account as JSON, and turns an HTTP error or an errorCode in a 200 body into httpError.
 * onPostExecute picks one presenter callback from that status or the body, and only the success
 * path logs an analytics event.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.CreateUserEnterprisePresenter;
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
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class CreateUserEnterpriseInteractorImpl implements CreateUserEnterpriseInteractor {

    private final String TAG = "CreateUserEntInteract";

    private CreateUserEnterprisePresenter createUserEnterprisePresenter;

    public CreateUserEnterpriseInteractorImpl(CreateUserEnterprisePresenter createUserEnterprisePresenter) {
        this.createUserEnterprisePresenter = createUserEnterprisePresenter;
    }

    @Override
    public void createUserEnterprise(final UserEnterprise user) {
        new AsyncTask<UserEnterprise, Void, Map>() {

            final String URL = Constants.BASE_URI + Constants.USER_ENTERPRISE_SERVICE_URL + "/createUserEnterprise";

            String url;
            // Shadows the createUserEnterprise parameter. This is the session user whose email and
            // password sign the request, not the account being created.
            UserEnterprise user;
            HttpStatus httpError;

            @Override
            protected void onPreExecute() {
                if (!NetworkUtils.isNetworkConnected(createUserEnterprisePresenter.getContext())) {
                    createUserEnterprisePresenter.onNetworkConnectionError();
                    // After cancelling, AsyncTask skips onPostExecute, so only the network error
                    // reaches the presenter.
                    this.cancel(true);
                }
                url = URL;
                Log.d(TAG, "URL: " + url);
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected Map doInBackground(UserEnterprise... users) {
                // The account to create, passed in by execute(user).
                UserEnterprise newUser = users[0];

                // The image is compressed to JPEG at quality 25 and stored as Base64 text on the
                // new account before serialization.
                if (newUser.getImageUserEnterpriseBitmap() != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    newUser.getImageUserEnterpriseBitmap().compress(Bitmap.CompressFormat.JPEG, 25, byteArrayOutputStream);
                    String encodedImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);

                    newUser.setImageUserEnterprise(encodedImage);
                }

                HttpBasicAuthentication authorization = new HttpBasicAuthentication(user.getEmail(), user.getPassword());

                HttpHeaders headers = new HttpHeaders();
                headers.setAuthorization(authorization);
                headers.setContentType(MediaType.APPLICATION_JSON);
                headers.setAccept(Collections.<MediaType>singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                Map response = null;

                try{
                    HttpEntity<UserEnterprise> requestEntity = new HttpEntity<>(newUser, headers);

                    ResponseEntity<Map> result =
                            restTemplate.exchange(url, HttpMethod.POST, requestEntity, Map.class);

                    // Any 2xx status other than 200 is treated as a 500.
                    if (result.getStatusCode() != HttpStatus.OK) {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }

                    response = (Map) result.getBody();

                    // A 200 body whose errorCode is present, non-empty and not "200" is rethrown
                    // with that status. For example, "412" becomes PRECONDITION_FAILED, which
                    // onPostExecute shows as the account email error.
                    if ((response.get("errorCode") != null) && !((String) response.get("errorCode")).isEmpty()
                            && !((String) response.get("errorCode")).equals(HttpStatus.OK.toString())) {
                        throw new HttpServerErrorException(HttpStatus.valueOf(Integer.valueOf((String) response.get("errorCode"))));
                    }
                } catch (HttpClientErrorException err) {
                    Log.e(TAG, err.getLocalizedMessage(), err);
                    httpError = err.getStatusCode();
                } catch (HttpServerErrorException err) {
                    Log.e(TAG, err.getLocalizedMessage(), err);
                    httpError = err.getStatusCode();
                } catch (ResourceAccessException err) {
                    Log.e(TAG, err.getLocalizedMessage(), err);
                    // Connection and I/O failures become 408 and reach the presenter as a network
                    // error.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }

                return response;
            }

            @Override
            protected void onPostExecute(Map message) {
                if (httpError != null && httpError != HttpStatus.OK) {
                    // 412 has its own message. Every other status except 408 shows the generic
                    // creation error.
                    if (httpError == HttpStatus.PRECONDITION_FAILED) {
                        createUserEnterprisePresenter.onError(R.string.account_create_email_error);
                    } else if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        createUserEnterprisePresenter.onNetworkConnectionError();
                    } else {
                        createUserEnterprisePresenter.onError(R.string.user_enterprise_create_error);
                    }
                } else if (message == null) {
                    // A null body with no recorded error is also treated as a failure.
                    createUserEnterprisePresenter.onError(R.string.user_enterprise_create_error);
                } else {
                    // The event is logged with no parameters.
                    FirebaseAnalyticsUtils.logEvent(createUserEnterprisePresenter.getContext(), "create_user_enterprise", null);
                    createUserEnterprisePresenter.onSuccess(R.string.user_enterprise_create_success);
                }
            }
        }.execute(user);
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        // Reads the session from the presenter's Context. onPreExecute calls it once per request.
        return SessionUtils.getUserEnterpriseFromSession(createUserEnterprisePresenter.getContext());
    }
}
