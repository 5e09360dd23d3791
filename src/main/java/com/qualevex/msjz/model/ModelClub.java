package com.qualevex.msjz.model;

import java.io.Serializable;

/**
 * A mahjong club of the user; filled by Gson from the server's JSON.
 */
public class ModelClub implements Serializable {
    /**
     * No setters; Gson sets the fields directly, and a missing key leaves 0 or null.
     */
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
