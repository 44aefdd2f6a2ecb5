/*
 * Fetches a page of SAT regimen records from the backend and reports the outcome to the presenter
 * passed to the constructor. getRegimenesSAT starts an AsyncTask with three stages. onPreExecute
 * checks connectivity and builds the endpoint URL on the UI thread. doInBackground sends a JSON
 * GET with no Authorization header, passing the search and paging values as query parameters.
 * onPostExecute maps the outcome to one presenter callback. The task's url and httpError fields
 * carry state between the stages, and a set httpError takes priority over the returned list.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.RegimenSAT;
import com.taltania.zcanitappenterprise.presenter.RegimenSATPresenter;
import com.taltania.zcanitappenterprise.utils.NetworkUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

public class RegimenSATInteractorImpl implements RegimenSATInteractor {

    private final String TAG = "RegimenSATInteractor";

    /**
     * Receives every callback and supplies the Context used for the connectivity check.
     */
    private RegimenSATPresenter regimenSATPresenter;

    public RegimenSATInteractorImpl(final RegimenSATPresenter regimenSATPresenter) {
        this.regimenSATPresenter = regimenSATPresenter;
    }

    @Override
    public void getRegimenesSAT(final String profileType, final String searchValue, final Integer firstResult, final Integer maxResults) {
        // Takes no execute arguments; the query values come from the method's final parameters,
        // which the anonymous class captures.
        AsyncTask<Integer, Void, List<RegimenSAT>> asyncTask = new AsyncTask<Integer, Void, List<RegimenSAT>>() {

            private String url;
            // Set only in doInBackground when a request fails; null means no failure was caught.
            private HttpStatus httpError;

            @Override
            protected void onPreExecute() {
                if (!NetworkUtils.isNetworkConnected(regimenSATPresenter.getContext())) {
                    regimenSATPresenter.onNetworkConnectionError();
                    // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the
                    // presenter gets only the connection error from this task.
                    cancel(true);
                }

                url = Constants.BASE_URI + Constants.REGIMEN_SAT_SERVICE + "/getRegimenes";
                Log.d(TAG, "URL: " + url);
            }

            @Override
            protected List<RegimenSAT> doInBackground(Integer... params)
            {
                // Set the Content-Type header
                HttpHeaders headers = new HttpHeaders();
                headers.setContentType(MediaType.APPLICATION_JSON);
                headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                // Create a new RestTemplate instance
                RestTemplate restTemplate = new RestTemplate();
                // Appending the Jackson converter lets the JSON array body be bound to
                // RegimenSAT[].
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    // For example, profileType "X", searchValue "abc", firstResult 0 and
                    // maxResults 20 build
                    // .../getRegimenes?profileType=X&searchValue=abc&firstResult=0&maxResults=20
                    // once encoded.
                    final UriComponentsBuilder uriComponentsBuilder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("profileType", profileType)
                            .queryParam("searchValue", searchValue)
                            .queryParam("firstResult", firstResult)
                            .queryParam("maxResults", maxResults);

                    Log.d(TAG, "Builder.build:  " + uriComponentsBuilder.build().encode().toUriString());

                    // Create a new HttpEntity
                    final HttpEntity<String> entity = new HttpEntity<>(headers);

                    // Make the HTTP GET request, marshaling the response from JSON to
                    // a list of RegimenSAT objects
                    final ResponseEntity<RegimenSAT[]> responseEntity = restTemplate.exchange(
                            uriComponentsBuilder.build().encode().toUri(),
                            HttpMethod.GET,
                            entity,
                            RegimenSAT[].class
                    );

                    // Only 200 counts as success. Another 2xx such as 204 is turned into a 500
                    // that the HttpServerErrorException handler below records. The array is copied
                    // into an ArrayList so the presenter gets a resizable list, and a null body
                    // yields null.
                    if(responseEntity.getStatusCode() == HttpStatus.OK)
                        return responseEntity.getBody() == null ? null : new ArrayList<>(Arrays.asList(responseEntity.getBody()));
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
                    // A connection or I/O failure is recorded as REQUEST_TIMEOUT, which
                    // onPostExecute reports as a network error rather than a service error.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<RegimenSAT> regimenesSAT) {
                // A recorded error is checked before the list, so a failure never reaches
                // onGetRegimenesSATSuccess; an empty list still counts as success.
                if(httpError != null) {
                    if(httpError == HttpStatus.REQUEST_TIMEOUT) {
                        regimenSATPresenter.onNetworkConnectionError();
                    } else {
                        regimenSATPresenter.onError(R.string.regimen_sat_error);
                    }
                } else if(regimenesSAT == null) {
                    regimenSATPresenter.onError(R.string.regimen_sat_error);
                } else {
                    regimenSATPresenter.onGetRegimenesSATSuccess(regimenesSAT);
                }
            }
        };

        asyncTask.execute();
    }

}
