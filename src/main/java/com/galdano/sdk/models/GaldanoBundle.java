package com.galdano.sdk.models;

/** A bundle on sale: paid with the user's balance (credits) or on Google Play (price, productId). */
public class GaldanoBundle extends ParcelableModel {
    public static final Creator<GaldanoBundle> CREATOR = creator(GaldanoBundle.class);

    private int id;
    private String name;
    private String productId;
    private long credits;
    private float price;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public long getCredits() {
        return credits;
    }

    public float getPrice() {
        return price;
    }
}
