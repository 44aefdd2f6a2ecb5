/*
 * Fetches one page of ProductSAT records matching a search value through an authenticated GET,
 * using an anonymous AsyncTask. onPreExecute checks connectivity and reads the session user on the
 * main thread. doInBackground performs the request and stores any failure as an HttpStatus in
 * httpError. onPostExecute reports either a network error, a generic error string, or the fetched
 * array to ProductSATPresenter. Unlike the product and profile interactors, it also catches any
 * other RestClientException or IllegalArgumentException, and it passes a null body through as a
 * success.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.ProductSAT;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.ProductSATPresenter;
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
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class ProductSATInteractorImpl implements ProductSATInteractor {

    /**
     * Provides the Context for session and connectivity checks and receives every result callback
     * on the main thread.
     */
    private ProductSATPresenter productSATPresenter;
    private final String TAG = "ProductSatInteractor";

    public ProductSATInteractorImpl(ProductSATPresenter productSATPresenter) {
        this.productSATPresenter = productSATPresenter;
    }

    public UserEnterprise getUserEnterpriseFromSession() {
        return SessionUtils.getUserEnterpriseFromSession(productSATPresenter.getContext());
    }

    @Override
    public void getProductsSAT(String searchValue, Integer firstResult, Integer maxResults) {
        // Only the page window goes through execute; searchValue is captured from the enclosing
        // method instead. doInBackground reads index 0 as firstResult and index 1 as maxResults.
        Integer[] params = {firstResult, maxResults};
        new AsyncTask<Integer, Void, ProductSAT[]>() {
            HttpStatus httpError;
            private String url;
            private UserEnterprise user;

            @Override
            protected void onPreExecute() {
                if(!NetworkUtils.isNetworkConnected(productSATPresenter.getContext())){
                    productSATPresenter.onNetworkConnectionError();
                    // After cancel(true) Android calls onCancelled rather than onPostExecute. The
                    // lines below still run.
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.PRODUCT_SAT_SERVICE_URL + "/getProducts";
                Log.d(TAG, "URL: "+url);
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected ProductSAT[] doInBackground(Integer... params) {
                Integer firstResult = params[0];
                Integer maxResults = params[1];
                // user comes from onPreExecute and is used without a null check, so the session
                // must hold a user.
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(user.getEmail(), user.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());


                ResponseEntity<ProductSAT[]> response;
                try {

                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("searchValue", searchValue)
                            .queryParam("firstResult", firstResult)
                            .queryParam("maxResults", maxResults);

                    Log.d(TAG, "Builder.build:  "+ builder.build().encode().toUri());

                    HttpEntity<?> entity = new HttpEntity<>(requestHeaders);
                    // The array class tells the converter which element type to build.
                    response = restTemplate.exchange(builder.build().encode().toUri(),
                            HttpMethod.GET, entity, ProductSAT[].class);

                    // Any status other than exactly 200 is rethrown as a 500 and ends as
                    // product_sat_error.
                    if (response.getStatusCode() != HttpStatus.OK) {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }else {
                        // The body may be null; it is returned as-is, and onPostExecute does not
                        // treat null as an error.
                        ProductSAT[] productSATList = response.getBody();
                        return productSATList;
                    }

                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // I/O failures are mapped to REQUEST_TIMEOUT so onPostExecute reports them as
                    // a network error.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                } catch (RestClientException | IllegalArgumentException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }
                return null;
            }

            @Override
            protected void onPostExecute(ProductSAT[] productSATList) {
                // httpError decides the outcome first: REQUEST_TIMEOUT means a network error, and
                // any other status shows product_sat_error.
                if(httpError != null){
                    if(httpError == HttpStatus.REQUEST_TIMEOUT){
                        productSATPresenter.onNetworkConnectionError();
                    }else{
                        productSATPresenter.onError(R.string.product_sat_error);
                    }
                }else {
                    // Reached with a null array when the server answered 200 with no body, so the
                    // presenter must accept null.
                    productSATPresenter.onGetProductsSATSuccess(productSATList);
                }
            }
        }.execute(params);
    }
}
