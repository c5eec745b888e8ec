/*
 * Carries one game's schedule, score and team details, adding period, date, venue, team and box
 * score fields to GameDataBase. Besides plain accessors, equals lets a game match another
 * GameData, a Games object, an Integer or a String by id. convertToGameObject copies a subset of
 * the fields into a new Games marked as a past game. The id and the start time come from
 * GameDataBase through getId and getStartTime.
 */
package com.melvoto.android.core.sal.olemiss;

import com.melvoto.android.core.bll.olemiss.ScoreBoardManager;
import com.melvoto.android.core.sal.stats.GameStatusType;

import java.io.Serializable;
import java.util.HashMap;

public class GameData extends GameDataBase implements Serializable {
    private String Period;

    public String getPeriod() {
        return Period;
    }

    public void setPeriod(String period) {

        Period = period;
    }

    private String PeriodTime;

    public String getPeriodTime() {

        return PeriodTime;
    }

    public void setPeriodTime(String periodTime) {

        PeriodTime = periodTime;
    }

    private int TotalPeriods;

    public int getTotalPeriods() {

        return TotalPeriods;
    }

    public void setTotalPeriods(int totalPeriods) {

        TotalPeriods = totalPeriods;
    }

    /**
     * Held as a String, not a boolean, and returned as-is by isOvertime, so convertToGameObject
     * copies the text unchanged into Games.
     */
    private String IsOvertime;

    public String isOvertime() {

        return IsOvertime;
    }

    public void setIsOvertime(String isOvertime) {

        IsOvertime = isOvertime;
    }

    private String Day;

    public String getDay() {

        return Day;
    }

    public void setDay(String day) {

        Day = day;
    }

    private String Month;

    public String getMonth() {
        return Month;
    }

    public void setMonth(String month) {

        Month = month;
    }

    private String Year;

    public String getYear() {

        return Year;
    }

    public void setYear(String year) {

        Year = year;
    }

    private String DayNum;

    public String getDayNum() {

        return DayNum;
    }

    public void setDayNum(String dayNum) {

        DayNum = dayNum;
    }

    private String Time;

    public String getTime() {

        return Time;
    }

    public void setTime(String time) {

        Time = time;
    }

    private String OpponentName;

    public String getOpponentName() {

        return OpponentName;
    }

    public void setOpponentName(String opponentName) {

        OpponentName = opponentName;
    }

    private String OpponentMascot;

    public String getOpponentMascot() {

        return OpponentMascot;
    }

    public void setOpponentMascot(String opponentMascot) {

        OpponentMascot = opponentMascot;
    }

    private String Venue;

    public String getVenue() {

        return Venue;
    }

    public void setVenue(String venue) {

        Venue = venue;
    }

    private String TicketUrl;

    public String getTicketUrl() {
        return TicketUrl;
    }

    public void setTicketUrl(String ticketUrl) {
        TicketUrl = ticketUrl;
    }

    private String headerText;

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    private GameStatusType gameStatusType;

    public GameStatusType getGameStatusType() {
        return gameStatusType;
    }

    public void setGameStatusType(GameStatusType gameStatusType) {
        this.gameStatusType = gameStatusType;
    }

    /**
     * Box score rows keyed by String; convertToGameObject hands this same map reference to the
     * Games setter.
     */
    private HashMap<String, String> BoxScoreRows;

    public HashMap<String, String> getBoxScoreRows() {
        return BoxScoreRows;
    }

    public void setBoxScoreRows(HashMap<String, String> boxScoreRows) {
        BoxScoreRows = boxScoreRows;
    }

    private Team HomeTeam;

    public Team getHomeTeam() {
        return HomeTeam;
    }

    public void setHomeTeam(Team homeTeam) {
        HomeTeam = homeTeam;
    }

    private Team VisTeam;

    public Team getVisTeam() {
        return VisTeam;
    }

    public void setVisTeam(Team visTeam) {
        VisTeam = visTeam;
    }

    /**
     * Primitive, so false when never set; convertToGameObject turns it into the text "true" or
     * "false" for Games.
     */
    private boolean IsHomeGame;

    public boolean isHomeGame() {

        return IsHomeGame;
    }

    public void setIsHomeGame(boolean isHomeGame) {

        IsHomeGame = isHomeGame;
    }
    private String SportName;

    public String getSportName() {

        return SportName;
    }

    public void setSportName(String sportName) {

        SportName = sportName;
    }

    private String SportType;

    public String getSportType() {

        return SportType;
    }

    public void setSportType(String sportType) {

        SportType = sportType;
    }

    private String UtcStartTime;

    public String getUtcStartTime() {
        return UtcStartTime;
    }

    public void setUtcStartTime(String utcStartTime) {
        UtcStartTime = utcStartTime;
    }


    /**
     * Compares by id against several types: for an id of 42, the String "42" (case ignored), the
     * Integer 42, another GameData with id 42 and a Games whose id is "42" all count as equal. Any
     * other type falls back to the base class equals.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o instanceof String) {
            equal = String.valueOf(this.getId()).equalsIgnoreCase((String) o);
        } else if (o instanceof GameData) {
            equal = this.getId() == ((GameData) o).getId();
        }  else if (o instanceof Games) {
            equal = String.valueOf(this.getId()).equalsIgnoreCase(((Games)o).getId());
        }  else if (o instanceof Integer) {
            equal = this.getId() == (Integer) o;
        } else {
            equal = super.equals(o);
        }
        return equal;
    }

    /**
     * Builds a new Games from this game. The id and home flag become text; the teams, box score,
     * venue, period data and both start times are copied; and the end time and playoff flag are
     * set to null. Day, month, year, day number, time, opponent, ticket URL, header text and
     * gameStatusType are not copied.
     */
    public Games convertToGameObject() {
        Games g = new Games();
        g.setId(String.valueOf(getId()));
        g.setIsHomeField(String.valueOf(this.isHomeGame()));
        g.setSportType(this.getSportType());
        g.setSportName(this.getSportName());
        g.setVisTeam(this.getVisTeam());
        g.setHomeTeam(this.getHomeTeam());
        g.setBoxScoreRows(this.getBoxScoreRows());
        g.setVenue(this.getVenue());

        g.setTotalPeriods(this.getTotalPeriods());
        g.setIsOvertime(this.isOvertime());
        // getStartTime comes from GameDataBase; this class declares no start time field of its
        // own.
        g.setStartTime(this.getStartTime());
        g.setUtcStartTime(this.getUtcStartTime());
        g.setPeriod(this.getPeriod());
        g.setPeriodTime(this.getPeriodTime());
        g.setEndTime(null);
        g.setIsPlayoff(null);
        // The state is fixed to PAST's value regardless of gameStatusType, so every game converted
        // here is reported to Games as past.
        g.setGameState(ScoreBoardManager.GameStatus.PAST.getValue());
        return g;
    }

}
