/*
 * Static, process-wide settings that screens read when they build or request. A change affects
 * only what is built or requested afterwards, which is how the tests switch servers and the
 * banner.
 */
package com.lanberen.ni.utils;

/**
 * The app's settings: the API server's address and whether the banner ad is shown.
 */
public class AppConfig {

    /**
     * The banner is shown only when this is exactly "1".
     */
    public static String bannerAdStatus = "1";

    /**
     * Base address of the API server, ending in "/".
     */
    public static String apiServerUrl = "http://localhost:8080/";

    /**
     * The live TV list; it ends in "page=" so that the page number can be appended.
     */
    public String getLiveTvUrl() {
        return apiServerUrl + "livetv?page=";
    }
}
