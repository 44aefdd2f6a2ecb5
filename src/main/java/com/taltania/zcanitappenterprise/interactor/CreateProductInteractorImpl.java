/*
 * Uploads a new product on a background AsyncTask, reports the outcome to a CreateProductPresenter
 * and logs Firebase Analytics events. onPreExecute checks connectivity and loads the session user
 * on the UI thread. doInBackground encodes any product image and posts the product as JSON with
 * HTTP Basic credentials, and onPostExecute maps the error status or the returned map to presenter
 * callbacks. The server can report failure through the HTTP status or through an errorCode entry
 * in a 200 body, and both end in the same httpError field. On success the presenter first receives
 * the new product id and then the success message.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.CreateProductPresenter;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;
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
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class CreateProductInteractorImpl implements CreateProductInteractor {

    private final String TAG = "CreateProductInteractor";

    private CreateProductPresenter createProductPresenter;

    public CreateProductInteractorImpl(CreateProductPresenter createProductPresenter) {
        this.createProductPresenter = createProductPresenter;
    }

    @Override
    public void createProduct(final Product product) {
        new AsyncTask<Product, Void, Map>() {

            final String URL = Constants.BASE_URI + Constants.PRODUCT_SERVICE_URL + "/createProduct";

            String url;
            UserEnterprise user;
            // Set only by the catch blocks. Because the errorCode check throws after response is
            // assigned, a failed body can leave both this field and the result non-null, so
            // onPostExecute checks this field first.
            HttpStatus httpError;

            @Override
            protected void onPreExecute() {
                if (!NetworkUtils.isNetworkConnected(createProductPresenter.getContext())) {
                    createProductPresenter.onNetworkConnectionError();
                    // After cancelling, AsyncTask skips onPostExecute, so the presenter gets only
                    // the network error callback.
                    this.cancel(true);
                }
                url = URL;
                Log.d(TAG, "URL: " + url);
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected Map doInBackground(Product... products) {

                // The bitmap is compressed to JPEG at quality 25 and stored as Base64 text on the
                // caller's product before serialization. The same Product object still carries the
                // encoded image afterwards.
                if (product.getImageProductBitmap() != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    product.getImageProductBitmap().compress(Bitmap.CompressFormat.JPEG, 25, byteArrayOutputStream);
                    String encodedImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);

                    product.setImageProduct(encodedImage);
                }

                HttpBasicAuthentication authorization = new HttpBasicAuthentication(user.getEmail(), user.getPassword());

                HttpHeaders headers = new HttpHeaders();
                headers.setAuthorization(authorization);
                headers.setContentType(MediaType.APPLICATION_JSON);
                headers.setAccept(Collections.<MediaType>singletonList(MediaType.APPLICATION_JSON));

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                Map response = null;

                try{
                    HttpEntity<Product> requestEntity = new HttpEntity<>(product, headers);

                    ResponseEntity<Map> result =
                            restTemplate.exchange(url, HttpMethod.POST, requestEntity, Map.class);

                    // A 2xx status other than 200 is treated as a server error and ends as 500.
                    if (result.getStatusCode() != HttpStatus.OK) {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }

                    response = (Map) result.getBody();

                    // A 200 reply can still carry a failure: an errorCode that is present,
                    // non-empty and not equal to the text of HttpStatus.OK is rethrown with that
                    // status. For example, "412" becomes PRECONDITION_FAILED. "abc", or a number
                    // HttpStatus does not know, raises IllegalArgumentException and is recorded as
                    // 500. A non-String value raises ClassCastException and is also recorded as
                    // 500.
                    if ((response.get("errorCode") != null) && !((String) response.get("errorCode")).isEmpty()
                            && !((String) response.get("errorCode")).equals(HttpStatus.OK.toString())) {
                        throw new HttpServerErrorException(HttpStatus.valueOf(Integer.valueOf((String) response.get("errorCode"))));
                    }
                } catch (HttpClientErrorException err) {
                    Log.e(TAG, err.getLocalizedMessage(), err);
                    httpError = err.getStatusCode();
                } catch (HttpServerErrorException err) {
                    Log.e(TAG, err.getLocalizedMessage(), err);
                    httpError = err.getStatusCode();
                } catch (ResourceAccessException err) {
                    Log.e(TAG, err.getLocalizedMessage(), err);
                    // Connection and I/O failures become 408, which onPostExecute reports as a
                    // network error.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                } catch (RestClientException | ClassCastException | IllegalArgumentException err) {
                    Log.e(TAG, err.getLocalizedMessage(), err);
                    // Other client exceptions and unusable errorCode values end here as 500.
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }

                return response;
            }

            @Override
            protected void onPostExecute(Map result) {
                if (httpError != null) {
                    // Every error other than 408 shows the same product_create_error message,
                    // whatever the status.
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        createProductPresenter.onNetworkConnectionError();
                    } else {
                        // The text is resolved only for the analytics label. The presenter gets
                        // the resource id.
                        String labelError = createProductPresenter.getContext().getResources().getString(R.string.product_create_error);
                        sendErrorToFirebase(labelError, "create_product_error");
                        createProductPresenter.onError(R.string.product_create_error);
                    }
                } else if (result == null) {
                    String labelError = createProductPresenter.getContext().getResources().getString(R.string.product_create_error);
                    sendErrorToFirebase(labelError, "create_product_error");
                    createProductPresenter.onError(R.string.product_create_error);
                } else {

                    // productId must be a numeric String in the body, because it is cast and
                    // parsed to int. The id reaches the presenter before the success message.
                    createProductPresenter.onCreateProductResult(
                             Integer.parseInt((String) result.get("productId")));

                    createProductPresenter.onSuccess(R.string.product_create_success);

                    // Logged after the presenter callbacks. The label is service when the
                    // product's SAT type id equals Constants.PRODUCT_SAT_TYPE_SERVICE, and product
                    // otherwise.
                    String customLabelType = (product.getProductSAT().getProductTypeSAT().getProductTypeId().intValue() == Constants.PRODUCT_SAT_TYPE_SERVICE) ? "service" : "product";
                    Bundle firebaseParams = new Bundle();
                    firebaseParams.putString("product_type", customLabelType);
                    FirebaseAnalyticsUtils.logEvent(createProductPresenter.getContext(), "create_product", firebaseParams);
                }
            }
        }.execute();
    }

    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        return SessionUtils.getUserEnterpriseFromSession(createProductPresenter.getContext());
    }

    /**
     * Logs the event with the resolved error text under error_message.
     */
    private void sendErrorToFirebase(String errorLabel, String event) {
        Bundle firebaseParams = new Bundle();
        firebaseParams.putString("error_message", errorLabel);
        FirebaseAnalyticsUtils.logEvent(createProductPresenter.getContext(), event, firebaseParams);
    }

}
