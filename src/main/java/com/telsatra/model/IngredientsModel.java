package com.telsatra.model;

import java.io.Serializable;

/**
 * One ingredient of a recipe. Serializable: it travels inside RecipesModel. The name defaults
 * to "" because new rows are tested with getName().isEmpty().
 */
public class IngredientsModel implements Serializable {
    private String name = "";
    private String quantity = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
