package com.melvoto.android.core.sal.olemiss;

import java.util.List;

/**
 * The data block of the v2 scoreboard answer (GameScoreList).
 */
public class Data {

    private List<Games> Games;

    public List<Games> getGames() {
        return Games;
    }
}
