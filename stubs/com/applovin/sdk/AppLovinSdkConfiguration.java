/*
 * Stand-in for AppLovin's AppLovinSdkConfiguration, which the init callback carries.
 */
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
