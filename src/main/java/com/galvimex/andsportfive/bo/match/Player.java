package com.galvimex.andsportfive.bo.match;

import com.galvimex.andsportfive.bo.IsoDateAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A player in a line-up or a match event. birth_date is an ISO-8601 date string in JSON.
 * A shirt number below 1 means none.
 */
public class Player {

    public long id;
    /**
     * Display name, may contain HTML.
     */
    public String name;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    public int shirt;
    @SerializedName("image_url")
    public String imageUrl;
    public boolean starter;
    @JsonAdapter(IsoDateAdapter.class)
    public Date birth_date;

    public boolean isStarter() {
        return starter;
    }

    /**
     * "First Last", or the display name when neither part is given.
     */
    public String getFullName() {
        String first = firstName != null ? firstName.trim() : "";
        String last = lastName != null ? lastName.trim() : "";
        String full = (first + " " + last).trim();
        return full.isEmpty() ? name : full;
    }
}
