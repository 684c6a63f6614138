/*
 * Read-only model of one radio station: a display name, a picture reference and the stream URL.
 * Nothing in the class assigns the fields, and the URL is bound to the JSON key "url".
 */
package com.lanronia.ponticradio.models;

import com.google.gson.annotations.SerializedName;

public class RadioStation {
    private String name;

    private String stationPicture;

    @SerializedName("url")
    private String url;


    public  String getName() {
        return name;
    }

    public  String getStationPicture() {
        return stationPicture;
    }

    public  String getUrl() {
        return url;
    }
}
