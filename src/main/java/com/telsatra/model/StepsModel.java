package com.telsatra.model;

import java.io.Serializable;

/**
 * One numbered step of a recipe. Serializable: it travels inside RecipesModel.
 */
public class StepsModel implements Serializable {
    private String step = "";
    private int number;

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
