/*
 * Holds the shared key strings used with TinyDB to store and read per-user session data, ad unit
 * ids and the daily ad-tap counter, plus a permission request code and a user-facing message. The
 * fragments read the user id and unique id through these keys to build every service request.
 * HomeFragment writes the ad ids that both fragments later read back.
 */
package com.example.pc3.instantcashpro.constants;

public class AppConstants {
    /**
     * Key for the stored logged-in flag.
     */
    public static String ANDRO_IS_USER_ALREADY_LOGGED_IN = "andro_is_user_already_logged_in";

    /**
     * Profile keys for the signed-in user. ANDRO_USER_ID is read as an int and
     * ANDRO_USER_UNIQUE_ID as a string, and both are sent as user_id and unique_id on every
     * request the fragments make.
     */
    public static String ANDRO_USER_ID = "andro_user_id";
    public static String ANDRO_USER_NAME = "andro_user_name";
    public static String ANDRO_USER_EMAIL = "andro_user_email";
    public static String ANDRO_USER_MOBILE = "andro_user_mobile";
    public static String ANDRO_USER_FBID = "andro_user_fbid";
    public static String ANDRO_USER_TOKEN = "andro_user_token";
    public static String ANDRO_USER_IMEI = "andro_user_imei";
    public static String ANDRO_USER_PROFILE = "andro_user_profile";
    public static String ANDRO_USER_BALANCE = "andro_user_bal";
    public static String ANDRO_USER_CRETAE_DATE = "andro_user_create_date";
    public static String ANDRO_USER_STATUS = "andro_user_status";
    public static String ANDRO_USER_UNIQUE_ID = "andro_user_unique_id";
    public static String ANDRO_USER_REFERRAL_COUNT = "andro_user_referrel_count";
    public static String ANDRO_USER_REFERRAL_BALANCE = "andro_user_referrel_bal";
    public static String ANDRO_USER_REFERRAL = "andro_user_referrel";

    /**
     * BANNER_ID and INTERSTITIAL_ID are written from the adid reply in HomeFragment. BANNER_ID is
     * then read by both fragments when they build their banner views.
     */
    public static String BANNER_ID = "banner_id";
    public static String INTERSTITIAL_ID = "interstitial_id";
    public static String NATIVE_ID = "native_id";
    /**
     * Stores the day of the last tap-counter reset as dd/MM/yyyy, the format HomeFragment compares
     * against today's date.
     */
    public static String DATE_FOR_TAP = "date_tap";

    public static String REFERREL_CODE = "referrel_code";
    public static String DEVICE_TOKEN = "token";
    /**
     * Counts ad clicks that left the app, from 0 up to a ceiling of 3. A day change can reset it
     * to 0.
     */
    public static String TAP_RESTRICTION = "tap_limit";
    public static String TAP_RESTRICTION_FOR_TASKS = "tap_limit_for_TASKS";
    public static String IS_CLICK_TASK = "is_click_task";

    public static final int MY_PERMISSIONS_REQUEST_STORAGE_AND_PHONE = 999;

    /**
     * The fragments show the same text as a literal rather than through this constant, so editing
     * it here does not change their toasts.
     */
    public static final String NO_INTERNET = "No internet connection! Please try again.";
    public static final String TOTAL_INTERSTITIAL_ADS_CLICK = "inter_clicked";

    //TASK CONSTANTS
    public static String TASK_TIMER = "task_timer";

    //PROFILE DATA
    public static String PROFILE_DATA = "fb_profile_data";
    /**
     * PROFILE_DATA, just above, is the string HomeFragment hands to Glide as the profile picture
     * source.
     */
    public static String FINAL_USER_FB_DP_PATH = "fb_dp_path";
    public static String FB_PROFILE_PIC_FILE_NAME = "FB_ProfilePic.jpg";
    public static String FB_PROFILE_PIC_ROOT = "AndroBucks";

    public static String EMAIL = "email";
    public static String DEVICE_IMEI = "device_imei";
    public static String FB_ID = "fb_id";
    public static String USER_FIRSTNAME = "u_fname";
    public static String USER_LASTNAME = "u_lname";
    public static String USER_MOBILE_NO = "user_mobile_num";
    public static String USER_PROFILE_PIC = "user_profile_pic";
    public static String TOOLBAR_TITLE = "toolbar_title";
}
