package com.taltania.zcanitappenterprise.model;

import java.io.Serializable;

/**
 * The user of the consumer app that owns a Profile. The userId is optional and stays null until
 * set, so callers must check it before use.
 */
public class User implements Serializable {

    private Integer userId;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
