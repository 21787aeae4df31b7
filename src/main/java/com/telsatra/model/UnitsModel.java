/*
 * A unit name with its list of quantity strings; the list starts empty, not null.
 */
package com.telsatra.model;

import java.util.ArrayList;

/**
 * An ingredient unit with the quantities offered for it.
 */
public class UnitsModel {
    private String name = "";
    private ArrayList<String> quantities = new ArrayList<String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, so edits to the result change this model; setQuantities keeps the
     * reference it is given.
     */
    public ArrayList<String> getQuantities() {
        return quantities;
    }

    public void setQuantities(ArrayList<String> quantities) {
        this.quantities = quantities;
    }
}
