package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

/**
 * Groups the lookup and delete of one customer by id. Both methods return void, so any outcome has
 * to reach the caller by another path, as the shown interactors do through their presenters.
 */
public interface DetailCustomerInteractor {

    /**********************************************************************************/
    /****************************** ASYNC TASKS **************************************/
    /**********************************************************************************/
    /**
     * Obtener el perfil de un cliente a través de su id de la base de datos
     * @param customerId El ID del cliente
     * */
    void getCustomerProfileById(Integer customerId);

    /**
     * Eliminar un perfil de cliente de la base de datos mediante su id
     * @param customerId El ID del cliente que queremos borrar
     * */
    void deleteCustomerProfile(Integer customerId);



    /**********************************************************************************/
    /****************************** OTRAS UTILIDADES **********************************/
    /**********************************************************************************/
    /**
     * Obtener al usuario logueado desde la sesión
     * */
    UserEnterprise getUserEnterpriseFromSession();

}
