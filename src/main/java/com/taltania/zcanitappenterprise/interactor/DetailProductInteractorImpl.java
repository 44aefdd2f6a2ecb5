/*
 * Runs the product delete and product lookup requests off the main thread and reports each outcome
 * to the presenter given at construction. Each public call starts its own AsyncTask. Its
 * onPreExecute tells the presenter the work began, checks connectivity, and reads the URL and
 * session user. Its doInBackground sends an authenticated JSON GET and turns any failure into an
 * HttpStatus. Its onPostExecute, on the main thread, turns that status or the response body into
 * presenter callbacks. The presenter is the only state shared between tasks; the error, URL and
 * user fields live in each task.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.DetailProductPresenter;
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

public class DetailProductInteractorImpl implements DetailProductInteractor {

    private final String TAG = "DetailProductInteractor";
    /**
     * Receives every result callback and also supplies the Context used for connectivity checks,
     * session lookup and analytics.
     */
    private DetailProductPresenter detailProductPresenter;

    public DetailProductInteractorImpl(DetailProductPresenter detailProductPresenter) {
        this.detailProductPresenter = detailProductPresenter;
    }

    /**
     * The delete is sent as a GET to the deleteProduct endpoint with both ids as query parameters.
     * productType is never sent to the server; it only picks the analytics label after a
     * successful delete.
     */
    @Override
    public void deleteProduct(Integer productId, final int productType, Integer enterpriseId) {
        // Order matters: doInBackground reads params[0] as the product id and params[1] as the
        // enterprise id.
        Integer[] paramList = {productId,enterpriseId};

        new AsyncTask<Integer,Void,Map>(){
            // Stays null unless one of the catch blocks runs, so a null value means no HTTP or I/O
            // failure happened.
            private HttpStatus httpError;
            private String url;
            private UserEnterprise user;

            @Override
            protected void onPreExecute() {
                detailProductPresenter.onStart(R.string.product_delete_start);
                if(!NetworkUtils.isNetworkConnected(detailProductPresenter.getContext())){
                    detailProductPresenter.onNetworkConnectionError();
                    // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so
                    // no further presenter callback follows. The lines below still run and set url
                    // and user.
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.PRODUCT_SERVICE_URL + "/deleteProduct";
                Log.d(TAG, "URL: " + url);
                // Read here on the main thread and dereferenced in doInBackground without a null
                // check, so the session must hold a user.
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected Map doInBackground(Integer... params) {

                Integer productId = params[0];
                Integer enterpriseId = params[1];
                Map<String, String> result = null;

                // The session user's email and password are sent as HTTP basic credentials on each
                // request.
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(user.getEmail(),user.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                // A new RestTemplate is built per request, and the Jackson converter is added so
                // the JSON body can be read into a Map.
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters()
                        .add(new MappingJackson2HttpMessageConverter());

                try {
                    // For enterpriseId 3 and productId 7 this yields the base URL followed by
                    // "/deleteProduct?enterpriseId=3&productId=7".
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("enterpriseId", enterpriseId)
                            .queryParam("productId", productId);

                    Log.d(TAG, "Builder.build:  "+builder.build().encode().toUri());

                    HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

                    ResponseEntity<Map> responseEntity = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET,
                            requestEntity, Map.class);

                    // Verificar que estatus es OK

                    if (responseEntity.getStatusCode() != HttpStatus.OK) {
                        // Any success code other than 200, such as 204, is rethrown as 500 so the
                        // catch below records it and the user sees the delete error.
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }

                    // Se realiza un postprocesamiento del resultado

                    result = responseEntity.getBody();
                    // The id is stored back into the body as a string so onPostExecute can report
                    // which product was removed without closure access to the parameter.
                    if (result != null) result.put("productId",productId.toString());

                    // A body can carry its own errorCode even when HTTP returned 200. A non-empty
                    // code that differs from the text of HttpStatus.OK is treated as a failure.
                    if(result != null && result.get("errorCode")!=null && !result.get("errorCode").isEmpty()) {
                        if(!result.get("errorCode").equals(HttpStatus.OK.toString())) {
                            HttpStatus errorStatus;
                            try {
                                // For "404" this gives NOT_FOUND. For non-numeric text,
                                // Integer.valueOf throws NumberFormatException, a subclass of
                                // IllegalArgumentException; for an unknown number such as "999",
                                // HttpStatus.valueOf throws. In both cases the code falls back to
                                // 500.
                                int errorCodeParse = Integer.valueOf(result.get("errorCode"));
                                errorStatus = HttpStatus.valueOf(errorCodeParse);
                            } catch (IllegalArgumentException e) {
                                errorStatus = HttpStatus.INTERNAL_SERVER_ERROR;
                            }
                            // Thrown inside the outer try, so the HttpServerErrorException catch
                            // sets httpError. The partly filled result is still returned, but
                            // onPostExecute checks httpError first.
                            throw new HttpServerErrorException(errorStatus);
                        }
                    }

                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (ResourceAccessException e){
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // I/O failures such as timeouts or refused connections are recorded as
                    // REQUEST_TIMEOUT so onPostExecute shows the connection error, not the generic
                    // delete error.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Map result) {
                // Errors are checked before the body, so a non-null result that comes with an
                // error is ignored.
                if(httpError!=null){
                    if(httpError == HttpStatus.REQUEST_TIMEOUT){
                        detailProductPresenter.onNetworkConnectionError();
                    } else {
                        detailProductPresenter.onError(R.string.product_delete_error);
                    }
                    return;
                }

                // A 200 response with no body and no caught exception still counts as a failed
                // delete.
                if(result==null){
                    detailProductPresenter.onError(R.string.product_delete_error);
                    return;
                }

                // Reads the string id put into the map in doInBackground. The presenter gets the
                // deleted id first, then the success message.
                detailProductPresenter.onDeleteProductSuccess(Integer.parseInt(((String) result.get("productId"))));
                detailProductPresenter.onSuccess(R.string.product_delete_success);

                // Labels the analytics event "service" only when productType equals
                // PRODUCT_SAT_TYPE_SERVICE, and "product" for any other value.
                String type = productType==Constants.PRODUCT_SAT_TYPE_SERVICE?"service":"product";
                Bundle bundle = new Bundle();
                bundle.putString("product_type",type);
                // The deleted_product event is logged only on this success path.
                FirebaseAnalyticsUtils.logEvent(detailProductPresenter.getContext(), "deleted_product", bundle);

            }

        }.execute(paramList);

    }

    // Consulta el producto o servicio por id

    @Override
    public void getProductById(Integer productId) {

        // Follows the same task pattern as deleteProduct, but calls getProduct with a single
        // productId query parameter and has Jackson map the body straight into a Product.
        Integer[] paramList = {productId};

        new AsyncTask<Integer,Void,Product>(){
            private HttpStatus httpError;
            private String url;
            private UserEnterprise user;

            @Override
            protected void onPreExecute() {
                detailProductPresenter.onStart(R.string.product_detail_start);
                if(!NetworkUtils.isNetworkConnected(detailProductPresenter.getContext())){
                    detailProductPresenter.onNetworkConnectionError();
                    // As in the delete task, onCancelled then replaces onPostExecute, while url
                    // and user are still filled in below.
                    cancel(true);
                }
                url = Constants.BASE_URI + Constants.PRODUCT_SERVICE_URL + "/getProduct";
                Log.d(TAG, "URL: " + url);
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected Product doInBackground(Integer... params) {

                Integer productId = params[0];

                Product product = null;

                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(user.getEmail(),user.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authHeader);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters()
                        .add(new MappingJackson2HttpMessageConverter());

                try {
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("productId", productId);

                    Log.d(TAG, "Builder.build:  "+builder.build().encode().toUri());

                    HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

                    ResponseEntity<Product> responseEntity = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET,
                            requestEntity, Product.class);

                    // Verificar que estatus es OK

                    if (responseEntity.getStatusCode() != HttpStatus.OK) {
                        // Any success code other than 200 is treated as a server failure and
                        // surfaces as the product detail error.
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }

                    product = responseEntity.getBody();

                } catch (HttpClientErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (HttpServerErrorException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    httpError = e.getStatusCode();
                } catch (ResourceAccessException e){
                    Log.e(TAG, e.getLocalizedMessage(), e);
                    // Mapped to REQUEST_TIMEOUT so the presenter reports a connectivity problem
                    // instead of a lookup error.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }

                return product;
            }

            @Override
            protected void onPostExecute(Product product) {
                if(httpError!=null){
                    if(httpError == HttpStatus.REQUEST_TIMEOUT){
                        detailProductPresenter.onNetworkConnectionError();
                    } else {
                        detailProductPresenter.onError(R.string.product_detail_error);
                    }
                    return;
                }

                // An empty 200 body is treated as a lookup failure, not as a missing product.
                if(product==null){
                    detailProductPresenter.onError(R.string.product_detail_error);
                    return;
                }

                // The product is handed over before the success message, matching the order used
                // after a delete.
                detailProductPresenter.onGetProductByIDSuccess(product);
                detailProductPresenter.onSuccess(R.string.product_detail_success);
            }

        }.execute(paramList);

    }

    /**
     * Also used by both tasks' onPreExecute, so the session is read on the main thread before any
     * request is built.
     */
    @Override
    public UserEnterprise getUserEnterpriseFromSession(){
        return SessionUtils.getUserEnterpriseFromSession(detailProductPresenter.getContext());
    }


}
