package com.taltania.zcanitappenterprise.model;

import java.util.Date;

/**
 * The endDate stays null until set. Like AccountInvoicesInfo, which holds it, this is not
 * serializable.
 */
public class Subscription {

    private Date endDate;

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
