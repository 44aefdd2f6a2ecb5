/*
 * Sends an edited enterprise user profile to the server as an authenticated JSON POST and reports
 * the outcome to the presenter. updateUserEnterprise starts an AsyncTask: onPreExecute checks
 * connectivity and reads the session user on the calling thread, doInBackground encodes any
 * profile image and makes the request, and onPostExecute turns the recorded status into presenter
 * callbacks. The credentials come from the session user, while the request body is the object
 * passed in, so the two can be different users. Fields on the task carry the URL, credentials,
 * submitted object and error status between the steps.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.EditUserEnterprisePresenter;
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

public class EditUserEnterpriseInteractorImpl implements EditUserEnterpriseInteractor {
    
    private final String TAG = "EditUserEntInter";
    private EditUserEnterprisePresenter editUserEnterprisePresenter;
    
    
    public EditUserEnterpriseInteractorImpl(EditUserEnterprisePresenter editUserEnterprisePresenter) {
        this.editUserEnterprisePresenter = editUserEnterprisePresenter;
    }
    
    @Override
    public void updateUserEnterprise(UserEnterprise userEnterprise) {
        // A new task is built for each call; the argument given to execute reaches doInBackground
        // as params[0].
        new AsyncTask<UserEnterprise, Void, Map>() {
            private UserEnterprise user;
            // Inside the task this field hides the method parameter of the same name;
            // doInBackground fills it from params and onPostExecute reads it again.
            private UserEnterprise userEnterprise;
            private String url;
            private HttpStatus httpError;
            
            @Override
            protected void onPreExecute() {
                // Without a connection the presenter is told right away and the task is cancelled;
                // AsyncTask then skips onPostExecute, and onCancelled is not overridden here, so
                // nothing more is reported.
                if (!NetworkUtils.isNetworkConnected(editUserEnterprisePresenter.getContext())) {
                    editUserEnterprisePresenter.onNetworkConnectionError();
                    cancel(true);
                }
                
                url = Constants.BASE_URI + Constants.USER_ENTERPRISE_SERVICE_URL + "/updateUserEnterprise";
                
                Log.d(TAG, "URL: " + url);
                // Read before the background step so it can build Basic authentication from this
                // user's email and password.
                user = getUserEnterpriseFromSession();
            }
            
            @Override
            protected Map doInBackground(UserEnterprise... params) {
                userEnterprise = params[0];
                
                // A present bitmap replaces the image string on the object; with no bitmap the
                // existing image value is sent unchanged.
                if (userEnterprise.getImageUserEnterpriseBitmap() != null) {
                    //Convert bitmap to string
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // JPEG quality 25 on the 0 to 100 scale shrinks the upload, and Base64.DEFAULT
                    // output includes line breaks.
                    userEnterprise.getImageUserEnterpriseBitmap().compress(Bitmap.CompressFormat.JPEG, 25, baos);
                    byte[] b = baos.toByteArray();
                    String imageString = Base64.encodeToString(b, Base64.DEFAULT);
                    userEnterprise.setImageUserEnterprise(imageString);
                }
                
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(user.getEmail(), user.getPassword());
                HttpHeaders headers = new HttpHeaders();
                headers.setAuthorization(authHeader);
                headers.setContentType(MediaType.APPLICATION_JSON);
                headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                
                RestTemplate restTemplate = new RestTemplate();
                // Appending the Jackson converter lets RestTemplate write the object as JSON and
                // read the reply into a Map.
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                
                Map result = null;
                try {
                    HttpEntity<UserEnterprise> entity = new HttpEntity<>(userEnterprise, headers);
                    ResponseEntity<Map> response = restTemplate.exchange(url, HttpMethod.POST, entity, Map.class);
                    
                    // Any status other than 200 that arrives without an exception becomes a 500 so
                    // it goes through the server-error catch.
                    if (response.getStatusCode() == HttpStatus.OK) {
                        result = response.getBody();
                        // An errorCode in a 200 body overrides the status. Any non-empty value
                        // other than "200" is an error. A value that is not a known HTTP code is
                        // reported as a server error.
                        Object errorCode = result.get("errorCode");
                        if (errorCode != null && !errorCode.toString().isEmpty() && !errorCode.toString().equals(HttpStatus.OK.toString())) {
                            HttpStatus errorStatus;
                            try {
                                // For example "404" gives NOT_FOUND. "abc" makes parseInt throw
                                // NumberFormatException, which is an IllegalArgumentException, so
                                // it ends up as INTERNAL_SERVER_ERROR. An unknown number such as
                                // "999" ends up the same way.
                                errorStatus = HttpStatus.valueOf(Integer.parseInt(errorCode.toString()));
                            } catch (IllegalArgumentException iae) {
                                errorStatus = HttpStatus.INTERNAL_SERVER_ERROR;
                            }
                            throw new HttpServerErrorException(errorStatus);
                        }
                    } else {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }
                } catch (HttpClientErrorException hce) {
                    Log.e(TAG, hce.getLocalizedMessage(), hce);
                    httpError = hce.getStatusCode();
                } catch (HttpServerErrorException hse) {
                    Log.e(TAG, hse.getLocalizedMessage(), hse);
                    httpError = hse.getStatusCode();
                } catch (ResourceAccessException rae) {
                    Log.e(TAG, rae.getLocalizedMessage(), rae);
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }
                
                return result;
            }
            
            @Override
            protected void onPostExecute(Map result) {
                // A recorded timeout is shown as a connection problem and every other status as
                // the edit error; the return keeps success from being reported too.
                if (httpError != null && httpError != HttpStatus.OK) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        editUserEnterprisePresenter.onNetworkConnectionError();
                    } else {
                        editUserEnterprisePresenter.onError(R.string.user_enterprise_edit_error);
                    }
                    return;
                }
                if (userEnterprise == null) {
                    editUserEnterprisePresenter.onError(R.string.user_enterprise_edit_error);
                }
                editUserEnterprisePresenter.onSuccess(R.string.user_enterprise_edit_success);
            }
        }.execute(userEnterprise);
    }
    
    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        return SessionUtils.getUserEnterpriseFromSession(editUserEnterprisePresenter.getContext());
    }
    
}
