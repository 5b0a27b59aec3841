/*
 * Holds the safety level data carried with a user: a list of SafetyLevelItem entries and a float
 * percentage, both set and read only through plain accessors.
 */
package com.fennelia.client.andrioid.model;

import java.util.List;

public class SafetyLevel {

    private List<SafetyLevelItem> safetyLevelList;
    /**
     * Stays 0 until the setter is called.
     */
    private float safetyLevelPercentage;

    public List<SafetyLevelItem> getSafetyLevelList() {
        return this.safetyLevelList;
    }

    public void setSafetyLevelList(List<SafetyLevelItem> safetyLevelList) {
        this.safetyLevelList = safetyLevelList;
    }

    public float getSafetyLevelPercentage() {
        return this.safetyLevelPercentage;
    }

    public void setSafetyLevelPercentage(float fSafetyLevelPercentage) {
        this.safetyLevelPercentage = fSafetyLevelPercentage;
    }

}
