package com.melvoto.android.core.sal.stats;

import java.util.List;

/**
 * Body of a POST to /stat/get.
 */
public class StatDataRequest {
    public String sport;
    public String team;
    public String req;
    public String param;
    public List<String> data;
}
