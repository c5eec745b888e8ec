/*
 * Pulls the entries of one named section out of a raw XML resource by walking the pull-parser
 * events once. It collects each ConfigEntry element met while inside the matching Section. Each
 * call returns a new list and keeps no state, so one instance can serve any section.
 */
package com.symenix.android.base.util;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the entries of one section of a raw XML config resource:
 * <pre>
 * &lt;Configuration&gt;
 *     &lt;Section name="ApplicationLogging"&gt;
 *         &lt;ConfigEntry id="200000" name="LogLevel" defaultValue="Debug" /&gt;
 *     &lt;/Section&gt;
 * &lt;/Configuration&gt;
 * </pre>
 */
public class ConfigParser
{
    private static final String TAG_SECTION = "Section";
    private static final String TAG_ENTRY = "ConfigEntry";

    /**
     * One ConfigEntry element: id is parsed from its attribute, while name and defaultValue are
     * the raw attribute values, null when absent.
     */
    public static class ConfigEntry
    {
        public int id;
        public String name;
        public String defaultValue;
    }

    /**
     * @return the entries of the section named sectionName, in file order.
     */
    public List<ConfigEntry> parse(Context context, int rawXmlResId, String sectionName)
        throws XmlPullParserException, IOException
    {
        List<ConfigEntry> entries = new ArrayList<ConfigEntry>();
        InputStream in = context.getResources().openRawResource(rawXmlResId);

        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);

            // Set at each Section start to whether its name matches and cleared at each Section
            // end, so entries of other sections or outside any section are skipped.
            boolean inSection = false;
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    if (TAG_SECTION.equals(parser.getName()))
                        inSection = sectionName.equals(parser.getAttributeValue(null, "name"));
                    else if (inSection && TAG_ENTRY.equals(parser.getName()))
                    {
                        ConfigEntry entry = new ConfigEntry();
                        // A missing id throws NullPointerException and a non-numeric one
                        // NumberFormatException; padding such as " 200000 " is trimmed first.
                        entry.id = Integer.parseInt(parser.getAttributeValue(null, "id").trim());
                        entry.name = parser.getAttributeValue(null, "name");
                        entry.defaultValue = parser.getAttributeValue(null, "defaultValue");
                        entries.add(entry);
                    }
                }
                else if (eventType == XmlPullParser.END_TAG && TAG_SECTION.equals(parser.getName()))
                    inSection = false;

                eventType = parser.next();
            }
        }
        finally
        {
            // Closed in finally, so the stream is released even when parsing throws.
            in.close();
        }

        return entries;
    }
}
