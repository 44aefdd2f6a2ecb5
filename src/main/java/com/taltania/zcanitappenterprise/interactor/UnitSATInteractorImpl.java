/*
 * Fetches a page of units from the server for a search string and passes the outcome to the
 * presenter. getUnitsSAT starts an AsyncTask with three steps. onPreExecute checks connectivity
 * and reads the session user on the main thread. doInBackground sends an authenticated JSON GET
 * and turns any failure into an HttpStatus kept in the task's httpError field. onPostExecute, back
 * on the main thread, maps that field or the returned array to a single presenter callback.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.UnitSAT;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.UnitSATPresenter;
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
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class UnitSATInteractorImpl implements UnitSATInteractor {
    private UnitSATPresenter unitSATPresenter;
    /**
     * Sent as the productType query parameter on every unit request and fixed at 1.
     */
    private final int PRODUCT_TYPE = 1;

    private final String TAG = "UnitSATInteractor";


    public UnitSATInteractorImpl(UnitSATPresenter unitSATPresenter) {
        this.unitSATPresenter = unitSATPresenter;
    }

    @Override
    public void getUnitsSAT(final String searchValue, Integer firstResult, Integer maxResults) {

        // The paging values travel as execute() arguments and come back in doInBackground as
        // params[0] and params[1], in that order; searchValue is captured from the enclosing
        // method instead.
        new AsyncTask<Integer, Void, UnitSAT[]>() {

            private String url;
            private UserEnterprise user;
            private HttpStatus httpError;

            @Override
            protected void onPreExecute() {
                if (!NetworkUtils.isNetworkConnected(unitSATPresenter.getContext())) {
                    unitSATPresenter.onNetworkConnectionError();
                    // Cancelling before the background step makes AsyncTask skip doInBackground
                    // and call onCancelled instead of onPostExecute, so the presenter gets only
                    // this connection error.
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.UNIT_SAT_SERVICE + "/getUnits";
                Log.d(TAG, "URL: " + url);
                // The session user is read on the main thread; its email and password supply the
                // basic authentication in doInBackground.
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected UnitSAT[] doInBackground(Integer... params) {
                Integer firstResult = params[0];
                Integer maxResults = params[1];
                //Prepare basic authentication;
                HttpBasicAuthentication authentication = new HttpBasicAuthentication(user.getEmail(), user.getPassword());
                //Create Http headers and add basic authentication data and JSON media types
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authentication);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                //Create a new RestTemplate instance and configure message converters
                RestTemplate restTemplate = new RestTemplate();
                // The Jackson converter lets the exchange decode the JSON reply into a UnitSAT
                // array.
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                //Make the HTTP GET request
                try {
                    // Build the URI
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("productType", PRODUCT_TYPE) // field name and value
                            .queryParam("searchValue", searchValue)
                            .queryParam("firstResult", firstResult)
                            .queryParam("maxResults", maxResults);
                    // The URI is built again from the same builder for the request below, so the
                    // logged URI matches the one sent.
                    Log.d(TAG, "Builder.build:  " + builder.build().encode().toUri());

                    HttpEntity<Object> httpEntity = new HttpEntity<>(requestHeaders);
                    ResponseEntity<UnitSAT[]> response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, httpEntity, UnitSAT[].class);
                    // Only exactly 200 returns the array; any other status, for example 204,
                    // reaches the throw below.
                    if (response.getStatusCode() == HttpStatus.OK) {
                        return response.getBody();
                    } else {
                        // Thrown inside the try, so the HttpServerErrorException catch records 500
                        // and onPostExecute reports a unit error instead of success.
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }

                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // I/O failures such as a timeout or refused connection are recorded as 408, so
                    // onPostExecute reports them as a connection problem rather than a server
                    // error.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                } catch (RestClientException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // Any remaining RestClientException is recorded as 500 and reported as a unit
                    // error.
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }

                return null;
            }

            @Override
            protected void onPostExecute(UnitSAT[] units) {
                if (httpError != null) {
                    // A server reply of 408 and a mapped I/O failure both land here, because each
                    // sets httpError to the same enum value.
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        unitSATPresenter.onNetworkConnectionError();
                    } else {
                        unitSATPresenter.onError(R.string.unit_sat_error);
                    }

                } else if (units == null) {
                    // No error but a null array, for example a 200 reply with no body, still
                    // counts as a failure.
                    unitSATPresenter.onError(R.string.unit_sat_error);
                } else {
                    unitSATPresenter.onGetUnitSATSuccess(units);
                }
            }
        }.execute(firstResult, maxResults);
    }

    /**
     * Reads the logged-in user through the presenter's context; onPreExecute calls it to get the
     * request credentials.
     */
    private UserEnterprise getUserEnterpriseFromSession() {
        return SessionUtils.getUserEnterpriseFromSession(this.unitSATPresenter.getContext());
    }
}
