/*
 * Carries one contest's text fields, its two long counters and three winner objects as a
 * Serializable value. Each String field starts as an empty string and each long as zero. Setters
 * store what they are given with no checks. Only the text and long fields have getters and
 * setters.
 */
package com.telsatra.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ContestModel implements Serializable {
    /**
     * isStarted and totalRecipes are kept as Strings, so any comparison or arithmetic on them
     * needs parsing by the caller.
     */
    String id="",name="",description="",startdate="",enddate="",image="",firstPrizeImage="",
            secondPrizeImage="",thirdPrizeImage="",isStarted="",totalRecipes="";
    /**
     * startin and endin are independent of startdate and enddate; setting one pair never changes
     * the other.
     */
    long startin;
    long endin;
    /**
     * These fields have no accessors, so only code in com.telsatra.model can set them.
     * JSONObject does not implement Serializable, so they must be null whenever an instance is
     * serialized.
     */
    JSONObject first_winner;
    JSONObject second_winner;
    JSONObject third_winner;

    /**
     * Getters return the field as stored, so a String set to null reads back as null rather than
     * as the empty default.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public long getStartin() {
        return startin;
    }

    public void setStartin(long startin) {
        this.startin = startin;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFirstPrizeImage() {
        return firstPrizeImage;
    }

    public void setFirstPrizeImage(String firstPrizeImage) {
        this.firstPrizeImage = firstPrizeImage;
    }

    public String getSecondPrizeImage() {
        return secondPrizeImage;
    }

    public void setSecondPrizeImage(String secondPrizeImage) {
        this.secondPrizeImage = secondPrizeImage;
    }

    public String getThirdPrizeImage() {
        return thirdPrizeImage;
    }

    public void setThirdPrizeImage(String thirdPrizeImage) {
        this.thirdPrizeImage = thirdPrizeImage;
    }

    public String getIsStarted() {
        return isStarted;
    }

    public void setIsStarted(String isStarted) {
        this.isStarted = isStarted;
    }

    public String getTotalRecipes() {
        return totalRecipes;
    }

    public void setTotalRecipes(String totalRecipes) {
        this.totalRecipes = totalRecipes;
    }

    public long getEndin() {
        return endin;
    }

    public void setEndin(long endin) {
        this.endin = endin;
    }
}
