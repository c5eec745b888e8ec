/*
 * Converts between JSON and Date by trying forms in a fixed order: JSON numbers as epoch
 * milliseconds, then the Date(ms) form, then strings carrying a zone. After those come zone-less
 * strings in UTC or the device zone chosen at construction, and last the US default date-time
 * text. Serialization writes a UTC string with milliseconds and a literal Z, which the zoned pass
 * reads back once Z becomes +0000.
 */
package com.symenix.android.base.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gson (de)serializer for the server's dates: epoch milliseconds, "/Date(ms)/" and ISO 8601
 * strings ("yyyy-MM-dd'T'HH:mm:ss[.SSS][Z]"), plus Gson's default date text. With utc set, a
 * date string without a zone is read as UTC, otherwise in the device time zone. Dates are written
 * as ISO 8601 UTC strings.
 */
public class JsonDateSerializer implements JsonDeserializer<Date>, JsonSerializer<Date>
{
    /**
     * Slashes around Date(ms) are optional, and a +hhmm offset may follow; the offset is matched
     * but group 2 is never read, so "/Date(1000+0100)/" gives 1000 ms.
     */
    private static final Pattern MS_DATE = Pattern.compile("^/?Date\\((-?\\d+)([+-]\\d{4})?\\)/?$");
    /**
     * Tried before the zone-less forms, with the milliseconds variant first in each list.
     */
    private static final String[] ZONED_FORMATS = {
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ"
    };
    private static final String[] LOCAL_FORMATS = {
        "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"
    };

    private final boolean mUtc;

    public JsonDateSerializer(boolean utc)
    {
        mUtc = utc;
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException
    {
        if (json == null || json.isJsonNull())
            return null;

        JsonPrimitive primitive = json.getAsJsonPrimitive();

        if (primitive.isNumber())
            return new Date(primitive.getAsLong());

        String text = primitive.getAsString().trim();

        // A blank string, like a JSON null, yields null rather than an exception.
        if (text.isEmpty())
            return null;

        Matcher m = MS_DATE.matcher(text);
        if (m.matches())
            return new Date(Long.parseLong(m.group(1)));

        // "Z" and "+hh:mm" zones to the "+hhmm" form SimpleDateFormat reads
        String zoned = text.replaceAll("Z$", "+0000").replaceAll("([+-]\\d{2}):(\\d{2})$", "$1$2");

        for (String format : ZONED_FORMATS)
        {
            Date date = parse(zoned, format, null);
            if (date != null)
                return date;
        }

        // Only reached when no zone was found; a zone-less time such as 10:00 is taken as 10:00
        // UTC when mUtc is set, otherwise as 10:00 device time.
        TimeZone tz = mUtc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();

        for (String format : LOCAL_FORMATS)
        {
            Date date = parse(text, format, tz);
            if (date != null)
                return date;
        }

        try
        {
            // When this last fallback also fails, the text is reported in a JsonParseException.
            return DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US).parse(text);
        }
        catch (ParseException e)
        {
            throw new JsonParseException("Unparseable date: " + text, e);
        }
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context)
    {
        // SimpleDateFormat holds mutable state, so each call builds its own; the zone is set to
        // UTC so the literal Z in the output is accurate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JsonPrimitive(sdf.format(src));
    }

    /**
     * Returns null instead of throwing; a null tz leaves the formatter in the device zone.
     */
    private static Date parse(String text, String format, TimeZone tz)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        sdf.setLenient(false);
        if (tz != null)
            sdf.setTimeZone(tz);

        java.text.ParsePosition pos = new java.text.ParsePosition(0);
        Date date = sdf.parse(text, pos);

        // The whole text must be consumed, so a parse that stops early counts as failure and the
        // next format is tried.
        return (date != null && pos.getIndex() == text.length()) ? date : null;
    }
}
