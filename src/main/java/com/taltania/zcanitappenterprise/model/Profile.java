package com.taltania.zcanitappenterprise.model;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * Java serialization of a Profile also serializes its address pieces and its User, so each of
 * those must be serializable too. A profileId of 1 marks the temporary profile of a customer
 * whose data lives in the Customer itself.
 */
@SuppressWarnings("unused")
public class Profile implements Serializable {

    private Integer profileId;
    private String name;
    private String rfc;
    private String email;
    private String phone;
    private String numIn;
    private String numOut;
    /**
     * Bitmap is not Serializable, and Gson skips transient fields, so this must stay transient or
     * serializing a Profile fails. After deserialization it is null and has to be rebuilt. Jackson
     * ignores its getter, because writing a real Bitmap fails on its color space and hardware
     * buffer getters.
     */
    private transient Bitmap imageProfileBitmap;
    private Street street;
    private Neighborhood neighborhood;
    private Municipality municipality;
    private State state;
    private Country country;
    private User user;

    public Integer getProfileId() {
        return profileId;
    }

    public void setProfileId(Integer profileId) {
        this.profileId = profileId;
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

    @JsonIgnore
    public Bitmap getImageProfileBitmap() {
        return imageProfileBitmap;
    }

    public void setImageProfileBitmap(Bitmap imageProfileBitmap) {
        this.imageProfileBitmap = imageProfileBitmap;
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

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
