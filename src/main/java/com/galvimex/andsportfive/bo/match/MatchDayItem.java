package com.galvimex.andsportfive.bo.match;

import com.galvimex.andsportfive.bo.social.BaseSocialItem;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

/**
 * An entry of a social or video feed. type is "facebook", "twitter", "instagram",
 * "graph_instagram" or "youtube"; date is epoch milliseconds. item holds the post
 * ({@link BaseSocialItem}) for social entries and is null for videos; an item object with a
 * "match" member is read as a {@link LiveMatch}.
 */
public class MatchDayItem {

    @JsonAdapter(ItemAdapter.class)
    public Object item;
    public String type;
    @SerializedName("external_url")
    public String extrernalUrl;
    @SerializedName("external_id")
    public String externalId;
    @SerializedName("account_name")
    public String accountName;
    public long date;
    @SerializedName("image_url")
    public String imageUrl;
    public String title;

    public boolean isFacebook() {
        return "facebook".equals(type);
    }

    public boolean isTwitter() {
        return "twitter".equals(type);
    }

    public boolean isInstagram() {
        return "instagram".equals(type);
    }

    public boolean isGraphInstagram() {
        return "graph_instagram".equals(type);
    }

    /**
     * Social entries carry an item, video entries none.
     */
    public boolean isSocialItem() {
        return item != null;
    }

    public static class ItemAdapter implements JsonDeserializer<Object>, JsonSerializer<Object> {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || !json.isJsonObject()) {
                return null;
            }
            Class<?> target = json.getAsJsonObject().has("match") ? LiveMatch.class : BaseSocialItem.class;
            return context.deserialize(json, target);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            return context.serialize(src, src.getClass());
        }
    }
}
