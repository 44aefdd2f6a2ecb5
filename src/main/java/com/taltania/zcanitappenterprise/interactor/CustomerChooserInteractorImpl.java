package com.taltania.zcanitappenterprise.interactor;

import android.os.AsyncTask;
import android.util.Log;

import com.taltania.zcanitappenterprise.R;
import com.taltania.zcanitappenterprise.model.Customer;
import com.taltania.zcanitappenterprise.model.UserEnterprise;
import com.taltania.zcanitappenterprise.presenter.CustomerChooserPresenter;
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

/**
 * Interactor for the customer chooser screen. Each remote call runs as a one-shot AsyncTask and
 * reports back only through the presenter, on the UI thread.
 */
public class CustomerChooserInteractorImpl implements CustomerChooserInteractor {

    private final String TAG = "CustomerChooserInt";

    //Presenter
    private CustomerChooserPresenter customerChooserPresenter;


    /**
     * The presenter also supplies the Context for the network check and the session lookup.
     */
    public CustomerChooserInteractorImpl(CustomerChooserPresenter customerChooserPresenter) {
        this.customerChooserPresenter = customerChooserPresenter;
    }


    //*********************************************************************************************//
    //************ ASYNC TASKS FOR DOING REMOTE CALLS TO THE SERVER *******************************//
    //*********************************************************************************************//
    /**
     * Obtener todos los customer de la Enterprise receptora
     * */
    @Override
    public void getAllCustomerProfilesByEnterpriseId(Integer enterpriseId, Integer firstResult, Integer maxResults) {
        // The order here is the contract with doInBackground, which reads enterpriseId,
        // firstResult and maxResults from positions 0, 1 and 2.
        Integer [] params = {enterpriseId,firstResult,maxResults};

        // AsyncTask to retrieve all the enterprise's customers from the server.
        new AsyncTask<Integer,Void,Customer[]>() {//Params, Progress, Result
            // Data for the call
            private String url;
            // Logged user info
            private UserEnterprise user;
            // Save the Exception type in case of error.
            private HttpStatus httpError;


            // This runs on the UI thread before the background step. The URL and the session user
            // are read here, then used from the worker thread.
            @Override
            protected void onPreExecute() {

                // First of all, check if there is working connection
                if (!NetworkUtils.isNetworkConnected(customerChooserPresenter.getContext())) {
                    //Show error message to the user.
                    customerChooserPresenter.onNetworkConnectionError();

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
            protected Customer[] doInBackground(Integer... params) {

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

                // Every catch below sets httpError. A status other than 200 that
                // reaches the check below is rethrown as 500 and lands in the server-error catch,
                // so the UI shows the generic list error.
                try {
                    // The query parameters are placed in the UriComponentsBuilder object
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url)
                            .queryParam("enterpriseId", enterpriseId)
                            .queryParam("firstResult", firstResult)
                            .queryParam("maxResults", maxResults);

                    // This logs the same URI that the exchange below sends. With enterpriseId 7,
                    // firstResult 0 and maxResults 20, the query ends in
                    // ?enterpriseId=7&firstResult=0&maxResults=20.
                    Log.d(TAG, "Builder.build:  " + builder.build().encode().toUri());

                    // The entity carries only the headers and no body, since the call is a GET.
                    HttpEntity<?> httpEntity = new HttpEntity<Object>(headers);

                    // Make the HTTP GET request to the server.
                    ResponseEntity<Customer[]> response = restTemplate.exchange(builder.build().encode().toUri(),
                            HttpMethod.GET,
                            httpEntity,
                            Customer[].class);

                    // Check response status code.
                    if (response.getStatusCode() == HttpStatus.OK)
                        // Return object retrieved.
                        return response.getBody();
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
                    // Every transport failure is recorded as REQUEST_TIMEOUT, which onPostExecute
                    // treats as a connectivity problem. A real 408 reply from the server takes the
                    // same path through the client-error catch.
                    Log.e(TAG, rae.getLocalizedMessage(), rae);
                    // There is some connection error.
                    // Save the error to send to the UI.
                    httpError = HttpStatus.REQUEST_TIMEOUT;
                } catch (RuntimeException re) {
                    // The response could not be read or its status is not known.
                    Log.e(TAG, re.getLocalizedMessage(), re);
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }
                // This is reached only after one of the catches has stored a status, so a null
                // result here always comes with a non-null httpError.
                return null;
            }
            @Override
            protected void onPostExecute(Customer[] customers) {
                // httpError is checked before the result, so a recorded failure is never reported
                // as success. A 200 reply with an empty body gives a null array and shows the list
                // error.
                if (httpError != null) {
                    if(httpError == HttpStatus.REQUEST_TIMEOUT){
                        customerChooserPresenter.onNetworkConnectionError();
                    }else{
                        customerChooserPresenter.onError(R.string.customer_profile_error);
                    }
                } else if (customers == null) {
                    customerChooserPresenter.onError(R.string.customer_profile_error);

                } else {
                    // An empty array still counts as success and is passed to the presenter
                    // unchanged.
                    customerChooserPresenter.onGetCustomerProfilesByUserIdSuccess(customers);
                }
            }

        }.execute(params);// Integer[] params
    }//getAllCustomerProfilesByEnterpriseId









    /**
     * Obtener el perfil de un cliente mediante su id
     * */
    @Override
    public void getCustomerProfileById(Integer customerId) {
        // This is a single-element array; doInBackground reads customerId from position 0.
        Integer [] params = {customerId};

        // AsyncTask to retrieve a customer from the server.
        new AsyncTask<Integer,Void,Customer>() {//Params, Progress, Result
            // Data for the call
            private String url;
            // Logged user info
            private UserEnterprise user;
            // Save the Exception type in case of error.
            private HttpStatus httpError;


            @Override
            protected void onPreExecute() {

                // First of all, check if there is working connection
                if (!NetworkUtils.isNetworkConnected(customerChooserPresenter.getContext())) {
                    //Show error message to the user.
                    customerChooserPresenter.onNetworkConnectionError();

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

                url = Constants.BASE_URI + Constants.CUSTOMER_SERVICE_URL + "/getCustomer";
                Log.d(TAG, "URL: " + url);

                //Obtenemos al usuario logueado de la sesión
                user = getUserEnterpriseFromSession();
            }




            @Override
            protected Customer doInBackground(Integer... params) {

                Integer customerId = params[0];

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
                            .queryParam("customerId", customerId);

                    // For customerId 42 the request goes to getCustomer?customerId=42, the same
                    // URI that is sent below.
                    Log.d(TAG, "Builder.build:  " + builder.build().encode().toUri());

                    HttpEntity<?> httpEntity = new HttpEntity<Object>(headers);

                    // Make the HTTP GET request to the server.
                    ResponseEntity<Customer> response = restTemplate.exchange(builder.build().encode().toUri(),
                            HttpMethod.GET,
                            httpEntity,
                            Customer.class);

                    // Check response status code.
                    if (response.getStatusCode() == HttpStatus.OK)
                        // Return object retrieved.
                        return response.getBody();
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
                } catch (RuntimeException re) {
                    // The response could not be read or its status is not known.
                    Log.e(TAG, re.getLocalizedMessage(), re);
                    httpError = HttpStatus.INTERNAL_SERVER_ERROR;
                }
                // This is reached only after a catch has stored a status, so a null customer here
                // always comes with a non-null httpError.
                return null;
            }
            @Override
            protected void onPostExecute(Customer customer) {
                // Same order as the list task: a recorded status wins, and a null body with no
                // error still shows the detail error.
                if (httpError != null) {
                    if(httpError == HttpStatus.REQUEST_TIMEOUT){
                        customerChooserPresenter.onNetworkConnectionError();
                    }else{
                        customerChooserPresenter.onError(R.string.customer_profile_detail_error);
                    }
                } else if (customer == null) {
                    customerChooserPresenter.onError(R.string.customer_profile_detail_error);

                } else {
                    // The customer is handed over before the success message is shown. Both calls
                    // happen only when a non-null customer arrived with no recorded error.
                    customerChooserPresenter.onGetCustomerProfileByIdSuccess(customer);
                    customerChooserPresenter.onSuccess(R.string.customer_profile_detail_success);
                }
            }

        }.execute(params);// Integer[] params
    }//getCustomerProfileById

















    /**************************************************************************************************************/
    /****************************************** OTRAS UTILIDADES ******************************************/
    /**************************************************************************************************************/
    /**
     * Obtener al usuario logueado desde la sesión
     * */
    @Override
    public UserEnterprise getUserEnterpriseFromSession() {
        // This reads the session through the presenter's Context. Each task's onPreExecute stores
        // the result, and doInBackground then reads its email and password for the Basic header.
        return SessionUtils.getUserEnterpriseFromSession(customerChooserPresenter.getContext());
    }

}
