package com.qualevex.msjz.model;

/**
 * A wish on the wish wall; filled by Gson from the server's JSON.
 */
public class ModelUserWish {
    /**
     * Gson fills both fields; a missing key leaves 0 or null.
     */
    private int id;
    private String wish;

    public int getId() {
        return id;
    }

    public String getWish() {
        return wish;
    }
}
