package com.taltania.zcanitappenterprise.model;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * Java serialization of a UserEnterprise also serializes its Role and Enterprise, and the whole
 * graph is stored in the session through Gson, so each of those must be serializable too. The
 * password is kept in plain text, and currentInvoiceNumber may be null.
 */
@SuppressWarnings("unused")
public class UserEnterprise implements Serializable {

    private Integer userId;
    private String username;
    private String email;
    private String password;
    private String name;
    private String lastnameF;
    private String lastnameM;
    private String serialName;
    private Integer currentInvoiceNumber;
    private String imageUserEnterprise;
    /**
     * Bitmap is not Serializable, and Gson skips transient fields, so this must stay transient or
     * serializing a UserEnterprise fails. After deserialization it is null and has to be rebuilt,
     * for example from imageUserEnterprise. Jackson ignores its getter, because writing a real
     * Bitmap fails on its color space and hardware buffer getters.
     */
    private transient Bitmap imageUserEnterpriseBitmap;
    /**
     * The delete flag defaults to false. Its accessor is named getDeleteImageUserEnterprise rather
     * than isDeleteImageUserEnterprise.
     */
    private boolean deleteImageUserEnterprise;
    private Role role;
    private Enterprise enterprise;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastnameF() {
        return lastnameF;
    }

    public void setLastnameF(String lastnameF) {
        this.lastnameF = lastnameF;
    }

    public String getLastnameM() {
        return lastnameM;
    }

    public void setLastnameM(String lastnameM) {
        this.lastnameM = lastnameM;
    }

    public String getSerialName() {
        return serialName;
    }

    public void setSerialName(String serialName) {
        this.serialName = serialName;
    }

    public Integer getCurrentInvoiceNumber() {
        return currentInvoiceNumber;
    }

    public void setCurrentInvoiceNumber(Integer currentInvoiceNumber) {
        this.currentInvoiceNumber = currentInvoiceNumber;
    }

    public String getImageUserEnterprise() {
        return imageUserEnterprise;
    }

    public void setImageUserEnterprise(String imageUserEnterprise) {
        this.imageUserEnterprise = imageUserEnterprise;
    }

    @JsonIgnore
    public Bitmap getImageUserEnterpriseBitmap() {
        return imageUserEnterpriseBitmap;
    }

    public void setImageUserEnterpriseBitmap(Bitmap imageUserEnterpriseBitmap) {
        this.imageUserEnterpriseBitmap = imageUserEnterpriseBitmap;
    }

    public boolean getDeleteImageUserEnterprise() {
        return deleteImageUserEnterprise;
    }

    public void setDeleteImageUserEnterprise(boolean deleteImageUserEnterprise) {
        this.deleteImageUserEnterprise = deleteImageUserEnterprise;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public Enterprise getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(Enterprise enterprise) {
        this.enterprise = enterprise;
    }
}
