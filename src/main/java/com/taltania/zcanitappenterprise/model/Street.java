package com.taltania.zcanitappenterprise.model;

import java.io.Serializable;

/**
 * A street has no id of its own. It holds its own copies of the neighborhood, municipality, state
 * and country, which are serialized with it and must be serializable too.
 */
@SuppressWarnings("unused")
public class Street implements Serializable {

    private String name;
    private Neighborhood neighborhood;
    private Municipality municipality;
    private State state;
    private Country country;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
