/*
 * Gson fills this envelope from every backend answer; fields whose JSON keys are absent stay null,
 * so callers must null-check the part their call returns.
 */
package com.example.pc3.instantcashpro.ws.models;

import java.util.List;

/**
 * The common answer of the backend; only the fields of the service that was called are set.
 */
public class Response {
    private String status;
    private String message;
    private User_Data user_data;
    private Ads ads;
    private Balance balance;
    private List<History> history;
    private List<Notification> notification;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public User_Data getUser_data() {
        return user_data;
    }

    public Ads getAds() {
        return ads;
    }

    public Balance getBalance() {
        return balance;
    }

    public List<History> getHistory() {
        return history;
    }

    public List<Notification> getNotification() {
        return notification;
    }
}
