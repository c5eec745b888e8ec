package com.melvoto.android.core.sal.stats;

import com.melvoto.android.core.sal.olemiss.GameData;

/**
 * Answer of the v3 current-game request: the one game being played now.
 */
public class GameDataBaseV3 {

    private boolean IsSuccess;
    private GameData Data;

    public boolean isSuccess() {
        return IsSuccess;
    }

    public GameData getData() {
        return Data;
    }
}
