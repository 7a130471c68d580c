/*
 * One genre name, parcelled as JSON and listed in a game's detail.
 */
package com.galdano.sdk.models;

public class GameGenre extends ParcelableModel {
    public static final Creator<GameGenre> CREATOR = creator(GameGenre.class);

    private String genreName;

    public String getGenreName() {
        return genreName;
    }
}
