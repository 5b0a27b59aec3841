/*
 * Parses one safety level entry from a JSON object into a weight, an enable flag, a description,
 * an action and a name, each exposed by a getter and setter. Every key is optional: a missing one
 * leaves the ints at 0 and the strings null.
 */
package com.fennelia.client.andrioid.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SafetyLevelItem {

    private int safetyLevelWeight;
    /**
     * Stored as an int read with getInt rather than as a boolean; its getter and setter also use
     * int.
     */
    private int safetyLevelEnable;
    private String safetyLevelDescription;
    private String safetyLevelAction;
    private String safetyLevelName;

    /**
     * Keys are read in the order below, and the first value of the wrong type stops the read, so
     * later fields keep their defaults while earlier ones stay set. The exception is printed
     * rather than thrown to the caller.
     */
    public SafetyLevelItem(JSONObject safetyLevelObj) {
        try {
            if (safetyLevelObj.has("safetyLevelWeight")) {
                safetyLevelWeight = safetyLevelObj.getInt("safetyLevelWeight");
            }

            if (safetyLevelObj.has("safetyLevelEnable")) {
                safetyLevelEnable = safetyLevelObj.getInt("safetyLevelEnable");
            }

            if (safetyLevelObj.has("safetyLevelDescription")) {
                safetyLevelDescription = safetyLevelObj
                        .getString("safetyLevelDescription");
            }

            if (safetyLevelObj.has("safetyLevelAction")) {
                safetyLevelAction = safetyLevelObj
                        .getString("safetyLevelAction");
            }

            if (safetyLevelObj.has("safetyLevelName")) {
                safetyLevelName = safetyLevelObj.getString("safetyLevelName");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getSafetyLevelWeight() {
        return safetyLevelWeight;
    }

    public void setSafetyLevelWeight(int safetyLevelWeight) {
        this.safetyLevelWeight = safetyLevelWeight;
    }

    public String getSafetyLevelDescription() {
        return safetyLevelDescription;
    }

    public void setSafetyLevelDescription(String safetyLevelDescription) {
        this.safetyLevelDescription = safetyLevelDescription;
    }

    public String getSafetyLevelAction() {
        return safetyLevelAction;
    }

    public void setSafetyLevelAction(String safetyLevelAction) {
        this.safetyLevelAction = safetyLevelAction;
    }

    public String getSafetyLevelName() {
        return safetyLevelName;
    }

    public void setSafetyLevelName(String safetyLevelName) {
        this.safetyLevelName = safetyLevelName;
    }

    public int getSafetyLevelEnable() {
        return safetyLevelEnable;
    }

    public void setSafetyLevelEnable(int safetyLevelEnable) {
        this.safetyLevelEnable = safetyLevelEnable;
    }

}
