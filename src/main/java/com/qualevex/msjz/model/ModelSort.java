/*
 * Serializable holder of three ints, adUnion, price and cPrice, where price and cPrice start at 0
 * and are read and written only through plain getters and setters.
 */
package com.qualevex.msjz.model;

import java.io.Serializable;

public class ModelSort implements Serializable {
    private int adUnion;
    private int price=0;
    private int cPrice=0;

    public int getAdUnion() {
        return adUnion;
    }

    public void setAdUnion(int adUnion) {
        this.adUnion = adUnion;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCPrice() {
        return cPrice;
    }

    public void setCPrice(int cPrice) {
        this.cPrice = cPrice;
    }
}
