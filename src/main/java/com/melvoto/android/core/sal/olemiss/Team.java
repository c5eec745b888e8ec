package com.melvoto.android.core.sal.olemiss;

import java.io.Serializable;

/**
 * One side of a game on the scoreboard and the schedule: name, mascot, logo, score and win-loss
 * record, all as the server sends them.
 */
public class Team implements Serializable {

    private String Name;
    private String Mascot;
    private String Logo;
    private String Score;
    private String WLRecord;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getMascot() {
        return Mascot;
    }

    public void setMascot(String mascot) {
        Mascot = mascot;
    }

    public String getLogo() {
        return Logo;
    }

    public void setLogo(String logo) {
        Logo = logo;
    }

    public String getScore() {
        return Score;
    }

    public String getWLRecord() {
        return WLRecord;
    }
}
