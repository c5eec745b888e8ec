package com.melvoto.android.core.sal.olemiss;

import java.util.ArrayList;

/**
 * A sport's season: past games, the game being played (if any) and the coming games.
 */
public class Schedule {

    private ArrayList<GameData> PastGames;
    private GameData CurrentGame;
    private ArrayList<GameData> FutureGame;

    public ArrayList<GameData> getPastGames() {
        return PastGames;
    }

    public GameData getCurrentGame() {
        return CurrentGame;
    }

    public ArrayList<GameData> getFutureGame() {
        return FutureGame;
    }
}
