package com.melvoto.android.core.sal.olemiss;

/**
 * Answer of the v2 scoreboard (all games and current games).
 */
public class GameScoreList {

    private boolean IsSuccess;
    private Data Data;

    public boolean getIsSuccess() {
        return IsSuccess;
    }

    public Data getData() {
        return Data;
    }
}
