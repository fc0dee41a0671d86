package com.galvimex.andsportfive.bo;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Gson adapter for the API's date fields, attached with {@code @JsonAdapter} so that a plain
 * {@code new Gson()} and any Gson the data layer builds read them the same way.
 * Reads an ISO-8601 string ("2024-05-04T14:30:00+02:00", "...Z", optional fraction; without an
 * offset the time is UTC) or a number of epoch milliseconds. Writes "yyyy-MM-dd'T'HH:mm:ss'Z'" in UTC.
 */
public class IsoDateAdapter extends TypeAdapter<Date> {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(format(value));
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.NUMBER) {
            return new Date(in.nextLong());
        }
        return parse(in.nextString());
    }

    public static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(UTC);
        return format.format(date);
    }

    /**
     * Parses the ISO-8601 forms described above; null or unparseable text gives null.
     */
    public static Date parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String s = text.trim().replace(' ', 'T');
        if (s.matches("-?\\d{9,}")) {
            return new Date(Long.parseLong(s));
        }
        if (s.length() == 10) {
            s += "T00:00:00";
        }
        // Drops a fraction of seconds, then brings the offset into the "+hhmm" form of pattern Z.
        s = s.replaceFirst("(T\\d{2}:\\d{2}:\\d{2})\\.\\d+", "$1");
        if (s.endsWith("Z")) {
            s = s.substring(0, s.length() - 1) + "+0000";
        } else if (s.matches(".*T.*[+-]\\d{2}:\\d{2}$")) {
            s = s.substring(0, s.length() - 3) + s.substring(s.length() - 2);
        } else if (!s.matches(".*T.*[+-]\\d{4}$")) {
            s += "+0000";
        }
        String pattern = s.matches(".*T\\d{2}:\\d{2}[+-].*") ? "yyyy-MM-dd'T'HH:mmZ" : "yyyy-MM-dd'T'HH:mm:ssZ";
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parcel helpers: a date travels as epoch milliseconds, -1 standing for null.
     */
    public static long toMillis(Date date) {
        return date != null ? date.getTime() : -1L;
    }

    public static Date fromMillis(long millis) {
        return millis != -1L ? new Date(millis) : null;
    }
}
