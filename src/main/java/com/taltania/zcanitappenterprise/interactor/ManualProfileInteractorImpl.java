/*
 * Fetches the neighborhoods for a zip code from the address service and reports the outcome to the
 * manual profile presenter. Each call creates a one-shot AsyncTask. onPreExecute announces the
 * lookup, checks connectivity and builds the URL on the UI thread. doInBackground runs the GET and
 * records any failure in the task's httpError field. onPostExecute reads that field to choose
 * among the presenter's network-error, generic-error and success callbacks, and the presenter's
 * Context drives both the connectivity check and the session lookup.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Neighborhood;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.ManualProfilePresenter;
import com.taltania.zcanitappenterprise.utils.NetworkUtils;
import com.taltania.zcanitappenterprise.utils.SessionUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.Collections;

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

public class ManualProfileInteractorImpl implements ManualProfileInteractor {
    private ManualProfilePresenter manualProfilePresenter;
    private final String TAG = "CreateProfileInteractor";

    public ManualProfileInteractorImpl(ManualProfilePresenter manualProfilePresenter) {
        this.manualProfilePresenter = manualProfilePresenter;
    }

    @Override
    public void loadNeighborhoodByZipCodeAutocomplete(String zipCode) {
        // A new task is created per call, since an AsyncTask instance can be executed only once;
        // overlapping calls each report back on their own.
        AsyncTask<String, Void, Neighborhood[]> loadNeighborhoodByZipCodeAutocompleteTask = new AsyncTask<String, Void, Neighborhood[]>() {

            private String url;
            // Set only by the catch blocks below; it is still null in onPostExecute when the GET
            // answered 200.
            private HttpStatus httpError;
            private UserEnterprise userEnterprise;

            @Override
            protected void onPreExecute() {
                manualProfilePresenter.onStart(R.string.profile_zipcode_start);

                if (!NetworkUtils.isNetworkConnected(manualProfilePresenter.getContext())) {
                    manualProfilePresenter.onLoadNeighborhoodsAutocompleteError();
                    manualProfilePresenter.onNetworkConnectionError();
                    // Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so no
                    // second error report follows; the rest of this method still runs.
                    cancel(true);
                }

                // Stored in a field because doInBackground, which reads it, runs on a worker
                // thread after this method returns.
                url = Constants.BASE_URI + Constants.ADDRESS_SERVICE + "/getNeighborhoodsByZipCode";

                userEnterprise = getUserEnterpriseFromSession();
            }

            @Override
            protected Neighborhood[] doInBackground(String... zipCodes) {

                String zipCode = zipCodes[0];

                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                // Make the HTTP GET request, marshaling the response to an array of Neighborhood objects
                try {
                    // encode() percent-encodes the zip code in the query, e.g. "01 000" is sent as
                    // zipCode=01%20000.
                    UriComponentsBuilder builder = UriComponentsBuilder
                            .fromHttpUrl(url)
                            .queryParam("zipCode", zipCode);

                    Log.d(TAG, "URL:  " + builder.build().encode().toUri());

                    HttpEntity<?> entity = new HttpEntity<>(requestHeaders);
                    ResponseEntity<Neighborhood[]> responseEntity = restTemplate.exchange(
                            builder.build().encode().toUri(),
                            HttpMethod.GET,
                            entity,
                            Neighborhood[].class
                    );

                    // A non-error status other than 200, such as 204, is thrown as a 500 inside
                    // this try, so the server-error handler below records it and the user sees the
                    // zip code error message.
                    if (responseEntity.getStatusCode() == HttpStatus.OK) {
                        return responseEntity.getBody();
                    } else {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }

                } catch (HttpClientErrorException hcee) {
                    Log.e(TAG, hcee.getLocalizedMessage(), hcee);
                    httpError = hcee.getStatusCode();
                } catch (HttpServerErrorException hsee) {
                    Log.e(TAG, hsee.getLocalizedMessage(), hsee);
                    httpError = hsee.getStatusCode();
                } catch (ResourceAccessException rae) {
                    Log.e(TAG, rae.getLocalizedMessage(), rae);
                    // Covers I/O failures such as timeouts or refused connections; REQUEST_TIMEOUT
                    // serves as the marker that onPostExecute turns into a network-connection
                    // message.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Neighborhood[] neighborhoods) {
                // A failure yields two calls: the autocomplete error first, then either the
                // network message for the timeout marker or the zip code message for any HTTP
                // status, e.g. a 404.
                if (httpError != null) {
                    manualProfilePresenter.onLoadNeighborhoodsAutocompleteError();

                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        manualProfilePresenter.onNetworkConnectionError();
                    } else {
                        manualProfilePresenter.onError(R.string.profile_zipcode_error);
                    }

                    return;
                }

                // A 200 with no body or an empty array is also an error, so the success callback
                // always gets at least one neighborhood.
                if (neighborhoods == null || neighborhoods.length <= 0) {
                    manualProfilePresenter.onLoadNeighborhoodsAutocompleteError();
                    manualProfilePresenter.onError(R.string.profile_zipcode_error);
                    return;
                }

                manualProfilePresenter.onLoadNeighborhoodsAutocomplete(neighborhoods);
            }

        };

        loadNeighborhoodByZipCodeAutocompleteTask.execute(zipCode);
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        return SessionUtils.getUserEnterpriseFromSession(manualProfilePresenter.getContext());
    }
}
