/*
 * Stand-in for AppLovin MAX's MaxAd: the members the project reads.
 */
package com.applovin.mediation;

public interface MaxAd {
    double getRevenue();

    String getNetworkName();

    MaxAdFormat getFormat();

    String getAdUnitId();
}
