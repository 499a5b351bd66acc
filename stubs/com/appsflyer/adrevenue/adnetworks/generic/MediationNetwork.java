/*
 * Stand-in for AppsFlyer's list of mediation networks: only the one the project reports through.
 */
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork {
    applovinmax
}
