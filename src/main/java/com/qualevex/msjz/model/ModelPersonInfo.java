package com.qualevex.msjz.model;

import java.io.Serializable;

/**
 * One item of the collected personal information list: its name and the value shown for it.
 */
public class ModelPersonInfo implements Serializable {
    private String name;
    /**
     * Shown as it stands, so any formatting is done before setDetail.
     */
    private String detail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
