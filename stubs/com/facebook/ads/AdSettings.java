/*
 * Stand-in for Meta Audience Network's AdSettings: keeps the data processing options it is given.
 */
package com.facebook.ads;

public class AdSettings {
    public static String[] dataProcessingOptions;

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }
}
