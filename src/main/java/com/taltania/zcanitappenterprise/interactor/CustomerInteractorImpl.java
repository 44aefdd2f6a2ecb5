package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.CustomerPresenter;
import com.taltania.zcanitappenterprise.utils.FirebaseAnalyticsUtils;
import com.taltania.zcanitappenterprise.utils.NetworkUtils;
import com.taltania.zcanitappenterprise.utils.SessionUtils;
import com.taltania.zcanitappenterprise.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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

/**
 * Interactor for the customer list screen. Each call is a one-shot AsyncTask whose outcome reaches
 * the UI thread only through the presenter.
 */
public class CustomerInteractorImpl implements CustomerInteractor {

    private final String TAG = "CustomerInteractor";

    //Presenter
    private CustomerPresenter customerProfilePresenter;


    public CustomerInteractorImpl(CustomerPresenter customerProfilePresenter) {
        this.customerProfilePresenter = customerProfilePresenter;
    }


    //*********************************************************************************************//
    //************ ASYNC TASKS FOR DOING REMOTE CALLS TO THE SERVER *******************************//
    //*********************************************************************************************//

    /**
     * Eliminar un perfil de cliente mediante su id
     * */
    @Override
    public void deleteCustomerProfile(Integer customerID) {
        // This is a single-element array; doInBackground reads the id from position 0.
        Integer [] params = {customerID};

        // AsyncTask to delete a customer on the server.
        new AsyncTask<Integer,Void,Map>() {//Params, Progress, Result
            // Data for the call
            private Integer customerProfileId;
            private String url;
            // Logged user info
            private UserEnterprise user;
            // Save the Exception type in case of error.
            private HttpStatus httpError;


            @Override
            protected void onPreExecute() {

                // The progress dialog is shown before the connection check, so it appears on every
                // call, including the no-network path.
                customerProfilePresenter.showProgressDialog(R.string.customer_profile_delete_start);

                // First of all, check if there is working connection
                if (!NetworkUtils.isNetworkConnected(customerProfilePresenter.getContext())) {
                    //Show error message to the user.
                    customerProfilePresenter.onNetworkConnectionError();

                    /**
                     * In the case we do not want to continue executing this task, we send a message to the doInBackground
                     *
                     * That task is canceled, then the onCancelled method is executed, and not the doInBackground.
                     *
                     * However the doInBackground method must be over.
                     *
                     * */
                    cancel(true);
                }

                url = Constants.BASE_URI + Constants.CUSTOMER_SERVICE_URL + "/deleteCustomer";
                Log.d(TAG, "URL: " + url);

                //Obtenemos al usuario logueado de la sesión
                user = getUserEnterpriseFromSession();
            }

            @Override
            protected Map doInBackground(Integer... params) {
                // This is stored in a field so onPostExecute can tell the presenter which customer
                // was removed. AsyncTask makes this write visible on the UI thread.
                customerProfileId = params[0];

                // Encode the authentication data with Base64.
                HttpBasicAuthentication authorization = new HttpBasicAuthentication(user.getEmail(),user.getPassword());

                // Set the authorization data in the Http header
                HttpHeaders headers = new HttpHeaders();
                headers.setAuthorization(authorization);


                //¿Esto es necesario si estaba antes en JSON?
                headers.setContentType(MediaType.APPLICATION_JSON);
                headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                // The RestTemplate object
                RestTemplate restTemplate = new RestTemplate();
                // Set the message converter for the response.
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                // This stays null unless a 200 reply arrives. After that it keeps the body even if
                // the errorCode check throws.
                Map result = null;

                try {

                    // The query parameters are placed in the UriComponentsBuilder object
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("customerId", customerProfileId);

                    Log.d(TAG, "Builder.build:  " + builder.build().encode().toUri());

                    HttpEntity<?> httpEntity = new HttpEntity<Object>(headers);

                    // Make the HTTP GET request to the server.
                    ResponseEntity<Map> response = restTemplate.exchange(builder.build().encode().toUri(), HttpMethod.GET, httpEntity, Map.class);

                    // Check response status code.
                    if (response.getStatusCode() == HttpStatus.OK){
                        // Return object retrieved.
                        result = response.getBody();

                        // A non-OK error code in the body is treated as a server error
                        if(result != null && result.get("errorCode") != null
                                && !((String) result.get("errorCode")).isEmpty()
                                && !((String) result.get("errorCode")).equals(HttpStatus.OK.toString())){
                            // An errorCode other than OK's text becomes a server exception
                            // carrying that status. For "404" it is caught below with httpError
                            // NOT_FOUND and the delete error is shown; "408" shows the connection
                            // error instead. A null or empty errorCode counts as success.
                            throw new HttpServerErrorException(HttpStatus.valueOf(Integer.valueOf((String)result.get("errorCode"))));
                        }

                    }else{
                        // A status other than 200 is rethrown as 500 and caught by the
                        // server-error block below.
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);
                    }

                } catch (HttpClientErrorException ex) {
                    // There is some error in the http request.
                    Log.e(TAG, ex.getLocalizedMessage(), ex);
                    // Save the error to send to the UI.
                    httpError = ex.getStatusCode();

                } catch (HttpServerErrorException hEx) {
                    // This also receives the exceptions built from errorCode above, whatever
                    // status they carry, so their code ends up in httpError.
                    Log.e(TAG, hEx.getLocalizedMessage(), hEx);

                    // Save the error to send to the UI.
                    httpError = hEx.getStatusCode();

                } catch (ResourceAccessException rae){
                    Log.e(TAG, rae.getLocalizedMessage(), rae);
                    // There is some connection error.
                    // Save the error to send to the UI.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map result) {
                // httpError must be checked first: when errorCode triggers the throw above, result
                // already holds the parsed body, and checking result alone would report a failed
                // delete as success.
                if (httpError != null) {
                    if(httpError == HttpStatus.REQUEST_TIMEOUT){
                        customerProfilePresenter.onNetworkConnectionError();
                    }else{
                        customerProfilePresenter.onError(R.string.customer_profile_delete_error);
                    }
                } else if (result == null) {
                    customerProfilePresenter.onError(R.string.customer_profile_delete_error);
                } else {
                    //Avisamos al presenter de que el cliente se ha borrado
                    customerProfilePresenter.onDeleteCustomerProfileSuccess(customerProfileId);
                    // The analytics event is logged only on success, after the presenter is
                    // notified, with no extra parameters.
                    FirebaseAnalyticsUtils.logEvent(customerProfilePresenter.getContext(), "delete_customer", null);
                }
            }

        }.execute(params);// Integer[] params
    }//deleteCustomerProfile()



    /**
     * Obtener todos los customer de la Enterprise receptora
     * */
    @Override
    public void getAllCustomerProfilesByEnterpriseId(Integer enterpriseId, Integer firstResult, Integer maxResults) {
        // The order must match doInBackground, which reads enterpriseId, firstResult and
        // maxResults from positions 0, 1 and 2.
        Integer [] params = {enterpriseId,firstResult,maxResults};

        // AsyncTask to retrieve all the enterprise's customers from the server.
        new AsyncTask<Integer,Void,List<Customer>>() {//Params, Progress, Result
            // Data for the call
            private String url;
            // Logged user info
            private UserEnterprise user;
            // Save the Exception type in case of error.
            private HttpStatus httpError;


            @Override
            protected void onPreExecute() {

                // First of all, check if there is working connection
                if (!NetworkUtils.isNetworkConnected(customerProfilePresenter.getContext())) {
                    //Show error message to the user.
                    customerProfilePresenter.onNetworkConnectionError();

                    /**
                     * In the case we do not want to continue executing this task, we send a message to the doInBackground
                     *
                     * That task is canceled, then the onCancelled method is executed, and not the doInBackground.
                     *
                     * However the doInBackground method must be over.
                     *
                     * */
                    cancel(true);
                }

                url = Constants.BASE_URI + Constants.CUSTOMER_SERVICE_URL + "/getCustomersByEnterpriseId";
                Log.d(TAG, "URL: " + url);

                //Obtenemos al usuario logueado de la sesión
                user = getUserEnterpriseFromSession();
            }




            @Override
            protected List<Customer> doInBackground(Integer... params) {

                Integer enterpriseId = params[0];
                Integer firstResult = params[1];
                Integer maxResults = params[2];


                // Encode the authentication data with Base64.
                HttpBasicAuthentication authorization = new HttpBasicAuthentication(user.getEmail(),user.getPassword());

                // Set the authorization data in the Http header
                HttpHeaders headers = new HttpHeaders();

                headers.setAuthorization(authorization);

                //¿Esto es necesario si estaba antes en JSON?
                headers.setContentType(MediaType.APPLICATION_JSON);

                headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

                // The RestTemplate object
                RestTemplate restTemplate = new RestTemplate();

                // Set the message converter for the response.
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                try {
                    // The query parameters are placed in the UriComponentsBuilder object
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("enterpriseId", enterpriseId)
                            .queryParam("firstResult", firstResult)
                            .queryParam("maxResults", maxResults);

                    // For enterpriseId 7, firstResult 0 and maxResults 20 the query ends in
                    // ?enterpriseId=7&firstResult=0&maxResults=20.
                    Log.d(TAG, "Builder.build:  " + builder.build().encode().toUri());

                    // The Customer[] array class below keeps the element type, so Jackson builds
                    // Customer objects rather than maps. The entity itself carries only headers.
                    HttpEntity<?> httpEntity = new HttpEntity<Object>(headers);

                    // Make the HTTP GET request to the server.
                    ResponseEntity<Customer[]> response = restTemplate.exchange(builder.build().encode().toUri(),
                            HttpMethod.GET,
                            httpEntity,
                            Customer[].class);

                    // Check response status code.
                    if (response.getStatusCode() == HttpStatus.OK)
                        // Return object retrieved.
                        return response.getBody() == null ? null : new ArrayList<>(Arrays.asList(response.getBody()));
                    else
                        throw new HttpServerErrorException(HttpStatus.INTERNAL_SERVER_ERROR);

                } catch (HttpClientErrorException ex) {
                    // There is some error in the http request.
                    Log.e(TAG, ex.getLocalizedMessage(), ex);

                    // Save the error to send to the UI.
                    httpError = ex.getStatusCode();

                } catch (HttpServerErrorException hEx) {
                    Log.e(TAG, hEx.getLocalizedMessage(), hEx);
                    // There is some server error in the http request.
                    // Save the error to send to the UI.
                    httpError = hEx.getStatusCode();

                } catch (ResourceAccessException rae){
                    Log.e(TAG, rae.getLocalizedMessage(), rae);
                    // There is some connection error.
                    // Save the error to send to the UI.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                }
                // This is reached only after a catch has stored a status, so a null list always
                // comes with a non-null httpError.
                return null;
            }
            @Override
            protected void onPostExecute(List<Customer> customers) {
                // A recorded status wins over the result. A 200 reply with an empty body gives a
                // null list and shows the list error.
                if (httpError != null) {
                    if(httpError == HttpStatus.REQUEST_TIMEOUT){
                        customerProfilePresenter.onNetworkConnectionError();
                    }else{
                        customerProfilePresenter.onError(R.string.customer_profile_error);
                    }
                } else if (customers == null) {
                    customerProfilePresenter.onError(R.string.customer_profile_error);
                } else {
                    // An empty list still counts as success.
                    customerProfilePresenter.onGetCustomerProfilesByUserIdSuccess(customers);
                }
            }

        }.execute(params);// Integer[] params
    }//getAllCustomerProfilesByEnterpriseId




















    /**************************************************************************************************************/
    /****************************************** OTRAS UTILIDADES ******************************************/
    /**************************************************************************************************************/
    /**
     * Obtener al usuario logueado desde la sesión
     * */
    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        // Each task calls this in onPreExecute, and doInBackground reads the returned user's email
        // and password.
        return SessionUtils.getUserEnterpriseFromSession(customerProfilePresenter.getContext());
    }


}
