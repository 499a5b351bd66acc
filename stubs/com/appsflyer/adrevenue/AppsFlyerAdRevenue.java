/*
 * Stand-in for AppsFlyer's ad revenue connector: keeps each reported impression for tests to read.
 */
package com.appsflyer.adrevenue;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;

public class AppsFlyerAdRevenue {
    /** One entry per impression: network, mediation, currency code, revenue, then the extras. */
    public static final List<Object[]> revenues = new ArrayList<>();

    public static void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork,
                                    Currency currency, Double revenue, Map<String, String> extras) {
        revenues.add(new Object[]{monetizationNetwork, mediationNetwork, currency.getCurrencyCode(), revenue, extras});
    }
}
