package com.qualevex.msjz.model;

import java.io.Serializable;

/**
 * An experience summary, tied to the game record it was written for; Gson maps it to and from the
 * server's JSON.
 */
public class ModelSummary implements Serializable {
    private int id;
    private String summary;
    /**
     * Field names match the JSON keys; update_time is kept as the server's text and never parsed
     * here.
     */
    private int play_record_id;
    private String update_time;

    public int getId() {
        return id;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getPlay_record_id() {
        return play_record_id;
    }

    public String getUpdate_time() {
        return update_time;
    }
}
