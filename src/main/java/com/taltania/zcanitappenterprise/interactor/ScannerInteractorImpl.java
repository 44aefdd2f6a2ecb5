/*
 * Loads a user profile by id for the scanner screen and reports the outcome to the presenter
 * passed to the constructor. getProfileById runs an AsyncTask. On the UI thread, it signals the
 * start and checks connectivity. In the background, it sends a GET with the session user's Basic
 * credentials. It then maps the returned profile or the recorded failure to one presenter
 * callback. The task's url, userEnterprise and httpError fields carry state from one stage to the
 * next.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.ScannerPresenter;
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
import org.springframework.web.util.UriComponentsBuilder;

public class ScannerInteractorImpl implements ScannerInteractor {

    private final String TAG = "ScannerInteractor";

    /**
     * Receives every callback and supplies the Context for the connectivity check and the session
     * lookup.
     */
    private ScannerPresenter scannerPresenter;

    public ScannerInteractorImpl(ScannerPresenter scannerPresenter){
        this.scannerPresenter = scannerPresenter;
    }

    @Override
    public void getProfileById(final Integer profileId) {
        AsyncTask<Integer, Void, Profile> asyncTask =  new AsyncTask<Integer, Void, Profile>() {

            private String url;
            private UserEnterprise userEnterprise;

            @Override
            protected void onPreExecute(){
                // onStart fires before the connectivity check, so a network error can follow it
                // immediately.
                scannerPresenter.onStart(R.string.scanner_start);

                if(!NetworkUtils.isNetworkConnected(scannerPresenter.getContext())){
                    scannerPresenter.onNetworkConnectionError();
                    // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no
                    // profile or error callback follows from this task.
                    this.cancel(true);
                }

                url = Constants.BASE_URI + Constants.USER_APP_PROFILE_SERVICE_URL + "/getUserAppProfile";
                // Read on the UI thread so doInBackground can build the Basic auth header from its
                // email and password.
                userEnterprise = getUserEnterpriseFromSession();
            }

            @Override
            protected Profile doInBackground(Integer... params)
            {
                final Integer profileId = params[0];

                // HTTP Basic Auth
                final HttpBasicAuthentication authHeader = new HttpBasicAuthentication(userEnterprise.getEmail(), userEnterprise.getPassword());

                // Set the Content-Type header
                final HttpHeaders headers = new HttpHeaders();
                headers.setAuthorization(authHeader);
                // The GET sends no body, only the profileId query parameter; the Accept header
                // still asks for a JSON response.
                headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
                headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                // Create a new RestTemplate instance
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    // For example, profileId 12 builds .../getUserAppProfile?profileId=12.
                    final UriComponentsBuilder uriComponentsBuilder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("profileId", profileId);

                    Log.d(TAG, "URL:  " + uriComponentsBuilder.build().encode().toUri());

                    // Create a new HttpEntity
                    final HttpEntity<String> entity = new HttpEntity<String>(headers);

                    // Make the HTTP GET request, marshaling the response from JSON to a Profile
                    final ResponseEntity<Profile> responseEntity = restTemplate.exchange(
                            uriComponentsBuilder.build().encode().toUri(), HttpMethod.GET, entity, Profile.class);

                    // Only 200 returns the body. Another 2xx is thrown as 500 and recorded by the
                    // HttpServerErrorException handler.
                    if(responseEntity.getStatusCode() == HttpStatus.OK)
                        return responseEntity.getBody();
                    else
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);

                }catch (HttpClientErrorException hce){
                    Log.e(TAG, hce.getLocalizedMessage(), hce);
                    httpError = hce.getStatusCode();
                }catch (HttpServerErrorException hse){
                    Log.e(TAG, hse.getLocalizedMessage(), hse);
                    httpError = hse.getStatusCode();
                }catch (ResourceAccessException rae){
                    Log.e(TAG, rae.getLocalizedMessage(), rae);
                    // Connection and I/O failures are recorded as REQUEST_TIMEOUT, the one status
                    // onPostExecute treats as a network error.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }catch (Exception e){
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // Any other exception is recorded as a 500, so the presenter gets the profile
                    // error.
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }
                return null;
            }

            // Declared after doInBackground but still a field of the anonymous task, read by
            // onPostExecute. Null means no failure was caught.
            private HttpStatus httpError;

            @Override
            protected void onPostExecute(Profile profile) {

                // A recorded failure is checked first, so a profile reaches the success callback
                // only when no error was caught and the body was not null.
                if(httpError != null) {
                    if(httpError == HttpStatus.REQUEST_TIMEOUT) {
                        scannerPresenter.onNetworkConnectionError();
                    } else {
                        scannerPresenter.onError(R.string.scanner_profile_error);
                    }
                } else if(profile == null) {
                    scannerPresenter.onError(R.string.scanner_profile_error);
                } else {
                    scannerPresenter.onGetProfileByRfcSuccess(profile);
                }
            }
        };

        asyncTask.execute(profileId);

    }

    /**
     * Reads the enterprise user stored for the presenter's Context. It is called once per task, in
     * onPreExecute.
     */
    private UserEnterprise getUserEnterpriseFromSession(){
        return SessionUtils.getUserEnterpriseFromSession(scannerPresenter.getContext());
    }

}
