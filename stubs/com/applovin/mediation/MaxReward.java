/*
 * Stand-in for AppLovin MAX's MaxReward, which the project passes on without reading.
 */
package com.applovin.mediation;

public interface MaxReward {
}
