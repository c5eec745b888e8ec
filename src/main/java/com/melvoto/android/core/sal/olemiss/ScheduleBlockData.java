package com.melvoto.android.core.sal.olemiss;

/**
 * Answer of the v3 schedule: past games, current game and future games of one sport.
 */
public class ScheduleBlockData {

    public ScheduleData data;
}
