/*
 * Gson model for one manga list entry, mapping short JSON keys to readable fields. Gson skips
 * fields marked transient, so only alias, id, image and title are filled when parsing.
 */
package com.mirevio.hayainotify.APIs.GsonClasses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Manga {

    @SuppressWarnings("unused")
    @SerializedName("a")
    public String alias;
    @SuppressWarnings("unused")
    @SerializedName("c")
    public transient List<String> category; 
    @SuppressWarnings("unused")
    @SerializedName("h")
    public transient long hits;
    @SerializedName("i")
    public String id;
    @SerializedName("im")
    public String image;
    @SuppressWarnings("unused")
    @SerializedName("ld")
    public transient String lastChapterDate;
    @SuppressWarnings("unused")
    @SerializedName("s")
    public transient String status;
    @SerializedName("t")
    public String title;
}
