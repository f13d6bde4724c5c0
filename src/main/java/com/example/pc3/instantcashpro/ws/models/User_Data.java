/*
 * Gson maps the backend's user record onto these fields by their exact names, underscores
 * included, so renaming a field leaves its value unset with no error. Only user_id is numeric;
 * balances, counts and dates arrive as strings that callers parse. An absent key leaves its field
 * null, or 0 for user_id.
 */
package com.example.pc3.instantcashpro.ws.models;

/**
 * The signed-in user as the backend stores it.
 */
public class User_Data {
    private int user_id;
    private String username;
    private String fbid;
    private String referral;
    private String referral_count;
    private String mobile;
    private String imei;
    private String token;
    private String status;
    private String balance;
    private String referral_balance;
    private String profile;
    private String create_date;
    private String unique_id;

    public int getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getFbid() {
        return fbid;
    }

    public String getReferral() {
        return referral;
    }

    public String getReferral_count() {
        return referral_count;
    }

    public String getMobile() {
        return mobile;
    }

    public String getImei() {
        return imei;
    }

    public String getToken() {
        return token;
    }

    public String getStatus() {
        return status;
    }

    public String getBalance() {
        return balance;
    }

    public String getReferral_balance() {
        return referral_balance;
    }

    public String getProfile() {
        return profile;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getUnique_id() {
        return unique_id;
    }
}
