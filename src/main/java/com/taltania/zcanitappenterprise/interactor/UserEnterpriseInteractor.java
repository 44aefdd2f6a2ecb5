/*
 * Declares session-user lookup, deletion by user id and paged listing of an enterprise's users;
 * the two network operations return nothing directly.
 */
package com.taltania.zcanitappenterprise.interactor;

import com.taltania.zcanitappenterprise.model.UserEnterprise;

public interface UserEnterpriseInteractor {

    UserEnterprise getUserEnterpriseFromSession();

    void deleteUserEnterprise(Integer userId);

    void getAllUserEnterprisesByEnterpriseId(final Integer enterpriseId, Integer firstResult, Integer maxResult);
}
