package com.melvoto.android.core.sal.olemiss;

import com.melvoto.android.core.sal.ServiceResponse;

/**
 * Schedule answer of the stats service for one sport.
 */
public class ScheduleData extends ServiceResponse {

    private Schedule Schedule;
    private String LogoUrl;

    public Schedule getSchedule() {
        return Schedule;
    }

    public String getLogoUrl() {
        return LogoUrl;
    }
}
