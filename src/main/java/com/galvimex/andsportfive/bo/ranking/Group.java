package com.galvimex.andsportfive.bo.ranking;

import com.google.gson.annotations.SerializedName;

/**
 * Group of a table (e.g. "A"); groups with the same name are equal.
 */
public class Group {

    @SerializedName("name")
    public String name;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Group)) {
            return false;
        }
        return name == null ? ((Group) o).name == null : name.equals(((Group) o).name);
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
