/*
 * Holds balance, referral, withdrawal, impression and click figures, each as a String with a plain
 * getter and setter. Nothing is parsed, checked or calculated here, so callers must convert these
 * values to numbers themselves and handle nulls. An unset field stays null.
 */
package com.example.pc3.instantcashpro.ws.models;

public class Balance  {

    private String current_balance;
    private String total_referral;
    private String currunt_referral;
    /**
     * This is the only field starting with a capital letter, and its accessors keep that spelling
     * in their names.
     */
    private String Paytm_withdrowal;
    private String bank_withdrowal;
    private String impression;
    private String click;

    public String getImpression() {
        return impression;
    }

    public void setImpression(String impression) {
        this.impression = impression;
    }

    public String getClick() {
        return click;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public String getPaytm_withdrowal() {
        return Paytm_withdrowal;
    }

    public void setPaytm_withdrowal(String paytm_withdrowal) {
        // No "this." is needed because the parameter's lowercase p makes its name differ from the
        // field.
        Paytm_withdrowal = paytm_withdrowal;
    }

    public String getCurrent_balance() {
        return current_balance;
    }

    public void setCurrent_balance(String current_balance) {
        this.current_balance = current_balance;
    }

    public String getTotal_referral() {
        return total_referral;
    }

    public void setTotal_referral(String total_referral) {
        this.total_referral = total_referral;
    }

    public String getBank_withdrowal() {
        return bank_withdrowal;
    }

    public void setBank_withdrowal(String bank_withdrowal) {
        this.bank_withdrowal = bank_withdrowal;
    }

    public String getCurrunt_referral() {
        return currunt_referral;
    }

    public void setCurrunt_referral(String currunt_referral) {
        this.currunt_referral = currunt_referral;
    }
}
