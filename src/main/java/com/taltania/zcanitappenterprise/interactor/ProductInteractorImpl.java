/*
 * Runs two authenticated GET calls for the product screen. One deletes a product by id and
 * enterprise; the other loads a searchable, paged product list for an enterprise. Each call is an
 * anonymous AsyncTask. onPreExecute checks connectivity on the main thread and reads the session
 * user. doInBackground builds a Basic-auth JSON request and turns failures into an HttpStatus
 * stored in the task's httpError field. onPostExecute reads that field, or the returned body, and
 * calls exactly one ProductPresenter callback. A successful delete also logs a Firebase Analytics
 * event.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.ProductPresenter;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;
import com.taltania.zcanitappenterprise.utils.NetworkUtils;
import com.taltania.zcanitappenterprise.utils.SessionUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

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
import org.springframework.web.util.UriComponentsBuilder;

public class ProductInteractorImpl implements ProductInteractor{

    /**
     * Supplies the Context for session, connectivity and analytics calls, and receives every
     * result callback from onPostExecute on the main thread.
     */
    private ProductPresenter productPresenter;
    private final String TAG = "ProductInteractor";

    public ProductInteractorImpl(ProductPresenter productPresenter) {
        this.productPresenter = productPresenter;
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        // Reads the user fresh from the session on each call, so a logout between requests is seen
        // by the next request.
        return SessionUtils.getUserEnterpriseFromSession(productPresenter.getContext());
    }

    @Override
    public void deleteProduct(Integer productId, final int productType, final Integer enterpriseId) {
        // doInBackground reads these by position: index 0 is productId and index 1 is
        // enterpriseId, so the order must stay in step with it.
        Integer[] params = {productId, enterpriseId};
        new AsyncTask<Integer, Void, Map>() {
            // Stays null on success. It is set only in the catch blocks of doInBackground and read
            // in onPostExecute, where AsyncTask makes the background write visible.
            HttpStatus httpError;
            private String url;
            private UserEnterprise user;
            // Shadows the method parameter of the same name. It is filled in doInBackground only
            // after a 200 response, and onPostExecute hands it to onDeleteProductSuccess.
            private Integer productId;

            @Override
            protected void onPreExecute() {
                if(!NetworkUtils.isNetworkConnected(productPresenter.getContext())){
                    productPresenter.onNetworkConnectionError();
                    // cancel(true) marks the task so Android calls onCancelled instead of
                    // onPostExecute. The lines below still run, so url and user are set anyway.
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.PRODUCT_SERVICE_URL + "/deleteProduct";
                Log.d(TAG, "URL: "+url);
                // doInBackground dereferences user without a null check, so a session user must
                // exist before this task is started.
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected Map doInBackground(Integer... params) {
                Integer productId = params[0];
                Integer enterpriseId = params[1];
                // Credentials are sent as HTTP Basic auth on every request; nothing is cached
                // between calls.
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(user.getEmail(), user.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                // The Jackson converter lets exchange turn the JSON body into the requested Map or
                // array type.
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                // Remains null whenever a caught exception occurs; onPostExecute treats a null
                // body as a failed delete.
                Map product = null;
                ResponseEntity<Map> response;
                try {
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("enterpriseId", enterpriseId)
                            .queryParam("productId", productId);


                    // The URI is built twice, once for the log line and once for the request; both
                    // calls give the same encoded URI.
                    Log.d(TAG, "Builder.build:  "+ builder.build().encode().toUri());
                    HttpEntity<?> entity = new HttpEntity<>(requestHeaders);

                    response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, entity, Map.class);

                    // Any status other than exactly 200, including another 2xx such as 204, is
                    // turned into a 500. The catch below records it, and the UI shows
                    // product_delete_error.
                    if (response.getStatusCode() != HttpStatus.OK) {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }else {
                        product = response.getBody();
                        // Stored before the errorCode check; if that check throws, httpError is
                        // set and the stored id is never used.
                        this.productId = productId;
                        // The server can report failure inside a 200 body. For example, errorCode
                        // "404" is parsed to NOT_FOUND and thrown, so httpError becomes NOT_FOUND.
                        // A null, empty, or OK-equal errorCode counts as success.
                        if(product != null && product.get("errorCode") != null
                                && !((String) product.get("errorCode")).isEmpty()
                                && !((String) product.get("errorCode")).equals(HttpStatus.OK.toString())){
                            int errorCode = Integer.valueOf((String) product.get("errorCode"));
                            throw new HttpServerErrorException(HttpStatus.valueOf(errorCode));

                        }
                    }

                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // Connection-level failures are mapped to REQUEST_TIMEOUT as a marker.
                    // onPostExecute sends that marker, and a real 408 from the server, to
                    // onNetworkConnectionError.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }
                return product;
            }

            @Override
            protected void onPostExecute(Map response) {
                // httpError is checked before the body, so an error always wins even if a body was
                // already read.
                if(httpError != null){
                    if(httpError == HttpStatus.REQUEST_TIMEOUT){
                        productPresenter.onNetworkConnectionError();
                    }else{
                        productPresenter.onError(R.string.product_delete_error);
                    }
                }else {
                    // A 200 response with an empty body still ends as an error, not as a success.
                    if(response == null){
                        productPresenter.onError(R.string.product_delete_error);
                    }
                    else{
                        productPresenter.onDeleteProductSuccess(productId);

                        String productTypeText;
                        // type 2 is a service
                        if(productType == Constants.PRODUCT_SAT_TYPE_SERVICE){
                            productTypeText = "service";
                        }else{
                            productTypeText = "product";
                        }

                        // Only a successful delete logs the deleted_product event, tagged with
                        // whether the item was a service or a product.
                        Bundle bundle = new Bundle();
                        bundle.putString("product_type", productTypeText);

                        FirebaseAnalyticsUtils.logEvent(productPresenter.getContext(),
                                "deleted_product",
                                bundle);

                    }
                }
            }
        }.execute(params);
    }

    @Override
    public void getAllProductsByEnterpriseId(Integer enterpriseId, String stringToSearch, Integer firstResult, Integer maxResults) {
        // Every argument is turned into a String here on the caller's thread, so a null Integer
        // argument throws before the task starts. doInBackground reads them back by index 0 to 3.
        String[] params = {enterpriseId.toString(), stringToSearch, firstResult.toString(), maxResults.toString()};
        new AsyncTask<String, Void, Product[]>() {
            HttpStatus httpError;
            private String url;
            private UserEnterprise user;

            @Override
            protected void onPreExecute() {
                if(!NetworkUtils.isNetworkConnected(productPresenter.getContext())){
                    productPresenter.onNetworkConnectionError();
                    // Marks the task cancelled so onPostExecute is skipped after the connectivity
                    // error has been reported.
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.PRODUCT_SERVICE_URL + "/getProductsByEnterpriseId";
                Log.d(TAG, "URL: "+url);
                // Read on the main thread; doInBackground uses it for Basic auth without a null
                // check.
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected Product[] doInBackground(String... params) {
                String enterpriseId = params[0];
                String stringToSearch = params[1];
                String firstResult = params[2];
                String maxResults = params[3];
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(user.getEmail(), user.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());


                ResponseEntity<Product[]> response;
                try {
                    // firstResult and maxResults define the page window sent to the server, for
                    // example 0 and 20 for the first twenty matches.
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("enterpriseId", enterpriseId)
                            .queryParam("stringToSearch", stringToSearch)
                            .queryParam("firstResult", firstResult)
                            .queryParam("maxResults", maxResults);

                    Log.d(TAG, "Builder.build:  "+ builder.build().encode().toUri());

                    HttpEntity<?> entity = new HttpEntity<>(requestHeaders);
                    response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, entity, Product[].class);

                    // Only exactly 200 is accepted; any other status becomes a 500 and ends as
                    // product_error.
                    if (response.getStatusCode() != HttpStatus.OK) {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }else {
                        Product[] productList = response.getBody();
                        // An empty array is returned as a success; only a null body is reported as
                        // an error.
                        return productList;
                    }

                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (ResourceAccessException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // Connection-level failures become REQUEST_TIMEOUT, which onPostExecute
                    // reports as a network error.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }
                // Reached only through a catch, with httpError already set.
                return null;
            }

            @Override
            protected void onPostExecute(Product[] productList) {
                if(httpError != null){
                    if(httpError == HttpStatus.REQUEST_TIMEOUT){
                        productPresenter.onNetworkConnectionError();
                    }else{
                        productPresenter.onError(R.string.product_error);
                    }
                }else {
                    // A null list with no httpError means a 200 response with no body, and it is
                    // shown as product_error.
                    if(productList == null){
                        productPresenter.onError(R.string.product_error);
                    }
                    else{
                        productPresenter.onGetProductsByEnterpriseIdSuccess(productList);
                    }
                }
            }
        }.execute(params);
    }


}
