package com.melvoto.android.core.sal.olemiss;

import java.io.Serializable;

/**
 * Fields every schedule game has: id, start time and the opponent's logo.
 */
public class GameDataBase implements Serializable {

    private int Id;
    private String StartTime;
    private String OpponentLogoUrl;

    public int getId() {
        return Id;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getOpponentLogoUrl() {
        return OpponentLogoUrl;
    }
}
