/*
 * Stand-in for AppLovin MAX's MaxError, which the project passes on without reading.
 */
package com.applovin.mediation;

public interface MaxError {
}
