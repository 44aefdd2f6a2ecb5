package com.taltania.zcanitappenterprise.model;

import java.io.Serializable;

/**
 * The municipality, state and country sit directly on the neighborhood instead of forming a
 * chain, and each carries only a name. Serializing a Neighborhood copies all three, so they must
 * be serializable too. The zipCode is a String, so leading zeros are kept.
 */
@SuppressWarnings("unused")
public class Neighborhood implements Serializable {

    private Integer neighborId;
    private String name;
    private String zipCode;
    private Municipality municipality;
    private State state;
    private Country country;

    public Integer getNeighborId() {
        return neighborId;
    }

    public void setNeighborId(Integer neighborId) {
        this.neighborId = neighborId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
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
