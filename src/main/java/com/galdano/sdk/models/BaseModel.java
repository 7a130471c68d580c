package com.galdano.sdk.models;

import com.google.gson.Gson;

/** A model whose text form is its JSON, so what is stored as toString() reads back with Gson. */
public class BaseModel {
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
