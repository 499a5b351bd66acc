/*
 * Stand-in for AppLovin MAX's MaxAdFormat: the formats the project shows, with their labels.
 */
package com.applovin.mediation;

public enum MaxAdFormat {
    BANNER("BANNER"), INTERSTITIAL("INTER"), REWARDED("REWARDED"), APP_OPEN("APPOPEN");

    private final String label;

    MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
