package com.qualevex.msjz.model;

import java.io.Serializable;

/**
 * A page for ActivityYinSi: its title, which also picks the content source, and its URL.
 */
public class ModelWeb implements Serializable {
    /**
     * The title picks the source ActivityYinSi loads, so changing its text can change the content
     * shown.
     */
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
