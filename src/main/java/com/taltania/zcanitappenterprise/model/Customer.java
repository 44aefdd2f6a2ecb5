/*
 * Holds one customer as plain fields with a getter and setter each, with no validation, defaults
 * or copying, so every field, customerId included, is null until set. The address comes in five
 * separate pieces, and street itself carries its own neighborhood, municipality, state and
 * country. A customer can therefore hold two sets of these pieces that nothing keeps in step.
 */
package com.taltania.zcanitappenterprise.model;

import java.io.Serializable;

/**
 * Java serialization of a Customer also serializes its Profile, Enterprise and address pieces,
 * so each of those must be serializable too. The own name, rfc, contact and address fields are
 * only meaningful while userAppProfile is the temporary profile; nothing here checks that.
 */
@SuppressWarnings("unused")
public class Customer implements Serializable {

    /**
     * Integer rather than int, so it can be null.
     */
    private Integer customerId;
    private String name;
    private String rfc;
    private String email;
    private String phone;
    /**
     * numIn and numOut are kept as String, so leading zeros and non-digit characters stay as
     * given.
     */
    private String numIn;
    private String numOut;
    /**
     * A null profile leaves it undecided whether the own fields are meaningful, since that rests
     * on its profileId.
     */
    private Profile userAppProfile;
    /**
     * Stored by reference; serializing the customer serializes the whole Enterprise, certificate
     * bytes included.
     */
    private Enterprise enterprise;
    private Street street;
    private Neighborhood neighborhood;
    private Municipality municipality;
    private State state;
    private Country country;

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Profile getUserAppProfile() {
        return userAppProfile;
    }

    public void setUserAppProfile(Profile userAppProfile) {
        this.userAppProfile = userAppProfile;
    }

    public Enterprise getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(Enterprise enterprise) {
        this.enterprise = enterprise;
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
