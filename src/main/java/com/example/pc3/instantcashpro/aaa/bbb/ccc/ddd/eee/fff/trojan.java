package com.example.pc3.instantcashpro.aaa.bbb.ccc.ddd.eee.fff;

public class trojan {

    public static final String BZAQSRETYBNKDJ_MLOTUKKRTLFBBBB="http://backend.example/service/";

    // stirng constants
    public static final String LRUCHACHE="lruCache";
    public static final String HTTPREQ="httpreq";
    public static final String COMMEN_UTILS="common_utils";

    // preferences
    public static final String BFPREF1 = "bfprefer1";

}
