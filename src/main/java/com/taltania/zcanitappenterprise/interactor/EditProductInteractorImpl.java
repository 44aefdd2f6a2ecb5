/*
 * Sends an edited product to the server as an authenticated JSON POST and reports the outcome to
 * the presenter. updateProduct starts an AsyncTask with three steps. onPreExecute runs on the
 * calling thread, checks connectivity and reads the session user. doInBackground encodes any image
 * and makes the request, and onPostExecute turns the recorded HTTP status into one presenter
 * callback. Fields on the task carry the URL, the session user and the error status from one step
 * to the next, and the presenter supplies the Android context for both the network check and the
 * session lookup.
 */
package com.taltania.zcanitappenterprise.interactor;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Product;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.EditProductPresenter;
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
import org.springframework.web.client.RestTemplate;

public class EditProductInteractorImpl implements EditProductInteractor {
    
    private final String TAG = "EditProductInteractor";
    private EditProductPresenter editProductPresenter;
    
    public EditProductInteractorImpl(EditProductPresenter editProductPresenter) {
        this.editProductPresenter = editProductPresenter;
    }
    
    @Override
    public void updateProduct(Product product) {
        // Each call builds and starts a fresh task; the raw Map result type receives the JSON
        // reply body.
        new AsyncTask<Product, Void, Map>() {
            
            private String url;
            private HttpStatus httpError;
            private UserEnterprise user;
            
            @Override
            protected void onPreExecute() {
                // Without a connection the presenter is told at once and the task is cancelled, so
                // under the AsyncTask contract onPostExecute is never invoked and no success or
                // error follows.
                if (!NetworkUtils.isNetworkConnected(editProductPresenter.getContext())) {
                    editProductPresenter.onNetworkConnectionError();
                    cancel(true);
                }
                
                this.url = Constants.BASE_URI + Constants.PRODUCT_SERVICE_URL + "/updateProduct";
                Log.d(TAG, "URL: " + url);
                // The session user is read here, before the background step, which takes its email
                // and password for Basic authentication.
                this.user = getUserEnterpriseFromSession();
            }
            
            @Override
            protected Map doInBackground(Product... params) {
                Product product = params[0];
                
                // Only a present bitmap replaces the image string; with no bitmap the product's
                // existing image value is sent as it is.
                if (product.getImageProductBitmap() != null) {
                    //Convert bitmap to string
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // JPEG quality 25 on the 0 to 100 scale keeps the upload small; Base64.DEFAULT
                    // output includes line breaks, and the text is stored on the product before it
                    // is serialised.
                    product.getImageProductBitmap().compress(Bitmap.CompressFormat.JPEG, 25, baos);
                    byte[] b = baos.toByteArray();
                    String imageString = Base64.encodeToString(b, Base64.DEFAULT);
                    
                    product.setImageProduct(imageString);
                }
                
                HttpBasicAuthentication authHeader = new HttpBasicAuthentication(user.getEmail(), user.getPassword());
                HttpHeaders headers = new HttpHeaders();
                headers.setAuthorization(authHeader);
                headers.setContentType(MediaType.APPLICATION_JSON);
                headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                
                RestTemplate restTemplate = new RestTemplate();
                // The Jackson converter is appended so RestTemplate can write the Product as JSON
                // and read the reply back into a Map.
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                
                Map result = null;
                try {
                    HttpEntity<Product> entity = new HttpEntity<>(product, headers);
                    ResponseEntity<Map> response = restTemplate.exchange(url, HttpMethod.POST, entity, Map.class);
    
                    // Only 200 counts as success; any other status that arrives without an
                    // exception is turned into a 500 so it follows the server-error catch.
                    if (response.getStatusCode() == HttpStatus.OK) {
                        result = response.getBody();
                        // A 200 reply can still report failure. A non-empty errorCode other than
                        // the text of 200 is parsed as a status number; for example "404" becomes
                        // NOT_FOUND and is rethrown, so httpError ends up NOT_FOUND.
                        if (result.get("errorCode") != null && !((String) result.get("errorCode")).isEmpty() && !((String) result.get("errorCode")).equals(HttpStatus.OK.toString())) {
                            int httpCode = Integer.valueOf((String) result.get("errorCode"));
                            throw new HttpServerErrorException(HttpStatus.valueOf(httpCode));
                        }
                    } else {
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }
                } catch (HttpClientErrorException hce) {
                    Log.e(TAG, hce.getLocalizedMessage(), hce);
                    httpError = hce.getStatusCode();
                } catch (HttpServerErrorException hse) {
                    Log.e(TAG, hse.getLocalizedMessage(), hse);
                    httpError = hse.getStatusCode();
                } catch (ResourceAccessException rae) {
                    Log.e(TAG, rae.getLocalizedMessage(), rae);
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }
                
                return result;
            }
            
            @Override
            protected void onPostExecute(Map result) {
                // httpError stays null on success. REQUEST_TIMEOUT is shown as a connection
                // problem and any other status as the generic edit error, and the early return
                // keeps success from being reported as well.
                if (httpError != null && httpError != HttpStatus.OK) {
                    if (httpError == HttpStatus.REQUEST_TIMEOUT) {
                        editProductPresenter.onNetworkConnectionError();
                    } else {
                        editProductPresenter.onError(R.string.product_edit_error);
                    }
                    return;
                }
                
                // The reply body is not passed on; the presenter receives only the success message
                // id.
                editProductPresenter.onSuccess(R.string.product_edit_success);
            }
        }.execute(product);
    }
    
    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        return SessionUtils.getUserEnterpriseFromSession(editProductPresenter.getContext());
    }
}
