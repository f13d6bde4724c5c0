/*
 * Carries the task progress answer that Gson fills from JSON; every field, the timer and task
 * position included, arrives as a string that callers must parse.
 */
package com.example.pc3.instantcashpro.ws.models;

/**
 * The user's task progress: the task timer in milliseconds and the position of the next task.
 */
public class Challenge {
    private String status;
    private String message;
    private String timer;
    private String task;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getTimer() {
        return timer;
    }

    public String getTask() {
        return task;
    }
}
