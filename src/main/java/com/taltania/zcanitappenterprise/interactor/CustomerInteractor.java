package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

/**
 * Customer list and delete calls. The shown implementation answers each one asynchronously through
 * its presenter, so the methods return before any server reply.
 */
public interface CustomerInteractor {

    /**********************************************************************************/
    /****************************** ASYNC TASKS **************************************/
    /**********************************************************************************/

    /**
     * Obtener todos los customer de la Enterprise receptora
     * */
    void getAllCustomerProfilesByEnterpriseId(Integer enterpriseId, Integer firstResult, Integer maxResults);



    /**
     * Eliminar un perfil de cliente de la base de datos mediante su id
     * @param customerId El ID del cliente
     * */
    void deleteCustomerProfile(Integer customerId);



    /**
     * Obtener al usuario logueado desde la sesión
     * */
    UserEnterprise getUserEnterpriseFromSession();

}
