package com.galdano.sdk.models;

import java.util.ArrayList;
import java.util.List;

/** Free usernames the server offers in place of a taken one. */
public class UserNameSuggestion extends BaseModel {
    private List<String> suggested = new ArrayList<String>();

    public List<String> getSuggested() {
        return suggested;
    }

    public String[] getSuggestedArray() {
        return suggested.toArray(new String[0]);
    }
}
