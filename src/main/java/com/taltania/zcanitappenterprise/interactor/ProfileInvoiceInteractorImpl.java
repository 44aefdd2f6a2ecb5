/*
 * Loads one page of Profile records for an enterprise, filtered by a search value, through an
 * authenticated GET in an anonymous AsyncTask. The query values are captured from the enclosing
 * method, not passed through execute. onPreExecute checks connectivity and reads the session user.
 * doInBackground stores any failure in httpError. onPostExecute calls either the network-error
 * callback, the profile_invoice_error callback, or onGetProfilesByEnterpriseIdSuccess on
 * ProfileInvoicePresenter.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Profile;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.ProfileInvoicePresenter;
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

public class ProfileInvoiceInteractorImpl implements ProfileInvoiceInteractor {

    /**
     * Provides the Context for session and connectivity checks and receives every result callback.
     */
    private ProfileInvoicePresenter profileInvoicePresenter;
    private final String TAG = "ProfileInvoiceInt.";

    public ProfileInvoiceInteractorImpl(ProfileInvoicePresenter presenter) {
        this.profileInvoicePresenter = presenter;
    }

    @Override
    public void getAllProfilesWithInvoiceByEnterpriseId(Integer enterpriseId, String searchValue,
                                                        Integer firstResult, Integer maxResults) {
        // execute() is called with no arguments; doInBackground ignores its params and reads the
        // captured method arguments.
        new AsyncTask<Integer, Void, Profile[]>() {
            // Null means no failure; it is set only in the catch blocks and read in onPostExecute.
            HttpStatus httpError;
            private String url;
            private UserEnterprise userEnterprise;
            @Override
            protected void onPreExecute() {
                if(!NetworkUtils.isNetworkConnected(profileInvoicePresenter.getContext())){
                    profileInvoicePresenter.onNetworkConnectionError();
                    // After cancel(true) Android calls onCancelled instead of onPostExecute. The
                    // URL and user are still prepared below.
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.INVOICE_SERVICE_URL + "/getProfilesByEnterpriseId";
                userEnterprise = getUserEnterpriseFromSession();
            }

            @Override
            protected Profile[] doInBackground(Integer... params) {
                // userEnterprise is set in onPreExecute and is used without a null check.
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(userEnterprise.getEmail(),
                        userEnterprise.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());


                ResponseEntity<Profile[]> response;
                try {
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("enterpriseId", enterpriseId)
                            .queryParam("searchValue", searchValue)
                            .queryParam("firstResult", firstResult)
                            .queryParam("maxResults", maxResults);

                    // Unlike the other interactors, only this full encoded URI is logged;
                    // onPreExecute logs nothing.
                    Log.d(TAG, "URL:  "+ builder.build().encode().toUri());

                    HttpEntity<?> entity = new HttpEntity<>(requestHeaders);
                    response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, entity, Profile[].class);

                    // Any status other than exactly 200 becomes a 500 and ends as
                    // profile_invoice_error.
                    if (response.getStatusCode() != HttpStatus.OK) {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }else {
                        Profile[] profileList = response.getBody();
                        // An empty array counts as success; a null body is caught in
                        // onPostExecute.
                        return profileList;
                    }

                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // Connection-level failures become REQUEST_TIMEOUT and are reported as a
                    // network error.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Profile[] profileList) {
                // A recorded failure takes precedence; only REQUEST_TIMEOUT is routed to
                // onNetworkConnectionError.
                if(httpError != null){
                    if(httpError == HttpStatus.REQUEST_TIMEOUT){
                        profileInvoicePresenter.onNetworkConnectionError();
                    }else{
                        profileInvoicePresenter.onError(R.string.profile_invoice_error);
                    }
                }else {
                    // A 200 response with no body is shown as profile_invoice_error instead of an
                    // empty list.
                    if(profileList == null){
                        profileInvoicePresenter.onError(R.string.profile_invoice_error);
                    }
                    else{
                        profileInvoicePresenter.onGetProfilesByEnterpriseIdSuccess(profileList);
                    }
                }
            }
        }.execute();
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        // Reads the user from the session through the presenter's Context each time it is called.
        return SessionUtils.getUserEnterpriseFromSession(profileInvoicePresenter.getContext());
    }
}
