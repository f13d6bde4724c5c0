/*
 * Gson fills one notification entry: its message text and its date string.
 */
package com.example.pc3.instantcashpro.ws.models;

public class Notification {
    private String msg;
    private String date;

    public String getMsg() {
        return msg;
    }

    public String getDate() {
        return date;
    }
}
