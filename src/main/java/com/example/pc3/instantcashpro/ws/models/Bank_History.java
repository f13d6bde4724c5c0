/*
 * Holds one bank withdrawal record (account number, amount, message, status and payment time), all
 * stored as unvalidated Strings with plain getters and setters.
 */
package com.example.pc3.instantcashpro.ws.models;

public class Bank_History {
    private String account_number;

    private String amount;

    private String notify_msg;

    /**
     * This field is camelCase while the others use underscores, so its accessors are
     * getTransStatus and setTransStatus.
     */
    private String transStatus;

    /**
     * Kept as raw text, so any date parsing or sorting happens outside this class.
     */
    private String pay_datetime;

    public String getAccount_number() {
        return account_number;
    }

    public void setAccount_number(String account_number) {
        this.account_number = account_number;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getNotify_msg() {
        return notify_msg;
    }

    public void setNotify_msg(String notify_msg) {
        this.notify_msg = notify_msg;
    }

    public String getTransStatus() {
        return transStatus;
    }

    public void setTransStatus(String transStatus) {
        this.transStatus = transStatus;
    }

    public String getPay_datetime() {
        return pay_datetime;
    }

    public void setPay_datetime(String pay_datetime) {
        this.pay_datetime = pay_datetime;
    }
}
