package com.qualevex.msjz.model;

import java.io.Serializable;

/**
 * A friend (opponent at the table); filled by Gson from the server's JSON.
 */
public class ModelFriend implements Serializable {
    private int id;
    private String name;
    private String note;
    /**
     * Named after its JSON key; null when the key is absent.
     */
    private String header_url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getHeader_url() {
        return header_url;
    }
}
