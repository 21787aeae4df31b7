/*
 * Holds one contest's text fields, two long counters and three winner JSONObjects, and makes the
 * whole value Serializable. Default serialization writes the String and long fields. writeObject
 * then appends each winner as JSON text or null, and readObject reads those three values back in
 * the same order and parses them into fresh JSONObject instances. Accessors store and return
 * fields directly, with no checks or copies.
 */
package com.telsatra.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ContestWinnerModel implements Serializable {
    String id="",name="",description="",startdate="",enddate="",image="",firstPrizeImage="",
            secondPrizeImage="",thirdPrizeImage="",isStarted="",totalRecipes="";
    long startin;
    long endin;
    /**
     * JSONObject does not implement Serializable, so writeObject and readObject carry the winners
     * as their JSON text.
     */
    transient JSONObject first_winner;
    transient JSONObject second_winner;
    transient JSONObject third_winner;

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

    public JSONObject getFirst_winner() {
        return first_winner;
    }

    public void setFirst_winner(JSONObject first_winner) {
        this.first_winner = first_winner;
    }

    public JSONObject getSecond_winner() {
        return second_winner;
    }

    public void setSecond_winner(JSONObject second_winner) {
        this.second_winner = second_winner;
    }

    public JSONObject getThird_winner() {
        return third_winner;
    }

    public void setThird_winner(JSONObject third_winner) {
        this.third_winner = third_winner;
    }

    /**
     * Writes the default fields first, then exactly three objects in first, second, third order.
     * readObject depends on both that order and that count, so adding or reordering winners means
     * changing both methods together.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        for (JSONObject winner : new JSONObject[]{first_winner, second_winner, third_winner}) {
            // A null winner is written as a null reference rather than skipped, which keeps the
            // count at three. For example, a value with only a first winner writes that winner's
            // text followed by two nulls.
            out.writeObject(winner == null ? null : winner.toString());
        }
    }

    /**
     * Restores the default fields, then rebuilds each winner from its text. Each winner read back
     * is a new JSONObject parsed from that text, not the instance that was written.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            // The cast expects each stored object to be a String or null, as writeObject produces;
            // any other object fails with ClassCastException.
            String winner = (String) in.readObject();
            first_winner = winner == null ? null : new JSONObject(winner);
            winner = (String) in.readObject();
            second_winner = winner == null ? null : new JSONObject(winner);
            winner = (String) in.readObject();
            third_winner = winner == null ? null : new JSONObject(winner);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
