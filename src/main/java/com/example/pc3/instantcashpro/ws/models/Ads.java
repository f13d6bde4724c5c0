/*
 * Holds the banner, interstitial and native ad unit ids that Gson fills from the backend answer by
 * field name; there are no setters.
 */
package com.example.pc3.instantcashpro.ws.models;

/**
 * The ad unit ids that the backend hands to the app.
 */
public class Ads {
    private String banner_id;
    private String interstrial_id;
    private String native_id;

    public String getBanner_id() {
        return banner_id;
    }

    public String getInterstrial_id() {
        return interstrial_id;
    }

    public String getNative_id() {
        return native_id;
    }
}
