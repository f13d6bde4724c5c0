/*
 * Names the service endpoint path segments and the base URLs for profile images, app icons and
 * home banners. The fragments use full literal URLs whose last segments match ADS, HOME, BALANCE
 * and PAYTM_HISTORY. Renaming a value here therefore does not reach those requests.
 */
package com.example.pc3.instantcashpro.constants;

public class WebConstants {
    public static final String BANK_REQUEST = "bankrequest";
    public static final String PAYTM_REQUEST = "moneyreq";
    public static final String BANK_HISTORY = "bank_history";
    public static final String PAYTM_HISTORY = "history";
    public static final String TASK = "challenge";
    public static final String ADS = "adid";
    public static final String HOME = "home";
    public static final String LEADERBOARD = "leaderbord";
    public static final String BALANCE = "balance";

    /**
     * Each base URL ends in a slash, so a file name is appended directly to form the image
     * address.
     */
    public static final String BASE_IMAGE_URL = "http://profile-images.example//images/profile/";
    public static final String BASE_APP_ICON_URL = "http://app-icons.example//images/app_icon/";
    public static final String BASE_HOME_BANNER_URL = "http://banners.example//images/banner/";

    public static final String VERSION = "version";
    public static final String REGISTRATION = "shitgtnpurpepqp";

    public static final String FACEBOOK_LOGIN = "login";
    public static final String WORK = "work";
    public static final String CHECK_REFFERAL = "chkref";
    public static final String NOTIFICATION = "notification";
    public static final String APPLICATION = "application";
    public static final String DOWNLINE = "downline";
}
