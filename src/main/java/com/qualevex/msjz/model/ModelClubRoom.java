package com.qualevex.msjz.model;

import java.io.Serializable;

/**
 * A room of a club; filled by Gson from the server's JSON.
 */
public class ModelClubRoom implements Serializable {
    private int id;
    /**
     * Field names match the JSON keys, so club_id keeps its underscore.
     */
    private int club_id;
    private String name;

    public int getId() {
        return id;
    }

    public int getClub_id() {
        return club_id;
    }

    public String getName() {
        return name;
    }
}
