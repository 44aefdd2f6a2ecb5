/*
 * Searches an enterprise's products one page at a time and passes the matches to the product
 * chooser presenter. The caller's four arguments are turned into strings and handed to a one-shot
 * AsyncTask through execute(). onPreExecute checks connectivity, builds the URL and loads the
 * session user on the UI thread. doInBackground sends the authenticated GET and returns the
 * decoded Product array, and onPostExecute uses the httpError field set on failure to choose the
 * presenter callback.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.ProductChooserPresenter;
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

public class ProductChooserInteractorImpl implements ProductChooserInteractor {
    private ProductChooserPresenter productChooserPresenter;
    private final String TAG = "ProductChooserInt.";

    public ProductChooserInteractorImpl(ProductChooserPresenter productChooserPresenter) {
        this.productChooserPresenter = productChooserPresenter;
    }

    @Override
    public void getAllProductsByEnterpriseId(Integer enterpriseId, String stringToSearch, Integer firstResult, Integer maxResults) {

        // The task is String-typed so the four values can travel through execute() as one varargs
        // array.
        AsyncTask<String, Void, Product[]> getAllProductsByEnterpriseIdTask = new AsyncTask<String, Void, Product[]>() {
            private String url;
            private HttpStatus httpError;
            private UserEnterprise userEnterprise;

            @Override
            protected void onPreExecute() {
                if (!NetworkUtils.isNetworkConnected(productChooserPresenter.getContext())) {
                    productChooserPresenter.onNetworkConnectionError();
                    // Cancelling stops the task before onPostExecute, leaving
                    // onNetworkConnectionError as the one report when offline.
                    cancel(true);
                }

                url = Constants.BASE_URI + Constants.PRODUCT_SERVICE_URL + "/getProductsByEnterpriseId";

                Log.d(TAG, "URL: " + url);

                userEnterprise = getUserEnterpriseFromSession();
            }

            @Override
            protected Product[] doInBackground(String... params) {

                // Positions follow the execute() call at the end of the method: id, search text,
                // first result, page size; reordering either side sends wrong query values.
                String enterpriseId = params[0];
                String stringToSearch = params[1];
                String firstResult = params[2];
                String maxResults = params[3];

                // Requires a session user loaded by onPreExecute; its email and password form the
                // HTTP Basic Authorization header.
                HttpBasicAuthentication authentication = new HttpBasicAuthentication(userEnterprise.getEmail(), userEnterprise.getPassword());
                HttpHeaders requestHeaders = new HttpHeaders();
                requestHeaders.setAuthorization(authentication);
                requestHeaders.setContentType(MediaType.APPLICATION_JSON);
                requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    // For enterprise 7, search "tea", firstResult 40 and maxResults 20 the query
                    // is ?enterpriseId=7&stringToSearch=tea&firstResult=40&maxResults=20, i.e. the
                    // third page when pages hold 20.
                    final UriComponentsBuilder builder = UriComponentsBuilder
                            .fromHttpUrl(url)
                            .queryParam("enterpriseId", enterpriseId)
                            .queryParam("stringToSearch", stringToSearch)
                            .queryParam("firstResult", firstResult)
                            .queryParam("maxResults", maxResults);

                    Log.d(TAG, "Builder.build:  " + builder.build().encode().toUri());

                    HttpEntity<?> entity = new HttpEntity<>(requestHeaders);
                    ResponseEntity<Product[]> responseEntity = restTemplate.exchange(
                            builder.build().encode().toUri(),
                            HttpMethod.GET,
                            entity,
                            Product[].class
                    );

                    // Non-error statuses other than 200 become a 500 within this try, so the catch
                    // below flags them and the user gets product_error.
                    if (responseEntity.getStatusCode() == HttpStatus.OK) {
                        // Return the response body to display to the user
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
                    // Connection-level failures map to the REQUEST_TIMEOUT marker, which
                    // onPostExecute reports as a network problem.
                    Log.e(TAG, rae.getLocalizedMessage(), rae);
                    // Server timed out
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Product[] products) {
                // Every other recorded status, e.g. 403 or 500, shows product_error.
                if (httpError != null) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        productChooserPresenter.onNetworkConnectionError();
                    } else {
                        productChooserPresenter.onError(R.string.product_error);
                    }

                    return;
                }

                // Null means a 200 without a body; an empty array passes through to the success
                // callback.
                if (products == null) {
                    productChooserPresenter.onError(R.string.product_error);
                    return;
                }

                productChooserPresenter.onGetProductsByUserIdSuccess(products);
            }
        };

        // enterpriseId, firstResult and maxResults must be non-null because toString() runs on
        // them here, on the caller's thread, before the task starts.
        getAllProductsByEnterpriseIdTask.execute(enterpriseId.toString(), stringToSearch, firstResult.toString(), maxResults.toString());
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        // Looks up the stored session user with the presenter's Context; onPreExecute calls it
        // before each request.
        return SessionUtils.getUserEnterpriseFromSession(productChooserPresenter.getContext());
    }
}
