package com.symenix.android.event.schedule.config;

/**
 * How event times are shown (raw event_detail_date_format_config): format1 for the start (and for
 * an end on another day), format2 for an end on the same day, and the separator between them
 * (SimpleDateFormat patterns).
 */
public class EventDetailDateFormatConfig {

    private String format1;
    private String format2;
    private String separator;

    public String getFormat1() {
        return format1;
    }

    public String getFormat2() {
        return format2;
    }

    public String getSeparator() {
        return separator;
    }
}
