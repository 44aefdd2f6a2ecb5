package com.taltania.zcanitappenterprise.model;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * Java serialization of an Enterprise also serializes the RegimenSAT and the address pieces it
 * holds, and the certFile and keyFile bytes, so each of those must be serializable too. Jackson
 * writes the byte arrays as Base64. The serialName and currentInvoiceNumber belong to the admin
 * user and only travel here when the enterprise is updated.
 */
@SuppressWarnings("unused")
public class Enterprise implements Serializable {

    private Integer enterpriseId;
    private String name;
    /**
     * Either "F" (persona fisica) or "M" (persona moral); null until set.
     */
    private String type;
    private String rfc;
    private String email;
    private String phone;
    private String numIn;
    private String numOut;
    private String serialName;
    private Integer currentInvoiceNumber;
    private String certFileName;
    private String keyFileName;
    private byte[] certFile;
    private byte[] keyFile;
    private String certPassword;
    private String imageEnterprise;
    /**
     * Bitmap is not Serializable, and Gson skips transient fields, so this must stay transient or
     * serializing an Enterprise fails. After deserialization it is null and has to be rebuilt, for
     * example from imageEnterprise. Jackson ignores its getter, because writing a real Bitmap fails
     * on its color space and hardware buffer getters.
     */
    private transient Bitmap imageEnterpriseBitmap;
    /**
     * The delete flag defaults to false. Its accessor is named getDeleteImageEnterprise rather than
     * isDeleteImageEnterprise.
     */
    private boolean deleteImageEnterprise;
    private RegimenSAT regimenSAT;
    private Street street;
    private Neighborhood neighborhood;
    private Municipality municipality;
    private State state;
    private Country country;

    public Integer getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(Integer enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRfc() {
        return rfc;
    }

    public void setRfc(String rfc) {
        this.rfc = rfc;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNumIn() {
        return numIn;
    }

    public void setNumIn(String numIn) {
        this.numIn = numIn;
    }

    public String getNumOut() {
        return numOut;
    }

    public void setNumOut(String numOut) {
        this.numOut = numOut;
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

    public String getCertFileName() {
        return certFileName;
    }

    public void setCertFileName(String certFileName) {
        this.certFileName = certFileName;
    }

    public String getKeyFileName() {
        return keyFileName;
    }

    public void setKeyFileName(String keyFileName) {
        this.keyFileName = keyFileName;
    }

    public byte[] getCertFile() {
        return certFile;
    }

    public void setCertFile(byte[] certFile) {
        this.certFile = certFile;
    }

    public byte[] getKeyFile() {
        return keyFile;
    }

    public void setKeyFile(byte[] keyFile) {
        this.keyFile = keyFile;
    }

    public String getCertPassword() {
        return certPassword;
    }

    public void setCertPassword(String certPassword) {
        this.certPassword = certPassword;
    }

    public String getImageEnterprise() {
        return imageEnterprise;
    }

    public void setImageEnterprise(String imageEnterprise) {
        this.imageEnterprise = imageEnterprise;
    }

    @JsonIgnore
    public Bitmap getImageEnterpriseBitmap() {
        return imageEnterpriseBitmap;
    }

    public void setImageEnterpriseBitmap(Bitmap imageEnterpriseBitmap) {
        this.imageEnterpriseBitmap = imageEnterpriseBitmap;
    }

    public boolean getDeleteImageEnterprise() {
        return deleteImageEnterprise;
    }

    public void setDeleteImageEnterprise(boolean deleteImageEnterprise) {
        this.deleteImageEnterprise = deleteImageEnterprise;
    }

    public RegimenSAT getRegimenSAT() {
        return regimenSAT;
    }

    public void setRegimenSAT(RegimenSAT regimenSAT) {
        this.regimenSAT = regimenSAT;
    }

    public Street getStreet() {
        return street;
    }

    public void setStreet(Street street) {
        this.street = street;
    }

    public Neighborhood getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(Neighborhood neighborhood) {
        this.neighborhood = neighborhood;
    }

    public Municipality getMunicipality() {
        return municipality;
    }

    public void setMunicipality(Municipality municipality) {
        this.municipality = municipality;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }
}
