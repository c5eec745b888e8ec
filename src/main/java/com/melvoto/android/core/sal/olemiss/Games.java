/*
 * Mutable holder of one scoreboard game, filled either from the v2 JSON or field by field through
 * its setters. The field names stand capitalized, so a mapper that matches JSON keys to field
 * names reads keys such as GameState and HomeTeam, and renaming a field changes its key. EndTime,
 * TotalPeriods, IsOvertime, IsPlayoff and BoxScoreRows have setters but no getters, so their
 * values leave this class only through its JSON form. SortOrder has a getter but no setter.
 */
package com.melvoto.android.core.sal.olemiss;

import java.util.HashMap;

/**
 * One scoreboard card: a game of the v2 scoreboard, or a v3 schedule game converted by
 * GameData.convertToGameObject / ScoreBoardManager. Kept whole as JSON in score_board.json.
 */
public class Games {

    /**
     * Text here, while GameDataBase keeps an int Id, so a converted game holds the number as a
     * string.
     */
    private String Id;
    /** "PAST", "CURRENT" or "FUTURE" (ScoreBoardManager.GameStatus). */
    private String GameState;
    private String SportType;
    private String SportName;
    private String Venue;
    private String StartTime;
    private String EndTime;
    private String UtcStartTime;
    private String Period;
    private String PeriodTime;
    private int TotalPeriods;
    private String IsOvertime;
    private String IsPlayoff;
    /** "true" or "false". */
    private String IsHomeField;
    /**
     * With no setter, a game built through the setters keeps SortOrder at 0.
     */
    private int SortOrder;
    private Team HomeTeam;
    private Team VisTeam;
    /**
     * setBoxScoreRows stores the given map itself, not a copy, so later changes to that map show
     * in this game.
     */
    private HashMap<String, String> BoxScoreRows;
    /**
     * Not transient, so the seen flag is written with the rest of the game and kept across a save
     * and reload of the JSON; false by default.
     */
    private boolean Seen;
    // The JSON of this game itself, so it is left out of the JSON.
    private transient String Json;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getGameState() {
        return GameState;
    }

    public void setGameState(String gameState) {
        GameState = gameState;
    }

    public String getSportType() {
        return SportType;
    }

    public void setSportType(String sportType) {
        SportType = sportType;
    }

    public String getSportName() {
        return SportName;
    }

    public void setSportName(String sportName) {
        SportName = sportName;
    }

    public String getVenue() {
        return Venue;
    }

    public void setVenue(String venue) {
        Venue = venue;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getUtcStartTime() {
        return UtcStartTime;
    }

    public void setUtcStartTime(String utcStartTime) {
        UtcStartTime = utcStartTime;
    }

    public String getPeriod() {
        return Period;
    }

    public void setPeriod(String period) {
        Period = period;
    }

    public String getPeriodTime() {
        return PeriodTime;
    }

    public void setPeriodTime(String periodTime) {
        PeriodTime = periodTime;
    }

    public void setTotalPeriods(int totalPeriods) {
        TotalPeriods = totalPeriods;
    }

    public void setIsOvertime(String isOvertime) {
        IsOvertime = isOvertime;
    }

    public void setIsPlayoff(String isPlayoff) {
        IsPlayoff = isPlayoff;
    }

    public String getIsHomeField() {
        return IsHomeField;
    }

    public void setIsHomeField(String isHomeField) {
        IsHomeField = isHomeField;
    }

    public int getSortOrder() {
        return SortOrder;
    }

    public Team getHomeTeam() {
        return HomeTeam;
    }

    public void setHomeTeam(Team homeTeam) {
        HomeTeam = homeTeam;
    }

    public Team getVisTeam() {
        return VisTeam;
    }

    public void setVisTeam(Team visTeam) {
        VisTeam = visTeam;
    }

    public void setBoxScoreRows(HashMap<String, String> boxScoreRows) {
        BoxScoreRows = boxScoreRows;
    }

    public boolean isSeen() {
        return Seen;
    }

    public void setSeen(boolean seen) {
        Seen = seen;
    }

    public String getJson() {
        return Json;
    }

    public void setJson(String json) {
        Json = json;
    }
}
