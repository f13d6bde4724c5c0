/*
 * Holds shared string constants: the backend base URL, a few tag names and one preference key.
 */
package com.example.pc3.instantcashpro.constants;

public class ServiceConstants {

    public static final String BASE_URL = "http://backend.example/service/";

    // stirng constants
    public static final String LRUCHACHE="lruCache";
    public static final String HTTPREQ="httpreq";
    public static final String COMMEN_UTILS="common_utils";

    // preferences
    public static final String BFPREF1 = "bfprefer1";

}
