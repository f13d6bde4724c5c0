/*
 * Gson fills one payout request of the history list; amount, mobile and timestamp stay strings,
 * and HomeScreenTest expects payStatus "2" to show as pending.
 */
package com.example.pc3.instantcashpro.ws.models;

/**
 * One payout request; payStatus is "0" declined, "1" successful, anything else pending.
 */
public class History {
    private String payStatus;
    private String amount;
    private String mobile;
    private String pay_datetime;

    public String getPayStatus() {
        return payStatus;
    }

    public String getAmount() {
        return amount;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPay_datetime() {
        return pay_datetime;
    }
}
