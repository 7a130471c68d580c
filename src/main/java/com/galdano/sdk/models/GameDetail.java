/*
 * Holds one game's details as read from the server's JSON. It travels between screens as a Parcel
 * through ParcelableModel's JSON round trip, so any field added here is carried along with no
 * parcel code.
 */
package com.galdano.sdk.models;

import java.util.ArrayList;

public class GameDetail extends ParcelableModel {
    /**
     * Rebuilds a GameDetail from the JSON string that writeToParcel wrote, using the shared
     * creator.
     */
    public static final Creator<GameDetail> CREATOR = creator(GameDetail.class);

    private int id;
    private String title;
    private String idGooglePlay;
    private float averageReview;
    /**
     * Gson fills these lists from JSON arrays and leaves them null when the key is absent, so
     * readers must handle null.
     */
    private ArrayList<GameGenre> gameGenres;
    private long totalPlayers;
    private String description;
    private ArrayList<String> screenshots;
    private String thumb;
    private String videoUrl;
    private String webUrl;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIdGooglePlay() {
        return idGooglePlay;
    }

    public float getAverageReview() {
        return averageReview;
    }

    public ArrayList<GameGenre> getGameGenres() {
        return gameGenres;
    }

    public long getTotalPlayers() {
        return totalPlayers;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getScreenshots() {
        return screenshots;
    }

    public String getThumb() {
        return thumb;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /** The game's community page, shown in the detail's web tab. */
    public String getWebUrl() {
        return webUrl;
    }
}
